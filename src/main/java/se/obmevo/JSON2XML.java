package se.obmevo;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;
import org.json.XML;

import se.obmevo.core.LUtil;

/**
 * JSON2XML
 * Utility class with a main method to execute from command line arguments in order to transform input json file to output xml.
 * The class also contains an utility method that can be accessed by other classes.
 *
 */

public class JSON2XML {
	
	public static void convert(String strJson, String strOutputPath, String strRoot) throws IOException {
		//wrap the converted json in a root tag so the output has a single root element
		JSONObject json = new JSONObject(strJson);
		// strRoot is inserted as is, so it must be a valid XML element name.
		String xml = "<" + strRoot + ">" + XML.toString(json) + "</" + strRoot + ">";
		
		LUtil.writeFile(new File(strOutputPath), xml, "UTF-8", false);
	}
	
	public static void main(String[] args) throws IOException {

		// The root tag is optional and defaults to "root".
		if(args.length < 2) {
			System.err.println("Invalid number of arguments. Syntax is: json2xml <jsonInputFile> <xmlOutputFile> [<rootTag>]");
			return;
		}
		String strjson = LUtil.readFile(new File(args[0]));
		convert(strjson, args[1], args.length > 2 ? args[2] : "root");

	}
	
}
