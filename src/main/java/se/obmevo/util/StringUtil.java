/*
 * Static helpers for text and XML. They generate random default passwords and hide a password
 * inside a random 512-character string. They also escape and split file names, split CSV and
 * delimited text, escape HTML and XML, and build, print and query DOM documents. All XML parsing
 * goes through getXMLDocument, which takes its factory from getDocumentBuilderFactory;
 * getEmptyDocument and getXMLRootElement call it too. xmlEscape reads the XML_ENTITIES map, which
 * the static initializer fills once from rgEntityXML, and both the parse error message and
 * mapToHTMLTable use it. encodePassword and decodePassword share the two position tables, so a
 * change to either table stops strings stored earlier from decoding.
 */
package se.obmevo.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Level;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSParser;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * This class contains some useful utility methods for managing, parsing and manipulating strings and other related data
 **/
public class StringUtil
{
    /**
     * Shared generator used by createDefaultPassword; SecureRandom is safe to call from several
     * threads at once.
     */
    private static final SecureRandom RANDOM = new SecureRandom();


    /**
     * Builds eight characters, each picked uniformly from the 63-character alphabet below
     * (letters, digits and '-') with the shared SecureRandom, so each call gives an independent
     * result.
     */
    public static String createDefaultPassword()
    {
        String strRandom = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-";
        String strRes = "";

        for(int i = 0; i < 8; i++)
            strRes += new String(new char[] {strRandom.charAt(RANDOM.nextInt(strRandom.length()))});

        strRandom = null;
        return strRes;
    }


    /**
     * Pairs of entity name and character code (apostrophe, double quote, ampersand, less-than,
     * greater-than), read only by the static initializer.
     */
    private static final Object[][] rgEntityXML = new Object[][] {{"apos", 39}, {"quot", 34},
            {"amp", 38}, {"lt", 60}, {"gt", 62},};

    /**
     * Maps a character code to its entity name, for example 60 to "lt"; it is written only by the
     * static initializer and then only read by xmlEscape.
     */
    private static Map<Integer, String> XML_ENTITIES = new HashMap<>();


    /**
     * Runs once at class load and turns each name/code pair into a map entry keyed by code, so
     * xmlEscape can look up a character with one map lookup.
     */
    static
    {
        for(int i = 0; i < rgEntityXML.length; i++)
        {
            XML_ENTITIES.put((Integer) rgEntityXML[i][1], (String) rgEntityXML[i][0]);
        }
    }


    /**
     * Indexes into the encoded string, prefix included, where characters 0, 1, 2 and so on of the
     * password are stored; it has 102 entries, so at most 102 password characters are embedded,
     * and every index stays below the 512-character encoded length.
     */
    private static final int PASSWORD_LOCATION[] =
            new int[] {3, 45, 32, 87, 44, 19, 54, 6, 77, 12, 82, 30, 31, 26, 85, 108, 4, 63, 107, 122, 83, 49, 100, 111,
                    109, 52, 99, 66, 58, 37, 178, 290, 265, 276, 187, 182, 203, 222, 301, 200, 302, 401, 375, 342, 403,
                    263, 457, 229, 379, 293, 500, 455, 7, 65, 322, 421, 465, 488, 88, 55, 23, 11, 469, 435, 311, 280,
                    101, 260, 244, 310, 380, 444, 376, 283, 161, 150, 179, 125, 291, 124, 86, 35, 47, 119, 165, 307,
                    392, 466, 313, 312, 42, 188, 288, 388, 286, 186, 386, 142, 42, 342, 242, 442};

    /**
     * Indexes of the three length digits in the encoded string, hundreds first; none of them
     * appears in PASSWORD_LOCATION, so the digits never overwrite a password character.
     */
    private static final int PASSWORD_LENGTH_LOCATION[] = new int[] {502, 80, 120};



    /**
     * Reverses encodePassword by reading the stored length, then collecting that many characters
     * from the PASSWORD_LOCATION indexes in order; null or empty input returns an empty string.
     */
    public static String decodePassword(String str)
    {
        int iLength = 0;
        String strRes = "";

        if((str != null) && (str.length() > 0))
        {
            // Any failure here, such as a non-digit at a length index or a string too short to
            // reach it, is swallowed and leaves iLength at 0, so the method returns "" rather than
            // throwing.
            try
            {
                // Older encodings store only two length digits
                if(str.startsWith("V2-"))
                    iLength = (Integer.parseInt(
                            new String(new char[] {str.charAt(PASSWORD_LENGTH_LOCATION[0])})) * 100 + Integer
                                    .parseInt(new String(new char[] {str.charAt(PASSWORD_LENGTH_LOCATION[1])})) * 10 + Integer
                                            .parseInt(
                                                    new String(new char[] {str.charAt(PASSWORD_LENGTH_LOCATION[2])}))
                                    + 0);
                else
                    iLength = Integer.parseInt(new String(new char[] {str.charAt(PASSWORD_LENGTH_LOCATION[1])})) * 10
                            + Integer
                                    .parseInt(new String(new char[] {str.charAt(PASSWORD_LENGTH_LOCATION[2])})) + 0;
            }
            catch(Exception e)
            {
            }

            // Reads the characters back in the same order encodePassword wrote them, so character
            // i comes from PASSWORD_LOCATION[i].
            for(int i = 0; i < iLength; i++)
                strRes += new String(new char[] {str.charAt(PASSWORD_LOCATION[i])});

            return strRes;
        }
        else
            return strRes;
    }


    /**
     * Returns "V2-" followed by 509 random filler characters, 512 in total, with the password
     * characters and a three-digit length written over fixed indexes; str must not be null.
     */
    public static String encodePassword(String str)
    {
        String strRes = "";
        // Zero-pads the length to three digits, for example 7 becomes "007" and 42 becomes "042",
        // so the three length indexes always receive one digit each.
        String strLength = (str.length() < 100 ? "0" : "") + (str.length() < 10 ? "0" : "") + str.length();
        String strRandom = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-!#%&=?.";

        strRes = "V2-";
        // The filler alphabet includes punctuation and comes from Math.random; it only hides the
        // embedded characters and is never read back.
        for(int i = 0; i < 509; i++)
            strRes += new String(new char[] {strRandom.charAt((int) (Math.random() * strRandom.length()))});

        // Each step rebuilds the string with one character replaced at its index, so the total
        // length stays 512; characters beyond the 102nd are not written.
        for(int i = 0; i < Math.min(str.length(), PASSWORD_LOCATION.length); i++)
        {
            // Replaces exactly one character: the text before the index, the password character,
            // then everything after the index.
            strRes = strRes.substring(0, PASSWORD_LOCATION[i]) + str.charAt(i)
                    + strRes.substring(PASSWORD_LOCATION[i] + 1);
        }

        // Length
        strRes = strRes.substring(0, PASSWORD_LENGTH_LOCATION[0]) + strLength.charAt(0)
                + strRes.substring(PASSWORD_LENGTH_LOCATION[0] + 1);
        strRes = strRes.substring(0, PASSWORD_LENGTH_LOCATION[1]) + strLength.charAt(1)
                + strRes.substring(PASSWORD_LENGTH_LOCATION[1] + 1);
        strRes = strRes.substring(0, PASSWORD_LENGTH_LOCATION[2]) + strLength.charAt(2)
                + strRes.substring(PASSWORD_LENGTH_LOCATION[2] + 1);

        strLength = null;
        strRandom = null;

        return strRes;
    }


    /**
     * Returns the text after the last dot, so "archive.tar.gz" gives "gz"; a name with no dot, or
     * null, gives "".
     */
    public static String fileExtension(String name)
    {
        int iIndex = name == null ? -1 : name.lastIndexOf(".");
        return (iIndex == -1 ? "" : name.substring(iIndex + 1));
    }


    /**
     * Uses the lenient mode, with "_" in place of each rejected character and '/' rejected.
     */
    public static String fileNameEscape(String str)
    {
        return fileNameEscape(str, false, "_", false);
    }


    /**
     * Like the one-argument form, but lets the caller choose strict mode, which keeps only ASCII
     * letters, digits, '.' and '_'.
     */
    public static String fileNameEscape(String str, boolean fStrict)
    {
        return fileNameEscape(str, fStrict, "_", false);
    }


    /**
     * Walks the name one char at a time and copies allowed chars; each rejected char becomes
     * strReplacement, or is dropped when strReplacement is null. Null input gives "".
     */
    public static String fileNameEscape(String str, boolean fStrict, String strReplacement, boolean fAllowSlash)
    {
        StringBuffer buf = new StringBuffer();
        int iM = str == null ? 0 : str.length();
        char iCh;

        for(int i = 0; i < iM; i++)
        {
            iCh = str.charAt(i);

            // Strict mode keeps only ASCII letters, digits, '.' and '_', so "a b/c" becomes
            // "a_b_c".
            if(fStrict)
            {
                if(((iCh >= 'a') && (iCh <= 'z')) || ((iCh >= 'A') && (iCh <= 'Z')) || ((iCh >= '0') && (iCh <= '9'))
                        || (iCh == '.') || (iCh == '_'))
                    buf.append(iCh);
                else
                    buf.append(strReplacement == null ? "" : strReplacement);
            }
            else
            {
                // Lenient mode also rejects control chars below space, private-use chars, U+FFFD,
                // identifier-ignorable chars and code points Unicode leaves undefined; all other
                // non-ASCII letters pass. A '/' passes only when fAllowSlash is true.
                if((iCh < ' ') || // " ' * / : ; < > ? \ |
                        (iCh == 0x22 || iCh == 0x27 || iCh == 0x2A || (!fAllowSlash && iCh == '/') || iCh == 0x3A
                                || iCh == 0x3B || iCh == 0x3C || iCh == 0x3E || iCh == 0x3F || iCh == 0x5C
                                || iCh == 0x7C)
                        || ((iCh >= 0xE000) && (iCh <= 0xF8FF)) || // private use area
                        (iCh == 0xFFFD) || Character.isIdentifierIgnorable(iCh) || !Character.isDefined(iCh))
                    buf.append(strReplacement == null ? "" : strReplacement);
                else
                    buf.append(str.charAt(i));
            }
        }

        return buf.toString();
    }


    /**
     * Returns the name up to its last dot, so "archive.tar.gz" gives "archive.tar" and ".hidden"
     * gives ""; a name with no dot comes back unchanged, and null stays null.
     */
    public static String fileStem(String name)
    {
        int iIndex = name == null ? -1 : name.lastIndexOf(".");
        return (iIndex == -1 ? name : name.substring(0, iIndex));
    }


    /**
     * Uses the same lenient rules as fileNameEscape but puts "-" in place of each rejected
     * character.
     */
    public static String folderNameEscape(String str)
    {
        return fileNameEscape(str, false, "-", false);
    }


    /**
     * Prints the whole document on one line with no indentation, keeping the XML declaration.
     */
    public static String formatXML(Document doc) throws TransformerException
    {
        return formatXML(doc, false);
    }


    /**
     * A new identity Transformer is made on every call, so concurrent callers share nothing; the
     * document is written to an in-memory StringWriter and returned as text.
     */
    public static String formatXML(Document doc, boolean fPrettyPrint) throws TransformerException
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();

        /** This is the line that controls the output. */
        transformer.setOutputProperty(OutputKeys.INDENT, fPrettyPrint ? "yes" : "no");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        // This output key belongs to the Apache xslt extension namespace and sets the number of
        // spaces per nesting level: 3 when pretty printing, otherwise 0.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", fPrettyPrint ? "3" : "0");

        StreamResult result = new StreamResult(new StringWriter());
        DOMSource source = new DOMSource(doc);

        /** Convert the document. */
        transformer.transform(source, result);

        String strResult = result.getWriter().toString();

        transformer = null;
        result = null;
        source = null;

        return strResult;
    }


    /**
     * Prints the node on one line without the XML declaration.
     */
    public static String formatXML(Node node) throws TransformerException
    {
        return formatXML(node, false);
    }


    /**
     * Differs from the Document version in two ways: it accepts any node, such as a single element
     * subtree, and it leaves out the XML declaration so the output can be inserted into larger
     * text.
     */
    public static String formatXML(Node node, boolean fPrettyPrint) throws TransformerException
    {
        // A null node gives an empty string instead of a transformer error.
        if(node == null)
            return "";

        Transformer transformer = TransformerFactory.newInstance().newTransformer();

        /**
         * This is the line that controls the output.
         */
        transformer.setOutputProperty(OutputKeys.INDENT, fPrettyPrint ? "yes" : "no");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", fPrettyPrint ? "3" : "0");

        StreamResult result = new StreamResult(new StringWriter());
        DOMSource source = new DOMSource(node);

        /** Convert the document. */
        transformer.transform(source, result);

        String strResult = result.getWriter().toString();

        transformer = null;
        result = null;
        source = null;

        return strResult;
    }


    /**
     * Returns a new factory on each call, with loading of external general entities, external
     * parameter entities and external DTDs turned off; callers set any further options themselves
     * before creating builders.
     */
    public static DocumentBuilderFactory getDocumentBuilderFactory()
    {

        DocumentBuilderFactory factory = null;
        {
            factory = DocumentBuilderFactory.newInstance();

            // Do not fetch external entities or DTDs while parsing
            try
            {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch(ParserConfigurationException e)
            {
                // Feature not supported by this parser
            }
        }

        return factory;
    }


    /**
     * Passing "" takes the empty-input branch of getXMLDocument, which returns a new Document with
     * no root element.
     */
    public static Document getEmptyDocument() throws IOException
    {
        return getXMLDocument("");
    }


    /**
     * The tag name is put into the markup without escaping, so "config" parses to a document whose
     * root is an empty config element; a name that is not valid XML makes the parse throw an
     * IOException.
     */
    public static Document getEmptyDocument(String strRootTag) throws IOException
    {
        return getXMLDocument("<" + strRootTag + " />");
    }


    /**
     * Returns text up to the first line break, cutting at '\n' first and then at '\r', so "a\r\nb"
     * gives "a"; null gives "".
     */
    public static String getSingleRowTextPart(String strText)
    {
        if(strText == null)
            return "";

        String strResult = strText;

        if(strResult.indexOf('\n') != -1)
            strResult = strResult.substring(0, strResult.indexOf('\n'));

        if(strResult.indexOf('\r') != -1)
            strResult = strResult.substring(0, strResult.indexOf('\r'));

        return strResult;
    }


    /**
     * Parses with namespace awareness and UTF-8 bytes.
     */
    public static Document getXMLDocument(String str) throws IOException
    {
        return getXMLDocument(str, true);
    }


    /**
     * Unlike the other shortcut overloads, this one turns namespace awareness off while using the
     * given encoding.
     */
    public static Document getXMLDocument(String str, String strEnc) throws IOException
    {
        return getXMLDocument(str, false, strEnc);
    }


    /**
     * Uses UTF-8 to turn the string into the bytes the parser reads.
     */
    public static Document getXMLDocument(String str, boolean fNSAware) throws IOException
    {
        return getXMLDocument(str, fNSAware, "UTF-8");
    }


    /**
     * Returns an empty Document for null or empty input. Otherwise it first parses through the DOM
     * Load and Save API, and if that fails it retries once with the plain DocumentBuilder. Every
     * failure to create the parser or to parse is rethrown as an IOException.
     */
    public static Document getXMLDocument(String str, boolean fNSAware, String strEnc) throws IOException
    {
        DocumentBuilderFactory factory = null;
        DocumentBuilder docBuilder = null;
        Document doc = null;
        DOMImplementation domImpl = null;
        DOMImplementationLS ls = null;
        LSInput in = null;
        LSParser parser = null;

        try
        {
            factory = getDocumentBuilderFactory();
        }
        catch(Throwable e)
        {
            throw new IOException("XML parser can not be created", e);
        }

        if(factory != null)
        {
            try
            {
                // Keeps whitespace in element content, turns off XInclude processing and DTD
                // validation, and applies the caller's namespace setting before the builder is
                // made.
                factory.setIgnoringElementContentWhitespace(false);
                factory.setNamespaceAware(fNSAware);
                factory.setXIncludeAware(false);
                factory.setValidating(false);
                docBuilder = factory.newDocumentBuilder();
            }
            catch(Throwable e)
            {
                LogUtil.log(Level.SEVERE, "Could not create document builder", e);
                throw new IOException("XML document builder can not be created", e);
            }
        }

        // For null or empty input, no parsing happens and the builder's newDocument() is returned,
        // which has no root element.
        if(str != null && str.length() > 0)
        {
            try
            {
                domImpl = docBuilder.getDOMImplementation();
                ls = (DOMImplementationLS) domImpl.getFeature("LS", "3.0");
                in = ls.createLSInput();
                // The string is encoded to bytes in strEnc, with null meaning UTF-8, so any
                // encoding named in the XML declaration should match those bytes.
                in.setByteStream(new ByteArrayInputStream(str.getBytes(strEnc == null ? "UTF-8" : strEnc)));

                // Creates a synchronous parser; the second argument names the W3C XML Schema
                // language as the schema type.
                parser = ls.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS, "http://www.w3.org/2001/XMLSchema");

                // Resolve external resources to empty content instead of fetching them
                final DOMImplementationLS lsResolver = ls;
                // Every external resource the parser asks for is answered with empty string data,
                // so parsing never reads outside the given string.
                parser.getDomConfig().setParameter("resource-resolver",
                        (LSResourceResolver) (type, namespaceURI, publicId, systemId, baseURI) -> {
                            LSInput inEmpty = lsResolver.createLSInput();
                            inEmpty.setStringData("");
                            return inEmpty;
                        });

                // The synchronous parser returns the finished Document directly.
                doc = parser.parse(in);
            }
            catch(Exception e)
            {
                // Fallback path: it retries with the DocumentBuilder from the factory, which does
                // not have the empty resource resolver above.
                try
                {
                    // The text is passed through strEnc bytes, decoded with the platform default
                    // charset, and each NUL char is then turned into a space before reparsing.
                    String strTmp = new String(str.getBytes(strEnc == null ? "UTF-8" : strEnc));
                    strTmp = strTmp.replace('\0', ' ');

                    doc = docBuilder.parse(new ByteArrayInputStream(strTmp.getBytes()));
                }
                catch(Throwable ex)
                {
                    // The cause attached is the first parser's exception, not the fallback's, and
                    // the message holds the whole input after xmlEscape.
                    throw new IOException("XML document can not be created from data: " + xmlEscape(str), e);
                }
            }
        }
        else
            doc = docBuilder.newDocument();

        factory = null;
        docBuilder = null;
        domImpl = null;
        ls = null;
        in = null;
        parser = null;

        return doc;
    }


    /**
     * Parses with namespace awareness and returns the root element; for empty input the new
     * document has no root, so the result is null.
     */
    public static Element getXMLRootElement(String str) throws IOException
    {
        Document doc = getXMLDocument(str, true);
        return (doc == null ? null : doc.getDocumentElement());
    }


    /**
     * Evaluates the expression against elRoot and returns an object whose type follows returnType,
     * for example a NodeList for XPathConstants.NODESET. A new factory and XPath object are made
     * on each call.
     */
    public static Object getXPathResult(Element elRoot,
                                        String strXPath,
                                        NamespaceContext nsContext,
                                        QName returnType) throws XPathExpressionException, IllegalArgumentException
    {
        XPathFactory xpathFactory = XPathFactory.newInstance();
        XPath xpath = xpathFactory.newXPath();
        Object objResult = null;

        if(nsContext != null)
            xpath.setNamespaceContext(nsContext);

        // A null expression becomes "*", which selects the child elements of elRoot.
        objResult = xpath.evaluate((strXPath != null ? strXPath : "*"), elRoot, returnType);

        xpathFactory = null;
        xpath = null;

        return objResult;
    }


    /**
     * Replaces only '&', '<' and '>' with entities and leaves both quote characters as they are,
     * so the result suits element text but not quoted attribute values; "a<b & c" gives "a&lt;b
     * &amp; c". Null gives "".
     */
    public static String htmlEscape(String strOld)
    {
        StringBuffer str = new StringBuffer();
        int iM = (strOld == null ? 0 : strOld.length());
        char iCh;

        for(int i = 0; i < iM; i++)
        {
            iCh = strOld.charAt(i);

            if(iCh == '&')
                str.append("&amp;");
            else if(iCh == '<')
                str.append("&lt;");
            else if(iCh == '>')
                str.append("&gt;");
            else
                str.append(strOld.charAt(i));
        }

        return str.toString();
    }


    /**
     * Returns true when every character is a space, '-', '.', an ASCII digit, an ASCII letter or
     * '_'; null or empty input also returns true. For example "first name" is accepted and "a:b"
     * is rejected.
     */
    public static boolean isXMLAttributeSafe(String strKey)
    {
        boolean fError = false;
        int iM = (strKey == null ? 0 : strKey.length());
        char iCh;

        A:
        for(int i = 0; i < iM; i++)
        {
            iCh = strKey.charAt(i);
            if(iCh != ' ') // Space is allowed
            {
                // Below 0x2D this rejects everything but the space let through above. It also
                // rejects '/', the chars between '9' and 'A', those between 'Z' and '_', the
                // backtick, and everything above 'z', including all non-ASCII chars.
                if(((iCh < 0x2D) || // Below dash
                        (iCh == '/') || // Slash
                        ((iCh > '9') && (iCh < 'A')) || ((iCh > 'Z') && (iCh < '_')) || (iCh == '`') || (iCh > 'z')))
                {
                    fError = true;
                    break A;
                }
            }
        }

        return !fError;
    }


    /**
     * Turns each element into text with toString, null elements becoming "", and joins them with
     * the delimiter; a null collection gives "".
     */
    public static String join(Collection<?> rg, String strDelimiter)
    {
        StringBuffer str = new StringBuffer();
        Iterator<?> iter = (rg == null ? null : rg.iterator());
        Object objTmp = null;

        if(iter != null)
        {
            while(iter.hasNext())
            {
                objTmp = iter.next();

                // The delimiter is added only once output exists, so leading empty elements add no
                // delimiter: joining "", "a" with "," gives "a", not ",a".
                if(str.length() > 0)
                    str.append(strDelimiter);

                str.append(objTmp == null ? "" : objTmp.toString());
            }
        }

        iter = null;
        objTmp = null;

        return str.toString();
    }


    /**
     * Builds one table row per entry, in the map's own key order, with the key as a header cell
     * and the value as a data cell; a null map gives an empty table.
     */
    public static <K, V> String mapToHTMLTable(Map<K, V> hs)
    {
        Iterator<K> enm = (hs == null ? null : hs.keySet().iterator());
        K objKey = null;
        V objValue = null;

        StringBuffer strResult = new StringBuffer();

        strResult.append("<table border=0 cellpadding=2 cellspacing=4>");

        if(enm != null)
        {
            while(enm.hasNext())
            {
                strResult.append("<tr>");

                objKey = enm.next();
                objValue = hs.get(objKey);

                // Keys and values are escaped with xmlEscape so their text cannot add markup; a
                // null key shows as plain NULL and a null value as grey italic NULL.
                strResult.append("<th valign=top>")
                        .append(objKey == null ? "NULL" : xmlEscape(objKey.toString())).append("</th>");
                strResult
                        .append("<td valign=top>").append(objValue == null ? "<font color=\"#aeaeae\"><i>NULL</i></font>"
                                : xmlEscape(objValue.toString()))
                        .append("</td>");

                strResult.append("</tr>");
            }
        }

        strResult.append("</table>");

        objKey = null;
        enm = null;
        objValue = null;

        return strResult.toString();
    }


    /**
     * Reads the entire stream into one string in the platform default charset; an empty stream
     * gives "". The try-with-resources closes the Scanner, and closing the Scanner also closes the
     * stream.
     */
    public static String read(InputStream in)
    {
        try(Scanner s = new Scanner(in))
        {
            // The "\A" pattern matches only at the start of input, so the first token is the whole
            // stream.
            s.useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        }
    }


    /**
     * Splits one CSV line on commas outside double quotes and collapses each pair of doubled
     * quotes to one quote, so a,"b,c",d gives a, b,c and d. Null or empty input gives an empty
     * list.
     */
    public static List<String> separateCSV(String str)
    {
        List<String> lstData = new ArrayList<String>();

        if(str == null)
            return lstData;

        StringBuffer strData = new StringBuffer();
        int iDoubleQuote = 0;
        int iCount = 0;
        int iM = str.length();
        int jM;

        for(int i = 0; i < iM; i++)
        {
            // A run of consecutive quotes is handled as one unit rather than one quote at a time.
            if(str.charAt(i) == '\"')
            {
                // When a closing quote is the last character of the line it is simply dropped.
                if(i == (iM - 1))
                {
                    if(iDoubleQuote > 0)
                        continue;
                }
                else
                {
                    // Count number of double quotes
                    for(iCount = 1; ((i + iCount) < iM) && (str.charAt(i + iCount) == '\"'); iCount++)
                    {
                    }

                    // Only an odd run length opens or closes a quoted field, so iDoubleQuote
                    // always stays 0 or 1; an even run such as "" leaves the state as it was.
                    if((iCount % 2) == 1)
                        iDoubleQuote += (iDoubleQuote > 0 ? -1 : 1);

                    // Moves i to the last quote of the run so the outer loop goes on after it.
                    i += iCount - 1;

                    // Each pair of quotes gives one literal quote: for "x""y", the middle run of 2
                    // yields one quote and the field becomes x"y.
                    jM = iCount / 2;
                    for(int j = 0; j < jM; j++)
                        strData.append("\"");

                    continue;
                }
            }

            // A comma splits the line only when outside quotes, so commas inside a quoted field
            // stay in the text.
            if((str.charAt(i) == ',') && (iDoubleQuote == 0))
            {
                lstData.add(strData.toString());
                strData.setLength(0);
            }
            else
                strData.append(str.charAt(i));
        }

        // A trailing empty field is not added, so "a," gives just a; an empty field between commas
        // is kept as "".
        if(strData.length() > 0)
            lstData.add(strData.toString());

        strData = null;

        return lstData;
    }


    /**
     * Separate all rows of a string, keeping line breaks within quoted columns
     */
    public final static List<String> separateCSVRows(String str)
    {
        // Unlike separateCSV, this keeps every quote character in each row, so the rows can be
        // passed to separateCSV unchanged; str must not be null.
        List<String> lstRow = new ArrayList<String>();
        StringBuffer strRow = new StringBuffer();
        int iDoubleQuote = 0;
        int iCount = 0;
        int iM = str.length();
        int jM;

        for(int i = 0; i < iM; i++)
        {
            if((str.charAt(i) == '\"'))
            {
                if(i == (iM - 1))
                {
                    if(iDoubleQuote > 0)
                        continue;
                }
                else
                {
                    // Count number of double quotes
                    for(iCount = 1; ((i + iCount) < iM) && (str.charAt(i + iCount) == '\"'); iCount++)
                    {
                    }

                    if((iCount % 2) == 1)
                        iDoubleQuote += (iDoubleQuote > 0 ? -1 : 1);

                    i += iCount - 1;

                    // Adds all but the last quote of the run; the last one is added by the final
                    // else below, so all iCount quotes stay in the row.
                    jM = iCount - 1;
                    for(int j = 0; j < jM; j++)
                        strRow.append("\"");
                }
            }

            // A line break ends a row only outside quotes, so a quoted field can span several
            // lines.
            if((str.charAt(i) == '\n') && (iDoubleQuote == 0))
            {
                lstRow.add(strRow.toString());
                strRow.setLength(0);
            }
            else if((str.charAt(i) == '\r') && (iDoubleQuote == 0))
            {
                // "\r\n" counts as one break by skipping the '\n', while a lone '\r' also ends a
                // row.
                if((i < iM - 1) && (str.charAt(i + 1) == '\n'))
                    i++;

                lstRow.add(strRow.toString());
                strRow.setLength(0);
            }
            else
                strRow.append(str.charAt(i));
        }

        // A trailing line break does not make an empty last row, but blank lines in the middle
        // become "" rows.
        if(strRow.length() > 0)
            lstRow.add(strRow.toString());

        strRow = null;

        return lstRow;
    }


    /**
     * Wraps the single separator in a list and uses the multi-delimiter version.
     */
    public static List<String> separateList(String strBase,
                                            String strSep,
                                            boolean fRemoveDup,
                                            boolean fTrim)
    {
        return separateList(strBase, Arrays.asList(new String[] {strSep}), fRemoveDup, fTrim);
    }


    /**
     * Splits at whichever delimiter occurs first from the current offset, so "a, b;c" with "," and
     * ";" and fTrim gives a, b and c. With fRemoveDup a piece is left out when the same text,
     * trimmed if fTrim, was already added. Null or empty input gives an empty list.
     */
    public static List<String> separateList(String strBase,
                                            List<String> lstDelimiter, boolean fRemoveDup,
                                            boolean fTrim)
    {
        if((strBase == null) || (strBase.isEmpty()))
            return new ArrayList<String>();

        String strTmp = null, strTmpSeparator = null;
        List<Integer> lstIndex = new ArrayList<Integer>();
        int iOffset = 0;
        int iIndex = -1;
        int iM;
        int iMinIndex = -1;
        List<String> lstResult = new ArrayList<String>();

        // lstIndex holds, for each delimiter, its next position in the input, or -1 when it no
        // longer occurs.
        for(String str : lstDelimiter)
            lstIndex.add(strBase.indexOf(str));

        do
        {
            iMinIndex = -1;
            strTmpSeparator = "";

            iM = lstIndex.size();
            for(int i = 0; i < iM; i++)
            {
                iIndex = lstIndex.get(i);
                // Picks the lowest found index. When two delimiters match at the same position,
                // the shorter one wins, and for equal lengths the later one in the list wins.
                if((iMinIndex == -1) && (iIndex != -1))
                {
                    iMinIndex = iIndex;
                    strTmpSeparator = lstDelimiter.get(i);
                }
                else if((iMinIndex != -1) && (iIndex != -1))
                {
                    if(iMinIndex == iIndex)
                    {
                        // Prefer the shorter delimiter at the same position
                        if(strTmpSeparator.length() >= lstDelimiter.get(i).length())
                        {
                            iMinIndex = iIndex;
                            strTmpSeparator = lstDelimiter.get(i);
                        }
                    }
                    else if(iMinIndex >= iIndex)
                    {
                        iMinIndex = iIndex;
                        strTmpSeparator = lstDelimiter.get(i);
                    }
                }
                else if((iMinIndex == -1) || (iIndex != -1))
                {
                    iMinIndex = iIndex;
                    strTmpSeparator = lstDelimiter.get(i);
                }
            }

            // The piece runs from the current offset to the chosen delimiter, or to the end of the
            // input when none is left.
            strTmp = strBase.substring(iOffset, (iMinIndex == -1 ? strBase.length() : iMinIndex));

            // The empty remainder after a final delimiter is skipped, so "a," gives only a, while
            // ",a" gives "" and a.
            if(!(iMinIndex == -1 && strTmp.isEmpty()))
                if((!fRemoveDup) || (!lstResult.contains(fTrim ? strTmp.trim() : strTmp)))
                    lstResult.add(fTrim ? strTmp.trim() : strTmp);

            // Moves past the delimiter that was used, so the next search starts after it.
            iOffset = (iMinIndex == -1 ? strBase.length() : iMinIndex + strTmpSeparator.length());

            lstIndex.clear();
            // Every delimiter is searched again from the new offset, so positions found before
            // that offset are never used.
            for(String str : lstDelimiter)
                lstIndex.add(strBase.indexOf(str, iOffset));

        }
        while(iOffset < strBase.length());

        strTmp = null;
        strTmpSeparator = null;
        lstIndex = null;

        return lstResult;

    }


    /**
     * Splits on strSep but skips any separator where the piece plus the separator ends with
     * strAvoidSep. With separator "," and avoid text "\," the input a\,b,c gives a\,b and c, and
     * the escape text stays in the piece.
     */
    public static List<String> separateList(String strBase,
                                            String strSep,
                                            String strAvoidSep,
                                            boolean fRemoveDup,
                                            boolean fTrim)
    {
        if((strBase == null) || (strBase.isEmpty()))
            return new ArrayList<String>();

        String strTmp = null, strT2 = null;
        List<String> vTmp = new ArrayList<String>();
        int iOffset = 0;
        // Holds the separator occurrence being checked; the offset moves only when a piece is
        // accepted.
        int iIndex = strBase.indexOf(strSep);

        do
        {
            strTmp = strBase.substring(iOffset, (iIndex == -1 ? strBase.length() : iIndex));

            // Check for avoiding separator
            if((iIndex != -1) && (strAvoidSep != null) && (!strAvoidSep.isEmpty())
                    && (strTmp.length() + strSep.length()) >= strAvoidSep.length()
                    && (strT2 = strTmp + strSep).substring(strT2.length() - strAvoidSep.length()).equals(strAvoidSep))
            {
                // Moves on to the next separator occurrence while leaving iOffset where it was.
                // The continue jumps to the loop test, which still holds, so the same piece start
                // is tried again up to the later separator.
                iIndex = strBase.indexOf(strSep, iIndex + strSep.length());
                continue;
            }

            if((!fRemoveDup) || (!vTmp.contains(strTmp)))
                vTmp.add(fTrim ? strTmp.trim() : strTmp);

            // A piece that reaches the end of the input sets iOffset to the length, which ends the
            // loop, so a trailing separator adds no empty last piece.
            iOffset = (iIndex == -1 ? strBase.length() : iIndex + strSep.length());

            iIndex = strBase.indexOf(strSep, iOffset);
        }
        while(iOffset < strBase.length());

        strTmp = null;
        strT2 = null;

        return vTmp;
    }


    /**
     * Separate differents rows, all line breaks, even within columns will be removed.
     */
    public static final List<String> separateRows(String str)
    {
        // Splits on "\n", "\r\n" or a lone "\r" with no quote handling; a trailing break makes no
        // empty last row, and str must not be null.
        List<String> lstRow = new ArrayList<String>();
        StringBuffer strRow = new StringBuffer();
        int iM = str.length();

        for(int i = 0; i < iM; i++)
        {
            if(str.charAt(i) == '\n')
            {
                lstRow.add(strRow.toString());
                strRow.setLength(0);
            }
            else if(str.charAt(i) == '\r')
            {
                if((i < iM - 1) && (str.charAt(i + 1) == '\n'))
                    i++;

                lstRow.add(strRow.toString());
                strRow.setLength(0);
            }
            else
                strRow.append(str.charAt(i));
        }

        if(strRow.length() > 0)
            lstRow.add(strRow.toString());

        strRow = null;

        return lstRow;

    }


    /**
     * The pattern is a character class holding one backslash, so each backslash becomes '/', for
     * example a\b\c becomes a/b/c.
     */
    public static final String slashify(String str)
    {
        return str.replaceAll("[\\\\]", "/");
    }


    /**
     * Replaces each character outside the allowed set with "_".
     */
    public static String strip(String strOld)
    {
        return strip(strOld, "_");
    }


    /**
     * Uses the same character set as isXMLAttributeSafe, except that a space is also replaced
     * here: "a b:c" gives "a_b_c". Null input gives "".
     */
    public static String strip(String strOld, String strReplacement)
    {
        StringBuffer str = new StringBuffer();
        int iM = (strOld == null ? 0 : strOld.length());
        char iCh;

        for(int i = 0; i < iM; i++)
        {
            iCh = strOld.charAt(i);

            if((iCh < 0x2D) || // Dash
                            (iCh == '/') || // Slash
                            ((iCh > '9') && (iCh < 'A')) || ((iCh > 'Z') && (iCh < '_')) || (iCh == '`') || (iCh > 'z'))
                str.append(strReplacement);
            else
                str.append(strOld.charAt(i));
        }

        return str.toString();
    }


    /**
     * Replaces the five characters in XML_ENTITIES with named entities and copies every other
     * character as it is, so it suits both element text and quoted attributes; "a<'b'" gives
     * "a&lt;&apos;b&apos;". str must not be null.
     */
    public static String xmlEscape(String str)
    {
        StringBuffer buf = new StringBuffer();
        char ch;

        for(int i = 0; i < str.length(); i++)
        {
            ch = str.charAt(i);
            // The char is widened to int so the lookup finds the map's Integer keys.
            if(XML_ENTITIES.containsKey((int) ch))
            {
                buf.append("&");
                buf.append(XML_ENTITIES.get((int) ch));
                buf.append(";");
            }
            else
                buf.append(ch);
        }

        return buf.toString();
    }
}
