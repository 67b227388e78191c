/*
 * Declares the model side of one layout element: its IDs and data-model reference, its edit, hover
 * and selected state, a link to the component that shows it, and its parent container. A model is
 * saved as a DOM element and rebuilt from one, and it can copy itself. The model setters that
 * return the model allow calls to be chained.
 */
package se.obmevo.core.layout;

import java.io.IOException;
import java.io.Serializable;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.core.IPropertyModel;

public interface ILayoutComponentModel extends IPropertyModel, Serializable {
	ILayoutComponentModel copyLayoutModel();
	
	public String getComponentHumanText();
	public String getComponentID();
	public String getDataModelVIID();	// Holds a reference to the variable in the data model
	public boolean getEditState();
	public boolean getHoverState();
	public String getInputPaneUID();
	public String getInputReferenceUID();
	public ILayoutComponent<? extends ILayoutComponentModel> getLayoutComponent();
	public ILayoutContainerModel getLayoutParent();
	public String getLayoutTypeID();
	/**
	 * setLayoutXML reads back the element that getLayoutXML produced; the grid models save a child
	 * this way and restore it from the same element.
	 */
	public Element getLayoutXML() throws IOException;
	public boolean getSelectedState();
	public String getTypeName();
	
	public void removeLayoutParent(ILayoutContainerModel cntParent);
	
	public ILayoutComponentModel setComponentID(String strComponentID);
	public void setDataModelVIID(String strDataModelVIID);
	public ILayoutComponentModel setEditState(boolean fEditState);
	public ILayoutComponentModel setHoverState(boolean fHoverState);
	public void setInputPaneUID(String strInputPaneUID);
	public void setInputReferenceUID(String strInputReferenceUID);
	public void setLayoutComponent(ILayoutComponent<? extends ILayoutComponentModel> cmp);
	public void setLayoutParent(ILayoutContainerModel cntParent);
	public void setLayoutXML(Element elRoot) throws XPathExpressionException, IllegalArgumentException;
	public ILayoutComponentModel setSelectedState(boolean fSelectedState);
}
