/*
 * Builds the shared UI pieces for macro editing in text controls: an edit context menu with an
 * "add macro" submenu, clickable overlay nodes for macro items, and one popover that hosts a macro
 * setup node. All state is static and shared by every caller. The setup node comes from the
 * constructor, and the popover is built lazily on first use. A single click on an overlay loads
 * its macro into the setup node; non-parameter overlays also open the popover. Menu labels are
 * lazily created string properties that callers fill in, typically by binding.
 */
package se.obmevo.fx.skin;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

import org.controlsfx.control.PopOver;

import se.obmevo.fx.LPopOver;
import se.obmevo.fx.macro.MacroSetupNode;
import se.obmevo.macro.IMacro;
import se.obmevo.macro.MacroItem;

/**
 * A class to display nodes in a "node overlay" style. This can be used to display "virtual" properties or actions without a dedicated place to show them i.e. it can be used for highlighting fields in a big chunk of text.
 * In a sense this works like a macro substitution engine, a large string of run-time specific text may be accompanied by a macro definition where a user can adjust parameters without the risk of screwing up the entire text by hammering on it.
 *
 */
public abstract class MacroUIUtil {
	/**
	 * Built once by getPopOverMacro and reused for every overlay, so only one macro popover can be
	 * open at a time.
	 */
	private static PopOver mpopMacro;
	/**
	 * Static, so each construction replaces the setup node for all callers; the popover keeps
	 * whichever node was held when it was first built.
	 */
	private static MacroSetupNode mnodeMacroSetup;
	private static StringProperty mpropCurrentLabel;
	/**
	 * Each label property is created on first access and shared by every menu from
	 * createMacroContextMenu, so setting one text relabels that item in all menus at once.
	 */
	private static StringProperty mpropContextMenuTextAddMacro;
	private static StringProperty mpropContextMenuTextCopy;
	private static StringProperty mpropContextMenuTextCut;
	private static StringProperty mpropContextMenuTextPaste;
	private static StringProperty mpropContextMenuTextSelectAll;
	private static StringProperty mpropContextMenuTextUndo;
	private static StringProperty mpropContextMenuTextRedo;
	private static StringProperty mpropContextMenuTextDelete;

	/**
	 * Only records the node in static state; it must run before the popover is first built and
	 * before the macroSetupText accessors, which dereference the node directly.
	 */
	public MacroUIUtil(MacroSetupNode node) {
		mnodeMacroSetup = node;
	}

	/**
	 * Builds a new menu per call, wired to tfMacro; lMacroMenuItems is read again on each opening,
	 * so the caller may keep changing it after this returns.
	 */
	public static ContextMenu createMacroContextMenu(TextInputControl tfMacro, ObservableList<IMacro> lMacroMenuItems) {
		ContextMenu cm = new ContextMenu();

		Menu menuAddMacro = new Menu();
		// These locals are assigned twice (null, then an item), so they are not effectively final
		// and cannot be captured by the onShowing lambda directly.
		MenuItem itemUndo = null;
		MenuItem itemRedo = null;
		MenuItem itemSelectAll = null;
		MenuItem itemCopy = null;
		MenuItem itemCut = null;
		MenuItem itemPaste = null;
		MenuItem itemDelete = null;

		menuAddMacro.textProperty().bind(textContextMenuAddMacroProperty());
		cm.getItems().add(menuAddMacro);

		cm.getItems().add(new SeparatorMenuItem());

		itemUndo = new MenuItem();
		// Undo and redo track the control's undoable/redoable state live, whereas cut, copy and
		// delete are only re-evaluated when the menu opens.
		itemUndo.disableProperty().bind(tfMacro.undoableProperty().not());
		itemUndo.textProperty().bind(MacroUIUtil.textContextMenuUndoProperty());
		itemUndo.setOnAction(evt -> {
			tfMacro.undo();
		});
		cm.getItems().add(itemUndo);

		itemRedo = new MenuItem();
		itemRedo.disableProperty().bind(tfMacro.redoableProperty().not());
		itemRedo.textProperty().bind(MacroUIUtil.textContextMenuRedoProperty());
		itemRedo.setOnAction(evt -> {
			tfMacro.redo();
		});
		cm.getItems().add(itemRedo);

		cm.getItems().add(new SeparatorMenuItem());

		itemCut = new MenuItem();
		itemCut.textProperty().bind(MacroUIUtil.textContextMenuCutProperty());
		itemCut.setOnAction(evt -> {
			tfMacro.cut();
		});
		cm.getItems().add(itemCut);

		itemCopy = new MenuItem();
		itemCopy.textProperty().bind(MacroUIUtil.textContextMenuCopyProperty());
		itemCopy.setOnAction(evt -> {
			tfMacro.copy();
		});
		cm.getItems().add(itemCopy);

		itemPaste = new MenuItem();
		itemPaste.textProperty().bind(MacroUIUtil.textContextMenuPasteProperty());
		itemPaste.setOnAction(evt -> {
			tfMacro.paste();
		});
		cm.getItems().add(itemPaste);

		itemDelete = new MenuItem();
		itemDelete.textProperty().bind(MacroUIUtil.textContextMenuDeleteProperty());
		itemDelete.setOnAction(evt -> {
			// Removes just the selected range; with an empty selection the item is already
			// disabled by onShowing.
			tfMacro.deleteText(tfMacro.getSelection());
		});
		cm.getItems().add(itemDelete);

		cm.getItems().add(new SeparatorMenuItem());

		itemSelectAll = new MenuItem();
		itemSelectAll.textProperty().bind(MacroUIUtil.textContextMenuSelectAllProperty());
		itemSelectAll.setOnAction(evt -> {
			tfMacro.selectAll();
		});
		cm.getItems().add(itemSelectAll);

		// Final copies so the onShowing lambda can capture the items.
		final MenuItem iCopy = itemCopy;
		final MenuItem iCut = itemCut;
		final MenuItem iDelete = itemDelete;
		// Runs on every opening: the submenu is cleared and rebuilt from the current list, so
		// additions and removals since the last opening appear, and entries are never duplicated.
		cm.setOnShowing(evt -> {
			boolean fSelected = tfMacro.getSelectedText().length() > 0;
			iCopy.setDisable(!fSelected);
			iCut.setDisable(!fSelected);
			iDelete.setDisable(!fSelected);
			MenuItem itemMacroTmp = null;
			menuAddMacro.getItems().clear();
			for(IMacro macro : lMacroMenuItems) {
				itemMacroTmp = new MacroMenuItem(macro);
				// Off so underscores in macro names are shown literally instead of being read as
				// mnemonic markers.
				itemMacroTmp.setMnemonicParsing(false);

				itemMacroTmp.setOnAction(e -> {
					// Inserts at the caret using the macro's default parameters; any selection is
					// left in place, not replaced.
					tfMacro.insertText(tfMacro.getCaretPosition(), macro.getMacroText(macro.getDefaultParameters()));
				});
				menuAddMacro.getItems().add(itemMacroTmp);
			}
		});

		return cm;
	}

	/**
	 * The underlay Region is not added to any scene here; it is only stored in the node's
	 * properties under "macro.underlay".
	 */
	public static MacroNode createMacroOverlay(MacroItem macro, boolean fParameterNode) {
		MacroNode regionMacro = new MacroNode(macro, fParameterNode);
		Region region = new Region();
		region.getStyleClass().addAll("macro-underlay");
		regionMacro.addEventHandler(MouseEvent.MOUSE_CLICKED, evt -> {
			// Only plain single clicks open the setup; double clicks and popup-trigger clicks are
			// ignored.
			if(evt.getClickCount() == 1 && !evt.isPopupTrigger()) {
				showMacroPop(regionMacro);
			}
		});
		regionMacro.getProperties().put("macro.underlay", region);
		return regionMacro;
	}

	public static StringProperty currentLabelProperty() {
		if(mpropCurrentLabel == null) {
			mpropCurrentLabel = new SimpleStringProperty();
		}
		return mpropCurrentLabel;
	}

	private static MacroSetupNode getMacroSetupNode() {
		return mnodeMacroSetup;
	}

	/**
	 * Auto-hide closes the popover when focus leaves it, and detached mode lets it float free of
	 * its owner.
	 */
	private static PopOver getPopOverMacro() {
		if(mpopMacro == null) {
			mpopMacro = new LPopOver();
			mpopMacro.setTitle("");
			mpopMacro.setHeaderAlwaysVisible(true);
			mpopMacro.getStyleClass().add("macro-povover");
			mpopMacro.setAutoHide(true);
			mpopMacro.setDetached(true);
			mpopMacro.setAnimated(true);
			mpopMacro.setContentNode(getMacroSetupNode());
		}
		return mpopMacro;
	}

	public static void hideMacroPopup() {
		getPopOverMacro().hide();
	}

	public static StringProperty macroPopOverTitleProperty() {
		return getPopOverMacro().titleProperty();
	}

	public static StringProperty macroSetupTextCopyProperty() {
		return getMacroSetupNode().textCopyProperty();
	}

	public static StringProperty macroSetupTextUseAllProperty() {
		return getMacroSetupNode().textUseAllProperty();
	}

	public static StringProperty macroSetupTextUseProperty() {
		return getMacroSetupNode().textUseProperty();
	}

	private static void showMacroPop(MacroNode node) {
		// Parameter overlays add their macro to the setup already on screen without touching the
		// popover or the root macro.
		if(node.isParameterNode()) {
			getMacroSetupNode().addMacro(node.getMacro());
			return;
		}
		getMacroSetupNode().setRootMacro(node.getMacro());
		// If the popover is already open, only the root macro changes; otherwise it is shown at
		// the node with a -21 offset and then detached.
		if(!getPopOverMacro().isShowing()) {
			getPopOverMacro().show(node, -21);
			getPopOverMacro().detach();
		}
	}

	public static StringProperty textContextMenuAddMacroProperty() {
		if(mpropContextMenuTextAddMacro == null) {
			mpropContextMenuTextAddMacro = new SimpleStringProperty();
		}
		return mpropContextMenuTextAddMacro;
	}

	public static StringProperty textContextMenuCopyProperty() {
		if(mpropContextMenuTextCopy == null) {
			mpropContextMenuTextCopy = new SimpleStringProperty();
		}
		return mpropContextMenuTextCopy;
	}

	public static StringProperty textContextMenuCutProperty() {
		if(mpropContextMenuTextCut == null) {
			mpropContextMenuTextCut = new SimpleStringProperty();
		}
		return mpropContextMenuTextCut;
	}

	public static StringProperty textContextMenuDeleteProperty() {
		if(mpropContextMenuTextDelete == null) {
			mpropContextMenuTextDelete = new SimpleStringProperty();
		}
		return mpropContextMenuTextDelete;
	}

	public static StringProperty textContextMenuPasteProperty() {
		if(mpropContextMenuTextPaste == null) {
			mpropContextMenuTextPaste = new SimpleStringProperty();
		}
		return mpropContextMenuTextPaste;
	}

	public static StringProperty textContextMenuRedoProperty() {
		if(mpropContextMenuTextRedo == null) {
			mpropContextMenuTextRedo = new SimpleStringProperty();
		}
		return mpropContextMenuTextRedo;
	}

	public static StringProperty textContextMenuSelectAllProperty() {
		if(mpropContextMenuTextSelectAll == null) {
			mpropContextMenuTextSelectAll = new SimpleStringProperty();
		}
		return mpropContextMenuTextSelectAll;
	}

	public static StringProperty textContextMenuUndoProperty() {
		if(mpropContextMenuTextUndo == null) {
			mpropContextMenuTextUndo = new SimpleStringProperty();
		}
		return mpropContextMenuTextUndo;
	}
}
