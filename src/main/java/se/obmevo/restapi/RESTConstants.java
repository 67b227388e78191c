/*
 * Key names for setup values: an XML parameter list and the target URI.
 */
package se.obmevo.restapi;

public class RESTConstants
{
   /*
    * SETUP PARAMETERS
    */
   public static final String SETUP_PARAMETER_LIST_XML = "parameterListXML";
   public static final String SETUP_URI = "uri";
}
