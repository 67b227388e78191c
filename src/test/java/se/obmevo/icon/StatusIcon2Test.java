/*
 * Paints StatusIcon2 shapes and a RetinaIcon into ARGB images and checks their pixels. Each named
 * shape must paint enough pixels, all of its opaque pixels in exactly the given colour, and must
 * differ from every other shape; a few known pixels pin down the square, the circle and the up
 * arrow. Unknown or wrongly cased names give null, and RetinaIcon must report its image size
 * divided by the scale and draw the whole image into that smaller area.
 */
package se.obmevo.icon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class StatusIcon2Test {

	/** The icon's opaque pixels as a string of # and . rows, checking each has the colour. */
	private static String draw(ImageIcon icon, Color clr) {
		BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
		icon.paintIcon(null, g2, 0, 0);
		g2.dispose();
		StringBuilder sb = new StringBuilder();
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				int iARGB = img.getRGB(x, y);
				// A pixel counts as set when its alpha is above 128, so faint antialiased edges
				// count as empty.
				boolean fSet = (iARGB >>> 24) > 128;
				// Only fully opaque pixels must match the colour exactly; edge pixels blended with
				// transparency are not checked.
				if ((iARGB >>> 24) == 255) assertEquals(clr.getRGB(), iARGB);
				sb.append(fSet ? '#' : '.');
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	void drawsEachNamedShapeInItsColour() {
		Color clr = new Color(200, 40, 10);
		Set<String> setShapes = new HashSet<>();
		for (String strType : new String[] { "circle", "diamond", "square", "arrowUp", "arrowDown", "arrowLeft",
				"arrowRight", "hexagon", "pentagram", "plus", "minus", "check", "cross" }) {
			ImageIcon icon = StatusIcon2.createIcon(16, 16, strType, clr);
			assertEquals(16, icon.getIconWidth(), strType);
			assertEquals(clr, ((StatusIcon2) icon).getColor());
			String strShape = draw(icon, clr);
			// More than 16 set pixels, one full row at this size, rules out an empty or nearly
			// empty drawing.
			assertTrue(strShape.chars().filter(c -> c == '#').count() > 16, strType);
			// Adding to the set fails for a pattern that is identical to a shape drawn earlier.
			assertTrue(setShapes.add(strShape), strType + " looks like another shape");
		}
		String strSquare = draw(StatusIcon2.createIcon(16, 16, "square", clr), clr);
		assertEquals('#', strSquare.charAt(0));
		String strCircle = draw(StatusIcon2.createIcon(16, 16, "circle", clr), clr);
		assertEquals('.', strCircle.charAt(0));
		// Each row is 16 characters plus a newline, so index 8 * 17 + 8 is pixel (8, 8) near the
		// centre, while index 0 is the corner that the circle leaves empty and the square fills.
		assertEquals('#', strCircle.charAt(8 * 17 + 8));
		String strUp = draw(StatusIcon2.createIcon(16, 16, "arrowUp", clr), clr);
		// On row 1, column 8 and column 1 must differ, so the up arrow is not drawn as a
		// full-width block at its top.
		assertNotEquals(strUp.charAt(1 * 17 + 8), strUp.charAt(1 * 17 + 1));

		// Name matching is case-sensitive, and a null name also gives null.
		assertNull(StatusIcon2.createIcon(16, 16, "Circle", clr));
		assertNull(StatusIcon2.createIcon(16, 16, null, clr));
	}

	@Test
	void retinaIconReportsItsLogicalSize() {
		BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
		// The red pixel is the image's bottom-right corner, so it shows whether the whole image is
		// drawn and scaled down.
		img.setRGB(63, 31, Color.RED.getRGB());
		// A 64x32 image at scale 2 has a logical size of 32x16.
		RetinaIcon icon = new RetinaIcon(img, 2d);
		assertEquals(32, icon.getIconWidth());
		assertEquals(16, icon.getIconHeight());
		BufferedImage imgOut = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = imgOut.createGraphics();
		icon.paintIcon(null, g2, 4, 2);
		g2.dispose();
		// The full image is drawn scaled down into the logical area.
		assertTrue((imgOut.getRGB(35, 17) >>> 24) > 0);
		// Painted at (4, 2), the logical area spans x 4..35 and y 2..17, so the corner pixel lands
		// at (35, 17) while (37, 19) lies outside and stays transparent.
		assertEquals(0, imgOut.getRGB(37, 19) >>> 24);
	}
}
