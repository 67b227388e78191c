/*
 * Connects to an SSH server through JSch and holds the session that subclasses use for file
 * transfer, leaving single-file upload abstract. connectImpl builds a session from the host, user,
 * port, password and optional private key path, then opens it. disconnectImpl closes it, and both
 * methods fire connection events. The private key path is saved and loaded through JSON and XML
 * along with the base class settings. Batch delete and upload loop over the single-item methods.
 */
package se.obmevo.core.ftp.jsch;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONObject;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;
import se.obmevo.core.ftp.AFTPConnection;

public abstract class AJSchFTPConnection extends AFTPConnection{

	private static final long DOWNLOAD_TIMEOUT 	= 30000;	//msecs
	/**
	 * Static, so one JSch object is shared by every instance, and any identity added in
	 * connectImpl stays on it for later sessions.
	 */
	private static JSch msch;
	
	private Session 	mftp;
	private String 		mstrPrivateKeyFile;
	
	public AJSchFTPConnection(){
		super();
	}
	
	public AJSchFTPConnection(Logger logger, PrintStream sysDebug){
		super(logger,sysDebug);
	}
	
	@Override
	public void connectImpl() throws IOException {
		synchronized(this){
			// A new session is built only when none exists or the previous one is no longer
			// connected; a connected session is reused as is.
			if (mftp == null || !mftp.isConnected()){
				//private key
				if(mstrPrivateKeyFile != null && !mstrPrivateKeyFile.isEmpty()){
					final File filePrivateKey = new File(mstrPrivateKeyFile);

					logDebug("Connecting with public key file <b>" + mstrPrivateKeyFile + "</b>");
					try {
						// The key is added before getSession so that the new session can offer it.
						getJsch().addIdentity(filePrivateKey.getPath());
					} catch (JSchException e) {
						throw new IOException(e);
					}
				}
				try {
					// A port of zero or below falls back to 22; for example, getPort() returning 0
					// connects on 22.
					mftp = getJsch().getSession(this.getUser(), this.getHost(), this.getPort() > 0 ? this.getPort() : 22);
					
					final Properties config = new Properties();
					config.put("StrictHostKeyChecking", "no");
					config.put("cipher.s2c", "aes128-ctr,aes192-ctr,aes256-ctr,aes128-gcm@openssh.com,aes256-gcm@openssh.com,aes128-cbc,3des-cbc,blowfish-cbc,aes192-cbc,aes256-cbc");
					config.put("cipher.c2s", "aes128-ctr,aes192-ctr,aes256-ctr,aes128-gcm@openssh.com,aes256-gcm@openssh.com,aes128-cbc,3des-cbc,blowfish-cbc,aes192-cbc,aes256-cbc");
					
					mftp.setConfig(config);
				} catch (JSchException e) {
					throw new IOException(e);
				}
				// The password is set whether or not a key file was given.
				mftp.setPassword(this.getPassword());
			}

			// This runs after any new session is created, so the debug stream is attached to the
			// current session before it connects.
			updateDebug();

			if(mftp != null && !mftp.isConnected()){
				try{
					mftp.connect(this.getConnectionTimeout());
					// The established event fires only after connect returns without an exception.
					fireConnectionEstablished();
				}catch (JSchException jSchE){
					this.log(Level.SEVERE, "Could not connect to SFTP session for " + getHost(), jSchE);
					throw new IOException(jSchE);
				}
			}
		}
	}
	
	@Override
	public void deleteFiles(List<String> vPath) throws IOException {
		// A null list is handled as an empty one.
		int iM      = vPath == null ? 0 : vPath.size();
		for (int i=0; i<iM; i++){
			deleteFile(vPath.get(i));
		}
	}
	
	@Override
	protected void disconnectImpl(){
		if(mftp != null){
			if(mftp.isConnected()){
				mftp.disconnect();
			}
			// This fires whenever a session object exists, even if it was already disconnected.
			fireConnectionLost();
		}
	}
	
	@Override
	public void fromJSON(JSONObject json){
		super.fromJSON(json);
		// A missing key yields an empty string, which setPrivateKeyPath turns into null.
		setPrivateKeyPath(json.optString("privateKeyPath"));
	}
	
	@Override
	public void fromXML(Element elRoot) throws XPathExpressionException, IllegalArgumentException{
		super.fromXML(elRoot);
		setPrivateKeyPath((String)LUtil.getXPathResult(elRoot, "./@privateKeyPath", null, XPathConstants.STRING));
	}
	
	@Override
	protected String fixPath(final String strPath){
		// strPath must not be null.
		if(strPath.isBlank()){
			return "/";//blank (empty or whitespace) path maps to root
		}
		return strPath;
	}
	
	@Override
	public boolean isConnected(){
		if(mftp != null && mftp.isConnected()){
			return true;
		}
		return false;
	}
	
	protected JSch getJsch(){
		if(msch == null){
			msch = new JSch();
		}
		return msch;
	}
	
	protected Session getSession(){
		return mftp;
	}
	
	public void setPrivateKeyPath(String strPath){
		// An empty path is stored as null, so connectImpl skips the key and the serializers write
		// an empty string.
		mstrPrivateKeyFile = strPath == null ? null : strPath.length() < 1 ? null : strPath;
	}
	
	@Override
	public JSONObject toJSON(){
		JSONObject json = super.toJSON();
		json.put("privateKeyPath", mstrPrivateKeyFile == null ? "" : mstrPrivateKeyFile);
		return json;
	}
	
	@Override
	public Element toXML(){
		Element elRoot = super.toXML();
		elRoot.setAttribute("privateKeyPath", mstrPrivateKeyFile == null ? "" : mstrPrivateKeyFile);
		return elRoot;
	}
	
	@Override
	protected void updateDebug(){
		if(mftp != null && this.getDebugStream() != null && this.isDebug()){
			mftp.setOutputStream(this.getDebugStream());
		}
	}

	public abstract boolean uploadFile(File file, String strFolderPath, String strName) throws IOException, FileNotFoundException;

	@Override
	public List<Boolean> uploadFiles(final List<File> vFile, final List<String> vFolderPath, List<String> vName) throws IOException, FileNotFoundException {
		final List<Boolean> vfileSuccess = new ArrayList<>();
		int iM      = vFile == null ? 0 : vFile.size();
		for (int i=0; i<iM; i++){
			// The lists are index-aligned: vFolderPath and vName need at least as many entries as
			// vFile. Result entry i is the outcome for file i.
			vfileSuccess.add(uploadFile(vFile.get(i), vFolderPath.get(i), vName.get(i)));

		}
		return vfileSuccess;
	}
	
	
}
