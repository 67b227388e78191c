package se.obmevo.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Checks L19ProgressBar's painted output pixel by pixel for linear, vertical and circular modes,
 * then how it keeps the value inside min..max.
 */
class L19ProgressBarTest
{
	/**
	 * setSize must come before paint, since a new component has a zero size and would paint
	 * nothing.
	 */
	static BufferedImage paint(L19ProgressBar bar, int w, int h)
	{
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		bar.setSize(w, h);
		Graphics2D g = img.createGraphics();
		bar.paint(g);
		g.dispose();
		return img;
	}

	@Test
	void paintsTheValueAsATrackAndClampsToMinMax() throws Exception
	{
		// Swing components are built and painted on the event dispatch thread. invokeAndWait
		// rethrows a failed assertion wrapped in an InvocationTargetException, so the test still
		// fails.
		SwingUtilities.invokeAndWait(() ->
		{
			L19ProgressBar bar = new L19ProgressBar();
			assertTrue(bar.getUI() instanceof L19ProgressBarUI);
			assertNotNull(bar.getTrackBackground());
			assertNotNull(bar.getTrackValueColor());
			assertNotNull(bar.getFont());
			int iValue = bar.getTrackValueColor().getRGB();
			int iTrack = bar.getTrackBackground().getRGB();

			// Linear: the first 40 % in the value colour, the rest in the track colour.
			bar.setValue(40);
			BufferedImage img = paint(bar, 200, 16);
			// 40 % of 200 px ends at x = 80, so 75 and 85 sit 5 px either side of the edge; y = 8
			// is the middle of the 16 px height.
			assertEquals(iValue, img.getRGB(40, 8));
			assertEquals(iValue, img.getRGB(75, 8));
			assertEquals(iTrack, img.getRGB(85, 8));
			assertEquals(iTrack, img.getRGB(160, 8));

			// Vertical fills from the bottom.
			bar.setVertical(true);
			img = paint(bar, 16, 200);
			// Filled from the bottom, 40 % of 200 px covers y 120..200, so 160 is filled and 40 is
			// not.
			assertEquals(iValue, img.getRGB(8, 160));
			assertEquals(iTrack, img.getRGB(8, 40));

			// Circular: a ring filled clockwise from twelve o'clock; 25 % covers the upper right.
			bar.setCircular(true);
			bar.setValue(25);
			img = paint(bar, 100, 100);
			// (80,20) lies in the upper right quarter, the first 25 % clockwise. (20,80) and
			// (80,80) lie in quarters the value does not reach.
			assertEquals(iValue, img.getRGB(80, 20));
			assertEquals(iTrack, img.getRGB(20, 80));
			assertEquals(iTrack, img.getRGB(80, 80));
			assertTrue(bar.getPreferredSize().width > 2 * bar.getTrackSize());

			// Values outside min..max are ignored; new bounds pull the value along, also past
			// the other bound.
			bar.setValue(150);
			assertEquals(25, bar.getValue());
			bar.setMinimum(20);
			assertEquals(25, bar.getValue());
			// A maximum below the minimum pulls the minimum down to 10 as well, and the value with
			// it.
			bar.setMaximum(10);
			assertEquals(10, bar.getMinValue());
			assertEquals(10, bar.getValue());
			bar.setMinimum(60);
			assertEquals(60, bar.getMaxValue());
			assertEquals(60, bar.getValue());
		});
	}
}
