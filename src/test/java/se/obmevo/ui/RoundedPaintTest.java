/*
 * Paints LRoundedPanel and RoundedShadowBorder into ARGB images and checks single pixels: the
 * corner outside the rounding and the fill in the middle. paint sizes the component and paints it
 * on the event thread. The image starts fully transparent, so any pixel left unpainted keeps alpha
 * 0.
 */
package se.obmevo.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import se.obmevo.core.NotificationType;

class RoundedPaintTest {

	private static BufferedImage paint(JComponent cmp, int iW, int iH) throws Exception {
		BufferedImage img = new BufferedImage(iW, iH, BufferedImage.TYPE_INT_ARGB);
		SwingUtilities.invokeAndWait(() -> {
			cmp.setSize(iW, iH);
			Graphics2D g2 = img.createGraphics();
			cmp.paint(g2);
			g2.dispose();
		});
		return img;
	}

	@Test
	void roundedPanelPaintsTheColourOfItsNotificationType() throws Exception {
		LRoundedPanel pnl = new LRoundedPanel(20, NotificationType.ERROR);
		assertEquals(NotificationType.ERROR.getDefaultColor(), pnl.getBackground());
		BufferedImage img = paint(pnl, 100, 50);
		// Alpha 0 at the corner shows the panel leaves what lies outside its arc unpainted.
		assertEquals(0, img.getRGB(0, 0) >>> 24);
		assertEquals(NotificationType.ERROR.getDefaultColor().getRGB(), img.getRGB(50, 25));

		// A look and feel colour for the type wins over the type's default.
		Color clrWarning = new Color(1, 2, 3);
		// The entry is read when setType runs, so removing it afterwards still leaves the new
		// background in place.
		UIManager.put("Notification.color.warning", clrWarning);
		try {
			pnl.setType(NotificationType.WARNING);
		} finally {
			UIManager.put("Notification.color.warning", null);
		}
		assertEquals(clrWarning, pnl.getBackground());
		assertEquals(clrWarning.getRGB(), paint(pnl, 100, 50).getRGB(50, 25));
	}

	@Test
	void shadowBorderReservesItsArcAndFillsCornersWithTheParentBackground() throws Exception {
		RoundedShadowBorder border = new RoundedShadowBorder(Color.BLUE, 4, 10);
		// 12 on every side for width 4 and arc 10. A null component is enough to ask for them.
		assertEquals(new Insets(12, 12, 12, 12), border.getBorderInsets(null));

		JPanel pnlParent = new JPanel();
		pnlParent.setBackground(Color.GREEN);
		JPanel pnl = new JPanel();
		pnl.setBackground(Color.WHITE);
		pnl.setBorder(border);
		pnlParent.add(pnl);
		BufferedImage img = paint(pnl, 80, 60);
		// The corner outside the arc is filled with the parent's green instead of staying
		// transparent.
		assertEquals(Color.GREEN.getRGB(), img.getRGB(0, 0));
		// (40,1) and (1,30) lie in the border's band on the top and left edges; (40,30) is the
		// panel's own white interior.
		assertEquals(Color.BLUE.getRGB(), img.getRGB(40, 1));
		assertEquals(Color.BLUE.getRGB(), img.getRGB(1, 30));
		assertEquals(Color.WHITE.getRGB(), img.getRGB(40, 30));
	}
}
