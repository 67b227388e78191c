package se.obmevo.core;

import java.util.EventListener;

/**
 * Listener registered on a {@link SystemData}.
 */
public interface SystemDataListener extends EventListener {
}
