/*
 * Callback that receives NotificationData items in batches, one list per addition or removal.
 */
package se.obmevo.core;

import java.util.EventListener;
import java.util.List;

public interface NotificationChangeListener extends EventListener {

	void notificationsAdded(List<? extends NotificationData> listNotifications);

	void notificationsRemoved(List<? extends NotificationData> listNotifications);
}
