package se.obmevo.restapi;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads back the row XML written by the REST header and parameter rows:
 * &lt;RESTHeader&gt;&lt;key&gt;..&lt;/key&gt;&lt;value&gt;..&lt;/value&gt;&lt;/RESTHeader&gt; and
 * &lt;RESTParameter isFile="true|false"&gt;&lt;key&gt;..&lt;/key&gt;&lt;value&gt;..&lt;/value&gt;&lt;/RESTParameter&gt;.
 */
public class RESTUtil
{
   /**
    * Returns "key" and "value" for the children found.
    */
   public static Map<String, String> decodeHeader( Element pelHeader )
   {
      Map<String, String> mapResult = new HashMap<String, String>();

      for (Node node = pelHeader.getFirstChild(); node != null; node = node.getNextSibling())
      {
         // Only direct element children count; if key or value repeats, the last one wins, and a
         // missing child leaves its entry out rather than holding null. getTextContent takes the
         // text of nested elements too.
         if (node.getNodeType() == Node.ELEMENT_NODE && ("key".equals(node.getNodeName()) || "value".equals(node.getNodeName())))
            mapResult.put(node.getNodeName(), node.getTextContent());
      }
      return mapResult;
   }

   /**
    * As decodeHeader, plus "isFile" with the attribute's text when the element has it.
    */
   public static Map<String, String> decodeParameter( Element pelParameter )
   {
      Map<String, String> mapResult = decodeHeader(pelParameter);

      // Checked first, so an element without the attribute gives a map with no isFile entry at
      // all.
      if (pelParameter.hasAttribute("isFile"))
         mapResult.put("isFile", pelParameter.getAttribute("isFile"));
      return mapResult;
   }
}
