/*
 * Static front for layout factory work. The create and format methods forward to one delegate held
 * in a static field, and each returns null while no delegate is set. The delegate must be set
 * before models are loaded from XML, because LayoutGridCellModel skips any child for which
 * formatLayoutComponent returns null.
 */
package se.obmevo.core.layout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

public class LayoutUtil {

	/**
	 * Shared by all callers, so setting it replaces the delegate for every later call.
	 */
	public static ILayoutUtilDelegate	mpropDelegate = null;
	
	public static <T extends ILayoutComponentModel> ILayoutComponent<T> createComponentForModel(T mod) {
		return getLayoutUtilDelegate() == null ? null : getLayoutUtilDelegate().createComponentForModel(mod);
	}
	
	public static <T extends ILayoutComponentModel> T createDefaultModelForComponent(ILayoutComponent<T> cmp) {
		return getLayoutUtilDelegate() == null ? null : getLayoutUtilDelegate().createDefaultModelForComponent(cmp);
	}
	
	public static ILayoutComponentModel formatLayoutComponent(Element elRoot) throws InstantiationException, IllegalAccessException, 
		XPathExpressionException, IllegalArgumentException, IOException, NoSuchMethodException {
		return getLayoutUtilDelegate() == null ? null : getLayoutUtilDelegate().formatLayoutComponent(elRoot);
	}
	
	/**
	 * Builds the list recursively: each call adds the leaf and then puts its parent's chain in
	 * front of it. The list therefore runs from the topmost container down to the leaf, for
	 * example [grid, cell, label] for a label in a grid cell. A null leaf gives an empty list.
	 */
	public static List<ILayoutComponentModel> getHierarchyFromRoot(ILayoutComponentModel leaf) {
		List<ILayoutComponentModel>	lst	= new ArrayList<ILayoutComponentModel>();
		ILayoutContainerModel				cnt	= null;
		
		if (leaf != null) {
			lst.add(0, leaf);
		}
		cnt = leaf == null ? null : leaf.getLayoutParent();
		if (cnt != null) {
			lst.addAll(0, getHierarchyFromRoot(cnt));
		}
		cnt	= null;
		
		return lst;
	}

	public static ILayoutUtilDelegate getLayoutUtilDelegate() {
		return mpropDelegate;
	}

	public static void setLayoutUtilDelegate(ILayoutUtilDelegate delegate) {
		mpropDelegate = delegate;
	}
}
