/*
 * Builds one-page PDFs in memory with pdfbox, each a 200x100 point page with a filled black
 * rectangle, and checks the images LPDFRenderer makes from them. doRenderImage must scale the page
 * by the given factor, leave unpainted areas transparent, and swap width and height for a page
 * rotated by 90 degrees. renderImage must hand an image of the page to its listener as an "image"
 * property change whose source is the renderer.
 */
package se.obmevo.pdf.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;

class LPDFRendererTest {

	/** A 200x100 pt page with a black rectangle at x 20..60, y 10..40 (PDF units, y upwards). */
	private static PDDocument document(int iRotation) throws Exception {
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage(new PDRectangle(200, 100));
		// The rotation is a page attribute; the content below is still drawn in unrotated page
		// coordinates.
		page.setRotation(iRotation);
		doc.addPage(page);
		try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
			cs.setNonStrokingColor(0f, 0f, 0f);
			cs.addRect(20, 10, 40, 30);
			cs.fill();
		}
		return doc;
	}

	private static boolean black(BufferedImage img, int x, int y) {
		// The exact match with opaque black means antialiased edge pixels do not count, so the
		// sample points sit inside the rectangle.
		return img.getRGB(x, y) == 0xFF000000;
	}

	@Test
	void rendersPageToScaledImageWithBlackRectangle() throws Exception {
		try (PDDocument doc = document(0)) {
			LPDFRenderer renderer = new LPDFRenderer(doc);
			BufferedImage img = renderer.doRenderImage(0, doc.getPage(0).getMediaBox(), 2f);
			// At scale 2 the 200x100 page gives a 400x200 image.
			assertEquals(400, img.getWidth());
			assertEquals(200, img.getHeight());
			// rectangle: x 40..120, y from top 120..180 at scale 2
			assertTrue(black(img, 80, 150));
			// Points two pixels in from opposite corners of the scaled rectangle confirm its
			// extent.
			assertTrue(black(img, 42, 122) && black(img, 118, 178));
			// Areas outside the rectangle have zero alpha, so no background is painted.
			assertEquals(0, img.getRGB(80, 50) >>> 24, "above the rectangle stays transparent");
			assertEquals(0, img.getRGB(300, 150) >>> 24, "right of the rectangle stays transparent");
		}
	}

	@Test
	void rotatedPageSwapsImageSides() throws Exception {
		try (PDDocument doc = document(90)) {
			BufferedImage img = new LPDFRenderer(doc).doRenderImage(0, doc.getPage(0).getMediaBox(), 1f);
			// A 90 degree rotation makes the 200x100 page 100 pixels wide and 200 tall.
			assertEquals(100, img.getWidth());
			assertEquals(200, img.getHeight());
			// turned clockwise as pdfbox's own renderer shows it: x 10..40, y 20..60
			assertTrue(black(img, 25, 40));
			// (75, 40) lies right of the turned rectangle and (25, 150) below it, both outside x
			// 10..40 and y 20..60.
			assertEquals(0, img.getRGB(75, 40) >>> 24);
			assertEquals(0, img.getRGB(25, 150) >>> 24);
		}
	}

	@Test
	void renderImageFiresImagePropertyChangeFromRenderer() throws Exception {
		try (PDDocument doc = document(0)) {
			LPDFRenderer renderer = new LPDFRenderer(doc);
			// With capacity 2, add accepts up to two events before it would throw.
			BlockingQueue<PropertyChangeEvent> events = new ArrayBlockingQueue<>(2);
			renderer.renderImage(0, doc.getPage(0).getMediaBox(), 1f, events::add);
			// Waits up to 60 seconds because the event may arrive after renderImage returns; a
			// timeout gives null and fails on the next line.
			PropertyChangeEvent ev = events.poll(60, TimeUnit.SECONDS);
			assertEquals("image", ev.getPropertyName());
			assertSame(renderer, ev.getSource());
			BufferedImage img = (BufferedImage) ev.getNewValue();
			assertEquals(200, img.getWidth());
			// At scale 1 the rectangle covers x 20..60 and, counted from the top, y 60..90, so
			// (40, 75) lies inside it.
			assertTrue(black(img, 40, 75));
		}
	}
}
