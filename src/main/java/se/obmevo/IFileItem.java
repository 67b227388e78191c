package se.obmevo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An interface that abstracts java.io File as much as possible.
 * 
 */


public interface IFileItem extends java.io.Serializable {

	/**
	 * Returns a new item for a child of this path; the original is left unchanged.
	 */
	public IFileItem appendFileName(String strFileName);
	
	public abstract boolean canExecute();
	
	public abstract boolean canRead();
	
	public abstract boolean canWrite();
	
	/**
	 * Must be safe to call even when no stream is open.
	 */
	public void closeOutputStream();
	
	public abstract IFileItem copyWithFileName(String strName);
	
	public abstract IFileItem copyWithParent();
	
	public abstract IFileItem copyWithParentFilePath(String strPath);
	
	public abstract IFileItem copyWithParentFilePathAndName(String strPath, String strFileName);
	
	public boolean deleteFile() throws IOException;
	
	public abstract void ensureLocalFile() throws IOException;
	
	/**
	 * Returns whether file exists in the filesystem
	 * @return
	 */
	public abstract boolean fileExists();
	
	/**
	 * Returns the size of the file represented. Returns 0 if no such file exists
	 * @return size in bytes
	 */
	public abstract long fileSize();
	
	public IFileItem getCopy();
	
	public abstract void addLocalFileListener(FileItemLocalListener listener);
	
	public abstract void removeLocalFileListener(FileItemLocalListener listener);

	public String getFileName();

	/**
	 * Returns the path of the file, separated by "/";
	 * @return the filePath
	 */
	public abstract String getFilePath();
	
	public abstract File getLocalFile();

	public abstract String getParentFileName();
	
	/**
	 * Returns the path of the parent file
	 * @return
	 */
	public abstract String getParentFilePath();
	
	public abstract boolean hasLocalFile();
	
	public abstract InputStream inputStream();
	
	public abstract boolean isDirectory();
	
	public abstract boolean isFile();
	
	public abstract boolean isHidden();
	
	/**
	 * Cloud items have no local file unless ensureLocalFile makes one.
	 */
	public abstract boolean isInCloud();
	
	/**
	 * @param file
	 */
	public abstract boolean isSameFile(IFileItem file);
	
	/**
	 * Returns the time in milliseconds from epoch when the file was last modified
	 * @return
	 */
	public abstract long lastModified();
	
	/**
	 * @return  The names of the files in this directory
	 * @throws IOException 
	 */
	public abstract String[] listFileNames() throws IOException;
	
	/**
	 * @return  An array of IFileItem instances, one for each file or directory
	 *          in this directory
	 * @throws IOException 
	 */
	public abstract IFileItem[] listFiles() throws IOException;
	
	/**
	 * Returns false when nothing was created, including when no file is set.
	 */
	public abstract boolean mkdirs();
	
	/**
	 * This method will open an output stream, and never close it. Make sure to close
	 * it, for example with closeOutputStream(). This applies also for input stream.
	 * @param fAppend
	 * @return
	 * @throws IOException
	 */
	public OutputStream outputStream(boolean fAppend) throws IOException;
	
	/**
	 * @param dest
	 */
	public abstract boolean renameTo(IFileItem dest);
	
	/**
	 * This method will set the last modified time for the file.
	 * It will have no impact if the file does not exist.
	 * @param time
	 */
	public abstract void setLastModifiedTime(long time);
	
	/**
	 * Returns the number of bytes written; any existing content is replaced.
	 */
	public long writeFile(InputStream input) throws IOException;
	
}
