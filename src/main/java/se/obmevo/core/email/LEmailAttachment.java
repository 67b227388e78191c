package se.obmevo.core.email;

import java.io.Serializable;

/**
 * One attachment of an email, saved to a local file.
 */
public class LEmailAttachment implements Serializable
{
	/**
	 * Fixed version id, so stored objects can still be read while the fields stay compatible.
	 */
	static final long serialVersionUID = 1L;
	
	
	/**
	 * Holds the values as given; the file at strLocalPath is neither checked nor opened here.
	 */
	public LEmailAttachment(String strEmailObjectID, String strLocalPath, String strFileName, long lLength) {
		mstrEmailObjectID = strEmailObjectID;
		mstrLocalPath = strLocalPath;
		mstrFileName = strFileName;
		mlLength = lLength;
	}//LEmailAttachment(String, String, String, long)
	
	
	public String getAttachmentName() { return mstrFileName;}
	
	
	/**
	 * Path of the saved file; it is removed when the email data is closed.
	 */
	public String getLocalPath() { return mstrLocalPath;}
	
	
	
	
	// ********
	// PRIVATE
	private String mstrEmailObjectID;	//Object ID of the email holding the attachment
	private String mstrLocalPath;
	private String mstrFileName;
	private long mlLength;
}//END CLASS DEFINITION LEmailAttachment
