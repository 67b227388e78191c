/*
 * Checks in a shown JavaFX stage that toggle containers created with one group key give their
 * switch labels a common width, and that labels bound with another key all take the widest
 * preferred width in that group. It also checks that clicking the thumb area flips selection both
 * ways, and that getFA builds a FontAwesome glyph of the given character and size. Nodes are
 * created and read through the fx helper, while waitUntil polls conditions that only hold once
 * layout has run.
 */
package se.obmevo.fx.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.click;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.run;
import static se.obmevo.fx.FXTestSupport.waitUntil;

import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.controlsfx.glyphfont.Glyph;
import org.junit.jupiter.api.Test;

import se.obmevo.fx.BToggleSwitch;
import se.obmevo.fx.FXTestSupport;
import se.obmevo.fx.skin.LToggleSwitchSkin;

class CommonFXUIUtilTest
{
	@Test
	void togglesShareOneLabelWidthAndRegionsTheWidest()
	{
		BToggleSwitch tglShort = fx(() -> { BToggleSwitch t = new BToggleSwitch(); t.setText("On"); return t; });
		BToggleSwitch tglLong = fx(() -> { BToggleSwitch t = new BToggleSwitch(); t.setText("Synchronise every folder"); return t; });
		Label lblA = fx(() -> new Label("a"));
		Label lblB = fx(() -> new Label("a rather longer label"));
		Stage stage = fx(() ->
		{
			// Both containers use the same key, so their labels are sized against each other; the
			// plain labels use a second key and form a separate group.
			VBox box = new VBox(CommonFXUIUtil.createToggleContainer(tglShort, "grp-toggle"),
					CommonFXUIUtil.createToggleContainer(tglLong, "grp-toggle"), lblA, lblB);
			CommonFXUIUtil.bindWidth(lblA, "grp-region");
			CommonFXUIUtil.bindWidth(lblB, "grp-region");
			return FXTestSupport.show(box, 500, 300);
		});
		try
		{
			// The width checks below read skin internals through getToggleSkin, so the custom skin
			// must be installed first.
			assertTrue(fx(() -> tglShort.getSkin() instanceof LToggleSwitchSkin));
			// The short label is widened to the long one's width.
			waitUntil("toggle labels share one width", () ->
			{
				LToggleSwitchSkin skinLong = tglLong.getToggleSkin();
				// The long label's real preferred width is the widest in the group; requiring it
				// above 50 keeps the check from passing while widths are still zero before layout.
				double dWidest = skinLong.getLabelRealPrefWidth();
				return dWidest > 50 && tglShort.getToggleSkin().getLabelContainer().getWidth() == dWidest
						&& skinLong.getLabelContainer().getWidth() == dWidest;
			});
			// The short label must still report a smaller natural width, so its wider container
			// comes from the group and not from its own text.
			assertTrue(fx(() -> tglShort.getToggleSkin().getLabelRealPrefWidth() < tglLong.getToggleSkin().getLabelRealPrefWidth()));
			// Regions are pinned to the widest preferred width of their group.
			double dWide = fx(() -> lblB.prefWidth(-1));
			// (widths are snapped to whole pixels in layout)
			waitUntil("regions get the widest width", () -> Math.abs(lblA.getWidth() - dWide) < 1 && Math.abs(lblB.getWidth() - dWide) < 1);

			// Clicking the switch's thumb area toggles it, both ways.
			click(fx(() -> tglShort.lookup(".thumb-area")));
			waitUntil("selected by click", tglShort::isSelected);
			// Each click is followed by a wait, so the second click only lands once the first has
			// taken effect.
			click(fx(() -> tglShort.lookup(".thumb-area")));
			waitUntil("deselected by click", () -> !tglShort.isSelected());
		} finally
		{
			// Closing in finally keeps a failed assertion from leaving the stage open.
			run(stage::close);
		}
	}

	@Test
	void getFAReturnsAFontAwesomeGlyph()
	{
		Glyph glyph = fx(() -> CommonFXUIUtil.getFA('\uf007', 18));
		assertEquals("FontAwesome", glyph.getFontFamily());
		assertEquals("\uf007", glyph.getText());
		// Font sizes are doubles, so the size is compared within 0.01.
		assertEquals(18, fx(() -> glyph.getFont().getSize()), 0.01);
	}
}
