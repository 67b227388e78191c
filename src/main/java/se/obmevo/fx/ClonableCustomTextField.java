/*
 * Custom text field whose clone builds a new, empty field and passes it to an optional callback
 * given at construction to set it up.
 */
package se.obmevo.fx;

import javafx.util.Callback;

import org.controlsfx.control.textfield.CustomTextField;

public class ClonableCustomTextField extends CustomTextField implements IClonableNode
{
	private Callback<ClonableCustomTextField, Void> mcallbackClone;

	public ClonableCustomTextField() { }
	public ClonableCustomTextField(Callback<ClonableCustomTextField, Void> callbackClone)
	{
		this();
		mcallbackClone = callbackClone;
	}

    @Override
    public ClonableCustomTextField clone()
	{
		// The clone gets no callback of its own, so cloning a clone only makes a plain field.
		ClonableCustomTextField clone = new ClonableCustomTextField();
		if (getCallbackClone() != null) getCallbackClone().call(clone);
		return clone;
	}

	private Callback<ClonableCustomTextField, Void> getCallbackClone() { return mcallbackClone; }
}
