package se.obmevo.core.layout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.util.StringUtil;

/**
 * A grid that keeps one cell child for each row and column pair. Both counts are always at least 1
 * once set.
 */
public abstract class LayoutGridModel extends ALayoutContainerModel {
	private static final long serialVersionUID = 1L;
	
	public static final String P_COL_COUNT	= "colCount";
	public static final String P_ROW_COUNT	= "rowCount";
	public static final String P_SPACING_X	= "spacingX";
	public static final String P_SPACING_Y	= "spacingY";
	
	public LayoutGridModel() {
		// Starts as a 1 by 1 grid with a single cell.
		this(1, 1);
	}
	
	public LayoutGridModel(int iRows, int iCols) {
		// Rows are set first while the column count is still 0, so addRow creates no cells.
		// setCols then builds every row for each new column.
		setRows(iRows);
		setCols(iCols);
	}
	
	/**
	 * Adds a column on the right side of the grid. 
	 * 
	 * @param	iCol	The column at index <code>iCol</code>. This must be the 
	 * 					new column index.
	 * 
	 * @precond	iCol must be the next column index. 
	 * 
	 * @postcond	For each row, a new LayoutGridCellModel will appear at 
	 * 				position [iRow, iCol].
	 */
	
	private void addColumn(int iCol) {
		LayoutGridCellModel					mod	= null;
		List<LayoutGridCellModel>	lst	= new ArrayList<LayoutGridCellModel>();

		synchronized (getLayoutChildren()) {
			for (int iRow = 0, iM = getRows() ; iRow < iM ; iRow++) {
				mod = createCell(iRow, iCol);
				lst.add(mod);
				// Appends the cell, so the list order is not row-major. getCell therefore searches
				// by position.
				getLayoutChildren().add(mod);
			}
			layoutChildrenAdded(lst);
		}
		mod	= null;
		lst	= null;
	}
	
	/**
	 * Adds a row at the bottom of the grid. 
	 * 
	 * @param	iRow	The row at index <code>iRow</code>. This must be the 
	 * 					new row index.
	 * 
	 * @precond	iRow must be the next row index. 
	 * 
	 * @postcond	For each column, a new LayoutGridCellModel will appear at 
	 * 				position [iRow, iCol]. 
	 */
	
	private void addRow(int iRow) {
		LayoutGridCellModel					mod	= null;
		List<LayoutGridCellModel>	lst	= new ArrayList<LayoutGridCellModel>();

		synchronized (getLayoutChildren()) {
			for (int iCol = 0, iM = getCols() ; iCol < iM ; iCol++) {
				mod = createCell(iRow, iCol);
				lst.add(mod);
				getLayoutChildren().add(mod);
			}
			layoutChildrenAdded(lst);
		}
		mod	= null;
		lst	= null;
	}
	
	/**
	 * @param	iRow	The row in which the cell will be placed. 
	 * 
	 * @param	iCol	The column in which the cell will be placed. 
	 * 
	 * @return	A default implementation of a LayoutGridCellModel located
	 * 			as indicated. 
	 * 
	 * @precond	0 <= iRow < this.getRows()
	 * 
	 * @precond	0 <= iCol < this.getCols()
	 * 
	 */
	
	protected abstract LayoutGridCellModel createCell(int iRow, int iCol);
	
	/**
	 * Returns null when no cell sits at the given row and column. This is a linear search over all
	 * children.
	 */
	public LayoutGridCellModel getCell(int iRow, int iCol) {
		LayoutGridCellModel cell = null;

		synchronized (getLayoutChildren()) {
			for (ILayoutComponentModel cellTmp : getLayoutChildren()) {
				if (cellTmp instanceof LayoutGridCellModel) {
					if (((LayoutGridCellModel) cellTmp).getGridPositionX() == iCol && ((LayoutGridCellModel) cellTmp).getGridPositionY() == iRow) {
						cell = (LayoutGridCellModel) cellTmp;
						break;
					}
				}
			}
			return cell;
		}
	}
	
	public int getCols() {
		return Integer.parseInt(getModelProperty(P_COL_COUNT, "0"));
	}

	@Override
	public String getLayoutTypeID() {
		return "grid";
	}
	
	@Override
	protected void getLayoutXMLImpl(Element elRoot) throws IOException {
		Element	elData	= null;

		synchronized (getLayoutChildren()) {
			elRoot.setAttribute("rows",				getRows()		+ "");
			elRoot.setAttribute("cols",				getCols()		+ "");
			elRoot.setAttribute("spacing-x",		getSpacingX()	+ "");
			elRoot.setAttribute("spacing-y",		getSpacingY()	+ "");
			
			for (ILayoutComponentModel cell : getLayoutChildren()) {
				if (cell instanceof LayoutGridCellModel) {
					elData = elRoot.getOwnerDocument().createElement("cell");
					elRoot.appendChild(elData);
					elData.setAttribute("row-index",	((LayoutGridCellModel) cell).getGridPositionY() + "");
					elData.setAttribute("col-index",	((LayoutGridCellModel) cell).getGridPositionX()	+ "");
					elData.appendChild(elRoot.getOwnerDocument().adoptNode(cell.getLayoutXML()));
				}
			}
		}
		elData = null;
	}
	
	public int getRows() {
		return Integer.parseInt(getModelProperty(P_ROW_COUNT, "0"));
	}
	
	public double getSpacingX() {
		return Double.parseDouble(getModelProperty(P_SPACING_X, "5"));
	}
	
	public double getSpacingY() {
		return Double.parseDouble(getModelProperty(P_SPACING_Y, "5"));
	}
	
	@Override
	public boolean hasStaticContent() {
		return true;
	}

	@Override
	public void modelPropertySet(String strKey, String strValue, boolean fMoreUpdates) {
		super.modelPropertySet(strKey, strValue, fMoreUpdates);
		// A value set under "colCoun" is moved to P_COL_COUNT.
		if ("colCoun".equals(strKey)) {
			// Moves a value stored under the misspelled key "colCoun" to P_COL_COUNT. 
			removeModelProperty("colCoun");
			setModelProperty(P_COL_COUNT, strValue, fMoreUpdates);
		}
	}
	
	/**
	 * A value of -1 for iRow or iCol matches any row or any column.
	 */
	private void removeCells(int iRow, int iCol) {
		List<LayoutGridCellModel>	lstRemove	= new ArrayList<LayoutGridCellModel>();
		
		synchronized (getLayoutChildren()) {
			for (ILayoutComponentModel cellTmp : getLayoutChildren()) {
				if (cellTmp instanceof LayoutGridCellModel) {
					if ((iRow == -1 || ((LayoutGridCellModel) cellTmp).getGridPositionY() == iRow) && 
						(iCol == -1 || ((LayoutGridCellModel) cellTmp).getGridPositionX() == iCol)) { 
						lstRemove.add((LayoutGridCellModel) cellTmp);
					}
				}
			}
			getLayoutChildren().removeAll(lstRemove);
			layoutChildrenRemoved(lstRemove);
		}
	}
	
	private void removeColumn(int iCol) {
		removeCells(-1, iCol);
	}
	
	private void removeRow(int iRow) {
		removeCells(iRow, -1);
	}
	
	public void setCols(int iCount) {
		// A grid without cells counts as 0 columns, whatever count its properties were loaded with.
		int	iOld = getLayoutChildren().isEmpty() ? 0 : getCols();
		// The count is clamped to at least 1, so a 3 by 0 request still yields one column.
		setModelProperty(P_COL_COUNT, "" + Math.max(1, iCount), false);
		if (getCols() < iOld) {
			for (int i = 0, iM = iOld - getCols() ; i < iM ; i++) {
				// Columns are removed from the highest index down. For example, going from 5 to 3
				// removes columns 4 and then 3.
				removeColumn(iOld - 1 - i);
			}
		} else if (getCols() > iOld) {
			for (int i = 0, iM = getCols() - iOld ; i < iM ; i++) {
				// New columns are appended starting at the old count. For example, going from 2 to
				// 4 adds columns 2 and 3.
				addColumn(iOld + i);
			}
		}
	}
	
	@Override
	protected void setLayoutXMLImpl(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		LayoutGridCellModel	cell			= null;
		Element				elRootChild		= null;
		// A missing or non-numeric count throws NumberFormatException, while bad spacing values
		// fall back silently.
		int					iRows			= elRoot == null ? 1 : Integer.parseInt(elRoot.getAttribute("rows"));
		int					iCols			= elRoot == null ? 1 : Integer.parseInt(elRoot.getAttribute("cols"));
		double				dSpaceX			= getSpacingX();
		double				dSpaceY			= getSpacingY();
		
		try {
			dSpaceX = elRoot == null ? 5 : Double.parseDouble(elRoot.getAttribute("spacing-x"));
		} catch (Exception e) {}
		try {
			dSpaceY = elRoot == null ? 5 : Double.parseDouble(elRoot.getAttribute("spacing-y"));
		} catch (Exception e) {}
		
		// Resizing first keeps the existing cells inside the new bounds and only creates or drops
		// the difference.
		setRows(iRows);
		setCols(iCols);
		setSpacingX(dSpaceX);
		setSpacingY(dSpaceY);
		for (int iR = 0 ; iR < iRows ; iR++) {
			for (int iC = 0 ; iC < iCols ; iC++) {
				// Picks the first child element of the cell entry that matches this position.
				elRootChild	= (Element) StringUtil.getXPathResult(elRoot, "./cell[@row-index='" + iR + "' and @col-index='" + iC + "']/*[1]", null, XPathConstants.NODE);
				cell		= getCell(iR, iC);
				if (cell != null) {
					if (elRootChild != null) {
						cell.setLayoutXML(elRootChild);
					} else {
						// A cell that has no entry in the XML is emptied, so it keeps nothing from
						// an earlier layout.
						cell.clearLayout();
					}
				}
			}
		}
		
		elRootChild	= null;
	}

	public void setRows(int iCount) {
		int	iOld = getLayoutChildren().isEmpty() ? 0 : getRows();
		setModelProperty(P_ROW_COUNT, "" + Math.max(1, iCount), false);
		if (getRows() < iOld) {
			for (int i = 0, iM = iOld - getRows() ; i < iM ; i++) {
				removeRow(iOld - 1 - i);
			}
		} else if (getRows() > iOld) {
			for (int i = 0, iM = getRows() - iOld ; i < iM ; i++) {
				addRow(iOld + i);
			}
		}
	}

	public void setSpacingX(double dSpace) {
		setModelProperty(P_SPACING_X, "" + dSpace, false);
	}

	public void setSpacingY(double dSpace) {
		setModelProperty(P_SPACING_Y, "" + dSpace, false);
	}
}
