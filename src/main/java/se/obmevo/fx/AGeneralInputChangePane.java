/*
 * Change pane that lays out labelled inputs in a two-column grid built from an observable list of
 * IInputNode. Any change to the list, or to an input's fixValue property, rebuilds the grid, and
 * inputs with a fixed value are hidden. Text fields made here report each typed edit through the
 * inherited invalidation listener. Values written through an input's setter lambda are set with
 * that listener turned off, so they fire no change event.
 */
package se.obmevo.fx;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.VPos;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import org.controlsfx.control.textfield.CustomTextField;

public class AGeneralInputChangePane extends AChangePane
{
	private GridPane mpnlContent;
	private ObservableList<IInputNode> mlstInput;
	private InvalidationListener mlistenerUpdateContent;

	public AGeneralInputChangePane()
	{
		// Creating the grid runs updateContent, which in turn creates the input list, so both
		// exist once construction ends.
		getChildren().add(getGridContent());
	}
	
	@Override
	protected void clearImpl()
	{
		// AChangePane.clear wraps this call in silent mode, so the fields emptied here fire no
		// invalidation events.
		for (IInputNode node : getInput())
		{
			node.clear();
		}
	}
	
	protected IInputNode createMultiTextFieldInput(String strID, String strLabel, String strPrompt, String strDelimiter)
	{
		return createMultiTextFieldInput(strID, strLabel, strPrompt, null, strDelimiter);
	}
	
	/**
	 * The setter lambda turns the invalidation listener off around setText so that loading a value
	 * fires no change event, while the clearing lambda leaves it on. Unlike the single-field
	 * input, the label is top-aligned and the input grows in both directions.
	 */
	protected IInputNode createMultiTextFieldInput(String strID, String strLabel, String strPrompt, Tooltip tooltip, String strDelimiter)
	{
		LabeledMultiInputNode node = new LabeledMultiInputNode(strID, strLabel, tooltip, createTextField(strPrompt), n ->
		{
			((CustomTextField) n).setText("");
			return null;
		}, n -> ((CustomTextField) n).getText(), kv ->
		{
			getInvalidationListener().setEnabled(false);
			((CustomTextField) kv.getKey()).setText(kv.getValue());
			getInvalidationListener().setEnabled(true);
			return null;
		}, strDelimiter);
		GridPane.setValignment(node.getLabelNode(), VPos.TOP);
		GridPane.setVgrow(node.getUXNode(), Priority.ALWAYS);
		GridPane.setHgrow(node.getUXNode(), Priority.ALWAYS);
		return node;
	}
	
	protected ClonableCustomTextField createTextField(String strPrompt)
	{
		// The callback gives each clone the same prompt, width, tooltip, listener and grow setup,
		// so cloned fields also fire change events.
		ClonableCustomTextField tf = new ClonableCustomTextField(clone ->
		{
			clone.setPromptText(strPrompt);
			clone.setMaxWidth(Double.MAX_VALUE);
			clone.setTooltip(new Tooltip(strPrompt));
			clone.textProperty().addListener(getInvalidationListener());
			GridPane.setHgrow(clone, Priority.ALWAYS);
			return null;
		});
		tf.setPromptText(strPrompt);
		tf.setMaxWidth(Double.MAX_VALUE);
		tf.setTooltip(new Tooltip(tf.getPromptText()));
		tf.textProperty().addListener(getInvalidationListener());
		GridPane.setHgrow(tf, Priority.ALWAYS);
		return tf;
	}
	
	protected IInputNode createTextFieldInput(String strID, String strLabel, String strPrompt)
	{
		return createTextFieldInput(strID, strLabel, strPrompt, null);
	}
	
	protected IInputNode createTextFieldInput(String strID, String strLabel, String strPrompt, Tooltip tooltip)
	{
		LabeledInputNode node = new LabeledInputNode(strID, strLabel, tooltip, createTextField(strPrompt), n ->
		{
			((CustomTextField) n).setText("");
			return null;
		}, n -> ((CustomTextField) n).getText(), kv ->
		{
			getInvalidationListener().setEnabled(false);
			((CustomTextField) kv.getKey()).setText(kv.getValue());
			getInvalidationListener().setEnabled(true);
			return null;
		});
		return node;
	}
	
	protected GridPane getGridContent()
	{
		if (mpnlContent == null)
		{
			mpnlContent = new GridPane();
			mpnlContent.setHgap(8);
			mpnlContent.setVgap(8);
			mpnlContent.getStyleClass().add("content");
			updateContent();
		}
		return mpnlContent;
	}
	
	public ObservableList<IInputNode> getInput()
	{
		if (mlstInput == null)
		{
			mlstInput = FXCollections.observableArrayList();
			// Each added input's fixValue property gets the shared layout listener and each
			// removed one loses it; the grid is then rebuilt once per list change.
			mlstInput.addListener(new ListChangeListener<IInputNode>()
			{
				@Override
				public void onChanged(Change<? extends IInputNode> c)
				{
					while (c.next())
					{
						for (IInputNode child : c.getAddedSubList())
						{
							child.fixValueProperty().addListener(getListenerUpdateContent());
						}
						for (IInputNode child : c.getRemoved())
						{
							child.fixValueProperty().removeListener(getListenerUpdateContent());
						}
					}
					// The grid shows the inputs as they are now.
					updateContent();
				}
			});
		}
		return mlstInput;
	}
	
	/**
	 * Linear search that returns the first input with a matching ID, or null when none matches.
	 */
	public IInputNode getInputField(String strID)
	{
		for (IInputNode node : getInput())
		{
			if (node.getID().equals(strID))
				return node;
		}
		return null;
	}
	
	private InvalidationListener getListenerUpdateContent()
	{
		if (mlistenerUpdateContent == null)
		{
			mlistenerUpdateContent = new InvalidationListener()
			{
				@Override
				public void invalidated(Observable observable)
				{
					updateContent();
				}
			};
		}
		return mlistenerUpdateContent;
	}
	
	/**
	 * Rebuilds the grid from scratch, leaving out inputs with a fixed value and putting each other
	 * label in column 0 and its input in column 1. With inputs A, B (fixed) and C, A lands on row
	 * 0 and C on row 1. The row advances only when an input node is added, so a label-only input
	 * shares its row with the next one.
	 */
	protected void updateContent()
	{
		getGridContent().getChildren().clear();
		int iRow = 0;
		for (IInputNode node : getInput())
		{
			if (node.getFixValue() == null)
			{
				if (node.getLabelNode() != null)
					getGridContent().add(node.getLabelNode(), 0, iRow, 1, 1);
				if (node.getUXNode() != null)
					getGridContent().add(node.getUXNode(), 1, iRow++, 1, 1);
			}
		}
	}
}
