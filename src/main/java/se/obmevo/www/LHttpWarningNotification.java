package se.obmevo.www;

/**
 * A notification of type TYPE_WARNING.
 */
public class LHttpWarningNotification extends LHttpNotification {

	static final long serialVersionUID = 1L;

	public LHttpWarningNotification(String strTitle, String strMessage) {
		super(TYPE_WARNING, strTitle, strMessage);
	}
}
