/*
 * Static helpers copy, move, delete, zip and unzip files and folders, with parallel versions for
 * java.io.File and for the IFileItem abstraction. Copying or moving a folder hands off to
 * copyFolder or moveFolder, which call back into copy or move for each child. When a rename fails,
 * move falls back to copy plus delete. With restore-on-failure set, an existing destination file
 * is first put aside under a fresh temp name from createTempFile and moved back if the copy or
 * move fails. A shared FolderManager, set through setFolderManager, supplies the temp, cache, lib
 * and log folders and the temp name prefix, with the system temp folder as fallback. Several entry
 * points refuse paths shorter than four characters, and many log to an optional Logger and return
 * false rather than throw.
 */
package se.obmevo.util;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import se.obmevo.FileItem;
import se.obmevo.FolderManager;
import se.obmevo.IFileItem;
import se.obmevo.core.ProgressListener;

/**
 * <p>
 * This class helps with files and folders, both as File or Path and as the
 * abstract file interface IFileItem.
 * </p>
 *
 */
public class FileUtil {

    /**
     * Read by every folder getter and by getTempFilePrefix; it stays null until setFolderManager
     * is called, and those getters then return null, or the system temp folder and an empty
     * prefix.
     */
    private static FolderManager mmgrFolder = null;

    /**
     * Copies a file to a ZIP output stream.
     *
     * @param strPath The path that the file will have within the zip file
     * @param file The file
     * @param zipOut The ZIP output stream to which to add the file
     * @throws IOException
     */
    private static void addFileToZip(String strPath, IFileItem file, ZipOutputStream zipOut,
            boolean fAddEmptyFolder, Logger logger) throws IOException {
        InputStream inputFile = null;
        byte[] rgb = new byte[1024];
        int iLength;
        ZipEntry zipIn = null;
        // Hidden items, as judged by isHidden, are left out of the archive; since a hidden folder
        // is never listed, everything inside it is left out too.
        if (!isHidden(file))
            if (file.isDirectory())
                addFolderToZip(strPath, file, zipOut, fAddEmptyFolder, logger);
            else
                try {
                    // A failure to open or read one file is logged and swallowed, so the rest of
                    // the archive is still written; a null stream simply adds no entry.
                    inputFile = file.inputStream();
                    if (inputFile != null) {
                        // Entry names are strPath, a slash and the file name; zip() starts strPath
                        // as "", so a top-level "a.txt" becomes "/a.txt" and "b.txt" inside folder
                        // "docs" becomes "/docs/b.txt".
                        zipIn = new ZipEntry(strPath + "/" + file.getFileName());
                        // ZipOutputStream.putNextEntry closes any previous open entry, so no
                        // explicit closeEntry is needed between files.
                        zipOut.putNextEntry(zipIn);
                        // Copies in 1024-byte chunks until read returns -1 at the end of the file.
                        while ((iLength = inputFile.read(rgb)) >= 0)
                            zipOut.write(rgb, 0, iLength);
                    }
                } catch (Exception e) {
                    if (logger != null) {
                        LogUtil.log(logger, Level.WARNING, "Could not add zip entry ", file, e);
                    }
                }finally {
                    // Closing has its own try, so a close failure is logged without affecting the
                    // entry already written.
                    try {
                        if (inputFile != null) {
                            inputFile.close();
                        }
                    } catch (Exception e) {
                        if (logger != null) {
                            LogUtil.log(logger, Level.WARNING, "Could not close input stream for zip from file ", file, e);
                        }
                    }
                }
        inputFile = null;
        rgb = null;
    }

    /**
     * Copies a folder to a ZIP output stream.
     *
     * @param strPath The path that the folder will have within the zip file
     * @param file The folder
     * @param zipOut The ZIP output stream to which to add the file
     * @throws IOException
     */
    private static void addFolderToZip(String strPath, IFileItem file, ZipOutputStream zipOut,
            boolean fAddEmptyFolder, Logger logger) throws IOException {
        IFileItem[] rgstrFile = null;
        // Accepts both folders and plain files; a plain file is passed straight back to
        // addFileToZip with the same path.
        if (file.isDirectory()) {
            rgstrFile = file.listFiles();
            // A null listing is treated as an empty folder, which adds no entry of its own to the
            // archive.
            int iM = rgstrFile == null ? 0 : rgstrFile.length;
            for (int i = 0; i < iM; i++) {
                // Each level appends the folder name to the path, so "" becomes "/docs" for the
                // children of docs, and "/docs/img" for the children of its sub-folder img.
                addFileToZip(strPath + "/" + file.getFileName(), rgstrFile[i], zipOut,
                        fAddEmptyFolder, logger);
            }
        } else {
            addFileToZip(strPath, file, zipOut, fAddEmptyFolder, logger);
        }
        rgstrFile = null;
    }

    /**
     * Defaults to a byte copy with restore-on-failure on and no logging.
     */
    public static boolean copy(final IFileItem source, final IFileItem dest) throws IOException {
        return copy(source, dest, false, true, null);
    }

    /**
     * Copies a file item, or a folder item through copyFolder, and returns true only when the link
     * command exits with "0" or the number of bytes written equals source.fileSize() read
     * beforehand; IO errors during copying are logged and turned into false.
     */
    public static boolean copy(final IFileItem source, final IFileItem dest,
            final boolean fCreateLink, final boolean fRestoreOnFailure, final Logger logger)
            throws IOException {
        String[] rgstrCLI = null;
        InputStream raIn = null;
        long lTot = 0L;
        long lTotal;
        IFileItem fileTmp = null;
        boolean fSuccess = false;
        if (logger != null)
            LogUtil.log(logger, Level.FINER, "Copies <b>", source, "</b> to <b>", dest, "</b>...");
        // Folders go to copyFolder, which calls back into this method for each child, so whole
        // trees are copied depth-first.
        if (source != null && source.isDirectory()) {
            if (logger != null)
                LogUtil.log(logger, Level.FINER, "Source is directory, copying full directory");
            return copyFolder(source, dest, fCreateLink, fRestoreOnFailure, logger);
        }

        // Equal paths count as success without touching either item, which keeps the destination
        // delete below from removing the source itself.
        if (source.getFilePath().equals(dest.getFilePath())) {
            if (logger != null)
                LogUtil.log(logger, Level.FINER,
                        "The source and destination are the same, no copying necessary");
            return true;
        }

        // Source paths under four characters, such as "/" or "C:/", are refused.
        if (source == null || source.getFilePath().length() < 4) {

                if(logger != null)
                    LogUtil.log(logger, Level.WARNING, "Source file ", source == null ? "-" : source.getFilePath(), " has a short path and will be restrained from being moved in this method");
                return false;
        }
        // The source size is taken before anything changes and is the reference for both the
        // success check and the restore decision.
        lTotal = source.fileSize();
        // The safety copy is only made for a byte copy over an existing file; move() carries the
        // old destination to a temp item, and if that move fails fileTmp is cleared, so no restore
        // is possible later.
        if (!fCreateLink && dest.fileExists() && dest.isFile() && fRestoreOnFailure) {
            if (logger != null)
                LogUtil.log(logger, Level.FINER,
                        "Destination exists and restore on failure is set, creates temp file...");
            try {
                // createTempFile only picks an unused name, so the temp item does not exist until
                // move() puts the old destination there.
                fileTmp = new FileItem(createTempFile("BFU", ".tmp"));
                if (!move(dest, fileTmp, false, logger)) {
                    if (logger != null)
                        LogUtil.log(logger, Level.FINER,
                                "Temporary restoration could not be created");
                    fileTmp = null;
                } else if (logger != null)
                    LogUtil.log(logger, Level.FINER, "Temporary restoration created");
            } catch (IOException e) {
                if (logger != null)
                    LogUtil.log(logger, Level.WARNING, "Creation of temporary restoration failed",
                            e);
            }
        }
        // A destination file still present, because no safety copy was asked for or making it
        // failed, is deleted before writing starts.
        if (dest.fileExists() && dest.isFile()) {
            if (logger != null)
                LogUtil.log(logger, Level.FINER, "Deletes destination before copying");
            dest.deleteFile();
        }
        try {
            if (fCreateLink) {
                // Links are only made when neither item is in the cloud; otherwise no command runs
                // and fSuccess stays false.
                if (!source.isInCloud() && !dest.isInCloud()) {
                    if (logger != null)
                        LogUtil.log(logger, Level.FINER, "Creating link");
                    // On macOS and Linux a symbolic link is made with ln -s; elsewhere
                    // Shortcut.exe is run through cmd with the source after /T: and the
                    // destination after /F:, with ".lnk" added when the name lacks it.
                    if (OSUtil.isMacOSX() || OSUtil.isLinux()) {
                        rgstrCLI = CommonUtil.executeCLI("ln", "-s", source.getFilePath(), dest.getFilePath());
                        // Element 0 of the executeCLI result is compared with "0"; elements 1 and
                        // 2 are put into the exception message as the output and error text.
                        fSuccess = "0".equals(rgstrCLI[0]);
                    } else {
                        rgstrCLI = CommonUtil.executeCLI("cmd", "/c", new File("Shortcut.exe").getPath(), "/A:C",
                                "/T:" + source.getFilePath(),
                                "/F:" + dest.getFilePath() + (dest.getFileName().endsWith(".lnk") ? "" : ".lnk"));
                        fSuccess = "0".equals(rgstrCLI[0]);
                    }
                    // A failed link command becomes an IOException, which the catch below logs as
                    // a copy failure.
                    if (!fSuccess) {
                        throw new IOException("[" + rgstrCLI[0] + "] out: " + rgstrCLI[1] + ", err: " + rgstrCLI[2]);
                    }
                }
            } else {
                if (logger != null)
                    LogUtil.log(logger, Level.FINER, "Starts copying bytes");
                // A missing input stream is logged and fSuccess stays false; for a non-empty
                // source the byte count of 0 also makes the old destination come back.
                raIn = source.inputStream();
                if (raIn == null) {
                    if (logger != null)
                        LogUtil.log(logger, Level.WARNING,
                                "No input stream available for " + source);
                } else {
                    // writeFile returns the number of bytes written; for a 1000-byte source with
                    // 600 bytes written, fSuccess is false and the mismatch triggers the restore
                    // below.
                    lTot = dest.writeFile(raIn);
                    if (logger != null)
                        LogUtil.log(logger, Level.FINER, "Bytes copied: " + lTot + ", source: "
                                + lTotal + ", difference: " + (lTot - lTotal));
                    fSuccess = lTot == lTotal;
                }
            }
        } catch (IOException e) {
            if (logger != null)
                LogUtil.log(logger, Level.SEVERE, "Copying failed", e);
        } finally {
            // The input stream is closed even when writing threw, and close errors are ignored.
            try {
                if (raIn != null) {
                    raIn.close();
                }
            } catch (Exception e) { }
        }
        // The restore step is skipped for links; on a byte count mismatch the safety copy is
        // moved back, and any temp copy left is then deleted below.
        if (!fCreateLink && lTot != lTotal) {
            if (logger != null)
                LogUtil.log(logger, Level.FINER, "Not complete copying, restores destination");
            if (fileTmp != null && fileTmp.fileExists()) {
                move(fileTmp, dest, false, logger);
            }
        }
        // This also runs after a successful copy, where the old destination kept in fileTmp is
        // simply discarded.
        if (fileTmp != null && fileTmp.fileExists()) {
            if (logger != null)
                LogUtil.log(logger, Level.FINER, "Deletes restored item");
            fileTmp.deleteFile();
        }
        if (logger != null)
            LogUtil.log(logger, Level.FINER, "Copying <b>", source, "</b> to <b>", dest, "</b>",
                    (fSuccess ? " is successfully done" : " failed"));
        rgstrCLI = null;
        raIn = null;
        fileTmp = null;
        return fSuccess;

    }

    /**
     * Copies a file to another file. The contents of the destination file, if
     * any, will be overwritten.
     *
     * @param fileSource The source file.
     * @param fileDest The destination file.
     * @return true is returned, if the file has been copied successfully.
     */
    public static boolean copy(File fileSource, File fileDest) throws IOException {
        // Plain byte copy with no link, no restore and no logging.
        return copy(false, fileSource, fileDest);
    }

    /**
     * Chooses between a link and a byte copy; restore-on-failure is off and nothing is logged.
     */
    public static boolean copy(boolean fCreateLink, File fileSource, File fileDest)
            throws IOException {
        return copy(fCreateLink, fileSource, fileDest, false, null);
    }

    /**
     * Copies a file to another file. The contents of the destination file, if
     * any, will be overwritten.
     *
     * @param fileSource The source file.
     * @param fileDest The destination file.
     * @return true is returned, if the file has been copied successfully.
     */
    public static boolean copy(File fileSource, File fileDest, boolean fRestoreOnFailure)
            throws IOException {
        // Lets the caller keep the old destination aside until the copied byte count has been
        // checked.
        return copy(false, fileSource, fileDest, fRestoreOnFailure, null);
    }

    /**
     * Copies a File, or a folder through copyFolder, by reading and writing RandomAccessFiles, or
     * makes a link instead; it returns true when the link command reports "0" or the bytes copied
     * equal the source length taken up front.
     */
    public static boolean copy(boolean fCreateLink, File fileSource, File fileDest,
            boolean fRestoreOnFailure, Logger logger) throws IOException {
        String[] rgstrCLI = null;
        RandomAccessFile raIn = null;
        RandomAccessFile raOut = null;
        // 1024 * 1000 = 1,024,000 bytes per read.
        byte[] rgb = new byte[1024 * 1000];
        int iRead;
        long lTot = 0L;
        long lTotal;
        File fileTmp = null;
        boolean fRun = true;
        boolean fSuccess = false;
        if (logger != null)
            LogUtil.log(logger, Level.FINER, "Copying <b>",
                    (fileSource == null ? "-" : fileSource.getPath()), "</b> to <b>",
                    (fileDest == null ? "-" : fileDest.getPath()), "</b>...");
        if (fileSource != null && fileSource.isDirectory()) {
            if (logger != null)
                LogUtil.log(logger, Level.FINER, "File is directory, copying full directory");
            return copyFolder(fCreateLink, fileSource, fileDest, fRestoreOnFailure, logger);
        }

        // Equal paths return true early, so the destination delete below never removes the source.
        if (fileSource.getPath().equals(fileDest.getPath())) {
            if (logger != null)
                LogUtil.log(logger, Level.FINER,
                        "The source and destination are the same file, no copying necessary");
            return true;
        }

        // The source length is read before the destination is touched; a later mismatch with the
        // copied count marks the copy as failed.
        lTotal = fileSource.length();
        // Only for a byte copy over an existing file: move() renames the destination to an unused
        // temp name, and if that move fails fileTmp is cleared, so no restore happens.
        if (!fCreateLink && fileDest.exists() && fileDest.isFile() && fRestoreOnFailure) {
            if (logger != null)
                LogUtil.log(logger, Level.FINER,
                        "Destination file exists and restore on failure is set, creating temp file...");
            try {
                fileTmp = createTempFile("Copy", ".tmp");
                if (!move(fileDest, fileTmp, false, logger)) {
                    if (logger != null)
                        LogUtil.log(logger, Level.FINER,
                                "Temporary restoration file could not be created");
                    fileTmp = null;
                } else if (logger != null)
                    LogUtil.log(logger, Level.FINER, "Temporary restoration file is created");
            } catch (IOException e) {
                if (logger != null)
                    LogUtil.log(logger, Level.WARNING,
                            "Creation of temporary restoration file failed", e);
            }
        }
        // The destination is deleted so the copy starts from nothing; when the safety move worked,
        // it is already gone.
        if (fileDest.exists() && fileDest.isFile()) {
            if (logger != null)
                LogUtil.log(logger, Level.FINER, "Deleting destination file before copying");
            fileDest.delete();
        }
        try {
            if (fCreateLink) {
                if (logger != null)
                    LogUtil.log(logger, Level.FINER, "Creating link");
                // Windows gets a .lnk shortcut made by Shortcut.exe through cmd; every other
                // system gets a symbolic link from ln -s.
                if (OSUtil.isWindows()) {
                    rgstrCLI = CommonUtil.executeCLI("cmd", "/c", new File("Shortcut.exe").getPath(), "/A:C",
                            "/T:" + fileSource.getPath(), "/F:"
                                    + fileDest.getPath()
                                    + (fileDest.getName().endsWith(".lnk") ? "" : ".lnk"));
                    fSuccess = "0".equals(rgstrCLI[0]);
                } else {
                    rgstrCLI = CommonUtil.executeCLI("ln", "-s", fileSource.getPath(), fileDest.getPath());
                    fSuccess = "0".equals(rgstrCLI[0]);
                }
                // Any status other than "0" from executeCLI becomes an IOException carrying the
                // command's output and error text.
                if (!fSuccess)
                    throw new IOException("[" + rgstrCLI[0] + "] out: " + rgstrCLI[1] + ", err: " + rgstrCLI[2]);
            } else {
                raIn = new RandomAccessFile(fileSource, "r");
                raOut = new RandomAccessFile(fileDest, "rw");
                // Reads until read returns -1, summing in lTot the bytes actually written.
                while (fRun) {
                    // Read a chunk of bytes
                    iRead = raIn.read(rgb);
                    if (iRead != -1) {
                        lTot += iRead;
                        raOut.write(rgb, 0, iRead);
                    } else {
                        fRun = false;
                    }
                }
                if (lTot - lTotal != 0)
                    if (logger != null)
                        LogUtil.log(logger, Level.FINER, "Bytes copied: ", Long.valueOf(lTot),
                                ", source file: ", Long.valueOf(lTotal), ", difference: ",
                                Long.valueOf(lTot - lTotal));
                // Truncates the output to exactly the bytes written, so no old tail remains if the
                // destination could not be deleted above.
                raOut.setLength(lTot);
                // A source that grows or shrinks during the copy makes the counts differ, and the
                // call then returns false.
                fSuccess = lTot == lTotal;
            }
        } catch (IOException e) {
            LogUtil.log(Level.SEVERE, "Copying failed", e);
        } finally {
            // Each close has its own try, so a failure, or a handle never opened because an
            // earlier step threw, does not skip the other close.
            try {
                raIn.close();
            } catch (Exception e) { }
            try {
                raOut.close();
            } catch (Exception e) {
            }
        }
        // Restore applies only to byte copies; when the counts differ, the old destination is
        // moved back over the partial copy.
        if (!fCreateLink && lTot != lTotal) {
            if (logger != null)
                LogUtil.log(logger, Level.FINER,
                        "Not complete copying, moving back restoration file");
            if (fileTmp != null && fileTmp.exists()) {
                move(fileTmp, fileDest, false, logger);
            }
        }
        // The temp file is removed whether the copy succeeded or was restored.
        if (fileTmp != null && fileTmp.exists()) {
            if (logger != null)
                LogUtil.log(logger, Level.FINER, "Deletes restoration file");
            fileTmp.delete();
        }
        if (logger != null)
            LogUtil.log(logger, Level.FINER, "Copying <b>",
                    (fileSource == null ? "-" : fileSource.getPath()), "</b> to <b>",
                    (fileDest == null ? "-" : fileDest.getPath()), "</b>",
                    (fSuccess ? " is successfully done" : " failed"));
        rgstrCLI = null;
        raIn = null;
        raOut = null;
        rgb = null;
        fileTmp = null;
        return fSuccess;
    }

    /**
     * Copies a folder item child by child into dest, or makes one link to the whole folder; it
     * returns false for a null source, a source that is not a folder, or a path under four
     * characters.
     */
    public static boolean copyFolder(IFileItem fileSource, IFileItem fileDest,
            final boolean fCreateLink, final boolean fRestoreOnFailure, final Logger logger)
            throws IOException {
        if (fileSource == null)
            return false;
        if (fileSource != null && (!fileSource.isDirectory() || fileSource.getFilePath().length() < 4))
            return false;
        String[] rgstrCLI = null;
        // Listed before the mode check, but used only in byte-copy mode.
        IFileItem[] rgstr = fileSource.listFiles();
        IFileItem fileTmp = null;
        boolean fRes = true;
        int i = 0;
        // In link mode a single link to the whole folder is made and the children are not copied.
        if (fCreateLink) {
            // Uses the same link commands as copy: ln -s on macOS and Linux, Shortcut.exe
            // elsewhere, and only when neither item is in the cloud.
            if (!fileSource.isInCloud() && !fileDest.isInCloud()) {
                if (OSUtil.isMacOSX() || OSUtil.isLinux()) {
                    rgstrCLI = CommonUtil.executeCLI("ln", "-s", fileSource.getFilePath(), fileDest.getFilePath());
                    fRes = "0".equals(rgstrCLI[0]);
                } else {
                    rgstrCLI = CommonUtil.executeCLI("cmd", "/c", new File("Shortcut.exe")
                            .getPath(), "/A:C", "/T:" + fileSource.getFilePath(), "/F:"
                            + fileDest.getFilePath()
                            + (fileDest.getFileName().endsWith(".lnk") ? "" : ".lnk"));
                    fRes = "0".equals(rgstrCLI[0]);
                }
            }
        } else if (!fileDest.fileExists() && !fileDest.mkdirs())
            return false;
        // Children are copied in listing order and the loop stops at the first failed copy; with
        // children a, b and c where b fails, c is never tried and false is returned.
        while (!fCreateLink && i < rgstr.length && fRes) {
            fileTmp = rgstr[i];
            // Each child goes to dest plus its own name; copy() sends sub-folders back here, so
            // the whole tree is walked.
            fRes = fRes && copy(fileTmp, fileDest.appendFileName(rgstr[i].getFileName()), fCreateLink, fRestoreOnFailure,
                    logger);
            i++;
        }
        rgstrCLI = null;
        rgstr = null;
        fileTmp = null;
        return fRes;
    }

    /**
     * Copies a folder to another folder. The contents of the destination file,
     * if any, will be overwritten.
     *
     * @param fileSource The source folder.
     * @param fileDest The destination folder.
     * @return true is returned, if the folder has been copied successfully.
     */
    public static boolean copyFolder(boolean fCreateLink, final File fileSource,
            final File fileDest, final boolean fRestoreOnFailure, final Logger logger)
            throws IOException {
        if (fileSource == null)
            return false;
        if (fileSource != null && (!fileSource.isDirectory() || fileSource.getPath().length() < 4))
            return false;
        String[] rgstrCLI = null;
        // list() gives bare names, which the loop joins onto both the source and the destination
        // folder.
        String[] rgstr = fileSource.list();
        File fileTmp = null;
        boolean fRes = true;
        int i = 0;
        // Link mode links the folder itself and skips the per-child loop.
        if (fCreateLink) {
            if (OSUtil.isWindows()) {
                rgstrCLI = CommonUtil.executeCLI("cmd", "/c", new File("Shortcut.exe")
                        .getPath(), "/A:C", "/T:" + fileSource.getPath(), "/F:"
                        + fileDest.getPath()
                        + (fileDest.getName().endsWith(".lnk") ? "" : ".lnk"));
                fRes = "0".equals(rgstrCLI[0]);
            } else {
                rgstrCLI = CommonUtil.executeCLI("ln", "-s", fileSource.getPath(), fileDest.getPath());
                fRes = "0".equals(rgstrCLI[0]);
            }
        } else if (!fileDest.exists() && !fileDest.mkdirs())
            return false;
        // Stops at the first child whose copy fails; sub-folders reach copy(), which sends them
        // back into this method.
        while (!fCreateLink && i < rgstr.length && fRes) {
            fileTmp = new File(fileSource, rgstr[i]);
            fRes = fRes
                    && copy(fCreateLink, fileTmp, new File(fileDest, rgstr[i]), fRestoreOnFailure,
                            logger);
            i++;
        }
        rgstrCLI = null;
        rgstr = null;
        fileTmp = null;
        return fRes;
    }

    /**
     * Creates a temporary file.
     *
     * @return the temporary file.
     * @throws IOException
     */
    public static File createTempFile(String strStart, String strEnd) throws IOException {
        int iUUIDLength;
        File file = null;
        // The random part fills the name up to 32 characters but never drops below 6: "BFU" and
        // ".tmp" give 32 - 3 - 4 = 25, and a 40-character start gives 6.
        iUUIDLength = Math.max(6, 32 - (strStart == null ? 0 : strStart.length())
                - (strEnd == null ? 0 : strEnd.length()));
        // New names are drawn until one does not exist; only a name is chosen, and nothing is
        // created on disk.
        do {
            file = getTempFolder();
            if (file == null) {
                return file;
            }
            // The name is the folder manager's prefix, then strStart, the random part and strEnd,
            // with null parts counted as empty.
            file = new File(file, getTempFilePrefix() + (strStart == null ? "" : strStart)
                    + CommonUtil.createUUID(iUUIDLength) + (strEnd == null ? "" : strEnd));
        } while (file.exists());
        return file;
    }

    /**
     * Creates a temporary folder.
     *
     * @param strStart The string to put first
     * @param strEnd The string to put last
     * @return the new temporary folder
     * @throws IOException
     */
    public static File createTempFolder(String strStart, String strEnd) throws IOException {
        File file = createTempFile(strStart, strEnd);
        delete(file);
        // The folder is built from the parent and name of the unused path picked by
        // createTempFile, then created with mkdirs.
        file = new File(file.getParentFile(), file.getName());
        file.mkdirs();
        return file;
    }

    /**
     * Delete a file - or a folder and it's contents.
     *
     * @param file The file to delete.
     * @return true is returned, if the file or folder has been deleted
     *         successfully.
     */
    public final static boolean delete(File file) {
        // Converts to a Path and follows the Path rules below.
        return delete(file.toPath());
    }

    /**
     * Deletes a file or a whole folder tree, without logging; it returns false for null or a path
     * that does not exist, and otherwise the result of doDeleteFolder or doDeleteFile.
     */
    public final static boolean delete(final Path path) {
        if (path == null)
            return false;
        if (!Files.exists(path))
            return false;
        if (Files.isDirectory(path)) {
            return doDeleteFolder(path, null);
        } else {
            return doDeleteFile(path, null);
        }
    }

    /**
     * Returns a string with all back slashes (\) replaced with forward slashes
     * (/).
     *
     * @param strSource
     * @return a string with all back slashes (\) replaced with forward slashes
     *         (/).
     */
    public static String deslashify(String strSource) {
        int iIndex = 0;
        if (strSource != null)
            do {
                // The search resumes at the index just replaced, so a\b\c becomes a/b/c after two
                // replacements, and the loop ends when indexOf returns -1; null input is returned
                // as null.
                iIndex = strSource.indexOf("\\", iIndex);
                if (iIndex != -1) {
                    strSource = strSource.substring(0, iIndex) + "/" + strSource.substring(iIndex + 1);
                }
            } while (iIndex != -1);
        return strSource;
    }

    /**
     * Deletes a file.
     *
     * @param path The file to delete.
     * @return true is returned, if the file has been deleted successfully.
     */
    private final static boolean doDeleteFile(Path path, Logger logger) {
        try {
            if (logger != null)
                LogUtil.log(logger, Level.FINER, "Deletes file <b>", path, "</b>");
            // Paths under four characters, such as "/" or "C:\", are never deleted.
            if (path == null || path.toString().length() < 4) {
                if (logger != null)
                    LogUtil.log(logger, Level.WARNING, "Delete interrupted, path is too short");
                return false;
            }
            // deleteIfExists returns false rather than throwing when the file is already gone;
            // other IO errors reach the catch and yield false.
            return Files.deleteIfExists(path);
        } catch (IOException e) {
            if (logger != null)
                LogUtil.log(logger, Level.WARNING, e, "Unable to delete file ", path.normalize().toString());
            return false;
        }
    }

    private final static boolean doDeleteFolder(final Path path, final Logger logger) {
        // A one-element array lets the lambda below clear the flag, since a lambda can only
        // capture effectively final locals.
        final boolean[] rgSuccess = { true };
        try {
            if (path == null || path.toString().length() < 4) {
                if (logger != null)
                    LogUtil.log(logger, Level.WARNING, "Delete interrupted, path is too short");
                rgSuccess[0] = false;
            } else {
                // Deletes the folder's contents
                List<Path> lstP = new ArrayList<Path>();
                // Files.walk gives the root first and each parent before its children; every path
                // is gathered into a list before any deletion, so the walk never runs over a tree
                // that is being changed.
                Files.walk(path).forEach(pathTmp1 -> lstP.add(pathTmp1));
                lstP.forEach(pathTmp -> {
                    // The root is skipped here and removed last, after its contents; delete()
                    // recurses into subfolders, so paths already gone with them are no failure.
                    if (!pathTmp.equals(path) && !delete(pathTmp) && Files.exists(pathTmp)) {
                        rgSuccess[0] = false;
                    }
                });
                // The root is removed last; if anything inside survived, deleteIfExists throws
                // DirectoryNotEmptyException, and the catch turns that into false.
                Files.deleteIfExists(path);
            }
        } catch (IOException e) {
            if (logger != null)
                LogUtil.log(logger, Level.WARNING, "Unable to walk through file tree or delete folder ",
                        path.normalize().toString(), e);
            rgSuccess[0] = false;
        }
        return rgSuccess[0];
    }

    /**
     * Null when no folder manager has been set, as with the lib and log folder getters.
     */
    public static File getCacheFolder() {
        return getFolderManager() != null ? getFolderManager().getCacheFolder() : null;
    }

    /**
     * Returns the folder manager.
     *
     * @return the folder manager.
     */
    public static FolderManager getFolderManager() {
        return mmgrFolder;
    }

    public static File getLibFolder() {
        return getFolderManager() != null ? getFolderManager().getLibFolder() : null;
    }

    public static File getLogFolder() {
        return getFolderManager() != null ? getFolderManager().getLogFolder() : null;
    }

    /**
     * Returns the stem of the file name. If the file name contains a dot, it is
     * the stem up to the last dot, otherwise it is the whole name.
     *
     * @param strFileName The file name
     * @return the stem of the file name
     */
    public static String getStem(String strFileName) {
        // Trims first, then cuts at the last dot of the trimmed name: " report.v2.txt " gives
        // "report.v2", "README" gives "README", and ".bashrc" gives an empty string.
        return (strFileName.indexOf(".") == -1 ? strFileName.trim() : strFileName.trim()
                .substring(0, strFileName.trim().lastIndexOf(".")));
    }

    /**
     * Returns the prefix of all temporary files and folders.
     *
     * @return the prefix of all temporary files and folders.
     */
    public static String getTempFilePrefix() {
        String strPrefix = "";
        if (getFolderManager() != null)
            strPrefix = getFolderManager().getTempFilePrefix();

        // A manager that returns null still yields "", so callers can concatenate the prefix
        // without a check.
        return strPrefix == null ? "" : strPrefix;
    }

    /**
     * Returns the temporary folder.
     *
     * @return the temporary folder.
     */
    public static File getTempFolder() {
        File file = null;
        if (getFolderManager() != null)
            file = getFolderManager().getTempFolder();
        // Falls back to the java.io.tmpdir system property when no manager is set or the manager
        // has no temp folder, so this never returns null.
        return (file == null ? (new File(System.getProperty("java.io.tmpdir"))) : file);
    }

    public static boolean isZip(IFileItem source) {
            // Only items that are files count, and the extension check ignores case, so "Data.ZIP"
            // is a zip but a folder named "x.zip" is not.
            if (source.isFile() && "zip".equals(
                    StringUtil.fileExtension(source.getFileName()).toLowerCase())) {
                return true;
            }
        return false;
    }

    public static boolean isHidden(IFileItem file) {
        String strName = file.getFileName();
        // Combines the item's own hidden flag with the name rules below; the folder-name list is
        // applied only when the item is a directory.
        boolean fRes = file.isHidden();
        fRes = fRes || isHiddenFileName(strName);
        if (file.isDirectory()) {
            fRes = fRes || isHiddenFolderName(strName);
        }
        strName = null;
        return fRes;
    }

    /**
     * Returns true if a file name marks that it shall be treated as hidden.
     *
     * @param strName The name of the file
     * @return true if a name marks that it shall be treated as hidden
     */
    public static boolean isHiddenFileName(String strName) {
        // The check runs on the whole string, so in unzip an entry ".git/config" matches but
        // "src/.env" does not.
        boolean fRes = strName.startsWith(".");
        fRes = fRes || strName.startsWith("__MACOSX");
        return fRes;
    }

    /**
     * Returns true if a folder name marks that it shall be treated as hidden.
     *
     * @param strName The name of the folder
     * @return true if a name marks that it shall be treated as hidden
     */
    public static boolean isHiddenFolderName(String strName) {
        // Exact, case-sensitive matches against four fixed folder names.
        boolean fRes = strName.equals("Network Trash Folder");
        fRes = fRes || strName.equals("Temporary Items");
        fRes = fRes || strName.equals("TheFindByContentFolder");
        fRes = fRes || strName.equals("TheVolumeSettingsFolder");
        return fRes;
    }

    /**
     * Same rules as the IFileItem version, written out inline for java.io.File.
     */
    public static boolean isHidden(File file) {
        String strName = file.getName();
        boolean fRes = file.isHidden();
        fRes = fRes || strName.startsWith(".");
        fRes = fRes || strName.startsWith("__MACOSX");
        if (file.isDirectory()) {
            fRes = fRes || strName.equals("Network Trash Folder");
            fRes = fRes || strName.equals("Temporary Items");
            fRes = fRes || strName.equals("TheFindByContentFolder");
            fRes = fRes || strName.equals("TheVolumeSettingsFolder");
        }
        strName = null;
        return fRes;
    }

    /**
     * Moves a source to a dest.
     *
     * @param source
     * @param dest
     * @return true is returned if moving source file to destination file was
     *         successful.
     * @throws IOException
     */
    public static boolean move(final IFileItem source, final IFileItem dest,
            final boolean fRestoreOnFailure, final Logger logger) throws IOException {
        IFileItem fileTmp = null;
        boolean fSuccess = false;
        // The modification time is saved first so it can be put back on the destination when the
        // move falls back to copy and delete.
        final long lmod = source.lastModified();
        if (source != null && source.fileExists()) {
            // An existing source whose path is under four characters is refused.
            if(source.getFilePath().length() < 4) {
                if(logger != null)
                    LogUtil.log(logger, Level.WARNING, "Source file ", source == null ? "-" : source.getFilePath(), " has a short path and will be restrained from being moved in this method");
                return false;
            }
        } else {
            if (logger != null)
                LogUtil.log(logger, Level.WARNING, "Source <b>", source, "</b> can not be found");
            return false;
        }
        if (dest == null) {
            if (logger != null)
                LogUtil.log(logger, Level.WARNING, "Destination is null");
            return false;
        }
        // Folders are handed to moveFolder.
        if (source.isDirectory()) {
            if (logger != null)
                LogUtil.log(logger, Level.WARNING, "Source is a folder, trying to move complete folder");
            return moveFolder(source, dest, fRestoreOnFailure, logger);
        }
        // The same path on both sides returns true with nothing moved.
        if (source.getFilePath().equals(dest.getFilePath())) {
            if (logger != null)
                LogUtil.log(logger, Level.WARNING, "Source and destination is the same!");
            return true;
        }
        if (dest.fileExists()) {
            if (logger != null)
                LogUtil.log(logger, Level.FINER, "Destination already exists! ("
                        + dest.fileSize() + " bytes)");
        }
        dest.copyWithParent().mkdirs();
        // The safety copy is made only for an existing destination outside the cloud; a cloud
        // destination is overwritten without one.
        if (dest.fileExists() && !dest.isInCloud() && fRestoreOnFailure) {
            if (logger != null) {
                LogUtil.log(logger, Level.FINER,
                        "Destination wants to be restored on failure, making safety copy");
            }
            try {
                fileTmp = new FileItem(createTempFile("BFU", ".tmp"));
                // The safety copy is made by renaming the local file, so it only works for items
                // with a local file; a failed rename clears fileTmp.
                if (!dest.getLocalFile().renameTo(fileTmp.getLocalFile()))
                    fileTmp = null;
            } catch (Exception e) {
                if (logger != null) {
                    LogUtil.log(logger, Level.WARNING, "Destination safety copy failed", e);
                }
                fileTmp = null;
            }
        }
        // A plain rename is tried first; only when it fails is the content copied and the source
        // deleted.
        if (source.renameTo(dest)) {
            if (logger != null) {
                LogUtil.log(logger, Level.FINER, "Source rename succeeded");
            }
            fSuccess = true;
        } else {
            if (logger != null) {
                LogUtil.log(logger, Level.FINER,
                        "Simple rename of source failed, copying and deleting instead");
            }
            // Restore-on-failure is only passed on when the destination was not moved aside
            // above.
            if (copy(source, dest, false, fRestoreOnFailure && fileTmp == null && !dest.isInCloud(), logger)) {
                if (logger != null) {
                    LogUtil.log(logger, Level.FINER,
                            "Source has been copied to destination, deleting source");
                }
                fSuccess = true;
                // The copy gave the destination a new modification time, so the source's saved
                // time is put back.
                dest.setLastModifiedTime(lmod);
                // A source that cannot be deleted is only logged; the move still counts as a
                // success, and both items then exist.
                if ( !source.deleteFile() && logger != null) {
                    LogUtil.log(logger, Level.WARNING, "Source could not be deleted!");
                }
            }
        }
        // The renamed destination is moved back with restore off, so this recursive move cannot
        // make another safety copy.
        if (!fSuccess && fileTmp != null) {
            if (logger != null) {
                LogUtil.log(logger, Level.FINER, "Restoring safety backup of source since move failed");
            }
            move(fileTmp, dest, false, logger);
        }
        // Any safety copy left, including after a successful move, is deleted, and errors here are
        // ignored.
        try {
            if(fileTmp != null)
                fileTmp.deleteFile();
        } catch (Exception e) {}
        return fSuccess;
    }

    /**
     * Moves a fileSource to a fileDest.
     *
     * @param fileSource
     * @param fileDest
     * @return true is returned if moving source file to destination file was
     *         successful.
     * @throws IOException
     */
    public static boolean move(File fileSource, File fileDest) throws IOException {
        // No restore and no logging.
        return move(fileSource, fileDest, false, null);
    }

    /**
     * Moves a File by rename, or by copy and delete when the rename fails, with an optional safety
     * rename of an existing destination; folders go to moveFolder.
     */
    public static boolean move(File fileSource, File fileDest, boolean fRestoreOnFailure, Logger logger)
            throws IOException {
        long lmod;
        File fileTmp = null;
        boolean fSuccess = false;
        // Saved before any change and put back on the destination when the copy fallback is used.
        lmod = fileSource.lastModified();
        if (fileSource != null && fileSource.exists()) {
            if(fileSource.getPath().length() < 4) {
                if(logger != null)
                    LogUtil.log(logger, Level.WARNING, "Source file ", fileSource == null ? "-" : fileSource.getPath(), " has a short path and will be restrained from being moved in this method");
                return false;
            }
        } else {
            if (logger != null)
                LogUtil.log(logger, Level.WARNING, "Source file ", fileSource == null ? "-" : fileSource.getPath(),
                        " can not be found");
            return false;
        }
        if (fileDest == null) {
            if (logger != null)
                LogUtil.log(logger, Level.WARNING, "Destination file is null");
            return false;
        }
        if (fileSource.isDirectory())
            return moveFolder(fileSource, fileDest, fRestoreOnFailure, logger);
        if (fileSource.getPath().equals(fileDest.getPath())) {
            if (logger != null)
                LogUtil.log(logger, Level.WARNING, "Source file and destination file is the same! ",
                        fileSource.getPath());
            return true;
        }
        // Logs the size and the read, write and execute rights of the source and of the
        // destination's parent folder, shown as R, W, X or -.
        if (logger != null)
            LogUtil.log(logger, Level.FINER, "Moving file <b>", fileSource.getPath(), "</b> (", Long.valueOf(fileSource.length()), " bytes) to <b>", fileDest.getPath(), "</b><br />Source file access rights: ", (fileSource.canRead() ? "R" : "-"), (fileSource.canWrite() ? "W" : "-"), (fileSource.canExecute() ? "X" : "-"), "<br />Destination folder access rights: ", (fileDest != null && fileDest.getParentFile() != null) ? (fileDest.getParentFile().canRead() ? "R" : "-") + (fileDest.getParentFile().canWrite() ? "W" : "-") + (fileDest.getParentFile().canExecute() ? "X" : "-") : "No destination folder");
        if (fileDest.exists())
            if (logger != null)
                LogUtil.log(logger, Level.FINER, "Destination file already exists! (",
                        Long.valueOf(fileDest.length()), " bytes)");
        // Creates the destination's parent folders so that both the rename and the copy fallback
        // have a place to write.
        fileDest.getParentFile().mkdirs();
        if (fileDest.exists() && fRestoreOnFailure) {
            if (logger != null)
                LogUtil.log(logger, Level.FINER,
                        "Destination file wants to be restored on failure, making safety copy");
            try {
                fileTmp = createTempFile("Restore", ".tmp");
                // When this rename works, the destination no longer exists, so the copy fallback
                // below finds nothing to back up and makes no second safety file.
                fileDest.renameTo(fileTmp);
            } catch (IOException e) {
                if (logger != null)
                    LogUtil.log(logger, Level.WARNING, "Destination file safety copy failed", e);
                fileTmp = null;
            }
        }
        if (fileSource.renameTo(fileDest)) {
            if (logger != null)
                LogUtil.log(logger, Level.FINER, "Rename of source file succeeded");
            fSuccess = true;
        } else {
            if (logger != null)
                LogUtil.log(logger, Level.FINER,
                        "Simple rename of source file failed, copying and deleting instead.");
            // A failed copy leaves fSuccess false and triggers the restore below.
            if (copy(false, fileSource, fileDest, fRestoreOnFailure, logger)) {
                if (logger != null)
                    LogUtil.log(logger, Level.FINER,
                            "Source file has been copied to destination, deleting source file");
                fSuccess = true;
                fileDest.setLastModified(lmod);
                // A source that cannot be deleted is logged through the default logger, yet the
                // move is still reported as successful.
                if (!delete(fileSource))
                    LogUtil.log(Level.WARNING, "Source file could not be deleted!");
            } else
                LogUtil.log(Level.WARNING, "Failed to copy!");
        }
        if (!fSuccess && fileTmp != null) {
            if (logger != null)
                LogUtil.log(logger, Level.FINER,
                        "Restoring safety backup of source file since move failed");
            // The restore move runs with restore off, so it cannot make another safety copy.
            move(fileTmp, fileDest, false, logger);
        }
        // The temp file is removed in every case; after a restore it has usually been moved away
        // already.
        if (fileTmp != null)
            delete(fileTmp);
        return fSuccess;
    }

    /**
     * Moves a folder item by rename, or by a full copy followed by deleting the source; file items
     * are handed back to move().
     */
    protected static boolean moveFolder(IFileItem source, IFileItem dest, final boolean fRestoreOnFailure, final Logger logger)
            throws IOException {
        if (source == null || !source.fileExists() || source.getFilePath().length() < 4)
            return false;
        final long lmod = source.lastModified();
        if (source.isFile())
            return move(source, dest, fRestoreOnFailure, logger);
        if (dest.fileExists() && dest.isFile())
            dest = dest.copyWithParent();
        if (source.renameTo(dest))
            return true;
        // The two-argument copy runs with restore on and no logger and sends folders to
        // copyFolder; the source is deleted only after the copy reports success.
        if(copy(source, dest)){
            dest.setLastModifiedTime(lmod);
            // The method's result is that of deleting the source, so a source that cannot be
            // deleted makes the move report false even though the copy exists.
            return source.deleteFile();
        }
        return false;
    }

    /**
     * Moves a source folder to a fileDest.
     *
     * @param fileSource
     * @param fileDest
     * @return true is returned if moving source folder to destination was
     *         successful.
     * @throws IOException
     */
    protected static boolean moveFolder(File fileSource, File fileDest, boolean fRestoreOnFailure, Logger logger)
            throws IOException {
        long lmod;
        // A null or missing source is logged and refused, as is a path under four characters
        // below.
        if (fileSource == null || !fileSource.exists()) {
            if (logger != null)
                LogUtil.log(logger, Level.WARNING, "Source folder ", fileSource == null ? "-" : fileSource.getPath(),
                        " can not be found");
            return false;
        }
        if (fileSource != null && fileSource.exists()) {
            if(fileSource.getPath().length() < 4) {
                if(logger != null)
                    LogUtil.log(logger, Level.WARNING, "Source folder ", fileSource == null ? "-" : fileSource.getPath(), " has a short path and will be restrained from being moved in this method");
                return false;
            }
        }
        if (fileSource.isFile())
            return move(fileSource, fileDest, fRestoreOnFailure, logger);
        lmod = fileSource.lastModified();
        // When the destination is an existing file, its parent folder becomes the target:
        // "/data/out/list.txt" becomes "/data/out".
        if (fileDest.exists() && fileDest.isFile())
            fileDest = new File(fileDest.getParent());
        // A rename is tried first; if it fails, the folder is copied and the source tree deleted.
        if (fileSource.renameTo(fileDest))
            return true;
        if (copy(fileSource, fileDest)){
            fileDest.setLastModified(lmod);
            // delete() removes the source folder recursively, and its result becomes the method's
            // result.
            return delete(fileSource);
        }
        return false;
    }

    public static String read(IFileItem file) throws IOException {
        // UTF-8 is the default encoding.
        return read(file, "UTF-8");
    }

    public static String read(IFileItem file, String strEnc) throws IOException {
        return new String(readChars(file, strEnc));
    }

    /**
     * Decodes an item's whole content into chars, and throws IOException when no input stream can
     * be opened.
     */
    public static char[] readChars(IFileItem file, String strEnc) throws IOException {
        InputStream is = file.inputStream();
        if(is == null)
            throw new IOException("Could not open input stream to " + file);
        InputStreamReader input = null;
        // The buffer holds one char per byte of the item; "åb" is 3 bytes in UTF-8 and decodes to
        // 2 chars, so the buffer has room to spare.
        char[] rgch = new char[(int) file.fileSize()];
        int iRead = 0;
        int iOffset = 0;
        try {
            input = is == null ? null : new InputStreamReader(is, strEnc == null ? "UTF-8" : strEnc);
            // Keeps reading until read returns -1 at the end of the stream, or 0 once the buffer
            // is full.
            iRead = input.read(rgch, iOffset, rgch.length - iOffset);
            while (iRead > 0) {
                iOffset += iRead;
                iRead = input.read(rgch, iOffset, rgch.length - iOffset);
            }
            // Trims the buffer to the chars actually read, so multi-byte text leaves no trailing
            // zero chars; an empty item gives an empty array.
            rgch = Arrays.copyOf(rgch, iOffset);
        } finally {
            try {
                if(input != null) {
                    input.close();
                }
            } catch (Exception e) {}
        }
        input = null;
        return rgch;
    }

    /**
     * UTF-8 is the default encoding.
     */
    public static String readFile(File file) throws IOException {
        return readFile(file, "UTF-8");
    }

    public static String readFile(File file, String strEnc) throws IOException {
        return new String(readFileChars(file, strEnc));
    }

    /**
     * Same reading scheme as readChars, but straight from a File on disk, with the buffer sized by
     * File.length().
     */
    public static char[] readFileChars(File file, String strEnc) throws IOException {
        // Read the file contents from disk
        InputStreamReader input = new InputStreamReader(new FileInputStream(file), strEnc == null ? "UTF-8" : strEnc);
        char[] rgch = new char[(int)file.length()];
        int iRead = 0;
        int iOffset = 0;
        iRead = input.read(rgch, iOffset, rgch.length - iOffset);
        while (iRead > 0) {
            iOffset += iRead;
            iRead = input.read(rgch, iOffset, rgch.length - iOffset);
        }
        // Drops the unused tail of the byte-sized buffer.
        rgch = Arrays.copyOf(rgch, iOffset);
        input.close();
        input = null;
        return rgch;
    }

    /**
     * Sets the default folder manager.
     *
     * @param mgr The folder manager to use as default folder manager
     */
    public static void setFolderManager(FolderManager mgr) {
        // Replaces the shared manager for all later calls; passing null brings back the fallbacks.
        mmgrFolder = mgr;
    }

    /**
     * Unzip / uncompresses a zip file.
     *
     * @param fileZip The zip file to unzip
     * @param fileDest The destination folder
     * @param listenerProgress Progress listener or null for no progress
     *            updates.
     * @return a list of the unzipped files and folders
     * @throws IOException
     */
    public static List<IFileItem> unzip(IFileItem fileZip, IFileItem fileDest, ProgressListener listenerProgress) throws IOException {
        // The item's input stream is wrapped in a ZipInputStream by the overloads below and is
        // closed when unzipping ends.
        return unzip(fileZip.inputStream(), fileDest, listenerProgress);
    }

    public static List<IFileItem> unzip(InputStream is, IFileItem fileDest, ProgressListener listenerProgress) throws IOException {
        return unzip(is, fileDest, listenerProgress, null);
    }

    public static List<IFileItem> unzip(InputStream is, IFileItem fileDest, ProgressListener listenerProgress, Logger logger) throws IOException {
        return unzip(new ZipInputStream(is), fileDest, listenerProgress, logger);
    }

    /**
     * Writes each kept entry under fileDest in archive order, and returns the created files and
     * folders in that same order.
     */
    public static List<IFileItem> unzip(ZipInputStream zis, IFileItem fileDest, ProgressListener listenerProgress, Logger logger) throws IOException{
        ZipEntry ze = null;
        String strFileName = null;
        IFileItem fileUnzip = null;
        OutputStream fos = null;
        List<IFileItem> lstUnzipped = new ArrayList<IFileItem>();
        byte[] rgb = new byte[8*1024];
        int len;
        long lUnzipped = 0L;
        if(logger != null)
            LogUtil.log(logger, Level.FINER, "Unzipping to ", fileDest.getFilePath());

        ze = zis.getNextEntry();
        if(logger != null)
            LogUtil.log(logger, Level.FINER, "Has first entry: ", ze);

        while(ze != null){
            //get the zipped file list entry
            strFileName = ze.getName();
            // The pattern matches a ".." path segment bounded by a slash, a backslash or either
            // end of the name: "../x", "a/../b" and "a\.." match, while "a..b" and "..x" do not.
            if( (ze.isDirectory() && isHiddenFolderName(strFileName)) || (!ze.isDirectory() && isHiddenFileName(strFileName))
                    || strFileName.matches("(.*[/\\\\])?\\.\\.([/\\\\].*)?")){
                // Hidden entries and entries leading outside the destination shall be ignored
            } else {
                // Entry names are appended to the destination as they stand, including any
                // sub-folders within the name.
                fileUnzip = fileDest.appendFileName(strFileName);
                if(!ze.isDirectory()){
                    // Parent folders are made through the local file, because an archive need not
                    // hold separate folder entries before its files.
                    fileUnzip.getLocalFile().getParentFile().mkdirs();
                    fos = fileUnzip.outputStream(false);
                    // Copies the entry in 8 KiB chunks; zis.read returns -1 at the end of the
                    // current entry.
                    while ((len = zis.read(rgb)) > 0) {
                        lUnzipped += len;
                        // Progress carries the running byte count over all entries so far, with -1
                        // as the unknown total.
                        if (listenerProgress != null) {
                            listenerProgress.progress(fileDest, lUnzipped, -1L);
                        }
                        fos.write(rgb, 0, len);
                    }
                    fos.close();
                    if(logger != null)
                        LogUtil.log(logger, Level.FINER, "Unzipped file <b>", fileUnzip.getFilePath(), "</b>");
                } else {
                    fileUnzip.mkdirs();
                    if(logger != null)
                        LogUtil.log(logger, Level.FINER, "Unzip created folder <b>", fileUnzip.getFilePath(), "</b>");
                }
                lstUnzipped.add(fileUnzip);
            }
            ze = zis.getNextEntry();
        }

        // A final call reports the total as both the done count and the total, which marks
        // completion.
        if(listenerProgress != null){
            listenerProgress.progress(fileDest, lUnzipped, lUnzipped);
        }

        // Closing the ZipInputStream also closes the stream it wraps, including the one opened
        // from the zip item.
        zis.closeEntry();
        zis.close();
        ze = null;
        strFileName = null;
        fileUnzip = null;
        fos = null;
        return lstUnzipped;
    }

    public static void writeFileBytes(File file, byte[] rgb, boolean fAppend) throws IOException {
        // A null file is a no-op; FileOutputStream creates a missing file, and fAppend chooses
        // between appending and overwriting.
        if(file == null) return;
        BufferedOutputStream output = new BufferedOutputStream( new FileOutputStream(file, fAppend) );
        output.write(rgb);
        output.flush();
        output.close();
    }

    public static void writeFile(Path path, String str, boolean fAppend) throws IOException {
        // UTF-8 by default.
        writeFile(path, str, StandardCharsets.UTF_8, fAppend);
    }

    public static void writeFile(Path path, String str, Charset charset, boolean fAppend) throws IOException{
        // A null path or null text writes nothing, and a null charset falls back to UTF-8.
        if(path == null || str == null) return;
        Charset charsetFile = charset == null ? StandardCharsets.UTF_8 : charset;
        // CREATE makes a missing file; with APPEND the text goes at the end, and otherwise
        // TRUNCATE_EXISTING empties an existing file first.
        try (BufferedWriter writer = Files.newBufferedWriter(path, charsetFile, StandardOpenOption.CREATE,
                (fAppend ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING))) {
            writer.write(str, 0, str.length());
        } catch (IOException x) {
            // IO errors are printed to standard error and then thrown to the caller.
            System.err.format("IOException: %s%n", x);
            throw x;
        }
        charsetFile = null;
    }

    /**
     * Zips a file or folder to a new zip file.
     *
     * @param fileSource The file or folder to Zip
     * @param fileDest The zip file to create. If it already exists, it will be
     *            overwritten.
     * @throws IOException
     */
    public static void zip(IFileItem fileSource, IFileItem fileDest,
            boolean fAddEmptyFolder) throws IOException {
        // Same as the four-argument form, with no logging.
        zip(fileSource, fileDest, fAddEmptyFolder, null);
    }

    public static void zip(IFileItem fileSource, IFileItem fileDest,
            boolean fAddEmptyFolder, Logger logger) throws IOException {
        List<IFileItem> lstContent = new ArrayList<IFileItem>();
        // Wraps the single item in a list so the list version does the work.
        lstContent.add(fileSource);
        zip(lstContent, fileDest, fAddEmptyFolder, logger);
        lstContent = null;
    }

    /**
     * Writes each listed item, or a whole folder tree, into one zip archive at fileDest, with
     * entry names starting at the archive root behind a leading slash.
     */
    public static void zip(final List<? extends IFileItem> vfileSource, final IFileItem fileDest,
            final boolean fAddEmptyFolder, final Logger logger) throws IOException {
        ZipOutputStream zipOut = null;
        OutputStream output = null;
        try {
            output = fileDest.outputStream(false);
            // When no output stream is available, nothing is written and no error is raised.
            if(output != null){
                zipOut = new ZipOutputStream(output);
                int iM = vfileSource.size();
                // Items are added in list order; hidden items and their contents are skipped, and
                // unreadable files are logged and left out.
                for (int i = 0; i < iM; i++)
                    addFileToZip("", vfileSource.get(i), zipOut, fAddEmptyFolder, logger);
                zipOut.flush();
            }
        } finally {
            // Closing the ZipOutputStream writes the archive's central directory and closes the
            // underlying output stream.
            try {
                if(zipOut != null) {
                    zipOut.close();
                }
            } catch (Exception e) {
                if(logger != null)
                    LogUtil.log(logger, Level.SEVERE, "Could not close output zip entry ", zipOut, e);
            }
        }
        zipOut = null;
        output = null;
    }
}
