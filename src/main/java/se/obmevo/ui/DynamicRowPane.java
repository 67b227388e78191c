package se.obmevo.ui;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

/**
 * The content of one LDynamicPane row, made by the pane from the caller's subclass through its
 * no-argument constructor. getXML wraps the subclass's getXMLImpl in a dynamicRow element;
 * setXML hands that element to setXMLImpl, which reads its own element as the first child.
 */
public abstract class DynamicRowPane extends AChangePane {
	private static final long serialVersionUID = 1L;

	private LDynamicPane.DynamicRow mrowHolder;
	private IDynamicHolder mholder;
	private int miRowIndex;

	public DynamicRowPane() {
		super();
	}

	protected abstract String getXMLImpl();

	protected abstract void setXMLImpl(Element elRoot);

	/**
	 * Called on this row's content when the row was copied (as when a row is dragged), with the
	 * new row; the copy already holds this row's XML.
	 */
	public void componentCopied(LDynamicPane.DynamicRow rowCopy) {}

	public IDynamicHolder getHolder() {
		return mholder;
	}

	public int getRowIndex() {
		return miRowIndex;
	}

	public LDynamicPane.DynamicRow getRowHolder() {
		return mrowHolder;
	}

	public String getXML() {
		// getXMLImpl must give one element, which becomes the only child: <a/> yields
		// <dynamicRow><a/></dynamicRow>.
		return new StringBuilder("<dynamicRow>").append(getXMLImpl()).append("</dynamicRow>").toString();
	}

	public void setHolder(IDynamicHolder holder) {
		mholder = holder;
	}

	public void setRowHolder(LDynamicPane.DynamicRow row) {
		mrowHolder = row;
	}

	public void setRowIndex(int iIndex) {
		miRowIndex = iIndex;
	}

	/**
	 * Sets the row from its dynamicRow element.
	 */
	public void setXML(Element elRoot) {
		// The dynamicRow element is handed on as it is; setXMLImpl reads its own element from the
		// first child.
		setXMLImpl(elRoot);
	}

	/**
	 * Sets the row from the text getXML gives; text that does not parse sets an empty row.
	 */
	public void setXML(String strXML) {
		Element elRoot = null;
		try {
			// Null or empty text, or a null document from LUtil, reach setXMLImpl as a null root,
			// so setXMLImpl must take null.
			if (strXML != null && strXML.length() > 0) {
				Document doc = LUtil.getXMLDocument(strXML);
				elRoot = doc == null ? null : doc.getDocumentElement();
			}
		} catch (IOException e) {
			// A read failure is printed and also leaves the root null, so the row is set empty.
			e.printStackTrace();
		}
		setXMLImpl(elRoot);
	}
}
