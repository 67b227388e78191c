package se.obmevo.core;

public class NotificationData extends APropertyModel {

	private static final long	serialVersionUID		= 6712887329867997594L;

	/**
	 * Instance constants used as property keys for the stored values.
	 */
	private final String		P_NOTIFICATION_TYPE		= "notificationType";
	private final String		P_SOURCE				= "source";
	private final String		P_TEXT					= "text";

	/**
	 * Creates an empty instance, used when the model is copied or read back.
	 */
	public NotificationData() {
	}

	/**
	 * Creates a new instance of NotificationData.
	 * 
	 * @param type
	 *            the type of notification message
	 * @param strSource
	 *            the source of this notification
	 * @param strText
	 *            the text to display
	 * @param strUID
	 *            the unique id of this notification
	 */
	public NotificationData(NotificationType type, String strSource, String strText, String strUID) {
		// A null type throws here. Type is stored by its text value so getType can parse it back.
		setModelProperty(P_NOTIFICATION_TYPE, type.getValue(), false);
		setModelProperty(P_SOURCE, strSource, false);
		setModelProperty(P_TEXT, strText, false);
		setUID(strUID);
	}

	public String getSource() {
		return this.getModelProperty(P_SOURCE, "");
	}

	public String getText() {
		return this.getModelProperty(P_TEXT, "");
	}

	public NotificationType getType() {
		// An unknown stored value is read as INFORMATION by parse.
		return NotificationType.parse(this.getModelProperty(P_NOTIFICATION_TYPE, NotificationType.CUSTOM.getValue()));
	}
}
