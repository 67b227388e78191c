/*
 * Holds one mail message's header data, flags, text bodies and downloaded attachments, filled
 * either from a JavaMail Message by setMessage or from XML by fromXML. setMessage resets all
 * state, builds an ID with getEmailID, and reads flags, dates, sender and receivers, falling back
 * to raw headers where needed. When asked, it walks the MIME tree in parseBody, which sends
 * unnamed text to addBodyPart and other content to saveAttachment. saveAttachment writes files
 * under a per-object temp folder from getLocalTempFile and records them through addAttachment. The
 * object ID from getObjectID drives equality, hashing, the temp folder name and XML output, and
 * progress is written as HTML fragments into a caller-supplied StringBuffer.
 */
package se.obmevo.core.email;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.imageio.ImageIO;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.MultipartDataSource;
import javax.mail.Part;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePartDataSource;
import javax.mail.internet.MimeUtility;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.IItemWrapper;
import se.obmevo.LogListener;
import se.obmevo.core.LUtil;

/**
 * This class was implemented to handle email content storage.
 * 
 * It has basic methods to manage download/storage of email
 * individually mainly using storage for JavaMail classes.
 */
public class LEmailData implements Serializable, IItemWrapper
{
	static final long serialVersionUID = 445545254;
	
	
	
	// *******
	// PRIVATE
	private void addAttachment(File file, StringBuffer strLog) {
		// The entry records the owner's object ID, the full path, the bare file name and the file
		// length read from disk at this moment. The file must therefore already be fully written
		// and closed, which both saveAttachment overloads ensure before calling.
		if (strLog != null) strLog.append("Adds attachment information, file: <b>"+escapeHtml(file.getPath())+"</b>, length: <b>"+file.length()+" bytes</b>");
		getAttachments().add(new LEmailAttachment(getObjectID(), file.getPath(), file.getName(), file.length()));
	}//addAttachment(File)
	
	
	/**
	 * Appends text to the body map under a normalised content type, so several parts of the same
	 * type are concatenated in parse order. For example ' Text/Plain; ' is trimmed and lowercased
	 * to 'text/plain;', and the trailing semicolon is then dropped, giving the key 'text/plain'. A
	 * type with parameters such as 'text/plain; charset=utf-8' keeps them in its key, which is why
	 * getBody also matches keys by prefix.
	 */
	private void addBodyPart(String strText, String strEnc, StringBuffer strLog) {
		String strRealEnc = strEnc.trim().toLowerCase();

		//
		if (strLog != null) strLog.append("Adds body part "+escapeHtml(strEnc)+", "+(strText == null ? 0 : strText.length())+" characters");
		// Only one trailing semicolon is removed, and the log line above still shows the raw type
		// as received.
		if (strRealEnc.endsWith(";")) strRealEnc = strRealEnc.substring(0, strRealEnc.length()-1);
		//Gets current body content
		String str = mhsBody.get(strRealEnc);

		//Adds content as string
		if (str == null) str = "";
		// Concatenating instead of replacing keeps the text of earlier parts of the same type; a
		// missing entry starts as an empty string.
		mhsBody.put(strRealEnc, str+strText);

		//
		str = null;
		strRealEnc = null;
	}//addBodyPart(String, String)
	
	
	/**
	 * Replaces the five HTML-significant characters with entities so that names, subjects and
	 * addresses can be placed inside the HTML log and table. For example a<b&c becomes
	 * a&lt;b&amp;c. A null input is returned as null, which string concatenation later prints as
	 * 'null'.
	 */
	private static String escapeHtml(String str) {
		if (str == null) return null;
		StringBuilder sb = new StringBuilder(str.length());
		for (int i=0; i<str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}//escapeHtml(String)
	
	
	/**
	 * Returns a path for an attachment file that is not yet written. The shared download folder is
	 * created lazily on first use, named 'L-' plus the safe form of the object ID, inside the
	 * system temp directory. Each file then gets its own random UUID subfolder, so two attachments
	 * with the same name never overwrite each other. The object ID should be settled before the
	 * first attachment is saved, because it names the folder.
	 */
	private File getLocalTempFile(String strFileName) throws IOException {
		File fileTmp = null;

		//Parameters....
		if (strFileName == null || strFileName.length() < 1) throw new IOException("File name is empty");

		//Folder for attachments not already set?
		if (mfileDownloadFolder == null) {
			try {
				// A throwaway temp file is created only to find the temp directory; it is deleted
				// at once and its parent is used as the base.
				fileTmp = LUtil.createTempFile("LSE-email", ".tmp");
			} catch (Exception ex) {}
			if (fileTmp == null) throw new IOException("Temp file can not be created");
			fileTmp.delete();
			fileTmp = fileTmp.getParentFile();
			mfileDownloadFolder = new File(fileTmp, "L-"+LUtil.string2safeFileName(getObjectID()));
			// deleteOnExit can only remove the directory if it is empty at JVM exit, so close and
			// setMessage remain the main cleanup paths.
			mfileDownloadFolder.deleteOnExit();
			mfileDownloadFolder.mkdirs();
		}//if:Folder for attachments not already set
		
		//Local file
		fileTmp = new File(mfileDownloadFolder, "L-"+java.util.UUID.randomUUID().toString());
		fileTmp.mkdirs();
		// The attachment keeps its own sanitised name inside the UUID folder, so addAttachment can
		// later report it through file.getName().
		fileTmp = new File(fileTmp, LUtil.string2safeFileName(strFileName, false));
		return fileTmp;
	}//getLocalTempFile(String)
	
	
	/**
	 * Recursively walks one MIME node and picks a branch by the class of the data source.
	 * Multipart sources recurse into each child, and file sources are copied as attachments. MIME
	 * part sources are unpacked through DataHandler.getContent. setMessage calls this with a null
	 * part and the whole message's handler, while recursive calls pass each child with its own
	 * handler. Nested logs are gathered in separate buffers and appended or wrapped as collapsible
	 * sections. A null handler or data source produces only the log line.
	 */
	private void parseBody(BodyPart partIn, DataHandler dh, StringBuffer strLog) throws IOException {
		DataSource ds = (dh == null ? null : dh.getDataSource());
		Part part = partIn;
		Part partTmp = null;
		BodyPart bp = null;
		Object objContent = null;
		String strFileName = null;
		String strType = null;
		
		//DEBUG
		if (strLog != null) strLog.append("<ul>");
		if (strLog != null) strLog.append("<div>Checks body part: "+(part == null ? "NULL" : part.getClass())+" with data handler: "+(dh == null ? "NULL" : dh.getClass())+" and data source: "+(ds == null ? "NULL" : ds.getClass())+"</div>");

		//null?
		if (ds != null) {
			//Multi part source?
			if (ds instanceof MultipartDataSource) {
				if (strLog != null) strLog.append("<div>Multipart data source has "+((MultipartDataSource)ds).getCount()+" parts<ol>");
		        // The count is read once for the log and again here; each child is then fetched by
		        // index and parsed with a fresh log buffer.
		        int iM = ((MultipartDataSource)ds).getCount();
		        for (int i=0; i<iM; i++) {
		        	if (strLog != null) strLog.append("<li>");
		        	try {
		        		bp = ((MultipartDataSource)ds).getBodyPart(i);
		        	} catch (MessagingException ex) {}
		        	try {
						StringBuffer strLog2 = new StringBuffer();
			        	if (bp != null) parseBody(bp, bp.getDataHandler(), strLog2);
						strLog.append(strLog2.toString());
						strLog2 = null;
		        	} catch (MessagingException ex) {
	        			if (strLog != null) strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not check body part", ex));
		        	}
		        	if (strLog != null) strLog.append("</li>");
		        }//for: check parts
				if (strLog != null) strLog.append("</ol></div>");

		      } else if (ds instanceof FileDataSource) {
				//The attachment/body part is already downloaded, just add and check the file name...
				try
				{
					// The data already sits in a local file. Its name is MIME-decoded and its
					// stream copied into this object's download folder, so the copy lives
					// alongside the other attachments rather than being referenced in place.
					if (strLog != null) strLog.append("<div>File data source found</div>");
					StringBuffer strLog2 = new StringBuffer();
					strFileName = MimeUtility.decodeText(((FileDataSource)ds).getFile().getName());
		            saveAttachment(strFileName, ((FileDataSource)ds).getInputStream(), strLog2);
					if (strLog != null) strLog.append(LUtil.logWrapCollapsible("Saves attachment <b>"+escapeHtml(strFileName)+"</b>", strLog2.toString()));
					strLog2 = null;
		        } catch (UnsupportedEncodingException ex) {
        			// Only a decoding failure is caught here; an IOException from copying the
        			// stream propagates out of parseBody to the caller.
        			if (strLog != null) strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not add attachment info", ex));
		        }
		      } else if (ds instanceof MimePartDataSource) {
				if (strLog != null) strLog.append("<div>Mime part data source found</div>");
		        //Gets content
				try {
		          // getContent lets the JavaMail data handlers turn the part into a typed object,
		          // such as a multipart, a string for text types or a stream for unknown types.
		          // Any failure leaves the content null, so none of the content branches below
		          // run.
		          objContent = dh.getContent();
		        } catch (Exception ex) {
        			if (strLog != null) strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not get content from mime part data source", ex));
					objContent = null;
		        }

				//Gets file name
				try {
					// The underlying part's file name decides whether text becomes an attachment
					// or body text. Any failure while reading or decoding the name resets both
					// values to null, so the part is treated as unnamed.
					partTmp = ((MimePartDataSource)ds).getMessageContext().getPart();
					strFileName = MimeUtility.decodeText(partTmp.getFileName());
		        } catch (Exception ex) {
					partTmp = null;
					strFileName = null;
		        }

		        //
		        if (strLog != null) strLog.append("<div>Data source content: "+(objContent == null ? "NULL" : objContent.getClass())+"</div>");
		        
		        //Processes the content by its type
		        if (objContent != null) {
					// Nested multipart content, such as an alternative pair holding a plain and an
					// HTML version, is parsed child by child. A failing getCount leaves iC at 0,
					// which skips the loop entirely.
					if (objContent instanceof MimeMultipart) {
						//If we have a MimeMultipart here, it mean that the content with no file name provided are most likely typed
						// properly such as text and html.. this is at least the current understanding of this implementation
				    	int iC = 0;
	        			try {
	        				iC = ((MimeMultipart)objContent).getCount();
				        } catch (Exception ex) {
		        			if (strLog != null) strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not get count of multipart content", ex));
				        }
						if (strLog != null) strLog.append("<div>Multipart has "+iC+" parts.. parsing individually</div><ol>");
						StringBuffer strLog2 = new StringBuffer();
						for (int i=0, iM=iC; i<iM; i++) {
							try {
								bp = ((MimeMultipart)objContent).getBodyPart(i);
					        } catch (MessagingException ex) {
			        			if (strLog != null) strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not get individual part's body", ex));
					        }
					        strLog.append("<li>");
							strLog2.setLength(0);
							try {
								if (bp != null) parseBody(bp, bp.getDataHandler(), strLog2);
					        } catch (MessagingException ex) {
			        			if (strLog != null) strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not parse individual part's body", ex));
					        }
					        strLog.append("</li>");
						}//for: parse body/part
						strLog2 = null;
						if (strLog != null) strLog.append("</ol>");
					} else if (objContent instanceof String) {
						if (strLog != null) strLog.append("<div>String content</div>");
		            	//Sets data to body part
						StringBuffer strLog2 = new StringBuffer();
						// A named text part, such as an attached text file, is saved as a file. An
						// unnamed text part becomes body text keyed by the data source's content
						// type.
						if (strFileName != null) {
							saveAttachment(strFileName, objContent.toString(), strLog2);
							if (strLog != null) strLog.append(LUtil.logWrapCollapsible("Saves attachment <b>"+escapeHtml(strFileName)+"</b>", strLog2.toString()));
						} else {
							addBodyPart(objContent.toString(), ds.getContentType(), strLog2);
							if (strLog != null) strLog.append(LUtil.logWrapCollapsible("Adds body part", strLog2.toString()));
						}
						strLog2 = null;
					} else if (objContent instanceof InputStream) {
		            	// With no name from the part, the data source name is tried first, then a
		            	// generated one: the current milliseconds plus the subtype as an
		            	// extension. For example, content type 'application/pdf' has its last
		            	// slash at index 11, giving '<millis>.pdf'. A type without a slash gives
		            	// just the milliseconds.
		            	if (strFileName == null) {
							strFileName = ds.getName();
							if (strFileName == null) {
								int iContentTypeSeparatorIndex = (ds.getContentType() == null ? -1 : ds.getContentType().lastIndexOf("/"));
								strFileName = 
										System.currentTimeMillis()+(iContentTypeSeparatorIndex == -1 ? "" : "."+ds.getContentType().substring(iContentTypeSeparatorIndex+1));
							}
							if (strLog != null) strLog.append("<div>No file name found, calculated file name: <b>"+escapeHtml(strFileName)+"</b></div>");
		            	}
						
		                try
						{
							StringBuffer strLog2 = new StringBuffer();
							// Copy failures are logged and swallowed here, so one bad attachment
							// does not stop the remaining parts from being parsed.
							saveAttachment(strFileName, (InputStream)objContent, strLog2);
							if (strLog != null) strLog.append(LUtil.logWrapCollapsible("Saves attachment <b>"+escapeHtml(strFileName)+"</b>", strLog2.toString()));
							strLog2 = null;
		                } catch (Exception ex) {
		        			if (strLog != null) strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not add attachment <b>"+escapeHtml(strFileName)+"</b> in normal way", ex));
		                }
		            } else if (ds instanceof MimePartDataSource) {
		            	if (strLog != null) strLog.append("<div>Mime part data source"+
		            			"<br />Part: "+partTmp+
		            			"<br />Data handler: "+dh+
		            			"<br />Data source: "+ds+", "+escapeHtml(ds.getName())+
		            			"<br />Content type: "+escapeHtml(ds.getContentType())+
		            			"<br />File name: "+escapeHtml(strFileName)+
		            			"<br />Content class: "+(objContent == null ? "?" : objContent.getClass().toString())+
		            			"</div>");
		            	if (strFileName == null) {
							strFileName = ds.getName();
							if (strFileName == null) {
								int iContentTypeSeparatorIndex = (ds.getContentType() == null ? -1 : ds.getContentType().lastIndexOf("/"));
								strFileName = 
										System.currentTimeMillis()+(iContentTypeSeparatorIndex == -1 ? "" : "."+ds.getContentType().substring(iContentTypeSeparatorIndex+1));
							}
							if (strLog != null) strLog.append("<div>No file name found, calculated file name: <b>"+escapeHtml(strFileName)+"</b></div>");
		            	}
		            	//Saves content
		                try
						{
							StringBuffer strLog2 = new StringBuffer();
							saveAttachment(strFileName, ((MimePartDataSource)ds).getInputStream(), strLog2);
							if (strLog != null) strLog.append(LUtil.logWrapCollapsible("Saves attachment <b>"+escapeHtml(strFileName)+"</b>", strLog2.toString()));
							strLog2 = null;
		                } catch (Exception ex) {
		        			if (strLog != null) strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not add attachment <b>"+escapeHtml(strFileName)+"</b> in normal way", ex));
		                }
					} else if (objContent instanceof BufferedImage) {
		            	if (strLog != null) strLog.append("<div>Buffered Image"+
		            			"<br />Part: "+partTmp+
		            			"<br />Data handler: "+dh+
		            			"<br />Data source: "+ds+", "+escapeHtml(ds.getName())+
		            			"<br />Content type: "+escapeHtml(ds.getContentType())+
		            			"<br />File name: "+escapeHtml(strFileName)+
		            			"<br />Content class: "+(objContent == null ? "?" : objContent.getClass().toString())+
		            			"</div>");
		            	if (strFileName == null) {
							strFileName = ds.getName();
							if (strFileName == null) {
								int iContentTypeSeparatorIndex = (ds.getContentType() == null ? -1 : ds.getContentType().lastIndexOf("/"));
								strFileName = 
										System.currentTimeMillis()+(iContentTypeSeparatorIndex == -1 ? "" : "."+ds.getContentType().substring(iContentTypeSeparatorIndex+1));
							}
							if (strLog != null) strLog.append("<div>No file name found, calculated file name: <b>"+escapeHtml(strFileName)+"</b></div>");
		            	}
		            	//Saves content
		                try
						{
	                        ByteArrayOutputStream os = new ByteArrayOutputStream();
	                        strType = ds.getContentType();
	                        strType = strType.indexOf("/") == -1 ? strType : strType.substring(strType.indexOf("/")+1);
                        	ImageIO.write((BufferedImage)objContent, strType, os);
	                        InputStream is = new ByteArrayInputStream(os.toByteArray());
							StringBuffer strLog2 = new StringBuffer();
							saveAttachment(strFileName, is, strLog2);
							if (strLog != null) strLog.append(LUtil.logWrapCollapsible("Saves attachment <b>"+escapeHtml(strFileName)+"</b>", strLog2.toString()));
							strLog2 = null;
							try { is.close();} catch (Exception ex) {}
							try { os.close();} catch (Exception ex) {}
	                        strType = null;
	                        is = null;
	                        os = null;
		                } catch (Exception ex) {
		        			if (strLog != null) strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not add attachment <b>"+escapeHtml(strFileName)+"</b> in normal way", ex));
		                }
					} else {
		            	if (strLog != null) strLog.append("<div>Unrecognized content"+
		            			"<br />Part: "+partTmp+
		            			"<br />Data handler: "+dh+
		            			"<br />Data source: "+ds+", "+escapeHtml(ds.getName())+
		            			"<br />Content type: "+escapeHtml(ds.getContentType())+
		            			"<br />File name: "+escapeHtml(strFileName)+
		            			"<br />Content class: "+(objContent == null ? "?" : objContent.getClass().toString())+
		            			"</div>");
		            	if (strFileName == null) {
							strFileName = ds.getName();
							if (strFileName == null) {
								int iContentTypeSeparatorIndex = (ds.getContentType() == null ? -1 : ds.getContentType().lastIndexOf("/"));
								strFileName = 
										System.currentTimeMillis()+(iContentTypeSeparatorIndex == -1 ? "" : "."+ds.getContentType().substring(iContentTypeSeparatorIndex+1));
							}
							if (strLog != null) strLog.append("<div>No file name found, calculated file name: <b>"+escapeHtml(strFileName)+"</b></div>");
		            	}
		            	//Saves content
		                try
						{
	                        ByteArrayOutputStream os = new ByteArrayOutputStream();
	                        partTmp.writeTo(os);
	                        InputStream is = new ByteArrayInputStream(os.toByteArray());
							StringBuffer strLog2 = new StringBuffer();
							saveAttachment(strFileName, is, strLog2);
							if (strLog != null) strLog.append(LUtil.logWrapCollapsible("Saves attachment <b>"+escapeHtml(strFileName)+"</b>", strLog2.toString()));
							strLog2 = null;
							try { is.close();} catch (Exception ex) {}
							try { os.close();} catch (Exception ex) {}
	                        is = null;
	                        os = null;
		                } catch (Exception ex) {
		        			if (strLog != null) strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not add attachment <b>"+escapeHtml(strFileName)+"</b> in normal way", ex));
		                }
		            }//if: Parses content
		        }//if: Has content
			}//if: Check class
		}//if: Check data source
		
        //Reset
		ds = null;
		part = null;
		bp = null;
		objContent = null;
		strFileName = null;
	}//parseBody(part, data source, StringBuffer)

	
	/**
	 * Writes text content to a new local file and records it. getBytes encodes the string with the
	 * platform default charset. Unlike the stream overload, every failure is caught here: the
	 * partial file is deleted, the error is logged, and nothing is thrown to the caller.
	 */
	private void saveAttachment(String strFileName, String strContent, StringBuffer strLog) {
		File fileSave = null;
		FileOutputStream fos = null;
		// fError stays true until the file is written and recorded, so the finally block deletes
		// any partially written file.
		boolean fError = true;
		
		try {
			//Gets local file 
			fileSave = getLocalTempFile(strFileName);
			if (strLog != null) strLog.append( "<div>Writes attachment to local file: "+(fileSave == null ? "NULL" : fileSave.getPath())).append("</div>");
			
			//Saves data
			fos = new FileOutputStream(fileSave);
            fos.write(strContent.getBytes());
            // The stream is closed before addAttachment so that the recorded length covers all
            // written bytes.
            fos.close();
            
            //Adds attachment
            addAttachment(fileSave, strLog);
            
            //Flags sucess
            fError = false;
		} catch (Exception ex) {
			if (strLog != null) strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Could not download attachment", ex));
		} finally {
			if (fError) {
				//Tries to delete
				try {
					LUtil.delete(fileSave, (Logger)null);
				} catch (IOException ex) {
					System.err.println("Could not delete locally downloaded email attachment "+strFileName);
					ex.printStackTrace();
				}
				if (strLog != null) strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Error when downloading attachment", null));
			}
			//Resets
			fileSave = null;
			fos = null;
		}
	}//saveAttachment(String, String, StringBuffer)

	
	/**
	 * Copies the input in 16384-byte chunks until read returns -1, writing into a fresh file from
	 * getLocalTempFile, then records it with addAttachment. The input stream itself is not closed
	 * here.
	 */
	private void saveAttachment(String strFileName, InputStream input, StringBuffer strLog) throws IOException {
		File fileSave = null;
		FileOutputStream fos = null;
		int bytesRead;
		byte[] buf = new byte[16384];
		// Any exception, including one raised while reading the input, leaves fError true. The
		// finally block then deletes the file, and the exception still reaches the caller.
		boolean fError = true;
		
		try {
			//Gets local file 
			fileSave = getLocalTempFile(strFileName);
			if (strLog != null) strLog.append( "<div>Writes attachment to local file: "+(fileSave == null ? "NULL" : fileSave.getPath())).append("</div>");
			
			//Saves data
			fos = new FileOutputStream(fileSave);
			while ((bytesRead = input.read(buf)) != -1) fos.write(buf, 0, bytesRead);
            // Closed before addAttachment so the length read from disk includes every chunk
            // written.
            fos.close();
            
            //Adds attachment
            addAttachment(fileSave, strLog);
            
            //Flags sucess
            fError = false;
		} finally {
			if (fError) {
				//Tries to delete
				LUtil.delete(fileSave, (Logger)null);
				if (strLog != null) strLog.append(LUtil.logWrapDiv(Level.SEVERE, "Error when downloading attachment", null));
			}
			//Resets
			fileSave = null;
			fos = null;
		}
		buf = null;
	}//saveAttachment(String, InputStream, StringBuffer)

	
	/**
	 * These private setters are the only writers of the header fields; setMessage and fromXML are
	 * their callers.
	 */
	private void setFromAddress(String str) { mstrFromAddress = str;}

	
	private void setFromPersonal(String str) { mstrFromPersonal = str;}


	private void setReceivedDate(Date date) { mdateReceived = date;}

	
	private void setSentDate(Date date) { mdateSent = date;}


	private void setSubject(String str) { mstrSubject = str;}


	private void setToAddress(String str) { mstrToAddress = str;}


	
	
	// ******
	// PUBLIC
	public void close(LogListener logger) { 
		//Deletes temp folder
		if (mfileDownloadFolder != null) {
			// Deletes the attachment download folder and clears the field, so a later attachment
			// creates a new folder. Delete failures are only printed to standard error, and the
			// folder reference is dropped either way.
			if (logger != null && logger.isLogging(Level.FINER)) logger.log(Level.FINER, LUtil.getLogMessage("Deleting temporary email download folder <b>"+escapeHtml(mfileDownloadFolder.getPath())+"</b>", 101));
			try {
				LUtil.delete(mfileDownloadFolder, logger);
			} catch (IOException ex) {
				System.err.println("Could not delete locally download email folder "+mfileDownloadFolder);
				ex.printStackTrace();
			}
			mfileDownloadFolder = null;
		}//if:Folder for attachments not already set
	}//close(LogListener)
	
	
	/**
	 * Identity is the object ID alone, so two instances with the same ID are equal whatever their
	 * content, and two with null IDs are equal too. Because getObjectID fills its cache on first
	 * call, equality follows whatever ID is current at that moment. hashCode uses the same value,
	 * which keeps the two consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof LEmailData) || !Objects.equals(((LEmailData)obj).getObjectID(), getObjectID())) return false;
		return true;
	}//equal(Object)
	
	
	@Override
	public int hashCode() {
		return Objects.hashCode(getObjectID());
	}//hashCode()
	
	
	@Override
	public void fromXML(Element elRoot) {
		//ID may be set at construction, try to look for/overwrite
		String strObjectID = null;
		// The object-id attribute, when present and non-empty, overrides whatever object ID was
		// set or cached before.
		try { strObjectID = (String)LUtil.getXPathResult(elRoot, "./@object-id", null, XPathConstants.STRING);} catch (XPathExpressionException | IllegalArgumentException ex) {}
		if (strObjectID != null && !strObjectID.isEmpty()) setObjectID(strObjectID);
		//Standard data...
		try {setWeakID(LUtil.getNodeValue(elRoot.getElementsByTagName("id").item(0)));} catch (Exception ex) {}
		
		try {setSubject(LUtil.getNodeValue(elRoot.getElementsByTagName("subject").item(0)));} catch (Exception ex) {}
		try {setFromAddress(LUtil.getNodeValue(elRoot.getElementsByTagName("fromAddress").item(0)));} catch (Exception ex) {}
		try {setFromPersonal(LUtil.getNodeValue(elRoot.getElementsByTagName("fromPersonal").item(0)));} catch (Exception ex) {}
		try {setToAddress(LUtil.getNodeValue(elRoot.getElementsByTagName("toAddress").item(0)));} catch (Exception ex) {}
	}//fromXML(Element)
	
	
	public int getAttachmentCount() {
		return getAttachments().size();
	}//getAttachmentCount()
	
	
	/**
	 * Creates the list on first use and returns the live field, so changes made by callers affect
	 * this object; setMessage clears it.
	 */
	public List<LEmailAttachment> getAttachments() {
		if (mvAttachment2 == null) {
			mvAttachment2 = new ArrayList<LEmailAttachment>();
		}
		return mvAttachment2;
	}//getAttachments()
	
	
	/**
	 * Picks one body: plain text first, then HTML, then whichever key the HashMap iterator yields
	 * first. Empty strings count as missing. Lookups go through getBody(String), so 'text/plain'
	 * also matches a key such as 'text/plain; charset=utf-8'.
	 */
	public String getBody() {
		String strRes = getBody("text/plain");
		Iterator<String> enm = null;
		
		//Any text?
		if (strRes == null || strRes.length() < 1) {
			strRes = getBody("text/html");
			if (strRes == null || strRes.length() < 1) {
				//Get any?
				enm = mhsBody.keySet().iterator();
				if (enm != null && enm.hasNext()) strRes = getBody(enm.next());
			}
		}
		return strRes;
	}//getBody()
	
	
	/**
	 * Tries the exact key first, then the first key that starts with strEnc in HashMap order. Keys
	 * are lowercased by addBodyPart, so strEnc must be lowercase to match anything. No match
	 * returns null. A prefix such as 'text/' matches either plain or HTML, whichever is iterated
	 * first.
	 */
	public String getBody(String strEnc) {
		String strResult = null;
		Iterator<String> enm = null;
		String strTmp = null;
		
		//Might be no body part at all, depending on how email structure
		if (mhsBody != null) {
			//Match
			if (mhsBody.containsKey(strEnc)) strResult = mhsBody.get(strEnc);
			else {
				//Checks each content type individually
				enm = mhsBody.keySet().iterator();
				while (enm != null && enm.hasNext() && strResult == null) {
					strTmp = enm.next();
					if (strTmp.startsWith(strEnc)) strResult = mhsBody.get(strTmp);
				}//while: enumerate
			}//if: Encoding not provided, check all
		}//if: has body
		
		//
		enm = null;
		strTmp = null;
		return strResult;
	}//getBody()
	
	
	/**
	 * Generate an email ID string, this method will open/close the folder
	 * if it is not already open.
	 * 
	 * @param msg
	 * 
	 * @return email ID string
	 * 
	 * @throws MessagingException
	 */
	public static final String getEmailID(Message msg) throws MessagingException  {
		StringBuffer strResult = new StringBuffer();
		// Remembers whether this call opened the folder, so it only closes a folder it opened
		// itself; close(false) does not expunge deleted messages.
		boolean fOpenClose = msg != null && msg.getFolder() != null && !msg.getFolder().isOpen();

		//Lock folder?
		if (fOpenClose) msg.getFolder().open(Folder.READ_ONLY);

		//Obtains ID from header if possible
		try {
			if (msg != null && msg instanceof MimeMessage) {
				// The Message-ID header, stripped through LUtil.stringStrip, is the preferred
				// basis for the ID.
				strResult.append(LUtil.stringStrip(((MimeMessage)msg).getMessageID()));
			}
		} catch (Exception ex) {
			//Header could not be read, falls back to a generated ID below
		}

		//Generate a fictive ID from the sent/received dates and the from data if header is missing
		if (strResult.length() < 10) {
			// An ID shorter than 10 characters is kept and extended with a dash, the sent time in
			// milliseconds or '-', another dash, the received time or '-', and then the first From
			// address with no separator before it. For example, with no Message-ID, a sent time of
			// 1000 and no received date, the result is '1000--' followed by the stripped sender.
			if (strResult.length() > 0) strResult.append("-");

			//Sent
			try { strResult.append(msg == null || msg.getSentDate() == null ? "-" : msg.getSentDate().getTime());} catch (MessagingException ex) {}
			strResult.append("-");

			//Received
			try { strResult.append(msg == null || msg.getReceivedDate() == null ? "-" : msg.getReceivedDate().getTime());} catch (MessagingException ex) {}
			
			//From..
			try { strResult.append(msg == null || msg.getFrom() == null || msg.getFrom().length < 1 ? "-" : LUtil.stringStrip(msg.getFrom()[0].toString()));} catch (MessagingException ex) {}
		}

		//Unlock folder?
		if (fOpenClose) msg.getFolder().close(false);
		
		//
		return strResult.toString();
	}//getEmailID(Message)
	
	
	public Folder getFolder() {
		return (mmsg == null ? null : mmsg.getFolder());
	}//getFolder()
	
	
	/**
	 * Fallback parser for the raw From header, used when JavaMail's own getFrom fails. Only the
	 * first header value is read, and an address is found only after '<'; a header without '<'
	 * yields null. The text before '<', with one leading and one trailing double quote removed,
	 * becomes the personal name, so a header like "Name" <address> gives the personal name Name.
	 * Parse errors are printed and leave the address null or without a name.
	 */
	private static InternetAddress getFrom(Message msg) {
		String[] rgstrValue = null;
		String strValue = null;
		String strTmp = null;
		int iIndex = 0;
		InternetAddress address = null;
		
		//
		try { rgstrValue = msg.getHeader("From"); } catch (Exception ex) {}
		strValue = (rgstrValue == null || rgstrValue.length < 1 ? "" : rgstrValue[0]);
		
		//Checks address
		iIndex = strValue.indexOf("<");
		if (iIndex != -1) {
			strTmp = strValue.substring(iIndex+1).trim();
			iIndex = strTmp.indexOf(">");
			// If there is no closing '>', everything after '<' is kept as the address text.
			if (iIndex != -1) strTmp = strTmp.substring(0, iIndex).trim();
			
			try {
				address = new InternetAddress(strTmp);
			} catch (Exception ex) {
				System.err.println("Could not parse email 'from' address ("+strTmp+"): "+ex.getMessage());
				ex.printStackTrace();
			}
		}//Address found

		//Checks personal
		iIndex = strValue.indexOf("<");
		if (address != null && iIndex != -1) {
			//Strips unecessary stuff
			strTmp = strValue.substring(0, iIndex).trim();
			if (strTmp.startsWith("\"")) strTmp = strTmp.substring(1);
			if (strTmp.endsWith("\"")) strTmp = strTmp.substring(0, strTmp.length()-1);
			try {
				address.setPersonal(strTmp);
			} catch (Exception ex) {
				System.err.println("Could not parse email 'from' personal name ("+strTmp+"): "+ex.getMessage());
				ex.printStackTrace();
			}
		}
		
		//
		rgstrValue = null;
		strValue = null;
		strTmp = null;
		return address;
	}//getFrom(Message)
	
	
	public String getFromAddress() { return mstrFromAddress;}
	
	
	public String getFromPersonal() { return mstrFromPersonal;}
	
	
	/**
	 * Both this and getLength always return 0, because this wrapper tracks neither a modification
	 * time nor a size.
	 */
	@Override
	public long getLastModified() {
		return 0;
	}//getLastModified()
	
	@Override
	public long getLength() {
		return 0;
	}//getLength()
	
	
	public Message getMessage() { return mmsg;}
	
	
	/**
	 * The object ID doubles as the display name.
	 */
	@Override
	public String getName() {
		return getObjectID();
	}//getName()
	
	
	/**
	 * Issued for content source.
	 */
	@Override
	public String getObjectID() {
		// The ID is resolved lazily and cached. With no message the weak ID is used, otherwise the
		// ID computed in setMessage. The cache is cleared only by setMessage and replaced by
		// setObjectID. A weak ID set after the first call therefore only takes effect while the
		// cached value is still null.
		if (mstrObjectID == null) mstrObjectID = (isWeakReference() ? mstrIDWeak : mstrID);
		return mstrObjectID;
	}//getObjectID()


	/**
	 * This is the SEEN flag as read by setMessage; nothing else in the class changes it
	 * afterwards.
	 */
	public boolean getOriginalFlagSeen() { return mfFlagSeen;}
	

	public Date getReceivedDate() { return mdateReceived;}
	
	
	/**
	 * Fallback parser for the first Received header. It takes the text after the first ';', then
	 * the text after the first ',' to drop a weekday prefix; with no comma, substring(0) keeps the
	 * whole text. It tries a numeric zone first, then a zone name, in English.
	 * SimpleDateFormat.parse ignores trailing text such as a parenthesised comment. When nothing
	 * parses or there is no header, the current time is returned, so the result is never null.
	 */
	private static Date getReceivedDate(Message msg) {
		String[] rgstrFormat = {"dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss z"};
		SimpleDateFormat df = null;
		String[] rgstrValue = null;
		String strTmp = null;
		int iIndex = 0;
		Date date = null;
		
		//
		try { rgstrValue = msg.getHeader("Received"); } catch (Exception ex) {}
		strTmp = (rgstrValue == null || rgstrValue.length < 1 ? "" : rgstrValue[0]);
		
		//Checks data and location
		iIndex = strTmp.indexOf(";");
		if (iIndex != -1) {
			strTmp = strTmp.substring(iIndex+1).trim();
			iIndex = strTmp.indexOf(",");
			strTmp = strTmp.substring(iIndex+1).trim();
		}
		
		//Tries formats
	    for (int i=0; i<rgstrFormat.length; i++) {
			df = new SimpleDateFormat(rgstrFormat[i], Locale.ENGLISH);
	    	try {
	    		date = df.parse(strTmp);
			} catch (Exception ex) {
				date = null;
	    		continue;
			}
	    	break;
	    }//for: check formats
	    
	    //No date found, sets current
	    if (date == null) date = Calendar.getInstance().getTime();
	    
	    //
	    rgstrFormat = null;
	    df = null;
		rgstrValue = null;
		strTmp = null;
		return date;
	}//getReceivedDate(Message)
	

	public Date getSentDate() { return mdateSent;}

	
	/**
	 * The format is 'from > to, subject'. A null address appears as the text 'null', while an
	 * unset subject appears as an empty string.
	 */
	public String getShortInfo() {
		StringBuffer str = new StringBuffer();
		
		//
		str.append(getFromAddress());
		str.append(" > ");
		str.append(getToAddress());
		str.append(", ");
		str.append(getSubject());
		return str.toString();
	}//getShortInfo()
	
	
	/**
	 * Returns null for weak references and for messages that have no folder.
	 */
	public Store getStore() {
		return mmsg == null || mmsg.getFolder() == null ? null : mmsg.getFolder().getStore();
	}//getStore()
	
	
	public String getSubject() { return (mstrSubject == null ? "" : mstrSubject);}


	public String getToAddress() { return mstrToAddress;}
	
	
	/**
	 * Returns true if a weak reference is used (there's
	 * no message found).
	 */
	@Override
	public boolean isWeakReference() {
		// A stored message means a strong reference. Objects filled by fromXML, or restored by
		// deserialization where the transient message is lost, report themselves as weak.
		if (getMessage() == null) return true;
		return false;
	}//isWeakReference()
	
	
	/**
	 * This method clears all content and attachment information and then
	 * sets the following data on the current fields;
	 * <br/>ID
	 * <br/>Sent Date
	 * <br/>Received Date
	 * <br/>Subject
	 * <br/>From address
	 * <br/>From personal
	 * <br/>To Address.
	 * <br/>
	 * <br/>This method also parses the email message's content using the DataHandler class
	 * to obtain the content and attachments (if toggeled) and downloads attachments to local
	 * folder.
	 * 
	 * IMPORTANT: This will download all parts of the message and all attachments locally, including
	 * potentially heavy email content.. use fParseContent to toggle this download behavior. Note however
	 * that the ID is still generated from the email header.
	 * 
	 * @param msg	The message to set.
	 * @param fParseContent	Complete parse (content and attachments)
	 * @param strLog	Method log.
	 */
	public void setMessage(Message msg, boolean fParseContent, StringBuffer strLog) {
		InternetAddress address = null; 
		
		//Body
		strLog.append("<ul>");
		mmsg = msg;
		// Clearing the cached object ID before computing mstrID makes the next getObjectID pick up
		// the new ID. A null message or a MessagingException gives an empty ID.
		mstrObjectID = null;
		try {
			mstrID = (mmsg == null ? "" : getEmailID(mmsg));
		} catch (MessagingException ex) {
			mstrID = "";
		}
		// The bodies and attachment records of a previous message are discarded and its downloaded
		// files removed below, so the object can be reused for another message.
		mhsBody = new HashMap<String, String>();
		getAttachments().clear();
		
		//Deletes any previously downloaded content
		if (mfileDownloadFolder != null) {
			strLog.append("<li>Deletes temporary email download folder <b>"+escapeHtml(mfileDownloadFolder.getPath())+"</b></li>"); 
			try {
				LUtil.delete(mfileDownloadFolder, (Logger)null);
			} catch (IOException ex) {
				System.err.println("Could not delete temporary locally download email folder "+mfileDownloadFolder);
				ex.printStackTrace();
			}
			mfileDownloadFolder = null;
		}//if:Folder for attachments not already set
		
		//FLAGS
		if (msg != null) {
			//Errors when reading flags are ignored
			try {
				// Each flag is read in its own try, so a failure leaves that flag at its previous
				// value and the rest are still read. With a null message, all four flags keep
				// their previous values.
				mfFlagSeen = msg.isSet(Flags.Flag.SEEN);
				strLog.append("<li>").append(mfFlagSeen ? "<span class=\"success\">SEEN</span>" : "<span class=\"warning\">Not seen</span>").append("</li>");
			} catch (Exception ex) {}
			try {
				mfFlagRecent = msg.isSet(Flags.Flag.RECENT);
				strLog.append("<li>").append(mfFlagRecent ? "<span class=\"success\">RECENT</span>" : "<span class=\"warning\">Not recent</span>").append("</li>");
			} catch (Exception ex) {}
			try {
				mfFlagDeleted = msg.isSet(Flags.Flag.DELETED);
				strLog.append("<li>").append(mfFlagDeleted ? "<span class=\"success\">DELETED</span>" : "<span class=\"warning\">Not deleted</span>").append("</li>");
			} catch (Exception ex) {}
			try {
				mfFlagFlagged = msg.isSet(Flags.Flag.FLAGGED);
				strLog.append("<li>").append(mfFlagFlagged ? "<span class=\"success\">FLAGGED</span>" : "<span class=\"warning\">Not flagged</span>").append("</li>");
			} catch (Exception ex) {}
		}//if: Checks flags

		//Received/sent date, falls back to the Received header if needed
		try { setReceivedDate(msg == null ? null : msg.getReceivedDate());} catch (Exception ex) {}
		// The Received header parser is used only when the message has no received date. Since
		// that parser falls back to the current time, a non-null message always ends up with a
		// received date.
		if (getReceivedDate() == null) { 
			setReceivedDate(msg == null ? null : getReceivedDate(msg));
		}
		strLog.append("<li>").append("Received date: ").append(LUtil.getTime(getReceivedDate(), "yyyy-MM-dd HH.mm.ss")).append("</li>");
		try {setSentDate(msg == null ? null : msg.getSentDate());} catch (Exception ex) {}
		strLog.append("<li>").append("Send date: ").append(LUtil.getTime(getSentDate(), "yyyy-MM-dd HH.mm.ss")).append("</li>");
		
		//Subject
		try {setSubject(msg == null ? null : msg.getSubject());} catch (Exception ex) {}
		strLog.append("<li>").append("Subject: ").append(escapeHtml(getSubject())).append("</li>");
		//From of From & To, set personals also
		try {
			// Taking getFrom()[0] with a cast throws on a null or empty array or a non-internet
			// address, which sends control to the private getFrom(msg) header parser.
			setFromAddress(msg == null ? null : ((InternetAddress)msg.getFrom()[0]).getAddress());
			setFromPersonal(msg == null ? null : ((InternetAddress)msg.getFrom()[0]).getPersonal());
		} catch (Exception ex) {
			//Falls back to parsing the From header manually
			address = getFrom(msg);
			setFromAddress(address == null ? null : address.getAddress());
			setFromPersonal(address == null ? null : address.getPersonal());
		}
		//Falls back to the ReplyTo field
		if (getFromAddress() == null) {
			try {
				// Reply-To is consulted only when neither the sender field nor the header parser
				// produced an address.
				setFromAddress(msg == null ? null : ((InternetAddress)msg.getReplyTo()[0]).getAddress());
				setFromPersonal(msg == null ? null : ((InternetAddress)msg.getReplyTo()[0]).getPersonal());
			} catch (Exception ex) {}
		}
		strLog.append("<li>").append("From: ").append(escapeHtml(getFromPersonal())+" ["+escapeHtml(getFromAddress())+"]").append("</li>");
		try {
			// TO and then CC addresses are joined with commas, skipping null or blank entries, so
			// two TO and one CC address give three comma-separated values. Any exception, such as
			// a non-internet address, skips setToAddress and leaves the previous receiver
			// unchanged.
			Address[] rga = msg == null ? null : msg.getRecipients(Message.RecipientType.TO);
			StringBuffer str = new StringBuffer();
			for (int i=0, iM = rga == null ? 0 : rga.length; i<iM; i++) {
				//Has no address?
				if (rga[i] == null || ((InternetAddress)rga[i]).getAddress() == null || ((InternetAddress)rga[i]).getAddress().isBlank()) continue;
				if (str.length() > 0) str.append(",");
				str.append(((InternetAddress)rga[i]).getAddress());
			}
			rga = msg == null ? null : msg.getRecipients(Message.RecipientType.CC);
			for (int i=0, iM = rga == null ? 0 : rga.length; i<iM; i++) {
				//Has no address?
				if (rga[i] == null || ((InternetAddress)rga[i]).getAddress() == null || ((InternetAddress)rga[i]).getAddress().isBlank()) continue;
				if (str.length() > 0) str.append(",");
				str.append(((InternetAddress)rga[i]).getAddress());
			}
			setToAddress(str.toString());
		} catch (Exception ex) {}
		strLog.append("<li>").append("To: ").append(escapeHtml(getToAddress())).append("</li>");
		
		// Content parsing is optional because it downloads every part; the ID and header fields
		// above are set either way.
		if (fParseContent) {
			//Parses content
			StringBuffer strLogC = new StringBuffer();
			try {
				// The top-level call passes no part and the message's own data handler. Errors
				// that escape parseBody are logged, and the header data already set stays in
				// place.
				parseBody(null, msg == null ? null : msg.getDataHandler(), strLogC);
				strLog.append("<li>").append(LUtil.logWrapCollapsible("Parses content (body and attachments)", strLogC.toString())).append("</li>");
			} catch (Exception ex) {
				strLog.append("<li>").append(LUtil.logWrapDiv(Level.SEVERE, "Could not parse email", ex)).append("</li>");
			}
			strLog.append("</div></li>");
		} else strLog.append("<li>No content parsing</li>");
		strLog.append("</ul>");

		//
		address = null;
		strLog = null;
	}//setMessage(Message, boolean, StringBuffer)
	
	
	/**
	 * Overrides the cached ID directly. setMessage clears it again, and fromXML calls this with
	 * the object-id attribute.
	 */
	@Override
	public void setObjectID(String str) { mstrObjectID = str;}


	/**
	 * Sets a weak reference for this email, (this is a reference
	 * that typically can't do much since the message content
	 * isn't stored).
	 * 
	 * @param strID
	 */
	public void setWeakID(String strID) {
		mstrIDWeak = strID;
	}//setWeakID(String)

	
	/**
	 * Returns an HTML table containing key elements of the email data.
	 */
	public String toHTMLString() { 
		// Dates use the pattern 'yyyy-MM-dd HHmmss', and every text field is escaped. At most the
		// first 10 attachments are listed, followed by a '...' row when there are more; 12
		// attachments give rows 1 to 10 plus one ellipsis row.
		StringBuffer str = new StringBuffer();
		
		str.append("<table class=\"table table-sm table-striped\"><tbody>");
		str.append("<tr><th>Sent</th><td>").append(getSentDate() == null ? "-" : LUtil.getTime(getSentDate(), "yyyy-MM-dd HHmmss")).append("</td></tr>");
		str.append("<tr><th>Received</th><td>").append(getReceivedDate() == null ? "-" : LUtil.getTime(getReceivedDate(), "yyyy-MM-dd HHmmss")).append("</td></tr>");
		str.append("<tr><th>Subject</th><td>").append(escapeHtml(getSubject())).append("</td></tr>");
		str.append("<tr><th>Sender</th><td>").append(escapeHtml(getFromPersonal())).append(" [").append(escapeHtml(getFromAddress())).append("]").append("</td></tr>");
		str.append("<tr><th>Receiver</th><td>").append(escapeHtml(getToAddress())).append("</td></tr>");
		str.append("<tr><th>ID</th><td>").append(escapeHtml(getObjectID())).append("</td></tr>");
		str.append("<tr><th>Has message in cache</th><td>").append(getMessage() != null).append("</td></tr>");
		str.append("<tr><th>DELETED</th><td>").append(mfFlagDeleted).append("</td></tr>");
		str.append("<tr><th>FLAGGED</th><td>").append(mfFlagFlagged).append("</td></tr>");
		str.append("<tr><th>RECENT</th><td>").append(mfFlagRecent).append("</td></tr>");
		str.append("<tr><th>SEEN</th><td>").append(mfFlagSeen).append("</td></tr>");
		str.append("</tbody></table>");
		str.append("<div><strong>Attachments #").append(getAttachmentCount()).append("</strong>");
		if (getAttachmentCount() > 0) {
			str.append("<table class=\"table table-sm table-striped\"><thead><tr><th>#</th><th>File Name</th></td></tr></thead><tbody>");
			for (int i=0, iAM = Math.min(10, getAttachmentCount()); i<iAM; i++) {
				str.append("<tr>");
				str.append("<td>").append(i+1).append("</td>");
				str.append("<td>").append(escapeHtml(getAttachments().get(i).getAttachmentName())).append("</td>");
				str.append("</tr>");
			}
			if (getAttachmentCount() > 10) str.append("<tr><td colspan=\"2\">...</td></tr>");
			str.append("</tbody></table>");
		}
		str.append("</div>");

		return str.toString();
	}//toHTMLString()
	
	
	@Override
	public String toString() { 
		// Plain-text summary of the same fields as toHTMLString, unescaped and without the
		// attachments.
		return "Email Storage[ID="+getObjectID()+", has message: "+(getMessage() != null)+", "+
				"DELETED="+mfFlagDeleted+", FLAGGED="+mfFlagFlagged+", RECENT="+mfFlagRecent+", SEEN="+mfFlagSeen+", "+
				"subject="+getSubject()+", "+
		  		"sender address="+getFromAddress()+", "+
		  		"sender name="+getFromPersonal()+", "+
		  		"receiver="+getToAddress()+", "+
		  		"sent="+(getSentDate() == null ? "-" : LUtil.getTime(getSentDate(), "yyyy-MM-dd HHmmss"))+", "+
		  		"received="+(getReceivedDate() == null ? "-" : LUtil.getTime(getReceivedDate(), "yyyy-MM-dd HHmmss"))+
		  		"]";
	}//toString()
	
	
	@Override
	public Element toXML() throws IOException {
	    // Builds a new 'lemailData' document. The object ID is written both as the object-id
	    // attribute and as the id element, so fromXML restores it as both object ID and weak ID.
	    // Only ID, subject, sender and receiver are written.
	    Document doc = LUtil.getEmptyDocument("lemailData");
	    Element elRoot = doc.getDocumentElement();
	    Element elTmp = null;
	    
	    //Create attributes
	    elRoot.setAttribute("object-id", getObjectID());

	    //Create content
	    elTmp = doc.createElement("id");
	    elTmp.appendChild(doc.createTextNode(getObjectID()));
	    elRoot.appendChild(elTmp);
	    
	    elTmp = doc.createElement("subject");
	    elTmp.appendChild(doc.createTextNode(getSubject()));
	    elRoot.appendChild(elTmp);

	    elTmp = doc.createElement("fromAddress");
	    elTmp.appendChild(doc.createTextNode(getFromAddress()));
	    elRoot.appendChild(elTmp);
	    
	    elTmp = doc.createElement("fromPersonal");
	    elTmp.appendChild(doc.createTextNode(getFromPersonal()));
	    elRoot.appendChild(elTmp);
	    
	    elTmp = doc.createElement("toAddress");
	    elTmp.appendChild(doc.createTextNode(getToAddress()));
	    elRoot.appendChild(elTmp);
	    
	    //
	    return elRoot;
	}//toXML()
	
	
	
	
	// ********
	// PRIVATE
	private transient String mstrIDWeak;	//Provides the email ID when there is no message stored 
	/**
	 * This field is transient, as is the weak ID, so after deserialization the message is null and
	 * the object reports itself as weak. The cached object ID is serialized, though, so
	 * getObjectID keeps returning it if it was computed before.
	 */
	private transient Message mmsg;
	//Options
	private String mstrID;
	private Date mdateReceived;
	private Date mdateSent;
	private String mstrSubject;
	private String mstrFromAddress;
	private String mstrFromPersonal;
	private String mstrToAddress;
	/**
	 * Created lazily by getAttachments, so access should go through that method rather than the
	 * field.
	 */
	private List<LEmailAttachment> mvAttachment2;	//Attachments
	//ID
	private String mstrObjectID;
	//Content
	private Map<String, String> mhsBody = new HashMap<String, String>();
	/**
	 * Per-object temp folder holding downloaded attachments. getLocalTempFile creates it on the
	 * first save, and close or setMessage deletes it.
	 */
	private File mfileDownloadFolder;
	//Flags
	private boolean mfFlagDeleted;
	/**
	 * The flags are snapshots taken by setMessage and shown by toHTMLString and toString.
	 */
	private boolean mfFlagFlagged;
	private boolean mfFlagRecent;
	private boolean mfFlagSeen;
}//END CLASS DEFINITION LEmailData
