/*
 * Stands in for com.jscape.inet.sftp.Sftp of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls; the work is handed on to
 * JSch (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.event.EventListenerList;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpProgressMonitor;
import com.jscape.inet.sftp.events.SftpConnectedEvent;
import com.jscape.inet.sftp.events.SftpDisconnectedEvent;
import com.jscape.inet.sftp.events.SftpDownloadEvent;
import com.jscape.inet.sftp.events.SftpListener;
import com.jscape.inet.sftp.events.SftpProgressEvent;
import com.jscape.inet.sftp.events.SftpUploadEvent;
import com.jscape.inet.ssh.util.SshParameters;

/**
 * An SFTP client on one JSch session and sftp channel. Files are moved byte for byte whatever
 * transfer type is set; host keys are accepted without checks.
 */
public class Sftp {
	private static final int UPLOAD = 0;
	private static final int DOWNLOAD = 1;

	private final SshParameters mparams;
	private final EventListenerList mlistenerList = new EventListenerList();
	private Session msession;
	private ChannelSftp mchannel;
	private File mfileLocalDir = new File(".");
	private boolean mfDebug;
	private PrintStream mstreamDebug;

	public Sftp(SshParameters params) {
		mparams = params;
	}

	public void addSftpListener(SftpListener listener) {
		mlistenerList.add(SftpListener.class, listener);
	}

	public void setDebug(boolean fDebug) {
		mfDebug = fDebug;
	}

	public void setDebugStream(PrintStream stream) {
		mstreamDebug = stream;
	}

	private void debug(String str) {
		if (mfDebug && mstreamDebug != null) {
			mstreamDebug.println(str);
		}
	}

	public void connect() throws SftpException {
		JSch jsch = new JSch();
		String strPassword = mparams.getPassword();
		try {
			if (mparams.getPrivateKey() != null) {
				if (strPassword == null || strPassword.isEmpty()) {
					jsch.addIdentity(mparams.getPrivateKey().getPath());
				}
				else {
					jsch.addIdentity(mparams.getPrivateKey().getPath(), strPassword);
				}
			}
			msession = jsch.getSession(mparams.getUser(), mparams.getHost(), mparams.getPort());
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "no");
			msession.setConfig(config);
			if (strPassword != null && !strPassword.isEmpty()) {
				msession.setPassword(strPassword);
			}
			debug("Connecting to " + mparams.getHost() + ":" + mparams.getPort());
			msession.connect(mparams.getConnectionTimeout());
			mchannel = (ChannelSftp)msession.openChannel("sftp");
			mchannel.connect(mparams.getConnectionTimeout());
		}
		catch (JSchException e) {
			if (msession != null) {
				msession.disconnect();
			}
			msession = null;
			mchannel = null;
			throw new SftpException(e.getMessage(), e);
		}
		for (SftpListener l : mlistenerList.getListeners(SftpListener.class)) {
			l.connected(new SftpConnectedEvent(this));
		}
	}

	public boolean isConnected() {
		return msession != null && msession.isConnected() && mchannel != null && mchannel.isConnected();
	}

	public void disconnect() {
		if (msession == null) {
			return;
		}
		if (mchannel != null) {
			mchannel.disconnect();
		}
		msession.disconnect();
		msession = null;
		mchannel = null;
		debug("Disconnected");
		for (SftpListener l : mlistenerList.getListeners(SftpListener.class)) {
			l.disconnected(new SftpDisconnectedEvent(this));
		}
	}

	/** @return The open channel. */
	private ChannelSftp channel() throws SftpException {
		if (!isConnected()) {
			throw new SftpException("Not connected");
		}
		return mchannel;
	}

	private SftpException error(String strWhat, Exception e) {
		return new SftpException(strWhat + ": " + e.getMessage(), e);
	}

	/** SFTP moves bytes as they are; kept for the callers. */
	public void setAuto(boolean fAuto) {
	}

	/** SFTP moves bytes as they are; kept for the callers. */
	public void setAscii() {
	}

	/** SFTP moves bytes as they are; kept for the callers. */
	public void setBinary() {
	}

	/** JSch sizes its own buffers; kept for the callers. */
	public void setSendBufferSize(int iSize) {
	}

	/** JSch sizes its own buffers; kept for the callers. */
	public void setReceiveBufferSize(int iSize) {
	}

	/** JSch sizes its own blocks; kept for the callers. */
	public void setUploadBlockSize(int iSize) {
	}

	/** JSch sizes its own blocks; kept for the callers. */
	public void setDownloadBlockSize(int iSize) {
	}

	public void setLocalDir(File fileDir) {
		mfileLocalDir = fileDir;
	}

	public String getDir() throws SftpException {
		try {
			return channel().pwd();
		}
		catch (com.jcraft.jsch.SftpException e) {
			throw error("pwd", e);
		}
	}

	public void setDir(String strDir) throws SftpException {
		try {
			channel().cd(strDir);
			debug("cd " + strDir);
		}
		catch (com.jcraft.jsch.SftpException e) {
			throw error("cd " + strDir, e);
		}
	}

	/** Creates the folder and any missing parents, relative to the current folder unless absolute. */
	public void makeDirRecursive(String strPath) throws SftpException {
		String strDir = strPath.startsWith("/") ? "/" : "";
		for (String str : strPath.split("/")) {
			if (str.isEmpty()) {
				continue;
			}
			strDir += (strDir.isEmpty() || strDir.endsWith("/") ? "" : "/") + str;
			try {
				if (!channel().stat(strDir).isDir()) {
					throw new SftpException("Not a folder: " + strDir);
				}
			}
			catch (com.jcraft.jsch.SftpException eMissing) {
				try {
					mchannel.mkdir(strDir);
					debug("mkdir " + strDir);
				}
				catch (com.jcraft.jsch.SftpException e) {
					throw error("mkdir " + strDir, e);
				}
			}
		}
	}

	public void deleteDir(String strDir) throws SftpException {
		try {
			channel().rmdir(strDir);
			debug("rmdir " + strDir);
		}
		catch (com.jcraft.jsch.SftpException e) {
			throw error("rmdir " + strDir, e);
		}
	}

	public void deleteFile(String strFile) throws SftpException {
		try {
			channel().rm(strFile);
			debug("rm " + strFile);
		}
		catch (com.jcraft.jsch.SftpException e) {
			throw error("rm " + strFile, e);
		}
	}

	public long getFilesize(String strPath) throws SftpException {
		try {
			return channel().stat(strPath).getSize();
		}
		catch (com.jcraft.jsch.SftpException e) {
			throw error("stat " + strPath, e);
		}
	}

	public Date getFileTimestamp(String strPath) throws SftpException {
		try {
			return new Date(channel().stat(strPath).getMTime() * 1000L);
		}
		catch (com.jcraft.jsch.SftpException e) {
			throw error("stat " + strPath, e);
		}
	}

	/** @return The entries of the current folder, "." and ".." included. */
	public Enumeration<SftpFile> getDirListing() throws SftpException {
		return Collections.enumeration(list("."));
	}

	private List<SftpFile> list(String strDir) throws SftpException {
		List<SftpFile> lst = new ArrayList<>();
		try {
			for (ChannelSftp.LsEntry entry : channel().ls(strDir)) {
				lst.add(new SftpFile(entry.getFilename(), entry.getAttrs().getSize(), entry.getAttrs().isDir(),
						entry.getAttrs().getMTime() * 1000L));
			}
		}
		catch (com.jcraft.jsch.SftpException e) {
			throw error("ls " + strDir, e);
		}
		return lst;
	}

	/** @return A stream of the remote file from the offset. */
	public InputStream getInputStream(String strPath, long lOffset) throws SftpException {
		try {
			return channel().get(strPath, null, lOffset);
		}
		catch (com.jcraft.jsch.SftpException e) {
			throw error("get " + strPath, e);
		}
	}

	/** @return A stream into the remote file, appended to or written from the offset. */
	public OutputStream getOutputStream(String strPath, long lOffset, boolean fAppend) throws SftpException {
		try {
			return channel().put(strPath, null, fAppend ? ChannelSftp.APPEND : ChannelSftp.OVERWRITE, lOffset);
		}
		catch (com.jcraft.jsch.SftpException e) {
			throw error("put " + strPath, e);
		}
	}

	/** Reports a transfer to the listeners: progress while it runs, upload/download at the end. */
	private class Monitor implements SftpProgressMonitor {
		private final int miMode;
		private final String mstrPath;
		private final String mstrLocal;
		private final long mlStart = System.currentTimeMillis();
		private long mlTotal;
		private long mlDone;

		Monitor(int iMode, String strPath, String strLocal) {
			miMode = iMode;
			mstrPath = strPath;
			mstrLocal = strLocal;
		}

		@Override
		public void init(int iOp, String strSrc, String strDest, long lMax) {
			mlTotal = lMax;
		}

		@Override
		public boolean count(long lCount) {
			mlDone += lCount;
			for (SftpListener l : mlistenerList.getListeners(SftpListener.class)) {
				l.progress(new SftpProgressEvent(Sftp.this, name(mstrPath), miMode, mlDone, mlTotal));
			}
			return true;
		}

		@Override
		public void end() {
			long lTime = System.currentTimeMillis() - mlStart;
			for (SftpListener l : mlistenerList.getListeners(SftpListener.class)) {
				if (miMode == UPLOAD) {
					l.upload(new SftpUploadEvent(Sftp.this, name(mstrPath), mstrPath, mstrLocal, mlDone, lTime));
				}
				else {
					l.download(new SftpDownloadEvent(Sftp.this, name(mstrPath), mstrPath, mstrLocal, mlDone, lTime));
				}
			}
		}
	}

	private static String name(String strPath) {
		return strPath.substring(strPath.lastIndexOf('/') + 1);
	}

	/** Downloads a remote file into the stream. */
	public void download(OutputStream output, String strPath) throws SftpException {
		try {
			channel().get(strPath, output, new Monitor(DOWNLOAD, strPath, ""));
		}
		catch (com.jcraft.jsch.SftpException e) {
			throw error("get " + strPath, e);
		}
	}

	/** Downloads a remote folder of the current folder, with its content, into the local folder. */
	public void downloadDir(String strDir) throws SftpException {
		downloadDir(strDir, new File(mfileLocalDir, name(strDir)));
	}

	private void downloadDir(String strRemote, File fileLocal) throws SftpException {
		fileLocal.mkdirs();
		for (SftpFile file : list(strRemote)) {
			String strPath = strRemote + "/" + file.getFilename();
			File fileTarget = new File(fileLocal, file.getFilename());
			if (".".equals(file.getFilename()) || "..".equals(file.getFilename())) {
				continue;
			}
			if (file.isDirectory()) {
				downloadDir(strPath, fileTarget);
				continue;
			}
			try (OutputStream output = new FileOutputStream(fileTarget)) {
				channel().get(strPath, output, new Monitor(DOWNLOAD, strPath, fileTarget.getPath()));
			}
			catch (IOException | com.jcraft.jsch.SftpException e) {
				throw error("get " + strPath, e);
			}
		}
	}

	/** Uploads a local file under the given name (or path) in the current folder. */
	public void upload(File fileLocal, String strName) throws SftpException {
		try {
			channel().put(fileLocal.getPath(), strName, new Monitor(UPLOAD, strName, fileLocal.getPath()), ChannelSftp.OVERWRITE);
		}
		catch (com.jcraft.jsch.SftpException e) {
			throw error("put " + strName, e);
		}
	}

	public void upload(byte[] rgb, String strPath, boolean fAppend) throws SftpException {
		upload(new ByteArrayInputStream(rgb), strPath, fAppend);
	}

	public void upload(InputStream input, String strPath, boolean fAppend) throws SftpException {
		try {
			channel().put(input, strPath, new Monitor(UPLOAD, strPath, ""),
					fAppend ? ChannelSftp.APPEND : ChannelSftp.OVERWRITE);
		}
		catch (com.jcraft.jsch.SftpException e) {
			throw error("put " + strPath, e);
		}
	}

	/** Uploads a local folder and its content into the current folder, under its own name. */
	public void uploadDir(File fileDir) throws SftpException {
		uploadDir(fileDir, fileDir.getName());
	}

	private void uploadDir(File fileDir, String strRemote) throws SftpException {
		makeDirRecursive(strRemote);
		File[] rgfile = fileDir.listFiles();
		for (int i = 0, iM = (rgfile == null ? 0 : rgfile.length); i < iM; i++) {
			if (rgfile[i].isDirectory()) {
				uploadDir(rgfile[i], strRemote + "/" + rgfile[i].getName());
			}
			else {
				upload(rgfile[i], strRemote + "/" + rgfile[i].getName());
			}
		}
	}
}
