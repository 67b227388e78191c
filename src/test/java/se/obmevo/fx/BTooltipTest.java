/*
 * Shows two buttons in a real stage and moves the pointer with the FX robot to test BTooltip
 * timing. One button has a BTooltip installed; the other is registered as immediate and only gets
 * its tooltip later through setTooltip. Elapsed times are measured from the test thread around
 * hover and waitUntil. Errors thrown on the FX thread are collected and checked before the stage
 * is closed in finally.
 */
package se.obmevo.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.hover;
import static se.obmevo.fx.FXTestSupport.run;
import static se.obmevo.fx.FXTestSupport.waitUntil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import se.obmevo.fx.skin.LTooltipSkin;

class BTooltipTest
{
	@Test
	void installedTooltipShowsAfterDelayAndHidesAfterDuration()
	{
		BTooltip tip = fx(() -> new BTooltip("hello"));
		Button btn = fx(() -> new Button("hover me"));
		Button btnOther = fx(() -> new Button("register"));
		List<Throwable> lstError = new CopyOnWriteArrayList<>();
		Stage stage = fx(() ->
		{
			// Set on the FX thread so exceptions escaping tooltip event handling are recorded in
			// lstError rather than lost; they are checked at 231.
			Thread.currentThread().setUncaughtExceptionHandler((t, e) -> lstError.add(e));
			BTooltip.install(btn, tip);
			BTooltip.register(btnOther, true);
			HBox box = new HBox(40, btn, btnOther);
			Stage s = FXTestSupport.show(box, 300, 80);
			return s;
		});
		try
		{
			hover(btn);
			// The clock starts after hover() has already let pulses pass, so the measured time
			// understates the real delay and 400 ms is a loose lower bound.
			long lStart = System.currentTimeMillis();
			waitUntil("tooltip shows", tip::isShowing);
			long lShown = System.currentTimeMillis() - lStart;
			assertTrue(lShown >= 400, "opened after its delay, was " + lShown + " ms");
			assertTrue(fx(() -> tip.getSkin() instanceof LTooltipSkin));
			// The LTooltipSkin's node is a Label that carries the tooltip text.
			assertEquals("hello", fx(() -> ((javafx.scene.control.Label) tip.getSkin().getNode()).getText()));
			// Still hovered: it goes away by itself once its visible time (5 s) is over.
			waitUntil("tooltip hides after its duration", () -> !tip.isShowing());
			// Counted from lStart, so this span includes the open delay as well as the 5 s visible
			// time.
			assertTrue(System.currentTimeMillis() - lStart >= 5000);

			// register(): a tooltip set later on the control is driven by BTooltip (the tooltip's
			// owner node is null; the control comes from the property).
			BTooltip tipCtrl = fx(() -> new BTooltip("control tip"));
			run(() -> btnOther.setTooltip(tipCtrl));
			// Control.setTooltip installs the tooltip under this properties key; the test relies
			// on that key to see the install.
			assertSame(tipCtrl, fx(() -> btnOther.getProperties().get("javafx.scene.control.Tooltip")));
			long lHover = System.currentTimeMillis();
			hover(btnOther);
			waitUntil("registered tooltip shows", tipCtrl::isShowing);
			// registered as immediate: no open delay (the stock tooltip would wait a second)
			long lDelay = System.currentTimeMillis() - lHover;
			// 850 ms stays clearly below the stock one-second delay and still leaves room for the
			// pulses inside hover().
			assertTrue(lDelay < 850, "shown after " + lDelay + " ms");
			assertTrue(lstError.isEmpty(), () -> "errors on the FX thread: " + lstError);
			run(() -> btnOther.setTooltip(null));
			// Clearing the property uninstalls the tooltip; a tooltip that is already showing must
			// then hide, and the key must disappear.
			waitUntil("replaced tooltip is hidden", () -> !tipCtrl.isShowing());
			assertFalse(fx(() -> btnOther.getProperties().containsKey("javafx.scene.control.Tooltip")));
		} finally
		{
			run(stage::close);
		}
	}
}
