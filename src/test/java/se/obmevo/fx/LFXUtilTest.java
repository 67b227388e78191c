/*
 * Checks LFXUtil's static helpers one group at a time. The groups are icon panes, compulsory
 * checks and their decoration, popovers closing with their owner, crossFade, day and month labels,
 * CSS paths, colour conversion, offset arithmetic and font loading. Node work runs on the FX
 * thread through fx and run; when the outcome may arrive later, waitUntil or pulse comes before
 * the assert. Pure calculations such as getCSS, convertColor and the offsets are called straight
 * from the test thread.
 */
package se.obmevo.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.pulse;
import static se.obmevo.fx.FXTestSupport.run;
import static se.obmevo.fx.FXTestSupport.waitUntil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.controlsfx.control.PopOver;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LFXUtilTest
{
	@Test
	void iconPanesCompulsoryChecksAndDecoration()
	{
		StackPane pnl = fx(() -> LFXUtil.createCircleIconPane(20, "close"));
		assertTrue(fx(() -> pnl.getStyleClass().containsAll(List.of("b-icon", "circle-icon", "close"))));
		// The circle pane writes an integer size ("20"), while createIconPane below writes a
		// double ("16.0").
		assertEquals("icon-size: 20;", fx(pnl::getStyle));
		assertEquals("icon-graphic-size: 15;", fx(() -> pnl.getChildren().get(0).getStyle()));
		assertEquals(List.of("graphic", "close"), fx(() -> List.copyOf(pnl.getChildren().get(0).getStyleClass())));
		StackPane pnlPlain = fx(() -> LFXUtil.createIconPane(16, 12, "save"));
		assertEquals("icon-size: 16.0;", fx(pnlPlain::getStyle));
		// Only the icon class changes from "save" to "open", on both the pane and its graphic; the
		// other classes stay.
		run(() -> LFXUtil.resetIconPane(pnlPlain, "open"));
		assertEquals(List.of("b-icon", "open"), fx(() -> List.copyOf(pnlPlain.getStyleClass())));
		assertEquals(List.of("graphic", "open"), fx(() -> List.copyOf(pnlPlain.getChildren().get(0).getStyleClass())));

		TextField fld = fx(() -> new TextField("   "));
		ComboBox<String> cmb = fx(() -> new ComboBox<>(javafx.collections.FXCollections.observableArrayList("a")));
		// Text that is only spaces counts as missing.
		assertFalse(fx(() -> LFXUtil.checkCompulsory(fld)));
		// A combo with items but no selection counts as missing.
		assertFalse(fx(() -> LFXUtil.checkCompulsory(cmb)));
		run(() -> { fld.setText("x"); cmb.getSelectionModel().select(0); });
		assertTrue(fx(() -> LFXUtil.checkCompulsory(fld)));
		assertTrue(fx(() -> LFXUtil.checkCompulsory(cmb)));

		Stage stage = fx(() -> FXTestSupport.show(new VBox(fld), 200, 60));
		try
		{
			run(() -> LFXUtil.decorateCompulsory(fld, true));
			// Polled, since the pseudo class may be applied after the call returns.
			waitUntil("pseudo class set", () -> fld.getPseudoClassStates().contains(LFXUtil.PSEUDO_CLASS_COMPULSORY_VALUE_MISSING));
			run(() -> LFXUtil.decorateCompulsory(fld, false));
			waitUntil("pseudo class cleared", () -> !fld.getPseudoClassStates().contains(LFXUtil.PSEUDO_CLASS_COMPULSORY_VALUE_MISSING));
		} finally
		{
			run(stage::close);
		}
		Tab tab = fx(() -> new Tab("t"));
		run(() -> LFXUtil.decorateCompulsory(tab, true));
		assertTrue(fx(() -> tab.getGraphic().getStyleClass().contains("error")));
		run(() -> LFXUtil.decorateCompulsory(tab, false));
		// Clearing the decoration removes the tab's error graphic altogether.
		assertNull(fx(tab::getGraphic));
	}

	@Test
	void popOversCloseWithTheirOwnerWindow()
	{
		// Runs once with LFXUtil.createPopOver(true) and once with a BPopOver.
		for (boolean fB : new boolean[] { false, true })
		{
			Label lbl = fx(() -> new Label("owner"));
			Stage stage = fx(() -> FXTestSupport.show(new VBox(lbl), 200, 80));
			PopOver pop = fx(() -> fB ? new BPopOver() : LFXUtil.createPopOver(true));
			// "|| fB" means the LPopOver check only applies to the createPopOver round.
			assertTrue(fx(() -> pop instanceof LPopOver) || fB);
			run(() ->
			{
				pop.setContentNode(new Label("content"));
				pop.show(lbl);
			});
			waitUntil("popover shows", pop::isShowing);
			// A close request on the owner (even one that is then refused) closes the popover.
			run(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
			waitUntil("popover hidden with its owner", () -> !pop.isShowing());
			run(stage::close);
		}
	}

	@Test
	void crossFadeLabelsCssColoursOffsetsAndFont(@TempDir Path dir) throws Exception
	{
		Label lblA = fx(() -> new Label("A"));
		Label lblB = fx(() -> new Label("B"));
		BorderPane pnl = fx(() -> new BorderPane(lblA));
		Stage stage = fx(() -> FXTestSupport.show(pnl, 200, 80));
		try
		{
			run(() -> LFXUtil.crossFade(pnl, lblB, 100, 100));
			// One pulse after the start the old label is still the centre, so the swap is not
			// immediate.
			pulse();
			assertTrue(fx(() -> pnl.getCenter() == lblA));
			waitUntil("faded over", () -> pnl.getCenter() == lblB && lblB.getOpacity() == 1.0 && lblA.getOpacity() == 0.0);
		} finally
		{
			run(stage::close);
		}

		DateFormatSymbols symbols = new DateFormatSymbols();
		assertEquals(symbols.getShortWeekdays()[Calendar.MONDAY], fx(() -> LFXUtil.createDayLabel(Calendar.MONDAY).getText()));
		// Calendar.MONDAY is 2, hence "weekday-2".
		assertTrue(fx(() -> LFXUtil.createDayLabel(Calendar.MONDAY).getStyleClass().contains("weekday-2")));
		assertEquals(symbols.getShortMonths()[Calendar.JANUARY], fx(() -> LFXUtil.createMonthLabel(Calendar.JANUARY).getText()));

		Path css = Files.writeString(dir.resolve("my style.css"), ".root {}");
		assertEquals(css.toUri().toURL().toExternalForm().replace("file:///", "file:/"),
				LFXUtil.getCSS(css.toString()).replace("file:///", "file:/"));
		String strResource = "se/obmevo/fx/resources/font/Roboto-Thin.ttf";
		// A path that is not a file is resolved as a classpath resource.
		assertEquals(ClassLoader.getSystemResource(strResource).toExternalForm(), LFXUtil.getCSS(strResource));

		// Alpha 128 becomes 128 / 255 as an opacity.
		assertEquals(Color.rgb(10, 20, 30, 128 / 255.0), LFXUtil.convertColor(new java.awt.Color(10, 20, 30, 128)));
		// Centring 120 in 100: (100 - 120) / 2 = -10; right alignment gives 100 - 120 = -20.
		assertEquals(-10, LFXUtil.computeXOffset(100, 120, HPos.CENTER));
		assertEquals(-20, LFXUtil.computeXOffset(100, 120, HPos.RIGHT));
		// Bottom: 50 - 20 = 30; centre: (50 - 20) / 2 = 15.
		assertEquals(30, LFXUtil.computeYOffset(50, 20, VPos.BOTTOM));
		assertEquals(15, LFXUtil.computeYOffset(50, 20, VPos.CENTER));

		Font font = fx(() -> LFonts.robotoThin(20));
		assertNotNull(font);
		assertEquals("Roboto Thin", font.getName());
		assertEquals(20, font.getSize());
	}
}
