/*
 * Kinds of notification, each with a lowercase key and a default colour; parse maps a stored key
 * back to its constant.
 */
package se.obmevo.core;

import java.awt.Color;

public enum NotificationType {

	INFORMATION("info", new Color(218, 237, 246)), SUCCESS("success", new Color(212, 252, 222)), WARNING("warning", new Color(252, 248, 228)), ERROR("error", new Color(242,
			222, 222)), CUSTOM("custom", new Color(0, 0, 0));

	public static NotificationType parse(String strValue) {
		for (NotificationType data : values()) {
			// Matching ignores case, and null or unknown keys fall back to INFORMATION instead of
			// returning null.
			if (data.getValue().equalsIgnoreCase(strValue)) {
				return data;
			}
		}
		return INFORMATION;
	}

	private String	mstrValue;

	private Color	mclrDefault;

	NotificationType(String strValue, Color clrDefault) {
		mstrValue = strValue;
		mclrDefault = clrDefault;
	}

	public Color getDefaultColor() {
		return mclrDefault;
	}

	public String getValue() {
		return mstrValue;
	}

}
