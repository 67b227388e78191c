/*
 * Pairs an input node with a label and tooltip, and routes clearing, reading and writing its text
 * through callbacks from the caller, so that different controls are handled the same way. A fixed
 * value overrides the callbacks: getTextValue returns it, setTextValue is ignored, and setting it
 * pushes the value into the control through the set callback. The label and the fix-value and
 * tooltip properties are created on first access. The label's tooltip is bound to tooltipProperty.
 */
package se.obmevo.fx;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.util.Callback;

import se.obmevo.KeyValuePair;

public class LabeledInputNode implements IInputNode {
	private String mstrID;
	private Label     mlbl;
	private Node        mnodeInput;
	private Callback<Node, Void>  mcallbackClear;
	private Callback<Node, String> mcallbackGetTextValue;
	private Callback<KeyValuePair<Node, String>, Void> mcallbackSetTextValue;
	private StringProperty mpropFixValue;
	private ObjectProperty<Tooltip> mpropTooltip;

	/**
	 * Any callback may be null, in which case that operation is skipped or yields "". A null
	 * strLabel leaves the label to be created later by getLabelNode.
	 */
	public LabeledInputNode(String strID, String strLabel, Tooltip tooltip, Node nodeInput, Callback<Node, Void>  callbackClear, 
			Callback<Node, String> callbackGetTextValue, Callback<KeyValuePair<Node, String>, Void> callbackSetTextValue) {
		mstrID = strID;
		
		if (strLabel != null) {
			labelTextProperty().set(strLabel);
		}
		tooltipProperty().set(tooltip);

		mnodeInput = nodeInput;
		mcallbackClear = callbackClear;
		mcallbackGetTextValue = callbackGetTextValue;
		mcallbackSetTextValue = callbackSetTextValue;
	}

	/* (non-Javadoc)
	 * @see se.obmevo.fx.IInputNode#clear()
	 */
	@Override
	public void clear() {
		if (getCallbackClear() != null) {
			getCallbackClear().call(getUXNode());
		}
	}

	@Override
	public StringProperty fixValueProperty() {
		if (mpropFixValue == null) {
			mpropFixValue = new SimpleStringProperty(this, "fix value", null);
			
			// A null new value only removes the override; the control keeps the text it last
			// showed.
			mpropFixValue.addListener((observable, oldValue, newValue) -> {
				if (newValue != null) {
					setTextValueImpl(newValue);
				}
			});
		}
		
		return mpropFixValue;
	}

	/**
	 * @return the callbackClear
	 */
	protected Callback<Node, Void> getCallbackClear() {
		return mcallbackClear;
	}

	/**
	 * @return the callbackGetTextValue
	 */
	protected Callback<Node, String> getCallbackGetTextValue() {
		return mcallbackGetTextValue;
	}

	/**
	 * @return the callbackSetTextValue
	 */
	protected Callback<KeyValuePair<Node, String>, Void> getCallbackSetTextValue() {
		return mcallbackSetTextValue;
	}

	/* (non-Javadoc)
	 * @see se.obmevo.fx.IInputNode#getFixValue()
	 */
	@Override
	public String getFixValue() {
		return fixValueProperty().get();
	}

	/* (non-Javadoc)
	 * @see se.obmevo.fx.IInputNode#getLabelNode()
	 */
	@Override
	public Label getLabelNode() {
		if (mlbl == null) {
			mlbl = new Label();
			
			// Bound, so the tooltip must be changed through tooltipProperty and not set on the
			// label directly.
			mlbl.tooltipProperty().bind(tooltipProperty());
		}
		
		return mlbl;
	}

	/* (non-Javadoc)
	 * @see se.obmevo.fx.IInputNode#getID()
	 */
	@Override
	public String getID() {
		return mstrID;
	}

	/* (non-Javadoc)
	 * @see se.obmevo.fx.IInputNode#getTextValue()
	 */
	@Override
	public String getTextValue() {
		// The fixed value wins, then the get callback; with neither, the result is "" rather than
		// null.
		if (getFixValue() != null) {
			return getFixValue();
		} else if (getCallbackGetTextValue() != null) {
			return getCallbackGetTextValue().call(getUXNode());
		}
		
		return "";
	}

	/* (non-Javadoc)
	 * @see se.obmevo.fx.IInputNode#getUXNode()
	 */
	@Override
	public Node getUXNode() {
		return mnodeInput;
	}

	public StringProperty labelTextProperty() {
		return getLabelNode().textProperty();
	}

	/* (non-Javadoc)
	 * @see se.obmevo.fx.IInputNode#setFixValue(java.lang.String)
	 */
	@Override
	public void setFixValue(String str) {
		fixValueProperty().set(str);
	}

	/* (non-Javadoc)
	 * @see se.obmevo.fx.IInputNode#setTextValue(java.lang.String)
	 */
	@Override
	public void setTextValue(String strValue) {
		// Writes are dropped while a fixed value is set.
		if (getFixValue() == null) {
			setTextValueImpl(strValue);
		}
	}

	/**
	 * Skips the fixed-value check, which lets the fix-value listener push its own value into the
	 * control.
	 */
	protected void setTextValueImpl(String strValue) {
		if (getCallbackSetTextValue() != null) {
			getCallbackSetTextValue().call(new KeyValuePair<Node, String>(
					getUXNode(), strValue));
		}
	}

	public ObjectProperty<Tooltip> tooltipProperty() {
		if (mpropTooltip == null) {
			mpropTooltip = new SimpleObjectProperty<Tooltip>(this, "tooltip");
		}

		return mpropTooltip;
	}

}
