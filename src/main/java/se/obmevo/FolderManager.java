/*
 * Supplies the cache, library, log and temporary folders, plus a temp-file name prefix.
 */
package se.obmevo;

import java.io.File;

public interface FolderManager {
	public File getCacheFolder();
	public File getLibFolder();
	public File getLogFolder();
	public String getTempFilePrefix();
	public File getTempFolder();
}
