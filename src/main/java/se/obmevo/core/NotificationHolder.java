/*
 * Gives access to a list of notifications and registers listeners for changes to it.
 */
package se.obmevo.core;

import java.util.List;

public interface NotificationHolder {

	void addNotificationChangeListener(NotificationChangeListener listener);

	List<NotificationData> notifications();

	void removeNotificationChangeListener(NotificationChangeListener listener);
}
