/*
 * Builds grid models with child components, shows the matching views and checks that model and
 * view follow each other in both directions. It also checks the covers and pseudo-classes of edit
 * mode, selection by a simulated press, and drag and drop between cells. setUp starts the toolkit
 * and installs the LayoutTestViews delegate before each test, so every child view the grid builds
 * is a LayoutTestViews type. The drag test moves a real Robot step by step from the test thread
 * and pulses between steps, so the toolkit handles the press, drag detection and drop as separate
 * events.
 */
package se.obmevo.fx.layout.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.run;
import static se.obmevo.fx.FXTestSupport.waitUntil;

import javafx.css.PseudoClass;
import javafx.event.Event;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.VBox;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.obmevo.core.layout.CellAlignment;
import se.obmevo.core.layout.LayoutTestModels;
import se.obmevo.fx.FXTestSupport;

class LayoutViewTest
{
	private Stage mstage;

	@BeforeEach
	void setUp()
	{
		// The toolkit must run before any FX object is made, and the delegate must be in place
		// before a grid view builds its children.
		FXTestSupport.startFX();
		LayoutTestViews.install();
	}

	@AfterEach
	void tearDown()
	{
		if (mstage != null)
			run(() -> mstage.close());
	}

	/**
	 * Reads the node's pseudo-class states directly, so no stylesheet or CSS pass is needed.
	 */
	private static boolean has(Node node, String strPseudo)
	{
		return node.getPseudoClassStates().contains(PseudoClass.getPseudoClass(strPseudo));
	}

	/**
	 * Assumes every child of the grid node is a Cell view and matches the row against Y and the
	 * column against X. If no cell matches, it throws an AssertionError naming the coordinates
	 * instead of returning null.
	 */
	private LayoutTestViews.Cell cellView(LayoutTestViews.Grid view, int iRow, int iCol)
	{
		for (Node n : view.getNode().getChildren())
		{
			LayoutTestViews.Cell cell = (LayoutTestViews.Cell) n;
			if (cell.getLayoutModel().getGridPositionY() == iRow && cell.getLayoutModel().getGridPositionX() == iCol)
				return cell;
		}
		throw new AssertionError("no cell view " + iRow + "," + iCol);
	}

	/** Job 3: each view follows its model both ways; edit mode, selection and spacing show. */
	@Test
	void viewsFollowTheirModels()
	{
		// The grid has six cells in all; only four of them receive components.
		LayoutTestModels.Grid grid = new LayoutTestModels.Grid(2, 3);
		LayoutTestModels.Label lbl = new LayoutTestModels.Label();
		LayoutTestModels.TextField tf = new LayoutTestModels.TextField();
		LayoutTestModels.TextArea ta = new LayoutTestModels.TextArea();
		LayoutTestModels.Toggle tgl = new LayoutTestModels.Toggle();
		lbl.setText("Name");
		grid.getCell(0, 0).addLayoutChild(lbl);
		grid.getCell(0, 1).addLayoutChild(tf);
		grid.getCell(1, 0).addLayoutChild(ta);
		grid.getCell(1, 1).addLayoutChild(tgl);

		run(() ->
		{
			LayoutTestViews.Grid view = new LayoutTestViews.Grid(grid);
			mstage = FXTestSupport.show(view, 600, 300);
			// There is one view per cell, empty cells included.
			assertEquals(6, view.getNode().getChildren().size());
			// The grid model's default spacing is 5.
			assertEquals(5.0, view.getNode().getHgap());
			// A spacing change on the model reaches the view's hgap at once, without a layout
			// pass.
			grid.setSpacingX(9);
			assertEquals(9.0, view.getNode().getHgap());

			LayoutTestViews.Cell cell00 = cellView(view, 0, 0);
			// Each CellAlignment maps to the Pos of the same name on the cell's node.
			grid.getCell(0, 0).setCellAlignment(CellAlignment.BOTTOM_RIGHT);
			assertEquals(Pos.BOTTOM_RIGHT, cell00.getNode().getAlignment());

			// A component's view is the first child of its cell view's node.
			LayoutTestViews.Label lblView = (LayoutTestViews.Label) cell00.getNode().getChildren().get(0);
			assertEquals("Name", lblView.getNode().getText());
			lbl.setText("Town");
			assertEquals("Town", lblView.getNode().getText());

			LayoutTestViews.TextField tfView = (LayoutTestViews.TextField) cellView(view, 0, 1).getNode().getChildren().get(0);
			tf.setText("model");
			assertEquals("model", tfView.getNode().getText());
			// Text typed into the view is written back to the model, so the text field is bound
			// both ways.
			tfView.getNode().setText("typed");
			assertEquals("typed", tf.getText());

			LayoutTestViews.TextArea taView = (LayoutTestViews.TextArea) cellView(view, 1, 0).getNode().getChildren().get(0);
			taView.getNode().setText("lines");
			assertEquals("lines", ta.getText());

			LayoutTestViews.Toggle tglView = (LayoutTestViews.Toggle) cellView(view, 1, 1).getNode().getChildren().get(0);
			tgl.setSelected(true);
			assertTrue(tglView.getNode().isSelected());
			tglView.getNode().setSelected(false);
			assertFalse(tgl.isSelected());

			// The cover is hidden out of edit mode. Turning on edit state on the grid shows the
			// cover of each child view and sets the "editing" pseudo-class on it.
			assertFalse(lblView.getPaneCover().isVisible());
			grid.setEditState(true);
			assertTrue(lblView.getPaneCover().isVisible());
			assertTrue(has(lblView, "editing"));
			// The press goes to the cover, not to the label, because the cover lies over the
			// component in edit mode. The flags mark only the primary button as down.
			Event.fireEvent(lblView.getPaneCover(), new MouseEvent(
				MouseEvent.MOUSE_PRESSED, 1, 1, 1, 1, MouseButton.PRIMARY, 1, false, false, false,
				false, true, false, false, false, false, false,
				new PickResult(lblView.getPaneCover(), 1, 1)));
			// One press sets the model's selected state, the view's "selected" pseudo-class and
			// the grid's current selection.
			assertTrue(lbl.getSelectedState());
			assertTrue(has(lblView, "selected"));
			assertSame(lbl, grid.getCurrentSelection());
		});
	}

	/**
	 * Robot works in screen coordinates, so the node's bounds are converted to the screen on the
	 * FX thread.
	 */
	private double[] center(Node node)
	{
		return fx(() ->
		{
			Bounds b = node.localToScreen(node.getBoundsInLocal());
			return new double[] { b.getCenterX(), b.getCenterY() };
		});
	}

	/**
	 * Presses at the centre of the source, moves to the target's centre in ten equal steps, then
	 * releases. Example: from x=100 to x=300, step 3 moves to 160. Each move is its own FX call
	 * followed by a pulse, so the toolkit sees a series of drag events rather than one jump.
	 */
	private void drag(Node from, Node to)
	{
		double[] ptF = center(from);
		double[] ptT = center(to);
		// The Robot is created on the FX thread and used only there.
		Robot robot = fx(Robot::new);
		run(() -> robot.mouseMove(ptF[0], ptF[1]));
		run(() -> robot.mousePress(MouseButton.PRIMARY));
		for (int i = 1; i <= 10; i++)
		{
			double d = i / 10.0;
			run(() -> robot.mouseMove(ptF[0] + (ptT[0] - ptF[0]) * d, ptF[1] + (ptT[1] - ptF[1]) * d));
			FXTestSupport.pulse();
		}
		run(() -> robot.mouseRelease(MouseButton.PRIMARY));
	}

	/** Job 3: dragging a component into another cell moves it; a COPY drop copies it. */
	@Test
	void dragMovesComponentToAnotherCell()
	{
		// The grid has two cells, (0,0) and (0,1); the label starts in (0,0).
		LayoutTestModels.Grid grid = new LayoutTestModels.Grid(1, 2);
		LayoutTestModels.Label lbl = new LayoutTestModels.Label();
		lbl.setText("Drag me");
		grid.getCell(0, 0).addLayoutChild(lbl);
		// The palette's model belongs to no cell; a drop must copy it, not move it.
		LayoutTestModels.Label lblPalette = new LayoutTestModels.Label();
		lblPalette.setText("From palette");
		// The caller's palette offers its component for COPY only.
		javafx.scene.control.Label palette = new javafx.scene.control.Label("palette");
		// The drag carries the palette model under the layout component DataFormat and offers COPY
		// as its only transfer mode.
		palette.setOnDragDetected(evt ->
		{
			ClipboardContent content = new ClipboardContent();
			content.put(ALayoutComponent.DATAFORMAT_LAYOUT_COMPONENT, lblPalette);
			palette.startDragAndDrop(TransferMode.COPY).setContent(content);
			evt.consume();
		});
		LayoutTestViews.Grid view = fx(() ->
		{
			LayoutTestViews.Grid v = new LayoutTestViews.Grid(grid);
			mstage = FXTestSupport.show(new VBox(palette, v), 400, 200);
			// Edit state is turned on after the stage is shown, so the drag starts from the
			// label's cover.
			grid.setEditState(true);
			return v;
		});
		// A pulse lets layout run, so the screen bounds read next are final.
		FXTestSupport.pulse();
		Node cover = fx(() -> ((LayoutTestViews.Label) cellView(view, 0, 0).getNode().getChildren().get(0)).getPaneCover());
		Node target = fx(() -> cellView(view, 0, 1));
		drag(cover, target);
		// The drop ends after the Robot release, so the test polls until the source cell is empty
		// and the target cell holds exactly one component.
		waitUntil("label moved", () -> grid.getCell(0, 0).getLayoutChildren().isEmpty()
			&& grid.getCell(0, 1).getLayoutChildren().size() == 1);
		run(() ->
		{
			// The cell views follow the model move.
			assertEquals(1, cellView(view, 0, 1).getNode().getChildren().size());
			assertTrue(cellView(view, 0, 0).getNode().getChildren().isEmpty());
		});

		// The second drag goes from the palette into cell (0,0), which the move left empty.
		drag(palette, fx(() -> cellView(view, 0, 0)));
		waitUntil("palette copy dropped", () -> grid.getCell(0, 0).getLayoutChildren().size() == 1);
		run(() ->
		{
			LayoutTestModels.Label lblCopy = (LayoutTestModels.Label) grid.getCell(0, 0).getLayoutChildren().get(0);
			assertEquals("From palette", lblCopy.getText());
			// The dropped component has the palette label's text but is a new model, not the
			// palette instance itself.
			assertFalse(lblCopy == lblPalette);
			assertEquals(1, cellView(view, 0, 0).getNode().getChildren().size());
		});
	}
}
