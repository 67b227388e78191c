package se.obmevo.core.layout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.util.StringUtil;

/**
 * A single grid cell whose position is kept as string properties, with X as the column and Y as
 * the row.
 */
public abstract class LayoutGridCellModel extends ALayoutContainerModel {
	private static final long serialVersionUID = 1L;
	
	public static final String P_ALIGNMENT = "alignment";
	public static final String P_GRID_POSITION_X = "gridPosX";
	public static final String P_GRID_POSITION_Y = "gridPosY";
	
	public CellAlignment getCellAlignment() {
		return CellAlignment.parse(getModelProperty(P_ALIGNMENT, CellAlignment.CENTER.getID()));
	}
	
	/**
	 * @return 	The column in which this cell is located, counting from zero at 
	 * 			the left (increasing). 
	 */
	
	public int getGridPositionX() {
		// A stored value that is not an integer makes this throw NumberFormatException.
		return Integer.parseInt(getModelProperty(P_GRID_POSITION_X, "0"));
	}
	
	/**
	 * @return 	The row in which this cell is located, counting from zero at 
	 * 			the top (increasing). 
	 */
	
	public int getGridPositionY() {
		return Integer.parseInt(getModelProperty(P_GRID_POSITION_Y, "0"));
	}

	@Override
	public String getLayoutTypeID() {
		return "gridcell";
	}
	
	@Override
	protected void getLayoutXMLImpl(Element elRoot) throws IOException {
		Element			elChildren	= null;
		Element			elCmp		= null;
		int				iIndex		= 0;

		// Locks the child list so that the indices written out match the order of the children.
		synchronized (getLayoutChildren()) {
			elRoot.setAttribute("cell-alignment", getCellAlignment().getID());
			elChildren = elRoot.getOwnerDocument().createElement("children");
			elRoot.appendChild(elChildren);
			for (ILayoutComponentModel cmp : getLayoutChildren()) {
				elCmp = elRoot.getOwnerDocument().createElement("child");
				// The index lets setLayoutXMLImpl put each child back at the same position.
				elCmp.setAttribute("child-index", iIndex++ + "");
				elCmp.appendChild(elRoot.getOwnerDocument().adoptNode(cmp.getLayoutXML()));
				elChildren.appendChild(elCmp);
			}
		}
		
		elCmp = null;
		elChildren	= null;
	}
	
	public void setCellAlignment(CellAlignment alignment) {
		setModelProperty(P_ALIGNMENT, alignment.getID(), false);
	}
	
	/**
	 * Specifies the position in this cell inside the grid layout in which this
	 * cell is located.
	 * 
	 * @param	iX	The column for this cell. The leftmost column is zero, the 
	 * 				column increases to the right. 
	 * 
	 * @param	iY	The row for this cell. The top row is zero, the row 
	 * 				increases downwards. 
	 */
	
	public LayoutGridCellModel setGridPosition(int iX, int iY) {
		// Passes true here because the Y update follows at once, so listeners can treat the pair
		// as one change.
		setModelProperty(P_GRID_POSITION_X,	"" + iX,	true);
		setModelProperty(P_GRID_POSITION_Y,	"" + iY,	false);
		return this;
	}
	
	@Override
	protected void setLayoutXMLImpl(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		NodeList					lstChildren	= null;
		Element						elChild		= null;
		ILayoutComponentModel		mod			= null;
		List<ILayoutComponentModel>	lst			= new ArrayList<ILayoutComponentModel>();

		synchronized (getLayoutChildren()) {
			// Clears first, so children already present are not mixed with the loaded ones.
			clearLayout();
			// When no element is given, the cell resets to centred and has no children.
			setCellAlignment(elRoot == null ? CellAlignment.CENTER : CellAlignment.parse(elRoot.getAttribute("cell-alignment")));
			lstChildren = elRoot == null ? null : (NodeList) StringUtil.getXPathResult(elRoot, "./children/child", null, XPathConstants.NODESET);
			int	iCM = lstChildren == null ? 0 : lstChildren.getLength();
			for (int iChild = 0 ; iChild < iCM ; iChild++) {
				elChild = (Element) lstChildren.item(iChild);
				try {
					mod = LayoutUtil.formatLayoutComponent((Element) StringUtil.getXPathResult(elChild, "./*[1]", null, XPathConstants.NODE));
					if (mod != null) {
						// An index past the end of the list, as left by a skipped child, is
						// inserted at the end. A missing attribute makes parseInt
						// throw NumberFormatException.
						getLayoutChildren().add(Math.min(Integer.parseInt(elChild.getAttribute("child-index")), getLayoutChildren().size()), mod);
						lst.add(mod);
					}
				} catch (InstantiationException | IllegalAccessException | IOException | NoSuchMethodException e) {
					// A child that fails to build is skipped, and the rest still load.
					e.printStackTrace();
				}
			}
			if (!lst.isEmpty()) {
				// Listeners are told once for the whole batch, and only when something was added.
				layoutChildrenAdded(lst);
			}
		}
		lstChildren	= null;
		elChild		= null;
		mod			= null;
	}
	
	@Override
	public String toString() {
		return super.toString() + " [Position " + getGridPositionX() + ", " + getGridPositionY() + "]";
	}
}
