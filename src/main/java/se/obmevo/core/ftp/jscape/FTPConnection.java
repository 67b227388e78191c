/*
 * Implements the plain-FTP side of the connection abstraction on top of the JSCAPE Ftp client, and
 * also acts as that client's event listener. Each public operation calls connect() first, turns a
 * path through fixPath, runs client calls, and wraps FtpException in IOException. The one Ftp
 * instance is shared by all operations, including its current remote directory. For that reason,
 * the methods that change directory remember the old one and set it back after success. Client
 * events come back through the listener methods, which log commands and responses and forward
 * connection, progress, download and upload events to the fire… methods.
 */
package se.obmevo.core.ftp.jscape;

import com.jscape.inet.ftp.Ftp;
import com.jscape.inet.ftp.FtpChangeDirEvent;
import com.jscape.inet.ftp.FtpCommandEvent;
import com.jscape.inet.ftp.FtpConnectedEvent;
import com.jscape.inet.ftp.FtpConnectionLostEvent;
import com.jscape.inet.ftp.FtpCreateDirEvent;
import com.jscape.inet.ftp.FtpDeleteDirEvent;
import com.jscape.inet.ftp.FtpDeleteFileEvent;
import com.jscape.inet.ftp.FtpDisconnectedEvent;
import com.jscape.inet.ftp.FtpDownloadEvent;
import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpFile;
import com.jscape.inet.ftp.FtpListener;
import com.jscape.inet.ftp.FtpListingEvent;
import com.jscape.inet.ftp.FtpProgressEvent;
import com.jscape.inet.ftp.FtpRenameFileEvent;
import com.jscape.inet.ftp.FtpResponseEvent;
import com.jscape.inet.ftp.FtpTimeoutException;
import com.jscape.inet.ftp.FtpUploadEvent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;
import se.obmevo.core.LUtil;
import se.obmevo.core.ftp.AFTPConnection;
import se.obmevo.core.ftp.FTPDownloadThread;
import se.obmevo.core.ftp.FTPTimeoutThread;
import se.obmevo.core.ftp.FTPTransferType;
import se.obmevo.core.ftp.FormaFtpFileParser;
import se.obmevo.core.ftp.GotaFolderFileParser;
import se.obmevo.core.ftp.LFtpFile;

public class FTPConnection extends AFTPConnection implements FtpListener {
    /**
     * Passed to the timeout thread that guards a single-file download in downloadFile.
     */
    private static final long DOWNLOAD_TIMEOUT = 30000L; // in ms

    /**
     * Null until the first connectImpl call. Host, credentials, timeout, passive mode, port,
     * encoding and listener are applied only when it is created, so later changes to those
     * settings do not reach an existing instance.
     */
    private Ftp mftp;

    public FTPConnection() {
        super();
    }

    public FTPConnection(final Logger logger, final PrintStream streamDebug) {
        super(logger, streamDebug);
    }

    @Override
    public void changeDir(FtpChangeDirEvent evt) {
    }

    @Override
    public void commandSent(FtpCommandEvent evt) {
        // never log the password in clear text
        if (evt.getCommand().toLowerCase().startsWith("pass ")) {
            logDebug("\u21aa PASS **** HIDDEN ****");
        } else {
            logDebug("\u21aa " + evt.getCommand());
        }
    }

    @Override
    public void connectImpl() throws IOException {
        final int BLOCK_SIZE = 1024 * 1024; // 1MB

        if (mftp == null) {
            mftp = new Ftp(getHost(), getUser(), getPassword());
            mftp.setTimeout(getConnectionTimeout());
            mftp.setPassive(isPassive());
            mftp.setPort(getPort());
            mftp.setWireEncoding(getEncoding());
            mftp.addFtpListener(this);
        }

        // Only the auto flag can be set before connecting. The ASCII or BINARY mode command itself
        // is sent after connect() below.
        switch (getTransferType()) {
        case AUTO:
            mftp.setAuto(true);
            break;
        case ASCII:
            mftp.setAuto(false);
            break;
        case BINARY:
            mftp.setAuto(false);
            break;
        }

        updateDebug();
        try {
            // Reconnects only when the client is not already connected, so calling this on a live
            // session just reapplies the block size.
            if (mftp != null && !mftp.isConnected()) {
                mftp.connect();
                log(Level.FINE, "--- Set transfer type " + getTransferType());
                switch (getTransferType()) {
                case AUTO:
                    mftp.setAuto(true);
                    break;
                case ASCII:
                    mftp.setAuto(false);
                    mftp.setAscii();
                    break;
                case BINARY:
                    mftp.setAuto(false);
                    mftp.setBinary();
                    break;
                }
            }

            // Runs on every call, connected or not, and sets 1 MiB (1048576 bytes) per transfer
            // block.
            mftp.setBlockTransferSize(BLOCK_SIZE);
        } catch (FtpException e) {
            // The host and port go into the message, for example "Could not connect to
            // 'ftp.example:21'".
            throw new IOException("Could not connect to '" + getHost() + ":" + getPort() + "'", e);
        }
    }

    @Override
    public void connected(FtpConnectedEvent evt) {
        fireConnectionEstablished();
    }

    @Override
    public void connectionLost(FtpConnectionLostEvent evt) {
        fireConnectionLost();
    }

    @Override
    public void createDir(FtpCreateDirEvent evt) {
    }

    @Override
    public boolean createFolder(final String strPath) throws IOException {
        final String strRealPath = fixPath(strPath);
        log(Level.FINE, "--- create folder " + strRealPath);
        connect();
        try {
            // Missing parent folders are created too. For example, "a/b/c" creates a, a/b and
            // a/b/c as needed.
            mftp.makeDirRecursive(strRealPath); // will create also the folders below like MKDIR in LINUX
            return true;
        } catch (final FtpException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void deleteDir(FtpDeleteDirEvent evt) {
    }

    @Override
    public void deleteFile(FtpDeleteFileEvent evt) {
    }

    @Override
    public void deleteFile(final String strPath) throws IOException {
        String strRealPath = fixPath(strPath);
        LFtpFile file = null;
        List<LFtpFile> vfile = null;
        try {
            // The unfixed path is looked up here, while strRealPath is only used for logging and
            // for building child paths.
            file = getFile(strPath);
        } catch (final IOException | ParseException e) {
            throw new IOException(e);
        }
        log(Level.FINE, "--- delete file " + strRealPath);
        connect();
        try {
            final String strCurrentFolder = mftp.getDir(); // remember the current FTP folder
            if (file.isDirectory()) {
                log(Level.FINE, "--- item is a a folder, will remove all content...");
                // --- delete the folder content, recursive
                vfile = list(file.getFilePath());
                log(Level.FINE, "--- has " + vfile.size() + " possible items in folder");
                for (int i = 0, iM = vfile.size(); i < iM; i++) {
                    deleteFile(new String(strRealPath + "/" + vfile.get(i).getFileName()));
                }

                log(Level.FINE, "--- all folder content from " + file.getFilePath() + " removed, finishing with deleting the folder");
                // --- finally delete the folder
                if (file.getParentFilePath().length() > 0) {
                    log(Level.FINE, "sets FTP dir: " + file.getParentFilePath());
                    mftp.setDir(file.getParentFilePath());
                }
                mftp.deleteDir(file.getFileName());
            } else {
                // --- delete file
                if (!".".equals(file.getFileName()) && !"..".equals(file.getFileName())) {
                    if (file.getParentFilePath().length() > 0) {
                        log(Level.FINE, "sets FTP dir: " + file.getParentFilePath());
                        mftp.setDir(file.getParentFilePath());
                    }
                    mftp.deleteFile(file.getFileName());
                }
            }

            // --- set back the current folder
            log(Level.FINE, "sets back FTP dir: " + strCurrentFolder);
            mftp.setDir(strCurrentFolder);
        } catch (FtpException | ParseException e) {
            throw new IOException(e);
        }
        file = null;
        vfile = null;
        strRealPath = null;
    }

    @Override
    public void deleteFiles(List<String> lstPath) throws IOException {
        // A null list counts as empty. Items are deleted in order, and the first IOException stops
        // the rest.
        for (int i = 0, iM = (lstPath == null ? 0 : lstPath.size()); i < iM; i++) {
            deleteFile(lstPath.get(i));
        }
    }

    @Override
    protected void disconnectImpl() {
        if (mftp != null) {
            mftp.disconnect();
        }
    }

    @Override
    public void disconnected(FtpDisconnectedEvent evt) {
    }

    @Override
    public void download(FtpDownloadEvent evt) {
        fireDownloadFinished(evt);
    }

    @Override
    @SneakyThrows
    public File downloadFile(final String strPath, File fileDownload) throws IOException {
        String strRealPath = fixPath(strPath);
        File fileDownloaded = null;
        LFtpFile file = null;
        File fileDownload2;
        FTPDownloadThread thrDownload = null;
        FTPTimeoutThread thrTimeout = null;
        // Start time in ms. The finally block turns it into the elapsed time reported with the
        // finished event.
        long lTime = System.currentTimeMillis();
        boolean fError = false;
        log(Level.FINE, "--- downloads <b>" + strRealPath + "</b> -> " + (fileDownload == null ? ""
                : fileDownload.getPath()));
        try {
            file = getFile(strPath);
        } catch (final IOException | ParseException e) {
            throw new IOException(e);
        }
        log(Level.FINE, "--- The path <b>" + file.getFilePath() + "</b> has parent path <b>" + file.getParentFilePath() + "</b> and name <b>"
                + file.getFileName() + "</b> with path from root <b>" + file.getPathFromRoot() + "</b>");
        fireDownloadStarted(strRealPath);
        connect();
        try {
            final String strCurrentFolder = mftp.getDir(); // remember the current FTP folder
            if (file.getParentFilePath().length() > 0) {
                log(Level.FINE, "sets FTP dir: " + file.getParentFilePath());
                mftp.setDir(file.getParentFilePath());
            }
            // The local target mirrors the remote path under fileDownload, and on Windows any "*"
            // in the path is written as "#". For example, fileDownload /tmp/out with file path
            // a/b/c.txt gives local folder /tmp/out/a/b, which is created and made the client's
            // local dir.
            fileDownload2 = new File(fileDownload, LUtil.WIN ? file.getFilePath().replaceAll("\\*", "#") : file.getFilePath());
            fileDownload2 = fileDownload2.getParentFile();
            log(Level.FINE, "sets local dir: " + fileDownload2);
            fileDownload2.mkdirs();
            mftp.setLocalDir(fileDownload2); // the downloads will try to create sub path under this folder so make sure the folders still are in sync

            if (file.isDirectory()) {
                log(Level.FINE, "--- " + file.getFilePath() + " is a directory");
                // A folder is downloaded by the client into the local dir set above. The result is
                // the local folder of the same name.
                mftp.downloadDir(file.getFileName());
                fileDownloaded = new File(fileDownload2, file.getFileName());
            } else {
                log(Level.FINE, "--- " + file.getFilePath() + " is a file");
                fileDownload2 = new File(fileDownload2, file.getFileName());
                // Both streams are closed by try-with-resources after the worker thread stops or
                // the timeout is hit. The output file is opened without append, so an existing
                // local file is overwritten.
                try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(fileDownload2, false));
                        InputStream input = mftp.getInputStream(file.getFileName(), 0L);) {
                    // the download runs in its own thread, guarded by a timeout thread
                    thrTimeout = new FTPTimeoutThread(DOWNLOAD_TIMEOUT);
                    thrDownload = new FTPDownloadThread(thrTimeout, this, file, input, output);
                    thrDownload.start();
                    // Polls every 25 ms until the worker finishes or the timeout thread reports a
                    // timeout, whichever comes first.
                    while (thrDownload.isAlive() && !thrTimeout.isTimeout()) {
                        Thread.sleep(25L);
                    }
                    if (thrTimeout.isTimeout()) {
                        throw new FtpTimeoutException("");
                    }
                    if (thrDownload.getError() != null) {
                        // @SneakyThrows lets the error stored by the download thread be thrown
                        // here without a throws clause. The catch below still wraps it in an
                        // IOException.
                        throw thrDownload.getError();
                    }
                    fileDownloaded = fileDownload2;
                } catch (Exception e) {
                    fError = true;
                    log(Level.SEVERE, "Could not download file " + file.getFilePath(), e);
                    throw new IOException("Could not download file " + file.getFilePath() + " (" + e.getMessage() + ")", e);
                } finally {
                    // After any failure the partly written local file is deleted, so a caller
                    // never sees a truncated file as a result.
                    if (fError) {
                        LUtil.delete(fileDownload2, (Logger) null); // remove not 100% downloaded file
                    }

                    lTime = System.currentTimeMillis() - lTime;
                    // The event is sent on both success and failure. A failure reports length 0,
                    // and the local path is the root folder passed in rather than the final file.
                    fireDownloadFinished(new FtpDownloadEvent(this, file.getFileName(), file.getParentFilePath(), fileDownload == null ? "" : fileDownload.getPath(),
                            fError ? 0l : file.getLength(), lTime));
                }
            }

            // set back the current folder
            log(Level.FINE, "sets back FTP dir: " + strCurrentFolder);
            // Reached only when no exception was thrown, so a failed download leaves the remote
            // directory where it was changed to.
            mftp.setDir(strCurrentFolder);
        } catch (FtpException e) {
            throw new IOException(e);
        }
        file = null;
        thrTimeout = null;
        thrDownload = null;
        strRealPath = null;
        return fileDownloaded;
    }

    @Override
    public String getChecksum(String strPath) throws IOException {
        connect();
        try {
            return mftp.getRemoteFileChecksum(fixPath(strPath));
        } catch (Exception e) {
            // Any failure of the server checksum falls back to an identifier built from path, size
            // and timestamp, for example "a.txt;1200;5000". If the size or timestamp lookups fail
            // too, their IOException propagates.
            return strPath + ";" + getFileSize(strPath) + ";" + getTimestamp(strPath); // replaces with a UID using filesize and timestamp
        }
    }

    @Override
    public long getFileSize(String strPath) throws IOException {
        connect();
        try {
            return mftp.getFilesize(fixPath(strPath));
        } catch (FtpException e) {
            throw new IOException(e);
        }
    }

    @Override
    public long getTimestamp(String strPath) throws IOException {
        connect();
        try {
            // The client's date is turned into epoch milliseconds.
            return mftp.getFileTimestamp(fixPath(strPath)).getTime();
        } catch (FtpException e) {
            throw new IOException(e);
        }
    }

    @Override
    public InputStream inputStream(String strPath) throws IOException {
        connect();
        try {
            // The stream starts at offset 0, so the whole remote file is read.
            return mftp.getInputStream(fixPath(strPath), 0L);
        } catch (FtpException e) {
            throw new IOException(e);
        }
    }

    @Override
    public boolean isConnected() {
        // False before the first connectImpl, because the client is still null.
        if (mftp != null && mftp.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSSH() {
        return false;
    }

    @Override
    public List<LFtpFile> listImpl(String strRemoteFolderPath) throws IOException {
        Enumeration<FtpFile> enmFile = null;
        String strDirOriginal = null;
        // An empty fixed path means the current remote directory is listed without a directory
        // change.
        final String strDir = fixPath(strRemoteFolderPath);
        FtpFile fileTmp = null;
        LFtpFile lfileTmp = null;
        final List<LFtpFile> vfile = new ArrayList<LFtpFile>();
        connect();
        try {
            strDirOriginal = mftp.getDir();
            if (strDir.length() > 0) {
                mftp.setDir(strDir);
            }
            // folder rows of the form "d... folder ..." are parsed separately
            for (String strRow : LUtil.separateList(mftp.getDirListingAsString(),
                    new String[] { new String(new char[] { '\r', '\n' }, 0, 2 /* CRLF */), new String(new char[] { '\r' }, 0, 1 /* CR */),
                            new String(new char[] { '\n' }, 0, 1 /* LF */) },
                    false, false)) {
                if (strRow.startsWith("d")
                        && strRow.substring(strRow.indexOf(" ")).trim().startsWith("folder")) {
                    fileTmp = new GotaFolderFileParser().parseLine(strRow);
                    // Entry paths are built from the caller's unfixed folder path, for example
                    // "in" and "x.txt" give "in/x.txt".
                    lfileTmp = new LFtpFile(strRemoteFolderPath + "/" + fileTmp.getFilename(), toJSON());
                    lfileTmp.setLength(fileTmp.getFilesize());
                    lfileTmp.setDirectory(fileTmp.isDirectory());
                    vfile.add(lfileTmp);
                }
            }
            enmFile = mftp.getDirListing();
            // fall back to the Forma file parser when the default one finds nothing
            if (!enmFile.hasMoreElements()) {
                // The Forma parser stays set on the shared client, so every later listing on this
                // connection uses it as well.
                mftp.setFtpFileParser(new FormaFtpFileParser());
                enmFile = mftp.getDirListing();
            }
            while (enmFile.hasMoreElements()) {
                fileTmp = enmFile.nextElement();
                if (!".".equals(fileTmp.getFilename()) && !"..".equals(fileTmp.getFilename())) {
                    // a folder row already taken from the "d ... folder" rows above is not added again
                    if (vfile.stream().map(LFtpFile::getFileName).noneMatch(fileTmp.getFilename()::equals)) {
                        lfileTmp = new LFtpFile(strRemoteFolderPath + "/" + fileTmp.getFilename(), toJSON());
                        lfileTmp.setLength(fileTmp.getFilesize());
                        lfileTmp.setDirectory(fileTmp.isDirectory());
                        vfile.add(lfileTmp);
                    }
                }
            }

            // reset back to original folder
            if (strDirOriginal != null && strDirOriginal.length() > 0) {
                try {
                    // A failure to return to the original folder is only logged, so the listing is
                    // still returned.
                    mftp.setDir(strDirOriginal);
                } catch (Exception e) {
                    log(Level.WARNING, "Could not reset to original folder '" + strDirOriginal + "'", e);
                }
            }
        } catch (FtpException e) {
            throw new IOException(e);
        }
        enmFile = null;
        strDirOriginal = null;
        fileTmp = null;
        return vfile;
    }

    @Override
    public void listing(FtpListingEvent evt) {
        // Every listing entry is logged on its own debug line, using its toString form.
        final Enumeration<?> enm = evt.getListing();
        Object objTmp = null;
        logDebug("--- listing");
        while (enm.hasMoreElements()) {
            objTmp = enm.nextElement();
            logDebug("   " + objTmp);
        }
        objTmp = null;
    }

    @Override
    public OutputStream outputStream(final String strPath) throws IOException {
        connect();
        try {
            // Offset 0 with append false means the remote file is written from the start,
            // replacing its content.
            return mftp.getOutputStream(fixPath(strPath), 0L, false); // true==append
        } catch (FtpException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void progress(FtpProgressEvent evt) {
        // The percentage is computed in double arithmetic, so 512 of 2048 bytes gives 25. If the
        // total is 0, the cast gives 0 when 0 bytes were sent and Integer.MAX_VALUE otherwise.
        final int iP = (int) (100L * evt.getBytes() * 1d / evt.getTotalBytes());
        log(Level.FINER, "--- progress " + iP + " % (" + evt.getBytes() + " of " + evt.getTotalBytes() + " bytes)");
        // Only DOWNLOAD and UPLOAD modes are forwarded. Events in any other mode are just logged.
        if (evt.getMode() == FtpProgressEvent.DOWNLOAD) {
            fireDownloadProgress(evt);
        }
        if (evt.getMode() == FtpProgressEvent.UPLOAD) {
            fireUploadProgress(evt);
        }
    }

    @Override
    public void renameFile(FtpRenameFileEvent evt) {
    }

    @Override
    public void responseReceived(FtpResponseEvent evt) {
        logDebug("\u21a9 " + evt.getResponse());
    }

    @Override
    protected void updateDebug() {
    }

    @Override
    public void upload(FtpUploadEvent evt) {
        fireUploaded(evt);
    }

    /**
     * fileLocal and strFolderPath must not be null, because both are dereferenced. An empty folder
     * path uploads into the current remote directory.
     */
    public boolean uploadFile(File fileLocal, String strFolderPath, String strFileName) throws IOException, FileNotFoundException {
        boolean fSuccess = false;
        log(Level.FINE, "--- uploading file " + (fileLocal == null ? "" : fileLocal.getPath()) + " to folder " + (strFolderPath == null ? ""
                : strFolderPath) + " as file name " + strFileName);
        connect();
        try {
            final String strCurrentFolder = mftp.getDir(); // remember the current FTP folder
            if (strFolderPath.length() > 0) {
                // The target folder is created if missing, then entered, so strFileName is taken
                // as relative to it.
                mftp.makeDirRecursive(fixPath(strFolderPath)); // will create also the folders below like MKDIR in LINUX
                mftp.setDir(fixPath(strFolderPath));
            }
            if (fileLocal.isDirectory()) {
                strFileName.equals(fileLocal.getName());
                // A local folder is uploaded under its own name, and strFileName does not rename
                // it.
                mftp.uploadDir(fileLocal);
                fSuccess = true;
            } else {
                mftp.upload(fileLocal, strFileName);
                fSuccess = true;
            }
            // set back the current folder, so a later relative path is not taken from this one
            mftp.setDir(strCurrentFolder);
        } catch (final FtpException e) {
            throw new IOException(e);
        }
        return fSuccess;
    }

    @Override
    public List<Boolean> uploadFiles(List<File> vFile, List<String> vFolderPath, List<String> vName)
            throws IOException, FileNotFoundException {
        final List<Boolean> vfileSuccess = new ArrayList<Boolean>();
        // The three lists are read in parallel by index, so vFolderPath and vName need at least as
        // many items as vFile. A null vFile gives an empty result, and the first failing upload
        // throws and stops the rest.
        for (int i = 0, iM = (vFile == null ? 0 : vFile.size()); i < iM; i++) {
            vfileSuccess.add(uploadFile(vFile.get(i), vFolderPath.get(i), vName.get(i)));
        }
        return vfileSuccess;
    }

    @Override
    public void writeFile(final InputStream input, final String strPath, final int lBytesPerUpload) throws IOException {
        final String strRealPath = fixPath(strPath);
        // The parent folder of the target path is created first, because an upload does not create
        // missing folders.
        final String strFolder = getFolder(strRealPath);
        final byte[] rgb;
        int iRead;
        int iOffset;
        log(Level.FINE, "--- uploading file with content stream to " + strRealPath
                + (lBytesPerUpload > 0 ? " with part uploads in " + lBytesPerUpload + " bytes" : " with stream upload"));
        connect();
        try {
            if (strFolder != null && !strFolder.isEmpty()) {
                mftp.makeDirRecursive(strFolder); // will create also the folders below like MKDIR in LINUX
            }
            // With a part size, each chunk read is sent as its own upload, and every part after
            // the first is appended. For example, 2500 bytes with 1000-byte parts sends 1000 (new
            // file), 1000 (append) and 500 (append), then stops when read returns -1.
            if (lBytesPerUpload > 0) {
                // upload in parts, appending every part after the first one
                rgb = new byte[lBytesPerUpload];
                byte[] rgbSend = null;
                iOffset = 0;
                do {
                    try {
                        iRead = input.read(rgb);
                        log(Level.FINER, "--- uploading file, read " + iRead + " bytes" + ", totally read " + (iOffset + (iRead == -1 ? 0 : iRead))
                                + " bytes");
                        // An input that is empty from the start uploads nothing, so no remote file
                        // is created on this path.
                        if (iRead == -1) {
                            break;
                        }
                        // A read of 0 bytes sends nothing and leaves the offset unchanged, so the
                        // next non-empty part still has the right append flag.
                        if (iRead > 0) {
                            rgbSend = Arrays.copyOf(rgb, iRead);
                            mftp.upload(rgbSend, strRealPath, iOffset != 0);
                        }
                        iOffset += iRead;
                    } catch (Exception e) {
                        log(Level.SEVERE, "--- uploading file with content stream failed ", e);
                        throw new IOException(e);
                    }
                } while (iRead >= 0);
            } else {
                // With no part size, the whole stream is sent in one upload that replaces any
                // existing remote file.
                mftp.upload(input, strRealPath, false /* no append */);
            }
        } catch (final FtpException e) {
            throw new IOException(e);
        }
    }
}
