package se.obmevo.www;

/**
 * A notification of type TYPE_ERROR.
 */
public class LHttpErrorNotification extends LHttpNotification {

	static final long serialVersionUID = 1L;

	public LHttpErrorNotification(String strTitle, String strMessage) {
		super(TYPE_ERROR, strTitle, strMessage);
	}
}
