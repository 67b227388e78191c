/*
 * Paints a 104x104 JProgressBar at 25 percent with LCircularProgressBarUI, with its border,
 * colours, font and cell length set through UIManager keys, and samples pixels of the ring. The
 * filled arc must start at twelve o'clock and run clockwise, leaving the rest of the ring and the
 * centre unfilled, and the preferred width must fit the widest label text plus margin and ring.
 */
package se.obmevo.plaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

import org.junit.jupiter.api.Test;

class LCircularProgressBarUITest {

	@Test
	void paintsTheValueArcClockwiseFromTwelve() throws Exception {
		Color clrFG = new Color(0, 120, 215);
		// A border of 2 on each side leaves a 100-pixel square inside the 104-pixel bar, centred
		// at (52, 52).
		UIManager.put("LCircularProgressBar.border", BorderFactory.createEmptyBorder(2, 2, 2, 2));
		UIManager.put("LCircularProgressBar.background", new ColorUIResource(Color.WHITE));
		UIManager.put("LCircularProgressBar.foreground", new ColorUIResource(clrFG));
		UIManager.put("LCircularProgressBar.font", new FontUIResource(Font.SANS_SERIF, Font.PLAIN, 12));
		UIManager.put("LCircularProgressBar.cellLength", 10);
		BufferedImage img = new BufferedImage(104, 104, BufferedImage.TYPE_INT_ARGB);
		int[] rgiSize = new int[1];
		// All Swing work runs on the event dispatch thread; the width leaves through a one-element
		// array because the lambda cannot assign a local.
		SwingUtilities.invokeAndWait(() -> {
			JProgressBar bar = new JProgressBar(0, 100);
			bar.setUI(new LCircularProgressBarUI());
			// The preferred size is read before any value or size is set.
			rgiSize[0] = bar.getPreferredSize().width;
			bar.setValue(25);
			bar.setSize(104, 104);
			Graphics2D g2 = img.createGraphics();
			bar.paint(g2);
			g2.dispose();
		});
		// Centre 52,52, ring between radius 40 and 50: the first quarter is the top right one.
		int iTopRight = img.getRGB(52 + 32, 52 - 32), iTopLeft = img.getRGB(52 - 32, 52 - 32);
		// (97, 49) is at three o'clock, where a quarter arc from twelve ends; forcing full alpha
		// compares only the colour channels.
		assertEquals(clrFG.getRGB(), img.getRGB(52 + 45, 52 - 3) | 0xff000000);
		// (84, 20) is about 45 pixels from the centre at 45 degrees, inside the ring in the top
		// right quarter that 25 percent fills, while the top left quarter must stay unfilled.
		assertEquals(clrFG.getRGB(), iTopRight);
		assertNotEquals(clrFG.getRGB(), iTopLeft);
		// (52, 97) at six o'clock lies beyond the arc.
		assertNotEquals(clrFG.getRGB(), img.getRGB(52, 52 + 45));
		// (72, 32) is about 28 pixels from the centre, inside the ring's hole.
		assertNotEquals(clrFG.getRGB(), img.getRGB(52 + 20, 52 - 20));
		// Sized for "100%" plus a 16 pixel margin and the ring on both sides.
		assertEquals(new JProgressBar().getFontMetrics(new Font(Font.SANS_SERIF, Font.PLAIN, 12)).stringWidth("100%") + 16 + 20, rgiSize[0]);
	}
}
