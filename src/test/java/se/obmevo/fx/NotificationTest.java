/*
 * Tests Notification popups under every AnimationType. Each one is shown, checked for stage style,
 * texts, colours and callbacks, and then dismissed either by its close button or by a timed
 * showAndDismiss. The listen helper hooks onShown and onDismiss before showing, so the recorded
 * list gives the order of those callbacks and tells whether the stage was still up at dismissal. A
 * last case builds and shows a notification in one FX call and checks that the whole body text is
 * present.
 */
package se.obmevo.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.pulse;
import static se.obmevo.fx.FXTestSupport.run;
import static se.obmevo.fx.FXTestSupport.waitUntil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import org.junit.jupiter.api.Test;

import se.obmevo.core.NotificationType;
import se.obmevo.fx.animation.AnimationType;

class NotificationTest
{
	/** Records the callbacks, with whether the stage was still showing when each came. */
	static List<String> listen(Notification n)
	{
		// Callbacks append from the FX thread while the assertions read the list outside it, so a
		// copy-on-write list is used.
		List<String> lst = new CopyOnWriteArrayList<>();
		run(() ->
		{
			n.setOnShown(e -> lst.add("shown"));
			n.setOnDismiss(e -> lst.add("dismissed" + (n.getStage().isShowing() ? " while showing" : "")));
		});
		return lst;
	}

	static boolean isShowingLabel(Node root, String strText)
	{
		// Only labels that are visible and attached to a scene count, so a label that exists but
		// is not part of the shown stage does not match.
		return root.lookupAll(".label").stream().anyMatch(n -> strText.equals(((Label) n).getText())
				&& n.isVisible() && n.getScene() != null);
	}

	@Test
	void notificationsShowAndDismissWithEachAnimation()
	{
		for (AnimationType type : AnimationType.values())
		{
			// showAndWait, then the close button
			Notification n = fx(() -> new Notification("Upload failed", "The server did not answer", NotificationType.ERROR));
			List<String> lstEvents = listen(n);
			run(() ->
			{
				n.setAnimationType(type);
				n.showAndWait();
			});
			Stage stage = fx(n::getStage);
			assertTrue(fx(stage::isShowing));
			assertEquals(StageStyle.UNDECORATED, fx(stage::getStyle));
			assertTrue(fx(stage::isAlwaysOnTop));
			pulse();
			assertTrue(fx(() -> isShowingLabel(n, "Upload failed") && isShowingLabel(n, "The server did not answer")), type.name());
			// An ERROR notification gets this rectangle fill, and every title label has white
			// text.
			assertEquals(Color.web("#E74C3C"), fx(() -> n.getRectangleFill()));
			assertTrue(fx(() -> n.lookupAll(".notification-title-label").stream().allMatch(l -> Color.WHITE.equals(((Label) l).getTextFill()))));
			assertEquals(List.of("shown"), lstEvents);
			// opaque and in place once the show animation is over
			waitUntil("shown " + type, () -> stage.getOpacity() == 1.0 && n.getScaleX() == 1.0
					&& stage.getX() + stage.getWidth() < javafx.stage.Screen.getPrimary().getVisualBounds().getMaxX());
			Button btnClose = fx(() -> (Button) n.lookup(".notification-close-button"));
			run(btnClose::fire);
			// Firing the close button starts a dismissal that ends with the stage hidden.
			waitUntil("dismissed " + type, () -> !stage.isShowing());
			pulse();
			// Only a plain 'dismissed' is expected, so onDismiss must come after the stage has
			// stopped showing.
			assertEquals(List.of("shown", "dismissed"), lstEvents, type.name());
			assertFalse(fx(n::isNotificationShowing));

			// showAndDismiss: shows, waits and goes away by itself
			Notification n2 = fx(() -> new Notification("Saved", "All done", NotificationType.SUCCESS));
			List<String> lstEvents2 = listen(n2);
			run(() ->
			{
				n2.setAnimationType(type);
				// The notification removes itself 300 ms after showing, with no input. The onShown
				// callback has already run by the time showAndDismiss returns.
				n2.showAndDismiss(Duration.millis(300));
			});
			assertTrue(fx(() -> n2.getStage().isShowing()));
			assertEquals(List.of("shown"), lstEvents2, type.name());
			waitUntil("auto dismissed " + type, () -> !n2.getStage().isShowing());
			pulse();
			assertEquals(List.of("shown", "dismissed"), lstEvents2, type.name());
		}

		// Made and shown in one call on the FX thread, the stage is sized to the whole body.
		String strBody = "3 files were written to ftp.example.org";
		// Construction and showAndWait run in one FX task, so nothing is laid out between them;
		// the check afterwards looks for the full body among the .text nodes.
		Notification n3 = fx(() ->
		{
			Notification n = new Notification("Upload finished", strBody, NotificationType.SUCCESS);
			n.showAndWait();
			return n;
		});
		pulse();
		assertTrue(fx(() -> n3.lookupAll(".text").stream().anyMatch(t -> strBody.equals(((Text) t).getText()))));
		// Hidden directly, since this notification has no timed dismissal.
		run(() -> n3.getStage().hide());
	}
}
