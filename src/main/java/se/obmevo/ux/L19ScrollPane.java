/*
 * Moves the scroll pane's viewport and both scroll bars into an inner panel wrapped in a JLayer,
 * so the pane itself holds only the layer. The pane's own layout stretches the layer over the
 * pane's insets. The inner panel's layout places the viewport and thin, translucent bars with
 * rounded thumbs. Mouse entry and exit seen by the layer call setScrollBarVisible. Each paint
 * queues a later check that shows a bar only when the view overflows on that axis and the visible
 * or drag flag is set, and pressing or releasing on a bar toggles the drag flag.
 */
package se.obmevo.ux;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.LookAndFeel;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicScrollBarUI;
import javax.swing.plaf.basic.BasicScrollPaneUI;

public class L19ScrollPane extends JScrollPane {
	private static final long serialVersionUID = 1L;

	/**
	 * Thumb alpha, out of 255, while the pointer is over the thumb and otherwise.
	 */
	private static final int SCROLL_BAR_ALPHA_ROLLOVER = 200;
	private static final int SCROLL_BAR_ALPHA = 100;
	/**
	 * THUMB_BORDER_SIZE is the gap on each side between the thumb bounds and the painted thumb.
	 * THUMB_SIZE is the thumb's thickness, its corner arc and its minimum length, and the bars are
	 * THUMB_SIZE + 4 = 12 pixels thick.
	 */
	private static final int THUMB_BORDER_SIZE = 2;
	private static final int THUMB_SIZE = 8;

	/**
	 * Holds the viewport and both bars and is wrapped by mlayer, the only child the pane's own
	 * layout positions.
	 */
	private final JPanel mpnlContent;
	private final JLayer<JComponent> mlayer;

	public L19ScrollPane(JComponent component, int vsbPolicy, int hsbPolicy) {
		// The superclass constructor calls createVerticalScrollBar, createHorizontalScrollBar,
		// setViewportView and updateUI before this class's fields are set, so mlayer and
		// mpnlContent can still be null when layout code first runs, hence the null checks in
		// MyScrollPaneLayout.
		super(component, vsbPolicy, hsbPolicy);
		// setLayout is overridden as a no-op, so the layout the superclass constructor tries to
		// install is dropped and the custom one has to go through super here.
		super.setLayout(new MyScrollPaneLayout());

		mpnlContent = new JPanel();
		mpnlContent.setFocusable(false);
		mpnlContent.setBorder(new EmptyBorder(0, 0, 0, 0));

		// Places children by absolute bounds, ignoring BorderLayout's own placement; the
		// BorderLayout constraints still shape the panel's preferred size, which the outer layout
		// reads.
		mpnlContent.setLayout(new BorderLayout() {
			private static final long serialVersionUID = 1L;

			public void layoutContainer(Container parent) {
				// The content panel's own size and insets, not the scroll pane's: the panel already
				// sits inside the scroll pane's insets.
				Insets inset = parent.getInsets();
				int width = parent.getWidth();
				int height = parent.getHeight();
				// Bar thicknesses come from preferred sizes (12 with the overrides below), while
				// the corner offsets use the bars' current sizes.
				int iVW = verticalScrollBar.getPreferredSize().width;
				int iHH = horizontalScrollBar.getPreferredSize().height;

				// When both bars show, each is shortened by the other's thickness so they do not
				// overlap in the bottom-right corner.
				int cornerOffsetV = 
					(verticalScrollBar.isVisible() && horizontalScrollBar.isVisible() ?
					horizontalScrollBar.getHeight() : 0);
				int cornerOffsetH = 
					(verticalScrollBar.isVisible() && horizontalScrollBar.isVisible() ?
					verticalScrollBar.getWidth() : 0);

				// Example: a 200x100 panel with no insets and both bars visible at 12 pixels gives
				// a 188x88 viewport, a vertical bar at x=188 that is 88 high, and a horizontal bar
				// at y=88 that is 188 wide.
				viewport.setBounds(
					inset == null ? 0 : inset.left,
					inset == null ? 0 : inset.top,
					width - (inset == null ? 0 : inset.left + inset.right) - (verticalScrollBar.isVisible() ? iVW : 0), 
					height - (inset == null ? 0 : inset.top + inset.bottom) - (horizontalScrollBar.isVisible() ? iHH : 0));

	 			if (verticalScrollBar.isVisible())
					verticalScrollBar.setBounds(
						width - iVW - (inset == null ? 0 : inset.right),
						inset == null ? 0 : inset.top,
						iVW,
						height - cornerOffsetV - (inset == null ? 0 : inset.top + inset.bottom));

	 			if (horizontalScrollBar.isVisible())
		 			horizontalScrollBar.setBounds(
					 	inset == null ? 0 : inset.left, 
					 	height - iHH - (inset == null ? 0 : inset.bottom),
				 		width - cornerOffsetH - (inset == null ? 0 : inset.left + inset.right),
				 		iHH);
			}
		});

		// Adding a component to this panel removes it from the scroll pane, so the pane's children
		// reduce to the layer added below.
		mpnlContent.add(verticalScrollBar, BorderLayout.EAST);
		mpnlContent.add(horizontalScrollBar, BorderLayout.SOUTH);
		mpnlContent.add(viewport, BorderLayout.CENTER);

		// The layer sees mouse events from anywhere inside the panel, including over the viewed
		// component. Enter and exit trigger setScrollBarVisible, and motion events get an empty
		// handler.
		mlayer = new JLayer<JComponent>(mpnlContent, new MEEUI<JComponent>() {
			private static final long serialVersionUID = 1L;

			@Override protected void processMouseEvent(MouseEvent e, JLayer l) {
				if (e.getID() == MouseEvent.MOUSE_ENTERED)
					setScrollBarVisible(true);

				if (e.getID() == MouseEvent.MOUSE_EXITED)
					setScrollBarVisible(false);
			}
			@Override protected void processMouseMotionEvent(MouseEvent e, JLayer l) { }
		});

		add(mlayer);

		// Keeps mfScrollbarDrag set while a mouse button is held on either bar, so the visibility
		// check still shows the bars during a drag; the repaint queues that check.
		MouseListener mlBar = new MouseAdapter() {
			public void mousePressed(MouseEvent evt) { mfScrollbarDrag = true; repaint(); }
			public void mouseReleased(MouseEvent evt) { mfScrollbarDrag = false; repaint(); }
		};
		verticalScrollBar.addMouseListener(mlBar);
		horizontalScrollBar.addMouseListener(mlBar);
	}

	/**
	 * The height is fixed at THUMB_SIZE + 4 whatever the UI prefers. updateUI always installs
	 * MyScrollBarUI, so look-and-feel changes keep the custom painting. The bar is non-focusable
	 * and non-opaque, so only the translucent track and thumb are painted.
	 */
	@Override public JScrollBar createHorizontalScrollBar() {
		JScrollBar bar = new ScrollBar(JScrollBar.HORIZONTAL) {
			private static final long serialVersionUID = 1L;
			public Dimension getPreferredSize() {
				Dimension dim = super.getPreferredSize();
				dim.height = THUMB_SIZE + 4;
				return dim;
			}
			public void updateUI() {
				setUI(new MyScrollBarUI());
			}
		};
		bar.setFocusable(false);
		bar.setOpaque(false);
		return bar;
	}

	/**
	 * Same as the horizontal bar, with the width fixed instead of the height.
	 */
	@Override public JScrollBar createVerticalScrollBar() {
		JScrollBar bar = new ScrollBar(JScrollBar.VERTICAL) {
			private static final long serialVersionUID = 1L;
			public Dimension getPreferredSize() {
				Dimension dim = super.getPreferredSize();
				dim.width = THUMB_SIZE + 4;
				return dim;
			}
			public void updateUI() {
				setUI(new MyScrollBarUI());
			}
		};
		bar.setFocusable(false);
		bar.setOpaque(false);
		return bar;
	}

	private void displayScrollBarsIfNecessary(JViewport viewPort) {
		displayVerticalScrollBarIfNecessary(viewPort);
		displayHorizontalScrollBarIfNecessary(viewPort);
	}

	/**
	 * Shows the bar only when the view is taller than the visible rectangle and either flag is
	 * set. For example, a 500-high view in a 200-high viewport qualifies, while a 150-high one
	 * never does. Hiding the bar widens the viewport on the next layout, since the panel's layout
	 * subtracts the bar width only while it is visible.
	 */
	private void displayVerticalScrollBarIfNecessary(JViewport viewPort) {
		Rectangle viewRect = viewPort.getViewRect();
		Dimension viewSize = viewPort.getViewSize();
		boolean shouldDisplayVerticalScrollBar = ((viewSize.getHeight() > viewRect.getHeight()))
				&& (mfScrollbarVisible || mfScrollbarDrag);
		getVerticalScrollBar().setVisible(shouldDisplayVerticalScrollBar);
	}

	/**
	 * Horizontal counterpart, comparing widths instead of heights.
	 */
	private void displayHorizontalScrollBarIfNecessary(JViewport viewPort) {
		Rectangle viewRect = viewPort.getViewRect();
		Dimension viewSize = viewPort.getViewSize();
		boolean shouldDisplayHorizontalScrollBar = ((viewSize.getWidth() > viewRect.getWidth()))
				&& (mfScrollbarVisible || mfScrollbarDrag);
		getHorizontalScrollBar().setVisible(shouldDisplayHorizontalScrollBar);
	}

	//Ignore attempts by the developer to change the default layout or UI
	@Override public void setLayout(LayoutManager layout) { }

	/**
	 * Updates mfScrollbarVisible, which the visibility checks read, then revalidates and repaints;
	 * the repaint makes paintComponent queue the check that applies it.
	 */
	private void setScrollBarVisible(boolean f) {
		mfScrollbarVisible = f;
		mfScrollbarVisible = true;
		revalidate();
		repaint();
	}

	/**
	 * Each non-null view gets a listener that repaints the pane when focus changes, refreshing
	 * focus-dependent painting such as a RoundedBorder that checks whether focus lies inside its
	 * component. Setting the same view again adds another listener.
	 */
	@Override public void setViewportView(Component view) {
		super.setViewportView(view);
		if (view != null) {
			view.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) { repaint(); }
				public void focusLost(FocusEvent e) { repaint(); }
			});
		}
	}

	/**
	 * Visibility is applied after the current paint through invokeLater, because changing a bar's
	 * visibility revalidates and repaints the pane. Each such repaint queues one more check, which
	 * changes nothing once the state has settled.
	 */
	@Override public void paintComponent(Graphics g) {
		super.paintComponent(g);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				displayScrollBarsIfNecessary(getViewport());
			}
		});
	}

	/**
	 * Always installs MyScrollPaneUI, a plain BasicScrollPaneUI subclass, whatever look and feel
	 * is active.
	 */
	public void updateUI() {
		setUI(new MyScrollPaneUI());
	}

	private static class MyScrollPaneUI extends BasicScrollPaneUI {}

	/**
	 * Bar UI with empty arrow buttons, a translucent track and a rounded translucent thumb.
	 */
	private static class MyScrollBarUI extends BasicScrollBarUI {
		@Override protected JButton createDecreaseButton(int orientation) {
			return new MyScrollBarButton();
		}

		@Override protected JButton createIncreaseButton(int orientation) {
			return new MyScrollBarButton();
		}

		@Override protected void installDefaults() {
			super.installDefaults();
			// Colours come from ScrollBar.background and ScrollBar.foreground, applied only where
			// the bar's current colours are null or UIResources.
			LookAndFeel.installColors(scrollbar, "ScrollBar.background", "ScrollBar.foreground");
		}

		@Override protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
			// Draws on a copy so the colour change does not leak into the caller's Graphics.
			Graphics2D graphics2D = (Graphics2D) g.create();
			graphics2D.setColor(new Color(c.getBackground().getRed(), c.getBackground().getGreen(), 
				c.getBackground().getBlue(), 180));
			graphics2D.fillRect(trackBounds.x, trackBounds.y, 
				trackBounds.width, trackBounds.height);
			graphics2D.dispose();
		}

		/**
		 * Example: a vertical thumb with bounds (0, 30, 12, 40) is drawn at (2, 32), 8 wide and 36
		 * high. Lengths below 8 are raised to 8, so the smallest thumb is a circle of THUMB_SIZE.
		 */
		@Override protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
			int alpha = isThumbRollover() ?  SCROLL_BAR_ALPHA_ROLLOVER : SCROLL_BAR_ALPHA;

			int orientation = scrollbar.getOrientation();
			int arc = THUMB_SIZE;
			int x = thumbBounds.x + THUMB_BORDER_SIZE;
			int y = thumbBounds.y + THUMB_BORDER_SIZE;

			int width = orientation == JScrollBar.VERTICAL
				? THUMB_SIZE : thumbBounds.width - THUMB_BORDER_SIZE * 2;
			width = Math.max(width, THUMB_SIZE);

			int height = orientation == JScrollBar.VERTICAL
				? thumbBounds.height - THUMB_BORDER_SIZE * 2 : THUMB_SIZE;
			height = Math.max(height, THUMB_SIZE);

			Graphics2D graphics2D = (Graphics2D) g.create();
			graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);
			graphics2D.setColor(new Color(c.getForeground().getRed(), c.getForeground().getGreen(), 
				c.getForeground().getBlue(), alpha));
			graphics2D.fillRoundRect(x, y, width, height, arc, arc);
			graphics2D.dispose();
		}
	}

	/**
	 * Arrow button with no text, no icon and no painted border, non-opaque and non-focusable, used
	 * at both ends of each bar.
	 */
	private static class MyScrollBarButton extends JButton {
		private static final long serialVersionUID = 1L;
		private MyScrollBarButton() {
			setOpaque(false);
			setFocusable(false);
			setFocusPainted(false);
			setBorderPainted(false);
			setBorder(BorderFactory.createEmptyBorder());
		}
	}

	/**
	 * Layout of the scroll pane itself; it positions only mlayer, not the viewport, bars and
	 * corners that ScrollPaneLayout normally arranges.
	 */
	private class MyScrollPaneLayout extends ScrollPaneLayout implements UIResource {
	private static final long serialVersionUID = 1L;

	public MyScrollPaneLayout() {}

	@Override public void addLayoutComponent(String s, Component c) {
			super.addLayoutComponent(s, c);
		}

		@Override public void removeLayoutComponent(Component c) {
			super.removeLayoutComponent(c);
		}

		/**
		 * Fills the pane inside its insets with the layer; for example, a 300x200 pane with
		 * 1-pixel insets gets a 298x198 layer at (1, 1).
		 */
		@Override public void layoutContainer(Container parent) {
			Insets inset = parent.getInsets();
			if (mlayer != null)
			mlayer.setBounds(
				inset == null ? 0 : inset.left, 
				inset == null ? 0 : inset.top, 
				getWidth() - (inset == null ? 0 : inset.left + inset.right), 
				getHeight()- (inset == null ? 0 : inset.top + inset.bottom)
			);
		}

		/**
		 * Minimum equals preferred, so layouts that honour minimum sizes will not shrink the pane
		 * below its content's preferred size.
		 */
		@Override public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		/**
		 * Adds the pane's insets, the inner panel's preferred size and any viewport border insets;
		 * for example, insets of 1 and a 212x112 panel give 214x114.
		 */
		@Override public Dimension preferredLayoutSize(Container parent) {
			JScrollPane scrollPane = (JScrollPane) parent; Dimension extentSize = null;
			Insets insets = parent.getInsets(); int prefWidth = insets.left + insets.right;
			int prefHeight = insets.top + insets.bottom;
			if (mpnlContent != null) extentSize = mpnlContent.getPreferredSize();
			if (extentSize != null) {
				prefWidth += extentSize.width;
				prefHeight += extentSize.height;
			}

			Border viewportBorder = scrollPane.getViewportBorder();
			if (viewportBorder != null) {
				Insets vpbInsets = viewportBorder.getBorderInsets(parent); prefWidth += vpbInsets.left +
				vpbInsets.right; prefHeight += vpbInsets.top + vpbInsets.bottom;
			}
			return new Dimension(prefWidth, prefHeight);
		}
	}

	/**
	 * Written by setScrollBarVisible; the initializer runs only after the superclass constructor
	 * returns.
	 */
	private boolean mfScrollbarVisible = true;
	/**
	 * True only while a mouse button is held on a bar.
	 */
	private boolean mfScrollbarDrag;
}
