/*
 * Drives small JavaFX widgets from the test thread through FXTestSupport: fx returns what its
 * supplier gives, and run performs an action, with every widget creation, change and read going
 * through them. One test checks that LabeledInputNode goes through the clear, get and set
 * callbacks it was given and honours a fix value. A second moves LogLevelSlider through every
 * LogLevel in both directions, checking level, label text and slider value. A third checks a
 * handful of widgets one by one, calling pulse after NotificationLabel changes before its style
 * classes and graphic are read.
 */
package se.obmevo.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.pulse;
import static se.obmevo.fx.FXTestSupport.run;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.shape.Circle;

import org.junit.jupiter.api.Test;

import se.obmevo.KeyValuePair;

class SmallWidgetsTest
{
	@Test
	void labeledInputNodeGoesThroughTheCallersCallbacks()
	{
		// The three lambdas are the node's clear, get and set callbacks; they act on the TextField
		// directly, so each value check below shows the node calls them instead of holding its own
		// copy.
		TextField fld = fx(TextField::new);
		Tooltip tip = fx(() -> new Tooltip("help"));
		LabeledInputNode node = fx(() -> new LabeledInputNode("id-name", "Name", tip, fld,
				n -> { ((TextField) n).clear(); return null; },
				n -> ((TextField) n).getText(),
				(KeyValuePair<Node, String> kv) -> { ((TextField) kv.getKey()).setText(kv.getValue()); return null; }));
		// Label text and tooltip come straight from the constructor arguments.
		assertEquals("Name", fx(() -> node.getLabelNode().getText()));
		assertSame(tip, fx(() -> node.getLabelNode().getTooltip()));
		run(() -> node.setTextValue("Alice"));
		assertEquals("Alice", fx(fld::getText));
		// Changing the field behind the node's back shows that getTextValue reads through the
		// getter callback each time.
		run(() -> fld.setText("Bob"));
		assertEquals("Bob", fx(node::getTextValue));
		run(node::clear);
		assertEquals("", fx(fld::getText));
		// A fix value is pushed to the input and wins over later set calls.
		run(() -> node.setFixValue("fixed"));
		run(() -> node.setTextValue("ignored"));
		assertEquals("fixed", fx(fld::getText));
		assertEquals("fixed", fx(node::getTextValue));
	}

	@Test
	void logLevelSliderMapsEveryPositionToItsLevel()
	{
		LogLevelSlider slider = fx(LogLevelSlider::new);
		// It starts where its level says: WARNING.
		assertEquals(Level.WARNING, fx(() -> slider.logLevelProperty().get()));
		assertEquals(LogLevel.WARNING.getValue(), fx(slider::getValue));
		// Both arrays are indexed by LogLevel ordinal, so they hold eight entries in the order the
		// enum declares its constants.
		Level[] rgLevel = { Level.OFF, Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE, Level.FINER, Level.FINEST, Level.ALL };
		String[] rgLabel = { "Off", "Severe", "Warning", "Info", "Fine", "Finer", "Finest", "All" };
		// This loop goes from slider position to Level and checks the label formatter both ways
		// for the same position.
		for (LogLevel level : LogLevel.values())
		{
			int i = level.ordinal();
			run(() -> slider.setValue(level.getValue()));
			assertEquals(rgLevel[i], fx(() -> slider.logLevelProperty().get()), level.getName());
			assertEquals(rgLabel[i], fx(() -> slider.getLabelFormatter().toString(level.getValue())));
			assertEquals(level.getValue(), fx(() -> slider.getLabelFormatter().fromString(rgLabel[i])));
		}
		// This loop goes from Level to slider position; setting OFF first makes each following set
		// a real change, and for OFF itself the first set already moves the slider there.
		for (LogLevel level : LogLevel.values())
		{
			run(() -> slider.logLevelProperty().set(Level.OFF));
			run(() -> slider.logLevelProperty().set(rgLevel[level.ordinal()]));
			assertEquals(level.getValue(), fx(slider::getValue), level.getName());
		}
		// A value between positions, as while the thumb is dragged, takes the nearest level.
		run(() -> slider.setValue(3.4));
		assertEquals(Level.INFO, fx(() -> slider.logLevelProperty().get()));
	}

	@Test
	void smallWidgetsDoWhatTheirCodeSays()
	{
		// NotificationLabel: icon and style class follow warning/error (error wins the icon).
		NotificationLabel lbl = fx(NotificationLabel::new);
		run(() -> lbl.warningProperty().set(true));
		// A pulse is run after each flag change before the style classes and graphic are read.
		pulse();
		assertTrue(fx(() -> lbl.getStyleClass().contains("warning") && lbl.getGraphic().getStyleClass().contains("warning")));
		run(() -> lbl.errorProperty().set(true));
		pulse();
		// With both flags set, the label carries both style classes while the graphic carries the
		// error class.
		assertTrue(fx(() -> lbl.getStyleClass().containsAll(List.of("warning", "error")) && lbl.getGraphic().getStyleClass().contains("error")));
		run(() -> { lbl.warningProperty().set(false); lbl.errorProperty().set(false); });
		pulse();
		// With both flags cleared, the graphic is removed entirely and the error class is gone.
		assertNull(fx(lbl::getGraphic));
		assertFalse(fx(() -> lbl.getStyleClass().contains("error")));

		// RoundButton: round shape of the diameter, fixed size.
		RoundButton btn = fx(() -> new RoundButton(30));
		// A diameter of 30 gives a circle shape of radius 15, and both the maximum width and the
		// minimum height are pinned to 30.
		assertEquals(15, fx(() -> ((Circle) btn.getShape()).getRadius()));
		assertEquals(30, fx(btn::getMaxWidth));
		assertEquals(30, fx(btn::getMinHeight));

		// TitleSubtitleHBox: side nodes go first/last and replace each other.
		TitleSubtitleHBox hbox = fx(TitleSubtitleHBox::new);
		assertTrue(fx(hbox::isEmpty));
		// Three labels are built on the FX thread: the left slot is filled twice so the second
		// must replace the first.
		Label lblLeft = fx(() -> new Label("L")), lblLeft2 = fx(() -> new Label("L2")), lblRight = fx(() -> new Label("R"));
		run(() ->
		{
			hbox.titleProperty().set("Title");
			hbox.leftNodeProperty().set(lblLeft);
			hbox.rightNodeProperty().set(lblRight);
			hbox.leftNodeProperty().set(lblLeft2);
		});
		assertFalse(fx(hbox::isEmpty));
		// Four children: the two side nodes at the ends and two more in between, with only the
		// second left label present.
		assertEquals(4, fx(() -> hbox.getChildren().size()));
		assertSame(lblLeft2, fx(() -> hbox.getChildren().get(0)));
		assertSame(lblRight, fx(() -> hbox.getChildren().get(3)));

		// TitleSubtitleVBox: the subtitle label is there only while visible.
		TitleSubtitleVBox vbox = fx(TitleSubtitleVBox::new);
		// Two children while the subtitle is visible; hiding it leaves only the title label.
		assertEquals(2, fx(() -> vbox.getChildren().size()));
		run(() -> vbox.subtitleVisibleProperty().set(false));
		assertEquals(List.of(fx(vbox::getLabelTitle)), fx(() -> List.copyOf(vbox.getChildren())));

		// TooltipBinding: one tooltip whose text follows the source, invalidated on each change.
		StringProperty propText = new SimpleStringProperty("one");
		// The binding wraps a string binding on propText, so each change of propText invalidates
		// it.
		TooltipBinding binding = fx(() -> new TooltipBinding(Bindings.createStringBinding(() -> "tip: " + propText.get(), propText)));
		Tooltip tip = fx(binding::get);
		AtomicInteger iInvalidated = new AtomicInteger();
		// The listener is added after get, so the binding is valid and one change of the source
		// must count exactly one invalidation.
		binding.addListener(o -> iInvalidated.incrementAndGet());
		run(() -> propText.set("two"));
		assertEquals(1, iInvalidated.get());
		// After the change get still returns the same Tooltip instance, now with the new text.
		assertSame(tip, fx(binding::get));
		assertEquals("tip: two", fx(tip::getText));

		// StatusItem: equal by text, tooltip and graphic; a null title is "".
		StatusItem item = new StatusItem(null, null, "tt");
		assertEquals("", item.getText());
		assertEquals(new StatusItem(null, "", "tt"), item);
		assertNotEquals(new StatusItem(null, "", null), item);
		assertNotEquals(new StatusItem(null, "x", "tt").getUID(), item.getUID());
	}
}
