/*
 * Implements file operations over SFTP on top of a JSch session that the superclass holds:
 * creating folders, listing, deleting and transferring files and whole folder trees, reading
 * attributes, and opening raw streams. Most operations borrow one cached channel through
 * openChannel inside try-with-resources. Nested and recursive calls raise that channel's user
 * count, so only the outermost block's close disconnects it, and a later call opens or reconnects
 * one. Recursive deletion and folder creation change the channel's remote current folder and then
 * set it back. Transfers of single files report progress and completion through two monitor
 * classes that forward to the superclass's event methods.
 */
package se.obmevo.core.ftp.jsch;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;
import com.jscape.inet.ftp.FtpDownloadEvent;
import com.jscape.inet.ftp.FtpProgressEvent;
import com.jscape.inet.ftp.FtpUploadEvent;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.obmevo.core.LUtil;
import se.obmevo.core.ftp.LFtpFile;

public class SFTPConnection extends AJSchFTPConnection
{
    private static final long DOWNLOAD_TIMEOUT = 30 * 1000L;
    /**
     * Cached channel shared by the operations below. It is null until the first openChannel call,
     * and it stays cached even after disconnecting until openChannel finds it closed.
     */
    private ChannelSftpWrapper mchannel;

    public SFTPConnection()
    {
        super();
    }

    public SFTPConnection(Logger logger, PrintStream pstreamDebug)
    {
        super(logger, pstreamDebug);
    }

    protected ChannelSftpWrapper createChannel() throws JSchException, IOException
    {
        connect();
        Channel channel;
        // The channel opened here is not connected yet; the wrapper's getChannel connects it on
        // first use.
        channel = getSession().openChannel("sftp");
        return new ChannelSftpWrapper((ChannelSftp) channel);
    }

    @Override
    public boolean createFolder(String strPath) throws IOException
    {
        String strRealPath;

        strRealPath = fixPath(strPath);
        log(Level.FINE, "--- create folder " + strRealPath);
        try (ChannelSftpWrapper ch = openChannel())
        {
            String strCurrentFolder = ch.getChannel().pwd();
            // Each path element is created and then entered in turn. Every mkdir is therefore
            // relative to the previous element, starting from the channel's current folder. For
            // example, "a/b" makes "a", enters it, and then makes "b" inside it. An element that
            // already exists is only entered. The folder is restored at the end, as the channel
            // is shared with any outer operation.
            for (String strPathEl : LUtil.separate(strRealPath, "/", false))
            {
                try
                {
                    // A failed mkdir is taken to mean the folder exists. If it failed for another
                    // reason, the cd below throws and the error comes back as an IOException.
                    ch.getChannel().mkdir(fixPath(strPathEl));
                }
                catch (SftpException eExists)
                {
                }
                ch.getChannel().cd(fixPath(strPathEl));
            }
            ch.getChannel().cd(strCurrentFolder);
            return true;
        }
        catch (JSchException | SftpException e)
        {
            throw new IOException(e);
        }
    }

    @Override
    public void deleteFile(String strPath) throws IOException
    {
        String strRealPath;
        LFtpFile file;
        String strCurrentFolder;
        List<LFtpFile> vfile;
        int iM;
        int i;

        file = null;
        vfile = null;
        strRealPath = fixPath(strPath);
        log(Level.FINE, "--- delete file " + strRealPath);

        try
        {
            // The item is looked up first because its type decides between emptying it and calling
            // rmdir, or calling rm.
            file = getFile(strPath);
        }
        catch (IOException | ParseException e)
        {
            throw new IOException(e);
        }
        try (ChannelSftpWrapper ch = openChannel())
        {
            // The remote current folder is saved because the removal below moves into the item's
            // parent folder.
            strCurrentFolder = ch.getChannel().pwd();

            if (file.isDirectory())
            {
                log(Level.FINE, "--- item is a a folder, will remove all content...");
                // A folder must be empty before rmdir. Each child is removed by a recursive call
                // that reuses the shared channel and raises its user count, so this block's
                // channel stays connected.
                vfile = list(file.getFilePath());
                log(Level.FINE, "--- has " + vfile.size() + " possible items in folder");
                iM = vfile.size();
                for (i = 0; i < iM; i++)
                {
                    // For a folder whose real path is "x/y" with children "a" and "b", this
                    // deletes "x/y/a" and "x/y/b", and each of those calls may recurse again.
                    deleteFile(
                            new String(strRealPath + "/" + vfile.get(i).getFileName()));
                }
                log(Level.FINE,
                        "--- all folder content from " + file.getFilePath()
                                + " removed, finishing with deleting the folder");

                
                // An empty parent path means the item is in the current folder, so no cd is
                // needed. Otherwise the bare name passed to rmdir is resolved inside the parent:
                // for parent "x" and name "y", the channel moves into "x" and removes "y".
                if(file.getParentFilePath().length() > 0) {
                    log(Level.FINE, "sets FTP dir: " + file.getParentFilePath());
                    ch.getChannel().cd(fixPath(file.getParentFilePath()));
                }
                ch.getChannel().rmdir(file.getFileName());
            }
            else if (!".".equals(file.getFileName())
                    && !"..".equals(file.getFileName()))
            {
                // Reached only for a non-folder whose name is neither "." nor ".."; those two
                // names are skipped and nothing is removed.
                if(file.getParentFilePath().length() > 0) {
                    log(Level.FINE, "sets FTP dir: " + file.getParentFilePath());
                    ch.getChannel().cd(fixPath(file.getParentFilePath()));
                }
                ch.getChannel().rm(file.getFileName());
            }
            
            log(Level.FINE, "sets back FTP dir: " + strCurrentFolder);
            // The saved folder is restored so that later relative paths on the shared channel
            // resolve as before.
            ch.getChannel().cd(fixPath(strCurrentFolder));
        }
        catch (JSchException | SftpException | ParseException e)
        {
            throw new IOException(e);
        }
        finally
        {
            file = null;
            vfile = null;
            strRealPath = null;
        }
    }

    @Override
    protected void disconnectImpl()
    {
        // close lowers the user count by one and disconnects only when the count then reaches zero
        // or below.
        if (mchannel != null && mchannel.mch.isConnected())
        {
            System.out.println("Close [SFTPConnection channel]");
            mchannel.close();
        }
        super.disconnectImpl();
    }

    @Override
    public File downloadFile(String strPath, File fileDownload) throws IOException
    {
        // A fresh channel is made here instead of the cached one. Its user count starts at zero,
        // so close at the end of this block drops it to minus one and disconnects it. The raw
        // ChannelSftp is passed down, so the recursion never touches the count.
        try (ChannelSftpWrapper ch = createChannel())
        {
            return downloadFile(strPath, fileDownload, ch.getChannel(), 0);
        }
        catch (JSchException | SftpException e)
        {
            throw new IOException(e);
        }
        catch (ParseException e)
        {
            throw new IOException(e);
        }
    }

    public File downloadFile(String strPath, File fileDownload, ChannelSftp ch, int iIndent)
            throws IOException, SftpException, ParseException
    {
        String strRealPath;
        LFtpFile file;
        File fileDownloaded;
        File fileTarget;
        long lTime;
        boolean fError;
        String strExtra;
        int iM;
        int i;
        List<LFtpFile> lstChild;

        file = null;
        fileDownloaded = null;
        lTime = System.currentTimeMillis();
        fError = false;
        strExtra = "";

        // strExtra indents log lines with three HTML non-breaking spaces per level, so iIndent 2
        // gives six; the log text uses HTML markup, as the <b> tag shows.
        iM = iIndent;
        for (i = 0; i < iM; i++)
        {
            strExtra += "&nbsp;&nbsp;&nbsp;";
        }

        strRealPath = fixPath(strPath);
        log(Level.FINE, "--- starts download <b>" + strRealPath + "</b> -> "
                + (fileDownload == null ? "" : fileDownload.getPath()));

        try
        {
            file = getFile(strPath);
        }
        catch (IOException | ParseException e)
        {
            throw new IOException(e);
        }
        fireDownloadStarted(strRealPath);
        // Joining the name and then taking the parent gives the local folder that will hold the
        // item: for fileDownload "out" and name "a.txt" this is "out".
        fileTarget = new File(fileDownload,
                (LUtil.WIN ? file.getFileName().replaceAll("\\*", "#") : file.getFileName()));
        fileTarget = fileTarget.getParentFile();

        log(Level.FINE, strExtra + "sets local dir: " + fileTarget);
        // mkdirs creates this folder and any missing ancestors, and it does nothing when the
        // folder already exists.
        fileTarget.mkdirs();

        if (file.isDirectory())
        {
            // The channel stays in its start folder: the children below are fetched by their
            // paths from there.
            log(Level.FINE, strExtra + "--- " + file.getFilePath() + " is a directory");

            // The local folder is named after the remote one and becomes the target for every
            // child. Each child is logged one indentation level deeper.
            fileTarget = new File(fileTarget, file.getFileName());
            log(Level.FINE, strExtra + "creates local dir: " + fileTarget);
            fileTarget.mkdirs();
            log(Level.FINE, strExtra + "lists dir: " + strRealPath);
            lstChild = list(strRealPath);

            for (LFtpFile child : lstChild)
            {
                downloadFile(
                        strRealPath + "/" + child.getFileName(),
                        fileTarget,
                        ch,
                        iIndent + 1);
            }

            log(Level.FINE, strExtra + "sets downloaded file: " + fileTarget);
            // For a folder, the result is the local folder, not a single file.
            fileDownloaded = fileTarget;
        }
        else
        {
            log(Level.FINE, strExtra + "--- " + file.getFilePath() + " is a file");

            fileTarget = new File(fileTarget, file.getFileName());
            try
            {
                // ChannelSftp.get writes the remote file to the local path while the monitor
                // reports progress; on success, the monitor's end callback fires the finished
                // event.
                ch.get(file.getFilePath(), fileTarget.getPath(),
                        new DownloadMonitor(fileTarget));
                fileDownloaded = fileTarget;
            }
            // When it can't download
            catch (Exception e)
            {
                fError = true;

                // The partly written local file is passed to LUtil.delete before the failure is
                // logged and rethrown as an IOException.
                LUtil.delete(fileTarget, (Logger) null);
                log(Level.SEVERE, "Could not download file " + file.getFileName(), e);
                throw new IOException("Could not download file " + file.getFileName()
                        + " (" + e.getMessage() + ")", e);
            }
            finally
            {
                // The finished event here fires only on failure, with a length of 0 and the
                // elapsed milliseconds; DownloadMonitor.end reports success instead.
                lTime = System.currentTimeMillis() - lTime;
                
                if (fError)
                {
                    fireDownloadFinished(
                            new FtpDownloadEvent(this,
                                    file.getFileName(),
                                    file.getParentFilePath(),
                                    fileDownload == null ? "" : fileDownload.getPath(),
                                    fError ? 0 : file.getLength(),
                                    lTime));
                }
            }
        }
        
        file = null;
        strRealPath = null;

        return fileDownloaded;
    }

    @Override
    public String getChecksum(String strPath) throws IOException
    {
        try (ChannelSftpWrapper ch = openChannel())
        {
            SftpATTRS attr = ch.getChannel().stat(fixPath(strPath));

            // The result is a change marker built from the path, the size and the modification
            // time in seconds, not a digest of the contents: "a.bin" with 2048 bytes and mtime
            // 1200 gives "a.bin-2048-1200". A change that keeps both size and mtime leaves it the
            // same.
            return strPath + "-" + attr.getSize() + "-" + attr.getMTime();
        }
        catch (JSchException | SftpException e)
        {
            throw new IOException(e);
        }
    }

    @Override
    public long getFileSize(String strPath) throws IOException
    {
        try (ChannelSftpWrapper ch = openChannel())
        {
            SftpATTRS attr = ch.getChannel().stat(fixPath(strPath));

            return attr.getSize();
        }
        catch (JSchException | SftpException e)
        {
            throw new IOException(e);
        }
    }

    @Override
    public long getTimestamp(String strPath) throws IOException
    {
        try (ChannelSftpWrapper ch = openChannel())
        {
            SftpATTRS attr = ch.getChannel().stat(fixPath(strPath));

            // getMTime gives seconds as an int. Multiplying by the long 1000L turns it into
            // milliseconds without int overflow, so 1200 becomes 1200000.
            return attr.getMTime() * 1000L;
        }
        catch (JSchException | SftpException e)
        {
            throw new IOException(e);
        }
    }

    @Override
    public InputStream inputStream(String strPath) throws IOException
    {
        ChannelSftpWrapper ch;
        InputStream istream;

        ch = null;

        try
        {
            ch = openChannel();
            // The returned stream reads through the shared channel, and no close of the wrapper
            // follows here.
            istream = ch.getChannel().get(fixPath(strPath));
        }
        catch (JSchException | IOException | SftpException e)
        {
            throw new IOException(e);
        }

        return istream;
    }

    @Override
    public boolean isSSH()
    {
        return true;
    }

    @Override
    public List<LFtpFile> listImpl(String strRemoteFolderPath) throws IOException
    {
        String strDir;
        LFtpFile lfileTmp;
        List<LFtpFile> vfile;

        try
        {
            strDir = fixPath(strRemoteFolderPath);
            vfile = new ArrayList<LFtpFile>();
            lfileTmp = null;

            try (ChannelSftpWrapper ch = openChannel())
            {
                Vector<ChannelSftp.LsEntry> v = ch.getChannel().ls(strDir);

                for (ChannelSftp.LsEntry entry : v)
                {
                    // "." and ".." are skipped so that callers such as the recursive deleteFile
                    // and downloadFile never recurse into the folder itself or its parent.
                    if (entry.getFilename().equals(".") || entry.getFilename().equals(".."))
                    {
                        continue;
                    }

                    // The child path is built from the folder path as passed in, not the fixed
                    // one, and "/" is added only when it is missing: "docs" and "docs/" with entry
                    // "a.txt" both give "docs/a.txt".
                    lfileTmp = new LFtpFile(
                            strRemoteFolderPath + (strRemoteFolderPath.endsWith("/") ? "" : "/")
                                    + entry.getFilename(),
                            toJSON());
                    lfileTmp.setLength(entry.getAttrs().getSize());
                    lfileTmp.setDirectory(entry.getAttrs().isDir());
                    // SFTP times are in seconds; they are stored in milliseconds, the same as
                    // getTimestamp returns.
                    lfileTmp.setLastModifiedTime(entry.getAttrs().getMTime() * 1000L);
                    vfile.add(lfileTmp);
                }
            }
            catch (JSchException | SftpException e)
            {
                throw new IOException(e);
            }
        }
        finally
        {
            strDir = null;
        }

        return vfile;
    }

    private ChannelSftpWrapper openChannel() throws JSchException, IOException
    {
        // The wrapper is cached in mchannel and shared by every operation on this connection. A
        // new channel is opened only when none exists yet or the cached one reports closed. Each
        // user is counted, and the outermost try-with-resources block disconnects the channel at
        // its end, so nested calls keep it open for the outer one. A channel handed to a returned
        // stream stays counted, so it stays open until the connection disconnects.
        if (mchannel == null || mchannel.mch.isClosed())
        {
            mchannel = createChannel();
        }
        mchannel.miUsers++;
        return mchannel;
    }

    @Override
    public OutputStream outputStream(String strPath) throws IOException
    {
        ChannelSftpWrapper ch;
        OutputStream ostream;

        ch = null;
        try
        {
            ch = openChannel();
            // put(String) opens the remote file for writing, and the returned stream writes
            // through the shared channel; the wrapper is not closed here.
            ostream = ch.getChannel().put(fixPath(strPath));
        }
        catch (JSchException | IOException | SftpException e)
        {
            throw new IOException(e);
        }

        return ostream;
    }

    @Override
    public boolean uploadFile(File fileLocal, String strFolderPath, String strFileName)
            throws IOException, FileNotFoundException
    {
        boolean fSuccess;

        fSuccess = false;
        log(Level.FINE, "--- uploading file "
                + (fileLocal == null ? "" : fileLocal.getPath())
                + " to folder " + (strFolderPath == null ? "" : strFolderPath)
                + " as file name " + strFileName);
        try (ChannelSftpWrapper ch = openChannel())
        {
            if (fileLocal.isDirectory())
            {
                // A local folder becomes a remote folder named strFileName inside strFolderPath,
                // and a recursive call that shares this channel uploads each child into it.
                // Uploading folder "pics" holding "a.jpg" to "up" as "pics" creates "up/pics" and
                // then puts "up/pics/a.jpg".
                createFolder(fixPath(strFolderPath + "/" + strFileName));
                for (File fileChild : fileLocal.listFiles())
                {
                    uploadFile(fileChild, strFolderPath + "/" + strFileName, fileChild.getName());
                }
                fSuccess = true;
            }
            else
            {
                // A single file goes up with ChannelSftp.put, whose monitor fires the uploaded
                // event at the end. The method therefore returns true or throws, and never returns
                // false.
                ch.getChannel().put(
                        fileLocal.getPath(),
                        fixPath(strFolderPath + "/" + strFileName),
                        new UploadMonitor(fileLocal));
                fSuccess = true;
            }
        }
        catch (JSchException | SftpException e)
        {
            throw new IOException(e);
        }

        return fSuccess;
    }

    @Override
    public void writeFile(InputStream input, String strPath, int lBytesPerUpload)
            throws IOException
    {
        String strRealPath;
        String strFolder;

        strRealPath = fixPath(strPath);
        strFolder = getFolder(strRealPath);

        log(Level.FINE, "--- uploading file with content stream to "
                + strRealPath
                + (lBytesPerUpload > 0
                        ? " with part uploads in " + lBytesPerUpload + " bytes"
                        : " with stream upload"));
        try (ChannelSftpWrapper ch = openChannel())
        {
            // The parent folder is created element by element first, when the path has one.
            if (strFolder != null && !strFolder.isEmpty())
            {
                createFolder(strFolder);
            }

            // lBytesPerUpload only changes the log text; the whole input is sent in one streamed
            // put.
            ch.getChannel().put(input, strRealPath);
        }
        catch (JSchException | SftpException e)
        {
            throw new IOException(e);
        }
        finally
        {
            strRealPath = null;
            strFolder = null;
        }
    }

    /**
     * Progress monitor for one ChannelSftp.get: JSch calls init once, count for each chunk, and
     * end after the transfer.
     */
    private class DownloadMonitor implements SftpProgressMonitor
    {
        private long mlTotal;
        private long mlCurrent;
        private String mstrSource;
        private String mstrDest;
        private int miOp;
        private File mfileLocal;

        public DownloadMonitor(File fileLocal)
        {
            mfileLocal = fileLocal;
        }

        @Override
        public void init(int op, String src, String dest, long max)
        {
            // max is the expected byte count that JSch reports, and it is the base for the
            // percentage.
            mlTotal = max;
            mstrSource = src;
            mstrDest = dest;
            miOp = op;
        }

        @Override
        public boolean count(long count)
        {
            int iP;

            mlCurrent += count;
            // The percentage is computed in double: 512 of 2048 bytes gives 25. A zero total gives
            // NaN or infinity instead of an exception, and the int cast turns that into 0 or
            // Integer.MAX_VALUE.
            iP = (int) (100 * mlCurrent * 1d / mlTotal);
            log(Level.FINER, "--- progress " + iP + " % (" + mlCurrent + " of "
                    + mlTotal + " bytes)");
            fireDownloadProgress(new FtpProgressEvent(mstrSource,
                    mstrDest,
                    "",
                    miOp,
                    mlCurrent,
                    mlTotal));

            // Returning true lets the transfer continue, while false would cancel it.
            return true;
        }

        @Override
        public void end()
        {
            // The finished event's name and path are taken from the destination that init
            // received.
            fireDownloadFinished(new FtpDownloadEvent(mstrSource,
                    new File(mstrDest).getName(),
                    new File(mstrDest).getPath(),
                    mfileLocal.getPath(),
                    mlTotal,
                    System.currentTimeMillis()));
        }
    }

    private class UploadMonitor implements SftpProgressMonitor
    {
        private long mlTotal;
        private long mlCurrent;
        private String mstrSource;
        private String mstrDest;
        private int miOp;
        private File mfileLocal;

        public UploadMonitor(File fileLocal)
        {
            mfileLocal = fileLocal;
        }

        @Override
        public void init(int op, String src, String dest, long max)
        {
            mlTotal = max;
            mstrSource = src;
            mstrDest = dest;
            miOp = op;
        }

        @Override
        public boolean count(long count)
        {
            int iP;

            mlCurrent += count;
            iP = (int) (100 * mlCurrent * 1d / mlTotal);
            log(Level.FINER, "--- progress " + iP + " % (" + mlCurrent + " of "
                    + mlTotal + " bytes)");
            // Unlike DownloadMonitor, the progress event carries this chunk's byte count instead
            // of the running total in mlCurrent.
            fireUploadProgress(new FtpProgressEvent(mstrSource,
                    mstrDest,
                    "",
                    miOp,
                    count,
                    mlTotal));

            return true;
        }

        @Override
        public void end()
        {
            // This uploaded event is the only success signal for a single file sent by uploadFile.
            fireUploaded(new FtpUploadEvent(mstrSource,
                    new File(mstrDest).getName(),
                    new File(mstrDest).getPath(),
                    mfileLocal.getPath(),
                    mlTotal,
                    System.currentTimeMillis()));
        }
    }

    /**
     * This wraps the channel so it can be used in try-with-resources. Closing by its last user
     * only disconnects the channel, and errors during that are logged, not thrown.
     */
    private class ChannelSftpWrapper implements Closeable
    {
        /**
         * The JSch channel that this wrapper connects lazily and disconnects.
         */
        ChannelSftp mch;
        /**
         * Number of openChannel callers that have not closed the wrapper yet.
         */
        int miUsers;

        public ChannelSftpWrapper(ChannelSftp ch)
        {
            mch = ch;
        }

        @Override
        public void close()
        {
            // Pre-decrement: with two users, the first close leaves 1 and returns, and the second
            // reaches 0 and disconnects. The wrapper stays cached in mchannel afterwards.
            if (--miUsers > 0)
            {
                return;
            }
            System.out.println("Close [SFTPConnection]");
            
            log(Level.FINE, "Disconnects channel for " + getHost());
            try
            {
                mch.disconnect();
            }
            catch (Exception e)
            {
                log(Level.SEVERE, "Error when closing channel for " + getHost(), e);
            }
        }

        /**
         * This connects lazily. A new channel is connected on its first use, so every caller goes
         * through here first. If connecting fails, the error is only logged and the
         * unconnected channel is still returned, so the failure shows up at the caller's next SFTP
         * call.
         */
        public ChannelSftp getChannel()
        {

            // Reconnect if disconnected
            if (!mch.isConnected())
            {
                log(Level.FINE, "Connects channel for " + getHost());
                try
                {
                    mch.connect();
                }
                catch (JSchException e)
                {
                    log(Level.SEVERE, "Error when opening channel for " + getHost(),
                            e);
                }
            }

            return mch;
        }
    }
}
