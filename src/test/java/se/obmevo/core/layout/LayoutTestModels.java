/*
 * Supplies the concrete models the layout tests need: subclasses of the abstract grid, cell and
 * leaf models that fix their type names, and a delegate that LayoutUtil calls to turn an XML
 * element into a model. The grid creates its cells through createCell. The delegate picks a class
 * by the layout-type-id attribute, then lets the new model read the rest of the element.
 */
package se.obmevo.core.layout;

import org.w3c.dom.Element;

/**
 * The caller's side of the layout models: concrete grid, cell and leaf models and a delegate that
 * builds models by their layout type ID.
 */
public final class LayoutTestModels
{
	/**
	 * Only a holder for the nested classes, so it is never instantiated.
	 */
	private LayoutTestModels()
	{
	}

	public static class Grid extends LayoutGridModel
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The delegate uses this form when it rebuilds a grid from XML; the cells then come from
		 * setLayoutXML.
		 */
		public Grid()
		{
			super();
		}

		public Grid(int iRows, int iCols)
		{
			super(iRows, iCols);
		}

		@Override
		protected LayoutGridCellModel createCell(int iRow, int iCol)
		{
			// The arguments are swapped on purpose: setGridPosition takes column then row, that is
			// X then Y.
			return new Cell().setGridPosition(iCol, iRow);
		}

		@Override
		protected String createDefaultTypeName()
		{
			return "Grid";
		}
	}

	public static class Cell extends LayoutGridCellModel
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected String createDefaultTypeName()
		{
			return "Cell";
		}
	}

	public static class Label extends LayoutLabelModel
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected String createDefaultTypeName()
		{
			return "Label";
		}
	}

	public static class TextField extends LayoutTextFieldModel
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected String createDefaultTypeName()
		{
			return "Text field";
		}
	}

	public static class TextArea extends LayoutTextAreaModel
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected String createDefaultTypeName()
		{
			return "Text area";
		}
	}

	public static class Toggle extends LayoutToggleSwitchModel
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected String createDefaultTypeName()
		{
			return "Toggle";
		}
	}

	/**
	 * Builds models from XML by type; views come from an optional view factory.
	 */
	public static class Delegate implements ILayoutUtilDelegate
	{
		/**
		 * Lets a test supply views for models; without a factory no view is made.
		 */
		public interface ViewFactory
		{
			ILayoutComponent<?> create(ILayoutComponentModel mod);
		}

		private final ViewFactory mfactory;

		public Delegate(ViewFactory factory)
		{
			mfactory = factory;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T extends ILayoutComponentModel> ILayoutComponent<T> createComponentForModel(T mod)
		{
			// With no factory every model gets a null component.
			return mfactory == null ? null : (ILayoutComponent<T>) mfactory.create(mod);
		}

		@Override
		public <T extends ILayoutComponentModel> T createDefaultModelForComponent(ILayoutComponent<T> cmp)
		{
			// No model is ever derived from a component; this delegate works only from a model or
			// from XML.
			return null;
		}

		@Override
		public ILayoutComponentModel formatLayoutComponent(Element elRoot)
		{
			ALayoutComponentModel mod;
			// An unknown type ID returns null rather than throwing.
			switch (elRoot.getAttribute("layout-type-id"))
			{
				case "grid": mod = new Grid(); break;
				case "gridcell": mod = new Cell(); break;
				case "label": mod = new Label(); break;
				case "textfield": mod = new TextField(); break;
				case "textarea": mod = new TextArea(); break;
				case "toggleswitch": mod = new Toggle(); break;
				default: return null;
			}
			try
			{
				// Any failure while reading the element is rethrown as IllegalStateException, with
				// the cause kept.
				mod.setLayoutXML(elRoot);
			} catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			return mod;
		}
	}
}
