/*
 * Sizes a list view from its items' display nodes so it grows to show every row rather than
 * scroll; the layout itself stays with ListViewSkin.
 */
package se.obmevo.fx.skin;

import javafx.scene.Node;
import javafx.scene.control.skin.ListViewSkin;
import javafx.scene.layout.Region;

import se.obmevo.fx.DynamicRowList;
import se.obmevo.fx.IRowItem;

public class DynamicRowListSkin<T extends IRowItem> extends ListViewSkin<T> {
	
    public DynamicRowListSkin(DynamicRowList<T> listView) {
    	super(listView);
    }

    /**
     * The minimum never falls below the preferred height or 34, so a parent cannot shrink the list
     * under its content.
     */
    @Override
    protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        double d = super.computeMinHeight(width, topInset, rightInset, bottomInset, leftInset);
        double d2 = computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
        double dRes = Math.max(d, Math.max(d2, 34));
    	return dRes;
    }
    
    @Override
    protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
    	return super.computeMinWidth(height, topInset, rightInset, bottomInset, leftInset);
    }
    
    /**
     * Sums each row's display height, at least 34 per row; rows without a display node add
     * nothing, and a Region reporting 0 falls back to its current height. Example: rows of 20 and
     * 50 give 34 + 50 = 84 plus insets. An empty list uses the placeholder's height, or 0.
     */
    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {

    	double h = 0;
    	StringBuffer strR = new StringBuffer();
    	if (getSkinnable().getItems().size() != 0) {
            for (IRowItem row : getSkinnable().getItems()) {
                if (row.displayProperty().get() == null) {
                    continue;
                }
            	double d = row.displayProperty().get().prefHeight(width);
            	if (d == 0 && row.displayProperty().get() instanceof Region) {
                	d = ((Region) row.displayProperty().get()).getHeight();
                    strR.append(strR.length() > 0 ? ", " : "").append(d + "!");
            	}
            	else {
                    strR.append(strR.length() > 0 ? ", " : "").append(d);
            	}
            	h += Math.max(d,  34);
        	}
		}
		else {
			h = getSkinnable().getPlaceholder() == null ? 0 : getSkinnable().getPlaceholder().prefHeight(1);
		}

		return h + topInset + bottomInset;
    }
    
    /**
     * An empty list takes the placeholder's width, or 0; otherwise the template cell's preferred
     * width stands for every row. Insets are not added.
     */
    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        double w = 0;
        if (getItemCount() == 0) {
            w = getSkinnable().getPlaceholder() == null ? w : getSkinnable().getPlaceholder().prefWidth(-1);
            return w;
        }
        
        w =  ((DynamicRowList<T>) getSkinnable()).getTemplateCell().prefWidth(-1);
        return w;

    }
    
    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        super.layoutChildren(x, y, w, h);
    }    


}
