/*
 * Callback told whether OK or CANCEL was chosen, along with an accompanying data object.
 */
package se.obmevo.fx;

public interface OkCancelListener {

	public enum BUTTON { OK, CANCEL };
	
	void ocResult(BUTTON result, Object data);
}
