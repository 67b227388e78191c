/*
 * Factory that LayoutUtil forwards to. It pairs models with components and builds a model from a
 * saved element.
 */
package se.obmevo.core.layout;

import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

public interface ILayoutUtilDelegate {
	public abstract <T extends ILayoutComponentModel> ILayoutComponent<T> createComponentForModel(T mod);
	public abstract <T extends ILayoutComponentModel> T createDefaultModelForComponent(ILayoutComponent<T> cmp);
	/**
	 * The grid cell passes the first element inside each saved child wrapper.
	 */
	public abstract ILayoutComponentModel formatLayoutComponent(Element elRoot) throws InstantiationException, IllegalAccessException, 
		NoSuchMethodException, XPathExpressionException, IllegalArgumentException, IOException;
}
