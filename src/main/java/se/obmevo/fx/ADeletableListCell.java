/*
 * Base list cell for APropertyModel items. It offers a delete button and an edit button, each
 * built on first request, with labels bound to string properties that the subclass supplies.
 * Filled cells show one shared content pane as their graphic, and pressing delete hands control to
 * the subclass's deleteRenderer.
 */
package se.obmevo.fx;

import java.beans.PropertyChangeListener;

import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.AccessibleRole;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.layout.StackPane;

import se.obmevo.core.APropertyModel;

public abstract class ADeletableListCell<T extends APropertyModel> extends ListCell<T>
{
	private PropertyChangeListener mlistenerModTime;
	
	private StackPane mpnlContent;
	private Button mbtnClear;
	private Button mbtnEdit;

	public ADeletableListCell()
	{
		getStyleClass().addAll("deletable-list-cell");
		setAccessibleRole(AccessibleRole.LIST_ITEM);
	}
	
	protected abstract void deleteRenderer();
	
	/**
	 * Built once; its label follows textDeleteProperty through a binding, and pressing it runs
	 * deleteRenderer.
	 */
	public Button getClearButton()
	{
		if (mbtnClear == null)
		{
			mbtnClear = new Button();
			mbtnClear.setMaxHeight(Double.MAX_VALUE);
			mbtnClear.setMaxWidth(Double.MAX_VALUE);
			mbtnClear.getStyleClass().addAll("flat-button", "delete");
			mbtnClear.textProperty().bind(textDeleteProperty());
			mbtnClear.setOnAction(e -> deleteRenderer());
		}
		return mbtnClear;
	}
	
	/**
	 * Unlike the delete button, this one has no action until setOnEditAction supplies one.
	 */
	public Button getEditButton()
	{
		if (mbtnEdit == null)
		{
			mbtnEdit = new Button();
			mbtnEdit.setMaxHeight(Double.MAX_VALUE);
			mbtnEdit.setMaxWidth(Double.MAX_VALUE);
			mbtnEdit.getStyleClass().addAll("flat-button", "edit");
			mbtnEdit.textProperty().bind(textEditProperty());
		}
		return mbtnEdit;
	}
	
	public StackPane getRendererContent()
	{
		if (mpnlContent == null)
		{
			mpnlContent = new StackPane();
			mpnlContent.getStyleClass().addAll("list-renderer-container");
		}
		return mpnlContent;
	}
	
	public void setOnEditAction(EventHandler<ActionEvent> handler)
	{
		getEditButton().setOnAction(handler);
	}
	
	protected abstract StringProperty textDeleteProperty();
	
	protected abstract StringProperty textEditProperty();
	
	/**
	 * Empty cells show no graphic; filled cells all show the same content pane from
	 * getRendererContent.
	 */
	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		setGraphic(empty ? null : getRendererContent());
	}
}
