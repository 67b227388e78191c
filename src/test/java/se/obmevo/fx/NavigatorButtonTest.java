/*
 * Tests that a NavigatorButton mirrors its navigator item: the title, the subtitle's visibility,
 * the count label, the loading progress and a tooltip built from the content's notifications. The
 * Content stub is both NavigatorContent and NotificationHolder. It keeps its notifications in a
 * plain list and tells its registered listeners about each one it adds, and the button's tooltip
 * and notification label follow those reports. Each widget is created and read through the
 * FXTestSupport helpers, and state is changed only by setting the item's properties. A second test
 * checks that a NavigatorGroupLabel works with no content at all.
 */
package se.obmevo.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.run;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

import se.obmevo.core.NotificationChangeListener;
import se.obmevo.core.NotificationData;
import se.obmevo.core.NotificationHolder;
import se.obmevo.core.NotificationType;

class NavigatorButtonTest
{
	/** Navigator content that holds notifications, as a caller's view would. */
	static class Content extends Label implements NavigatorContent, NotificationHolder
	{
		/**
		 * Backing list returned by notifications(); add appends here before notifying, so a
		 * listener that reads notifications() already sees the new entry.
		 */
		final List<NotificationData> mlst = new ArrayList<>();
		final List<NotificationChangeListener> mlstListener = new ArrayList<>();
		/**
		 * Returned as the controller node; the test checks that the item exposes it only after
		 * loading reaches 1.
		 */
		final Label mlblController = new Label("controller");

		@Override public Node getControllerNode() { return mlblController; }
		@Override public void addNotificationChangeListener(NotificationChangeListener l) { mlstListener.add(l); }
		@Override public void removeNotificationChangeListener(NotificationChangeListener l) { mlstListener.remove(l); }
		@Override public List<NotificationData> notifications() { return mlst; }

		/**
		 * Appends one notification and reports it to each registered listener as a one-element
		 * list, in the order the listeners were added.
		 */
		void add(NotificationData data)
		{
			mlst.add(data);
			mlstListener.forEach(l -> l.notificationsAdded(List.of(data)));
		}
	}

	@Test
	void buttonShowsTitleCountProgressAndNotificationTooltip()
	{
		Content content = fx(Content::new);
		Label lblLoading = fx(() -> new Label("loading..."));
		NavigatorItem item = fx(() -> new NavigatorItem("Mail", content, lblLoading));
		NavigatorButton btn = fx(() -> new NavigatorButton(item));

		assertEquals("Mail", fx(() -> btn.getPaneTitleSubtitle().getLabelTitle().getText()));
		assertFalse(fx(() -> btn.getPaneTitleSubtitle().getLabelSubtitle().isVisible()));
		// Setting a subtitle makes the subtitle label, hidden until now, visible with that text.
		run(() -> item.subTitleProperty().set("3 unread"));
		assertTrue(fx(() -> btn.getPaneTitleSubtitle().getLabelSubtitle().isVisible()));
		assertEquals("3 unread", fx(() -> btn.getPaneTitleSubtitle().getLabelSubtitle().getText()));
		run(() -> item.countProperty().set(7));
		// The count is shown with a leading '#', so 7 reads '#7'.
		assertEquals("#7", fx(() -> btn.getLabelCount().getText()));

		// Loading progress: shown between 0 and 1 and for -1 (indeterminate), with the loading node.
		BProgressView progress = fx(btn::getProgressIndicator);
		assertFalse(fx(progress::isVisible));
		run(() -> item.loadingProperty().set(0.5f));
		assertTrue(fx(progress::isVisible));
		assertEquals(0.5f, fx(() -> progress.progressProperty().get()));
		// While loading, the item's visual node is the loading label and the item has no
		// controller node.
		assertSame(lblLoading, fx(() -> item.visualNodeProperty().get()));
		assertNull(fx(() -> item.controllerNodeProperty().get()));
		// A value of -1 keeps the indicator visible but switches it to indeterminate.
		run(() -> item.loadingProperty().set(-1f));
		assertTrue(fx(() -> progress.isVisible() && progress.isIndeterminate()));
		// At 1 the load is done: the indicator hides, and the content and its controller node
		// replace the loading label.
		run(() -> item.loadingProperty().set(1f));
		assertFalse(fx(progress::isVisible));
		assertSame(content, fx(() -> item.visualNodeProperty().get()));
		assertSame(content.mlblController, fx(() -> item.controllerNodeProperty().get()));

		// Notifications: errors, then warnings, each on its own line.
		assertNull(fx(btn::getTooltip));
		// Of the three notifications added, the tooltip lists the error first and then the
		// warnings in the order they were added. Each line is a tab, a bullet and the text, and a
		// non-empty source comes in brackets before the message, as in '[disk] almost full'.
		run(() ->
		{
			content.add(new NotificationData(NotificationType.WARNING, "disk", "almost full", "1"));
			content.add(new NotificationData(NotificationType.ERROR, "", "no connection", "2"));
			content.add(new NotificationData(NotificationType.WARNING, "", "slow", "3"));
		});
		assertEquals("\t\u2022 no connection\n\t\u2022 [disk] almost full\n\t\u2022 slow", fx(() -> btn.getTooltip().getText()));
		// With both kinds present, the notification label has its error and warning flags set at
		// once.
		assertTrue(fx(() -> btn.getLabelNotification().errorProperty().get() && btn.getLabelNotification().warningProperty().get()));
	}

	@Test
	void groupLabelNeedsNoContent()
	{
		// A group label has no content, so it has no controller node and no tooltip, and even -1
		// loading leaves its visual node null.
		NavigatorGroupLabel group = fx(() -> new NavigatorGroupLabel("Accounts"));
		NavigatorButton btn = fx(() -> new NavigatorButton(group));
		assertEquals("Accounts", fx(() -> btn.getPaneTitleSubtitle().getLabelTitle().getText()));
		assertNull(fx(() -> group.controllerNodeProperty().get()));
		assertNull(fx(btn::getTooltip));
		run(() -> group.loadingProperty().set(-1f));
		assertNull(fx(() -> group.visualNodeProperty().get()));
	}
}
