/*
 * A versioned model that stores a string value and an integer position as string properties.
 * toString renders it as "order. value", and toLogString does the same with the value in HTML
 * bold.
 */
package se.obmevo.core;

public class OrderedStringModel extends AVersionModel {

	private static final long	serialVersionUID	= 1L;

	public static final String	P_VALUE				= "value";
	public static final String	P_ORDER				= "order";

	public OrderedStringModel() {

	}

	public int getOrder() {
		// A missing order reads as 0, and a stored value that is not an integer throws
		// NumberFormatException.
		return Integer.parseInt(getModelProperty(P_ORDER, "0"));
	}

	public String getValue() {
		return getModelProperty(P_VALUE, "");
	}

	public void setOrder(int iOrder) {
		// A negative order is passed on as a null value instead of being stored as a number.
		setModelProperty(P_ORDER, iOrder < 0 ? null : iOrder + "", false);
	}

	public void setValue(String str) {
		setModelProperty(P_VALUE, str, false);
	}

	public String toLogString() {
		return getOrder() + ". <b>" + getValue() + "</b>";
	}

	@Override
	public String toString() {
		return getOrder() + ". " + getValue();
	}
}
