package se.obmevo.core.ftp;

import com.jscape.inet.ftp.FtpFile;
import com.jscape.inet.ftp.NTParser;
import com.jscape.inet.ftp.UnixParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;

/**
 * Directory listing parser based on the Unix format. Falls back to the NT
 * format for whole listings, and to an alternative line layout for single
 * lines that the Unix format cannot handle.
 */
public class GotaFolderFileParser extends UnixParser {

	
	
	
	/**
	 * @param in
	 *            BufferedReader containing the directory listing
	 * @return Enumeration with each element being a line of the java.io.BufferedReader, could be <code>null</code> 
	 *
	 * 
	 * @throws IOException if a network error occured.
	 */
	 @Override
	 public Enumeration parse(BufferedReader in) throws IOException {
		 Enumeration enm = null;
		 
		 // The listing is read into memory so a failed Unix parse can rewind over the whole of it
		 // and try the NT format.
		 StringBuilder listing = new StringBuilder();
		 String line;
		 while ((line = in.readLine()) != null) {
			 listing.append(line).append('\n');
		 }
		 in = new BufferedReader(new StringReader(listing.toString()));
		 if (in.markSupported()) {
			 in.mark(listing.length());
		 }
		 
		 try {
			 // A single bad line in the listing makes the whole listing fall back to NT parsing.
			 enm = super.parse(in);
		 }
		 catch (Exception exc) {			 
			 try {
				 in.reset();
				 enm = new NTParser().parse(in);
			 }
			 catch (IOException e) {
				 // A failed fallback is only printed; the caller receives null.
				 e.printStackTrace();
			 }			 
		 }
		
		 return enm;
	 }
	 
	 
	 
	/**
	 * Parses the string which contains file and folder details
	 * 
	 * @param str a String returned by a STAT or LIST command, formatted according to Unix conventions.
	 * @throws RuntimeException if the string could not be parsed
	 * 
	 * @return FtpFile object containing the attributes of the file
	 */
	 @Override
	 public FtpFile parseLine(String str) 
	 {
		 FtpFile file = null;
		 // The alternative layout is only tried when the Unix parse returns null, not when it
		 // throws.
		 file = super.parseLine(str);
		 
		 if (file == null) {
			 try {
				 file = parseFormaStyle(str);
			 }
			 catch (Exception e) {
			 }
		 }

		 if (file == null) {
			 // A throw is used instead of returning null, so parse() above can catch the failure
			 // and fall back to NT.
			 throw new RuntimeException("Could not parse File: "+str);
		 }
		 return file;
	 }
	 
	 
	 
	
	
	 /**
	  * Parses a row sent from an ftp server adhering to a specific format.
	  * 
	  * @param str Row to parse
	  * @return The parsed file, or <code>null</code>
	  */
	 private FtpFile parseFormaStyle(String str) {
		 // Rebuilds the line as Unix columns: the first token, size 0, placeholder user and group,
		 // then four tokens joined by spaces with a tab after the last, then the rest as the name.
		 FtpFile file = null;	
		 String strTmp = new String(str);
		 StringBuffer strNewLine = new StringBuffer("");
		 int iIndexStart = 0;
		 int iIndexEnd = strTmp.indexOf(" ");
			
		 // A line with no space is left as it is; the empty StringBuffer is passed to the Unix
		 // parser.
		 if (iIndexEnd != -1) {			 
			 // Make so UnixParser can parse the new	string.
			 strNewLine.append(strTmp.substring(iIndexStart, iIndexEnd)).append("    ");
			 strTmp = strTmp.substring(iIndexEnd).trim();
				
			 // The second token is dropped and "0" is written in its place. If a token has no
			 // trailing space, indexOf gives -1 and substring throws, which parseLine swallows.
			 iIndexEnd = strTmp.indexOf(" ");	// Remove size info from string, because not formated correct and not used here
			 strNewLine.append("0    ");
			 strTmp = strTmp.substring(iIndexEnd).trim();
				
			 strNewLine.append("user    ");
			 strNewLine.append("group    ");
							
			 iIndexEnd = strTmp.indexOf(" ");
			 strNewLine.append(strTmp.substring(iIndexStart, iIndexEnd)).append("    ");
			 strTmp = strTmp.substring(iIndexEnd).trim();
				
			 iIndexEnd = strTmp.indexOf(" ");
			 strNewLine.append(strTmp.substring(iIndexStart, iIndexEnd)).append(" ");
			 strTmp = strTmp.substring(iIndexEnd).trim();
			
			 iIndexEnd = strTmp.indexOf(" ");
			 strNewLine.append(strTmp.substring(iIndexStart, iIndexEnd)).append(" ");
			 strTmp = strTmp.substring(iIndexEnd).trim();
				
			 iIndexEnd = strTmp.indexOf(" ");
			 strNewLine.append(strTmp.substring(iIndexStart, iIndexEnd)).append("\t");
			 strTmp = strTmp.substring(iIndexEnd).trim();
				
			 strNewLine.append(strTmp);
		 }		
		
		 file = super.parseLine(strNewLine.toString());

		 strTmp = null;

		 return file;
	 }
}
