package se.obmevo;

import java.util.EventListener;

/**
 * Listener of a file item's local copy.
 */
public interface FileItemLocalListener extends EventListener {
}
