/*
 * Supplies concrete views for the layout models and makes LayoutUtil build them. install wraps
 * create in a LayoutTestModels.Delegate; create picks a view by the model's type. Each view
 * subclass passes its model to its base class and offers no setup pane. Grid overrides createCell
 * so that cells the grid builds are this file's Cell type.
 */
package se.obmevo.fx.layout.component;

import se.obmevo.core.layout.ILayoutComponent;
import se.obmevo.core.layout.ILayoutComponentModel;
import se.obmevo.core.layout.ILayoutComponentSetupPane;
import se.obmevo.core.layout.LayoutGridCellModel;
import se.obmevo.core.layout.LayoutGridModel;
import se.obmevo.core.layout.LayoutLabelModel;
import se.obmevo.core.layout.LayoutTestModels;
import se.obmevo.core.layout.LayoutTextAreaModel;
import se.obmevo.core.layout.LayoutTextFieldModel;
import se.obmevo.core.layout.LayoutToggleSwitchModel;
import se.obmevo.core.layout.LayoutUtil;

/**
 * The caller's concrete views and the delegate that builds a view for each model.
 */
public final class LayoutTestViews
{
	private LayoutTestViews()
	{
	}

	/**
	 * Sets the global LayoutUtil delegate, which every later view build uses; LayoutViewTest calls
	 * this in setUp, before any grid view is made.
	 */
	public static void install()
	{
		LayoutUtil.setLayoutUtilDelegate(new LayoutTestModels.Delegate(LayoutTestViews::create));
	}

	/**
	 * Checks the model types in this order and returns null for a model of none of these types.
	 */
	static ILayoutComponent<?> create(ILayoutComponentModel mod)
	{
		if (mod instanceof LayoutGridModel)
			return new Grid((LayoutGridModel) mod);
		if (mod instanceof LayoutGridCellModel)
			return new Cell((LayoutGridCellModel) mod);
		if (mod instanceof LayoutLabelModel)
			return new Label((LayoutLabelModel) mod);
		if (mod instanceof LayoutTextFieldModel)
			return new TextField((LayoutTextFieldModel) mod);
		if (mod instanceof LayoutTextAreaModel)
			return new TextArea((LayoutTextAreaModel) mod);
		if (mod instanceof LayoutToggleSwitchModel)
			return new Toggle((LayoutToggleSwitchModel) mod);
		return null;
	}

	public static class Grid extends LayoutGrid
	{
		public Grid(LayoutGridModel mod)
		{
			super(mod);
		}

		/**
		 * LayoutViewTest casts every child of a grid's node to LayoutTestViews.Cell, so cells must
		 * be created as this class.
		 */
		@Override
		protected LayoutGridCell createCell(LayoutGridCellModel cellModel)
		{
			return new Cell(cellModel);
		}

		@Override
		public ILayoutComponentSetupPane getSetupPane()
		{
			// No setup pane is offered for any of these views.
			return null;
		}
	}

	public static class Cell extends LayoutGridCell
	{
		public Cell(LayoutGridCellModel mod)
		{
			super(mod);
		}

		@Override
		public ILayoutComponentSetupPane getSetupPane()
		{
			return null;
		}
	}

	/**
	 * This Label shadows javafx.scene.control.Label inside this package, which is why
	 * LayoutViewTest names the JavaFX label by its full name.
	 */
	public static class Label extends LayoutLabel
	{
		public Label(LayoutLabelModel mod)
		{
			super(mod);
		}

		@Override
		public ILayoutComponentSetupPane getSetupPane()
		{
			return null;
		}
	}

	public static class TextField extends LayoutTextField
	{
		public TextField(LayoutTextFieldModel mod)
		{
			super(mod);
		}

		@Override
		public ILayoutComponentSetupPane getSetupPane()
		{
			return null;
		}
	}

	public static class TextArea extends LayoutTextArea
	{
		public TextArea(LayoutTextAreaModel mod)
		{
			super(mod);
		}

		@Override
		public ILayoutComponentSetupPane getSetupPane()
		{
			return null;
		}
	}

	public static class Toggle extends LayoutToggleSwitch
	{
		public Toggle(LayoutToggleSwitchModel mod)
		{
			super(mod);
		}

		@Override
		public ILayoutComponentSetupPane getSetupPane()
		{
			return null;
		}
	}
}
