package se.obmevo.www;

/**
 * A notification of type TYPE_INFO.
 */
public class LHttpInformationNotification extends LHttpNotification {

	static final long serialVersionUID = 1L;

	public LHttpInformationNotification(String strTitle, String strMessage) {
		super(TYPE_INFO, strTitle, strMessage);
	}
}
