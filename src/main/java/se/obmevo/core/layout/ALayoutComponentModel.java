/*
 * Base model for one layout component. Persistent values live in the model properties: component
 * ID, type name, input pane and reference UIDs, data-model VIID and edit state. Hover, selection,
 * the view component and the parent container are kept only in temp properties or transient
 * fields. Layout XML is the persisted form: getLayoutXML writes the shared attributes and lets a
 * subclass append its own content, setLayoutXML reads the same attribute names back before handing
 * the root to the subclass, and Java serialization goes through that same XML. Setting a parent
 * hooks a listener to the parent's edit-state property, so later parent changes are copied onto
 * this model.
 */
package se.obmevo.core.layout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.core.APropertyModel;
import se.obmevo.util.StringUtil;

public abstract class ALayoutComponentModel extends APropertyModel
	implements ILayoutComponentModel
{
	private static final long				serialVersionUID				= 1L;

	public static final String				P_COMPONENT_ID					= "componentID";
	public static final String				P_COMPONENT_HUMAN_TEXT			= "componentHumanText";
	public static final String				P_DATA_MODEL_VIID				= "dataModelVIID";
	public static final String				P_EDIT_STATE					= "editState";
	public static final String				P_INPUT_PANE_UID				= "inputPaneUID";
	public static final String				P_INPUT_REFERENCE_UID			= "inputReferenceUID";
	public static final String				P_TYPE_NAME						= "typeName";

	public static final String				P_TEMP_HOVER_STATE				= "hoverState";
	public static final String				P_TEMP_LAYOUT_COMPONENT			= "layoutComponent";
	public static final String				P_TEMP_LAYOUT_PARENT			= "layoutParent";
	public static final String				P_TEMP_SELECTED_STATE			= "selectedState";

	/**
	 * View bound to this model; transient and not written to the XML, so it is null after
	 * deserialization until set again.
	 */
	private transient ILayoutComponent<? extends ILayoutComponentModel>	mpropLayoutComponent;
	/**
	 * Container holding this model; kept by setLayoutParent and removeLayoutParent, which also add
	 * and remove the edit-state listener on it.
	 */
	private transient ILayoutContainerModel	mpropLayoutParent;

	/**
	 * True only after setComponentID got a non-empty ID whose length is not 36; when readObject
	 * applies the XML, it is recomputed through setComponentID.
	 */
	private transient boolean				mfComponentIDSet;
	/**
	 * Created once on demand so the very instance added to a parent can later be removed from it.
	 */
	private transient PropertyChangeListener	mlistenerParentEditState;

	@Override
	public ALayoutComponentModel copyLayoutModel()
	{
		return createEditableCopy();
	}

	protected abstract String createDefaultTypeName();

	@Override
	public ALayoutComponentModel createEditableCopy()
	{
		ALayoutComponentModel										mod										= (ALayoutComponentModel) super.createEditableCopy();

		// The copy gets a fresh random data-model VIID so it does not share that ID with the model
		// it was copied from.
		mod.setDataModelVIID(UUID.randomUUID().toString());

		return mod;
	}

	@Override
	public String getComponentHumanText()
	{
		// Shows the type name until a user-style ID is set; e.g. after setComponentID("header") it
		// returns "header", but after a 36-character UUID it still returns the type name.
		return !(mfComponentIDSet) ? getTypeName() : getComponentID();
	}

	@Override
	public String getComponentID()
	{
		// With no stored ID, a random UUID is generated once and stored, so later reads agree.
		if	(getModelProperty(P_COMPONENT_ID, "").isEmpty())
		{
			setModelProperty(P_COMPONENT_ID, UUID.randomUUID().toString(), false);
		}

		return getModelProperty(P_COMPONENT_ID, "");
	}

	@Override
	public String getDataModelVIID()
	{
		return getModelProperty(P_DATA_MODEL_VIID, "");
	}

	@Override
	public boolean getEditState()
	{
		// Stored as the strings "true" or "false"; a missing or any other value reads as false.
		return "true".equals(getModelProperty(P_EDIT_STATE, "false"));
	}

	@Override
	public boolean getHoverState()
	{
		// Hover sits in the temp properties, which getLayoutXML never writes, so it is not
		// persisted.
		return "true".equals(getTempProperties().getOrDefault(P_TEMP_HOVER_STATE, "false"));
	}

	@Override
	public String getInputPaneUID()
	{
		return getModelProperty(P_INPUT_PANE_UID, "");
	}

	@Override
	public String getInputReferenceUID()
	{
		return getModelProperty(P_INPUT_REFERENCE_UID, "");
	}

	@Override
	public ILayoutComponent<? extends ILayoutComponentModel>	getLayoutComponent()
	{
		return	mpropLayoutComponent;
	}

	@Override
	public ILayoutContainerModel getLayoutParent()
	{
		return	mpropLayoutParent;
	}

	@Override
	public final Element getLayoutXML()
		throws IOException
	{
		Document												doc										= StringUtil.getEmptyDocument(getLayoutTypeID());
		Element													elRoot									= doc.getDocumentElement();

		// Attributes are set before getLayoutXMLImpl runs, so subclasses find them on the root;
		// setLayoutXML reads back all of them except layout-type-id.
		elRoot.setAttribute("layout-type-id", getLayoutTypeID());
		// getComponentID generates and stores a UUID when none exists, so every written layout
		// carries a component ID.
		elRoot.setAttribute("layout-component-id", getComponentID());
		elRoot.setAttribute("input-reference-id", (getInputReferenceUID() == null) ? "" : getInputReferenceUID());
		elRoot.setAttribute("input-pane-id", (getInputPaneUID() == null) ? "" : getInputPaneUID());
		elRoot.setAttribute("data-model-viid", (getDataModelVIID() == null) ? "" : getDataModelVIID());

		getLayoutXMLImpl(elRoot);

		return	elRoot;
	}

	protected abstract void getLayoutXMLImpl(Element elRoot)
		throws IOException;

	private PropertyChangeListener getListenerParentEditState()
	{
		if	(mlistenerParentEditState == null)
		{
			mlistenerParentEditState = new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					// Copies each later change of the parent's edit state onto this model,
					// comparing the new value as text.
					setEditState("true".equals(evt.getNewValue().toString()));
				}
			};
		}

		return mlistenerParentEditState;
	}

	@Override
	public boolean getSelectedState()
	{
		return "true".equals(getTempProperties().getOrDefault(P_TEMP_SELECTED_STATE, "false"));
	}

	@Override
	public final String getTypeName()
	{
		// Java evaluates the default argument eagerly, so createDefaultTypeName runs on every
		// read, even when a type name is stored.
		return getModelProperty(P_TYPE_NAME, createDefaultTypeName());
	}

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		try
		{
			// The stream holds the single UTF string written by writeObject; the view, parent and
			// listener fields are not restored and must be set again.
			setLayoutXML(StringUtil.getXMLRootElement(in.readUTF()));
		}
		catch (XPathExpressionException | IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void removeLayoutParent(ILayoutContainerModel mod)
	{
		ILayoutContainerModel										cmpO									= null;

		if	(mod == null)
		{
			return;
		}

		// Only the current parent is detached; any other container passed in is ignored.
		if	(mod.equals(mpropLayoutParent))
		{
			cmpO = mpropLayoutParent;
			cmpO.removePropertyChangeListener(P_EDIT_STATE, getListenerParentEditState());
			mpropLayoutParent = null;
			firePropertyChange(P_TEMP_LAYOUT_PARENT, cmpO, null);
		}
	}

	@Override
	public ALayoutComponentModel setComponentID(String str)
	{
		// Human text is read before and after the change so the event carries both values.
		String													strO									= getComponentHumanText();

		setModelProperty(P_COMPONENT_ID, str, false);

		// A 36-character ID is taken to be a generated UUID rather than a user-set ID
		mfComponentIDSet = (str != null) && !(str.isEmpty()) && !(36 == str.length());

		firePropertyChange(P_COMPONENT_HUMAN_TEXT, strO, getComponentHumanText());

		return this;
	}

	@Override
	public void setDataModelVIID(String str)
	{
		setModelProperty(P_DATA_MODEL_VIID, str, false);
	}

	@Override
	public ALayoutComponentModel setEditState(boolean fEdit)
	{
		setModelProperty(P_EDIT_STATE, fEdit ? "true" : "false", false);

		return this;
	}

	@Override
	public ALayoutComponentModel setHoverState(boolean fHover)
	{
		Object													strO									= getTempProperties().put(P_TEMP_HOVER_STATE, fHover ? "true" : "false");

		firePropertyChange(P_TEMP_HOVER_STATE, strO, fHover ? "true" : "false");

		return this;
	}

	@Override
	public void setInputPaneUID(String str)
	{
		setModelProperty(P_INPUT_PANE_UID, str, false);
	}

	@Override
	public void setInputReferenceUID(String str)
	{
		setModelProperty(P_INPUT_REFERENCE_UID, str, false);
	}

	@Override
	public void setLayoutComponent(ILayoutComponent<? extends ILayoutComponentModel> cmp)
	{
		ILayoutComponent<? extends ILayoutComponentModel>			cmpO									= mpropLayoutComponent;

		mpropLayoutComponent = cmp;

		firePropertyChange(P_TEMP_LAYOUT_COMPONENT, cmpO, cmp);
	}

	@Override
	public void setLayoutParent(ILayoutContainerModel mod)
	{
		ILayoutContainerModel										cmpO									= mpropLayoutParent;

		// The listener is detached from the previous parent first, so this model never follows two
		// parents' edit states.
		if	(cmpO != null)
		{
			cmpO.removePropertyChangeListener(P_EDIT_STATE, getListenerParentEditState());
		}

		mpropLayoutParent = mod;

		if	(mod != null)
		{
			mod.addPropertyChangeListener(P_EDIT_STATE, getListenerParentEditState());
			// The listener only reports later changes, so the parent's current edit state is
			// copied right away.
			setEditState(mod.getEditState());
		}

		firePropertyChange(P_TEMP_LAYOUT_PARENT, cmpO, mod);
	}

	@Override
	public final void setLayoutXML(Element elRoot)
		throws XPathExpressionException, IllegalArgumentException
	{
		// DOM getAttribute yields an empty string for a missing attribute; an empty ID is stored
		// as is and getComponentID then generates a new UUID on its next read.
		setComponentID(elRoot.getAttribute("layout-component-id"));
		setInputReferenceUID(elRoot.getAttribute("input-reference-id"));
		setInputPaneUID(elRoot.getAttribute("input-pane-id"));
		setDataModelVIID(elRoot.getAttribute("data-model-viid"));

		// Subclass content is applied only after the shared attributes are set.
		setLayoutXMLImpl(elRoot);
	}

	protected abstract void setLayoutXMLImpl(Element elRoot)
		throws XPathExpressionException, IllegalArgumentException;

	@Override
	public ALayoutComponentModel setSelectedState(boolean fSelected)
	{
		Object													strO									= getTempProperties().put(P_TEMP_SELECTED_STATE, fSelected ? "true" : "false");

		firePropertyChange(P_TEMP_SELECTED_STATE, strO, fSelected ? "true" : "false");

		return this;
	}

	protected void setTypeName(String str)
	{
		String													strO									= getComponentHumanText();

		setModelProperty(P_TYPE_NAME, str, false);

		// Fires a human-text change because the type name is what getComponentHumanText shows
		// while no user ID is set.
		firePropertyChange(P_COMPONENT_HUMAN_TEXT, strO, getComponentHumanText());
	}

	@Override
	public String toString()
	{
		// Calls getComponentID, so printing a model that has no ID assigns it one.
		return getLayoutTypeID() + " [" + getComponentID() + "]";
	}

	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		try
		{
			// The whole model state is stored as formatted layout XML; writeUTF limits the encoded
			// string to 65535 bytes.
			out.writeUTF(StringUtil.formatXML(getLayoutXML()));
		}
		catch (TransformerException e)
		{
			e.printStackTrace();
		}
	}

}
