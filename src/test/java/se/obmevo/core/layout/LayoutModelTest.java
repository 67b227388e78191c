/*
 * Tests the layout model tree through the concrete models in LayoutTestModels. The first test
 * covers a 2×3 grid of cells holding labels, how edit state, selection and hover reach the grid,
 * and shrinking by setCols. The second checks four ways of copying the tree. Each test first
 * installs a delegate with no view factory, so LayoutUtil can build models from XML by type but
 * creates no views.
 */
package se.obmevo.core.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LayoutModelTest
{
	@BeforeEach
	void setUp()
	{
		// The delegate is set globally on LayoutUtil, so it is set again before every test;
		// formatLayoutComponent in the second test relies on it.
		LayoutUtil.setLayoutUtilDelegate(new LayoutTestModels.Delegate(null));
	}

	/**
	 * Builds a standalone label with the given text, not yet in any cell.
	 */
	private static LayoutTestModels.Label label(String strText)
	{
		LayoutTestModels.Label lbl = new LayoutTestModels.Label();
		lbl.setText(strText);
		return lbl;
	}

	/** Job 1: cells, edit state, selection and hover reach the container, setCols shrinks. */
	@Test
	void gridTreeFollowsStateSelectionAndSize()
	{
		LayoutTestModels.Grid grid = new LayoutTestModels.Grid(2, 3);
		// Six children for 2 rows by 3 columns: the grid's direct children are its cells.
		assertEquals(6, grid.getLayoutChildren().size());
		for (int iR = 0; iR < 2; iR++)
			for (int iC = 0; iC < 3; iC++)
			{
				// getCell takes row then column, while the position is X = column and Y = row;
				// cell (1, 2) sits at X 2, Y 1.
				assertEquals(iC, grid.getCell(iR, iC).getGridPositionX());
				assertEquals(iR, grid.getCell(iR, iC).getGridPositionY());
				assertSame(grid, grid.getCell(iR, iC).getLayoutParent());
			}

		LayoutTestModels.Label lblA = label("A");
		LayoutTestModels.Label lblB = label("B");
		grid.getCell(1, 2).addLayoutChild(lblA);
		grid.getCell(0, 0).addLayoutChild(lblB);
		// Set after the labels were added, so the state must pass down through the cells to the
		// labels.
		grid.setEditState(true);
		assertTrue(lblA.getEditState());
		assertTrue(grid.getCell(1, 2).getEditState());

		// The setters must fire, or neither the cell nor the grid learns of the change.
		lblA.setSelectedState(true);
		assertSame(lblA, grid.getCell(1, 2).getCurrentSelection());
		assertSame(lblA, grid.getCurrentSelection());
		// Selecting B deselects A, so the grid holds a single selection.
		lblB.setSelectedState(true);
		assertSame(lblB, grid.getCurrentSelection());
		assertFalse(lblA.getSelectedState());

		lblA.setHoverState(true);
		assertSame(lblA, grid.getCurrentHover());

		// Shrinking from 3 columns to 1 leaves 2 × 1 = 2 cells, and cell (1, 2) no longer exists.
		grid.setCols(1);
		assertEquals(2, grid.getLayoutChildren().size());
		assertNull(grid.getCell(1, 2));
		assertEquals(1, grid.getCols());
	}

	/** Job 2: XML, copies and serialization keep cells and children; ids stay stable. */
	@Test
	void layoutXmlCopyAndSerializationKeepTheTree() throws Exception
	{
		LayoutTestModels.Grid grid = new LayoutTestModels.Grid(2, 3);
		grid.setSpacingX(7);
		LayoutTestModels.Label lbl = label("Hello");
		// The ID is read twice to show it stays the same once made.
		String strID = lbl.getComponentID();
		assertEquals(strID, lbl.getComponentID());
		grid.getCell(1, 2).addLayoutChild(lbl);

		// The delegate set in setUp turns the XML back into a model, choosing Grid, Cell or Label
		// by the layout-type-id attribute.
		LayoutGridModel gridXML = (LayoutGridModel) LayoutUtil.formatLayoutComponent(grid.getLayoutXML());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(out))
		{
			oos.writeObject(grid);
		}
		LayoutGridModel gridSer;
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())))
		{
			gridSer = (LayoutGridModel) ois.readObject();
		}

		// Four copies, made from XML, by createCopy, by copyLayoutModel and by Java serialization;
		// each must be a new grid with the same spacing, cells and label.
		for (LayoutGridModel copy : new LayoutGridModel[] { gridXML, (LayoutGridModel) grid.createCopy(),
			(LayoutGridModel) grid.copyLayoutModel(), gridSer })
		{
			assertNotSame(grid, copy);
			assertEquals(6, copy.getLayoutChildren().size());
			assertEquals(7.0, copy.getSpacingX());
			assertEquals(1, copy.getCell(1, 2).getLayoutChildren().size());
			LayoutLabelModel lblCopy = (LayoutLabelModel) copy.getCell(1, 2).getLayoutChildren().get(0);
			assertEquals("Hello", lblCopy.getText());
			// The label keeps its component ID in every copy, and its parent must be the copy's
			// own cell.
			assertEquals(strID, lblCopy.getComponentID());
			assertSame(copy.getCell(1, 2), lblCopy.getLayoutParent());
			assertTrue(copy.getCell(0, 0).getLayoutChildren().isEmpty());
		}
	}
}
