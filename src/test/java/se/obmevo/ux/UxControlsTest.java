/*
 * Checks the custom Swing controls by building them on the event dispatch thread, painting them
 * into an off-screen image, and then sampling or counting pixels of known colours. onEdt runs a
 * block on that thread and returns its result, paint gives a component a size and renders it, and
 * count tallies the pixels of one colour in a range of columns. The scroll pane and layer tests
 * show real frames and dispose of them in finally blocks; the border, combo box and text field
 * tests paint without showing any window.
 */
package se.obmevo.ux;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import se.obmevo.icon.StatusIcon2;

class UxControlsTest {

	/**
	 * invokeAndWait blocks until the block has run, so the one-slot array is read only after it
	 * has been filled; a checked exception from the block is wrapped in a RuntimeException, which
	 * invokeAndWait passes back inside an InvocationTargetException.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception {
		Object[] rg = new Object[1];
		SwingUtilities.invokeAndWait(() -> { try { rg[0] = call.call(); } catch (Exception e) { throw new RuntimeException(e); } });
		@SuppressWarnings("unchecked") T t = (T) rg[0];
		return t;
	}

	private static BufferedImage paint(javax.swing.JComponent cmp, int iW, int iH) {
		// setSize and doLayout give the component and its children bounds without any window, and
		// paint draws nothing useful without them.
		cmp.setSize(iW, iH);
		cmp.doLayout();
		// ARGB leaves every unpainted pixel fully transparent, so a corner that the control skips
		// cannot match any opaque colour.
		BufferedImage img = new BufferedImage(iW, iH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
		cmp.paint(g2);
		g2.dispose();
		return img;
	}

	private static int count(BufferedImage img, int iX0, int iX1, Color clr) {
		int i = 0;
		for (int x = iX0; x < iX1; x++)
			for (int y = 0; y < img.getHeight(); y++)
				if ((img.getRGB(x, y) & 0xffffff) == (clr.getRGB() & 0xffffff)) i++;
		return i;
	}

	/** Waits until the bars' visibility, settled after each paint, has the expected value. */
	private static boolean barsShown(L19ScrollPane scroll, boolean fShown) throws Exception {
		// Polls for up to 10 s; each round repaints the pane at once and then runs an empty
		// invokeAndWait, so events queued during the paint have run before the bars are read.
		long lEnd = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < lEnd) {
			SwingUtilities.invokeAndWait(() -> scroll.paintImmediately(0, 0, scroll.getWidth(), scroll.getHeight()));
			SwingUtilities.invokeAndWait(() -> {});
			if (onEdt(() -> scroll.getVerticalScrollBar().isVisible() == fShown && scroll.getHorizontalScrollBar().isVisible() == fShown))
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	void scrollBarsShowOnlyWhenTheViewOverflows() throws Exception {
		JPanel pnlView = new JPanel();
		L19ScrollPane scroll = onEdt(() -> {
			pnlView.setPreferredSize(new Dimension(100, 100));
			// Both bars are as needed, so with a 100 by 100 view in a 250 by 250 frame neither bar
			// is expected to show.
			L19ScrollPane s = new L19ScrollPane(pnlView, L19ScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, L19ScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			JFrame frame = new JFrame("scroll");
			frame.getContentPane().add(s);
			frame.setSize(250, 250);
			frame.setVisible(true);
			return s;
		});
		try {
			assertTrue(barsShown(scroll, false));
			// A 600 by 600 view is larger than the frame in both directions, so both bars should
			// appear; revalidate makes the pane lay out again.
			SwingUtilities.invokeAndWait(() -> { pnlView.setPreferredSize(new Dimension(600, 600)); pnlView.revalidate(); });
			assertTrue(barsShown(scroll, true));
			// The bars lie in the pane's own layer, over the right and bottom edges.
			assertEquals(12, (int) onEdt(() -> scroll.getVerticalScrollBar().getWidth()));
			// The bar's x plus its 12 px width must equal its parent's width, so the bar lies
			// against the right edge of that parent.
			assertEquals(onEdt(() -> scroll.getVerticalScrollBar().getParent().getWidth() - 12), onEdt(() -> scroll.getVerticalScrollBar().getX()));
			SwingUtilities.invokeAndWait(() -> { pnlView.setPreferredSize(new Dimension(50, 50)); pnlView.revalidate(); });
			assertTrue(barsShown(scroll, false));
		} finally {
			// The frame is found from the pane, so it is disposed even when an assertion above
			// fails.
			SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(scroll).dispose());
		}
	}

	@Test
	void comboBoxAndTextFieldPaintRoundedWithHintAndIcon() throws Exception {
		Color clrBG = new Color(10, 200, 30);
		BufferedImage img = onEdt(() -> {
			L19ComboBox<String> combo = new L19ComboBox<>(new String[] { "one" });
			combo.setBackground(clrBG);
			return paint(combo, 120, 30);
		});
		// The rounded background leaves the corner free and fills the left end's middle.
		assertTrue((img.getRGB(0, 0) & 0xffffff) != (clrBG.getRGB() & 0xffffff));
		assertEquals(clrBG.getRGB() & 0xffffff, img.getRGB(8, 15) & 0xffffff);

		Color clrHint = new Color(250, 0, 0);
		Color clrIcon = new Color(0, 0, 250);
		// The hint is expected in the colour stored under this UIManager key, so the key is set
		// before the field is created.
		UIManager.put("TextField.hintColor", clrHint);
		L19TextField field = onEdt(() -> {
			// The second argument is the hint; the test expects it both as the tool tip and drawn
			// in the field while the field is empty.
			L19TextField f = new L19TextField(10, "Search");
			f.setIcon(StatusIcon2.createIcon(12, 12, "square", clrIcon));
			return f;
		});
		assertEquals("Search", field.getToolTipText());
		img = onEdt(() -> paint(field, 150, 24));
		// In a 150 px wide field, the hint is looked for in the left 100 columns and the 12 by 12
		// icon in the right 30 columns, which must hold at least 100 of its 144 pixels; none may
		// appear on the left.
		assertTrue(count(img, 0, 100, clrHint) > 10);
		assertTrue(count(img, 120, 150, clrIcon) >= 100);
		assertEquals(0, count(img, 0, 100, clrIcon));
		// Once the field holds text, the hint must be gone from the whole width while the icon
		// stays.
		img = onEdt(() -> { field.setText("x"); return paint(field, 150, 24); });
		assertEquals(0, count(img, 0, 150, clrHint));
		assertTrue(count(img, 120, 150, clrIcon) >= 100);
	}

	@Test
	void paintsTheRingInItsColourOrTheButtonFrameColour() throws Exception {
		RoundedBorder border = new RoundedBorder(Color.RED, 3, 0, null);
		assertEquals(new Insets(3, 3, 3, 3), border.getBorderInsets(null, null));
		assertTrue(border.isBorderOpaque());

		JPanel pnl = new JPanel();
		pnl.setFocusable(false);
		pnl.setBackground(Color.WHITE);
		pnl.setBorder(border);
		BufferedImage img = onEdt(() -> paint(pnl, 60, 40));
		// With an arc of 0 the ring has square corners, so even pixel (0,0) is red, and its 3 px
		// width shows red at x = 2 and the panel's white at x = 3.
		assertEquals(Color.RED.getRGB(), img.getRGB(0, 0));
		assertEquals(Color.RED.getRGB(), img.getRGB(2, 20));
		assertEquals(Color.WHITE.getRGB(), img.getRGB(3, 20));

		// The default arc rounds the corners, which take the parent's background.
		JPanel pnlParent = new JPanel();
		pnlParent.setBackground(Color.GREEN);
		// The button is given a frame colour of its own, and the checks below expect the ring to
		// be drawn in that blue rather than in the border's red.
		L19Button btn = new L19Button();
		btn.setBorder(new RoundedBorder(Color.RED, 2, null, null));
		btn.setFrameColor(Color.BLUE);
		pnlParent.add(btn);
		img = onEdt(() -> paint(btn, 100, 40));
		// The corner pixel is the parent's green, not transparent, so the button fills the area
		// outside its rounded shape with its parent's background.
		assertEquals(Color.GREEN.getRGB(), img.getRGB(0, 0));
		assertEquals(Color.BLUE.getRGB(), img.getRGB(50, 0));
	}

	@Test
	void layerUiHearsMouseEventsOverItsView() throws Exception {
		// Events are recorded on the event thread and read on the test thread, so the list must be
		// safe to use across threads.
		List<Integer> lstId = new CopyOnWriteArrayList<>();
		JLabel lbl = new JLabel("view");
		JFrame frame = new JFrame("layer");
		SwingUtilities.invokeAndWait(() -> {
			// This layer UI records only the event IDs it receives; the mask check shows that the
			// base class asks the layer for mouse and motion events, which is what sends the
			// label's events to these two methods.
			JLayer<JComponent> layer = new JLayer<>(lbl, new MEEUI<JComponent>() {
				private static final long serialVersionUID = 1L;
				protected void processMouseEvent(MouseEvent e, JLayer<? extends JComponent> l) { lstId.add(e.getID()); }
				protected void processMouseMotionEvent(MouseEvent e, JLayer<? extends JComponent> l) { lstId.add(e.getID()); }
			});
			assertEquals(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK, layer.getLayerEventMask());
			frame.getContentPane().add(layer);
			frame.setSize(100, 60);
			frame.setVisible(true);
		});
		try {
			SwingUtilities.invokeAndWait(() -> {
				// The events are dispatched straight to the label inside the shown frame, and the
				// layer must hear both of them in the order they were sent.
				lbl.dispatchEvent(new MouseEvent(lbl, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
				lbl.dispatchEvent(new MouseEvent(lbl, MouseEvent.MOUSE_MOVED, 0, 0, 6, 6, 0, false));
			});
			assertEquals(List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_MOVED), lstId);
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
