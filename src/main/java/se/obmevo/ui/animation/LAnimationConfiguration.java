package se.obmevo.ui.animation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One arrangement of components in a container: a grid of weighted rows and columns with gaps
 * between them, and components placed in its cells on a layer. Built by chaining, e.g.
 * <code>new LAnimationConfiguration(pane).gap(0, 0).row(1f).col(1f).place(0, 0, cmp, 1)</code>.
 */
public class LAnimationConfiguration {
	private final Container mcnt;
	private int miHGap;
	private int miVGap;
	private final List<Float> mlstRow = new ArrayList<>();
	private final List<Float> mlstCol = new ArrayList<>();
	/**
	 * Linked maps keep placement order, which is the order components are added and laid out.
	 */
	private final Map<Component, int[]> mmapCell = new LinkedHashMap<>();
	private final Map<Component, Integer> mmapLayer = new LinkedHashMap<>();

	public LAnimationConfiguration(Container cnt) {
		mcnt = cnt;
	}

	/**
	 * The gaps in pixels between columns and between rows.
	 */
	public LAnimationConfiguration gap(int iHGap, int iVGap) {
		miHGap = iHGap;
		miVGap = iVGap;
		return this;
	}

	/**
	 * Adds a row whose share of the height is its weight over the sum of all row weights.
	 */
	public LAnimationConfiguration row(float fWeight) {
		mlstRow.add(fWeight);
		return this;
	}

	/**
	 * Adds a column whose share of the width is its weight over the sum of all column weights.
	 */
	public LAnimationConfiguration col(float fWeight) {
		mlstCol.add(fWeight);
		return this;
	}

	/**
	 * Places a component in the cell at the row and column, on the given layer.
	 */
	public LAnimationConfiguration place(int iRow, int iCol, Component cmp, Integer iLayer) {
		// Placing a component again moves it; each component has only one cell.
		mmapCell.put(cmp, new int[] { iRow, iCol });
		mmapLayer.put(cmp, iLayer);
		return this;
	}

	public boolean contains(Component cmp) {
		return mmapCell.containsKey(cmp);
	}

	public List<Component> getComponents() {
		return new ArrayList<>(mmapCell.keySet());
	}

	public Integer getLayer(Component cmp) {
		return mmapLayer.get(cmp);
	}

	/**
	 * The bounds of a placed component inside the container's current size and insets; null for
	 * a component this configuration does not place.
	 */
	public Rectangle getBounds(Component cmp) {
		int[] rgiCell = mmapCell.get(cmp);
		if (rgiCell == null)
			return null;

		Insets ins = mcnt.getInsets();
		int iW = mcnt.getWidth() - ins.left - ins.right;
		int iH = mcnt.getHeight() - ins.top - ins.bottom;
		int[] rgiX = split(mlstCol, iW, miHGap);
		int[] rgiY = split(mlstRow, iH, miVGap);
		// A cell past the last row or column falls into the last one.
		int iCol = Math.min(rgiCell[1], rgiX.length / 2 - 1);
		int iRow = Math.min(rgiCell[0], rgiY.length / 2 - 1);
		// rgiX and rgiY hold offset and length pairs, so column c sits at 2c and 2c+1.
		return new Rectangle(ins.left + rgiX[iCol * 2], ins.top + rgiY[iRow * 2], rgiX[iCol * 2 + 1], rgiY[iRow * 2 + 1]);
	}

	/**
	 * The size the placed components want: each cell's preferred size scaled up by its share.
	 */
	public Dimension getPreferredSize() {
		float fRows = sum(mlstRow);
		float fCols = sum(mlstCol);
		int iW = 0, iH = 0;
		for (Map.Entry<Component, int[]> entry : mmapCell.entrySet()) {
			Dimension dim = entry.getKey().getPreferredSize();
			float fShareW = weight(mlstCol, entry.getValue()[1]) / fCols;
			float fShareH = weight(mlstRow, entry.getValue()[0]) / fRows;
			if (fShareW > 0)
				iW = Math.max(iW, Math.round(dim.width / fShareW));
			if (fShareH > 0)
				iH = Math.max(iH, Math.round(dim.height / fShareH));
		}
		Insets ins = mcnt.getInsets();
		return new Dimension(iW + Math.max(0, mlstCol.size() - 1) * miHGap + ins.left + ins.right,
			iH + Math.max(0, mlstRow.size() - 1) * miVGap + ins.top + ins.bottom);
	}

	/**
	 * Offset and length pairs of the weighted parts of a length with gaps between them.
	 */
	private static int[] split(List<Float> lstWeight, int iLength, int iGap) {
		// No weights means one part taking the whole length.
		int iCount = Math.max(1, lstWeight.size());
		float fSum = sum(lstWeight);
		// Gaps come off first; e.g. 100 in three equal parts with gap 5 leaves 90, giving 30 each
		// at 0, 35 and 70.
		int iFree = Math.max(0, iLength - (iCount - 1) * iGap);
		int[] rgi = new int[iCount * 2];
		float fPos = 0;
		for (int i = 0; i < iCount; i++) {
			// Rounding the running total instead of each part keeps the parts summing to the free
			// length.
			int iStart = Math.round(fPos);
			fPos += iFree * weight(lstWeight, i) / fSum;
			rgi[i * 2] = iStart + i * iGap;
			rgi[i * 2 + 1] = Math.round(fPos) - iStart;
		}
		return rgi;
	}

	private static float sum(List<Float> lstWeight) {
		float f = 0;
		for (Float fWeight : lstWeight)
			f += fWeight;
		// An empty or non-positive sum counts as 1, so no division by zero.
		return lstWeight.isEmpty() || f <= 0 ? 1f : f;
	}

	private static float weight(List<Float> lstWeight, int i) {
		// An empty list means one part of weight 1; indexes past the end weigh 0.
		return lstWeight.isEmpty() ? 1f : i < lstWeight.size() ? lstWeight.get(i) : 0f;
	}
}
