package se.obmevo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.obmevo.core.LUtil;

/**
 * Implementation of a wrapper class, containing a java.io File
 *
 */
public class FileItem implements IFileItem, Serializable {

	private static final long serialVersionUID = 1L;
	private File mfile;
	/**
	 * A transient stream is tied to this instance; at most one output stream is open at a time.
	 */
	private transient FileOutputStream moutput;

	public FileItem(File file) {
		this.mfile = file;
	}

	public FileItem(String strPath) {
		this(new File(strPath));
	}

	/**
	 * This implementation does nothing.
	 */
	@Override
	public void addLocalFileListener(FileItemLocalListener listener) {

	}

	@Override
	public IFileItem appendFileName(String strFileName) {
		// Resolves against the current file even when it is null, giving a path relative to the
		// working directory.
		return new FileItem(new File(getFile(), strFileName));
	}

	@Override
	public boolean canExecute() {
		return getFile() == null ? false : getFile().canExecute();
	}

	@Override
	public boolean canRead() {
		return getFile() == null ? false : getFile().canRead();
	}

	@Override
	public boolean canWrite() {
		return getFile() == null ? false : getFile().canWrite();
	}

	@Override
	public void closeOutputStream() {
		if(moutput != null) {
			try {
				moutput.flush();
			}
			catch(Exception e) {}
			try {
				moutput.close();
			}
			catch(Exception e) {}
		}
		moutput = null;
	}

	@Override
	public IFileItem copyWithFileName(String strName) {
		// Throws NullPointerException when no file is set.
		return new FileItem(new File(getFile().getParentFile(), strName));
	}

	@Override
	public FileItem copyWithParent() {
		return new FileItem(getFile().getParentFile());
	}

	@Override
	public FileItem copyWithParentFilePath(String strPath) {
		// For a directory the name is empty, so the result is the given path itself.
		return new FileItem(new File(strPath, isDirectory() ? "" : getFileName()));
	}

	@Override
	public FileItem copyWithParentFilePathAndName(String strPath,
			String strFileName) {
		return new FileItem(strFileName != null && strFileName.length() > 0 ? new File(strPath, strFileName) : new File(strPath));
	}

	// refuses to open paths with too few letters, as they are likely erroneous
	private FileOutputStream createOutputStream(File file, boolean fAppend) throws FileNotFoundException {
		// Fewer than 3 letters, e.g. "/" or "C:\", is refused; a null file checks "" and is
		// refused too.
		if(LUtil.getAlphaCharacterCount(file == null ? "" : file.getPath(), 3) < 3) throw new FileNotFoundException("creation of output stream prevented due to possible error for path "+file);
		return new FileOutputStream(file, fAppend);
	}

	@Override
	public boolean deleteFile() throws IOException {

		return LUtil.delete(getFile(), (Logger)null);
	}

	/**
	 * This implementation does nothing.
	 */
	@Override
	public void ensureLocalFile() throws IOException {

	}


	/**
	 * Returns whether file exists in the filesystem
	 * @return
	 */
	@Override
	public boolean fileExists() {
		// No file counts as not existing.
		if(getFile() == null || (getFile() != null && getFile().exists() == false)) return false;
		else {
			return true;
		}
	}

	/**
	 * Returns the size of the file represented. Returns 0 if no such file exists
	 * @return size in bytes
	 */
	@Override
	public long fileSize() {
		return getFile() == null ? 0l : getFile().length();
	}

	@Override
	public IFileItem getCopy() {
		return new FileItem(getFile());
	}

	public File getFile() {
		return mfile;
	}

	@Override
	public String getFileName() {
		return getFile() == null ? "" : getFile().getName();
	}

	/**
	 * Returns the path of the file, separated by "/";
	 * @return the filePath
	 */
	@Override
	public String getFilePath() {
		// Backslashes become "/", e.g. "a\b.txt" gives "a/b.txt".
		return getFile() == null ? "" : getFile().getPath().replaceAll("[\\\\]", "/");
	}

	@Override
	public File getLocalFile() {
		return getFile();
	}

	@Override
	public String getParentFileName() {

		return getFile() == null ? null : getFile().getParent();

	}
	
	@Override
	public String getParentFilePath() {
		
		return getFile() == null || getFile().getParentFile() == null ? null : getFile().getParentFile().getPath();
	}

	@Override
	public boolean hasLocalFile() {
		return fileExists();
	}

	@Override
	public InputStream inputStream() {
		try {
			if(isFile() == false || 
					fileExists() == false) return null;
			else {
				return new FileInputStream(getFile());
			}
		} catch(Exception e) {
			LUtil.log(Level.SEVERE, "Could not create file input stream for file "+this, e);
		}
		return null;
	}

	@Override
	public boolean isDirectory() {
		if(getFile() == null || (getFile() != null && getFile().isDirectory() == false)) return false;
		else {
			return true;
		}
	}

	@Override
	public boolean isFile() {
		if(getFile() == null || (getFile() != null && getFile().isFile() == false)) return false;
		else {
			return true;
		}
	}

	@Override
	public boolean isHidden() {
		// A missing file counts as hidden.
		if(getFile() == null || getFile().isHidden()) return true;
		else return false;
	}

	/**
	 * This implementation never knows about cloud items, and will always return false!
	 * @return false
	 */
	@Override
	public boolean isInCloud() {
		return false;
	}

	/**
	 * @param file
	 */
	@Override
	public boolean isSameFile(IFileItem file) {
		// Compares normalized path text only, so a relative and an absolute path to the same file
		// differ.
		if(file != null && getFilePath().equals(file.getFilePath())) return true;
		else return false;
	}

	/**
	 * Returns the time in milliseconds from epoch when the file was last modified
	 * @return
	 */
	@Override
	public long lastModified() {
		return getFile() == null ? 0l : getFile().lastModified();
	}

	/**
	 * @return  The names of the files in this directory, or an empty array
	 *          if no file is set
	 * @throws IOException 
	 */
	@Override
	public String[] listFileNames() throws IOException {
		return getFile() == null ? new String[]{} : LUtil.listFileNames(getFile());
	}

	/**
	 * @return  An array of IFileItem instances, one for each file or directory
	 *          in this directory, or an empty array if no file is set
	 * @throws IOException 
	 */
	@Override
	public IFileItem[] listFiles() throws IOException {
		File[] rgfile = getFile() == null ? new File[]{} : LUtil.listFiles(getFile());
		IFileItem[] rgData = new IFileItem[rgfile.length];
		for(int i = 0, iM = rgfile.length; i < iM; i++) {
			rgData[i] = new FileItem(rgfile[i]);
		}
		rgfile = null;
		return rgData;
	}

	@Override
	public boolean mkdirs() {
		if(getFile() != null) return getFile().mkdirs();
		else return false;
	}

	@Override
	public OutputStream outputStream(boolean fAppend) throws IOException {
		// A second call closes the earlier stream first, so earlier holders lose it.
		if(moutput != null) {
			closeOutputStream();
		}
		try {
			moutput = createOutputStream(getFile(), fAppend);
		}
		catch(Exception e) {
			moutput = null;
			LUtil.log(Level.SEVERE, "Could not create file output stream for file "+this, e);
		}
		// Any creation failure, including the short-path refusal, comes out as IOException.
		if(moutput == null) throw new IOException("Could not create output stream for "+toString());
		return moutput;

	}

	/**
	 * This implementation does nothing.
	 */
	@Override
	public void removeLocalFileListener(FileItemLocalListener listener) {

	}

	/**
	 * @param dest
	 */
	@Override
	public boolean renameTo(IFileItem dest) {

		// Throws NullPointerException if dest or the file is null.
		if(dest.isInCloud() == false && getFile().renameTo(dest.getLocalFile())) return true;

		return false;
	}

	/**
	 * Set the last modified time for the file to the number of milliseconds
	 * since 1970 january 1, 00:00:00
	 */
	@Override
	public void setLastModifiedTime(long time) {
		if(getFile() != null) getFile().setLastModified(time);
	}

	@Override
	public String toString() {
		return getFile() == null ? "<No file>" : getFile().getPath();
	}



	@Override
	public long writeFile(InputStream input) throws IOException {
		OutputStream output = outputStream(false);
		// The buffer is 1,024,000 bytes, not 1 MiB.
		byte[] rgb = new byte[1000*1024];
		boolean fRun = true;
		int iRead = 0;
		long lTot = 0l;
		// Input is read to end of stream and never closed here; the output is always replaced, not
		// appended.
		while(fRun) {
			iRead = input.read(rgb);
			if(iRead == -1) {
				fRun = false;
				break;
			}
			lTot +=iRead;
			output.write(rgb, 0, iRead);
		}
		closeOutputStream();
		
		output = null; //dispose it
		rgb = null;
		return lTot;
	}

}
