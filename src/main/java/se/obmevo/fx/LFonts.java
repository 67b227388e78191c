/*
 * Loads the bundled Roboto Thin font at the requested size from a path relative to this class's
 * package; each call reads the font resource again.
 */
package se.obmevo.fx;

import javafx.scene.text.Font;

public class LFonts {
    private static final long serialVersionUID = 1L;

	public static Font robotoThin(double dSize) {
        Font fnt = Font.loadFont(LFonts.class.getResource(
                "resources/font/Roboto-Thin.ttf").toExternalForm(), dSize);
        
        return fnt;
	}
}
