package se.obmevo.restapi;

/**
 * One text parameter: in the query for GET and DELETE, a text part for POST, PUT and PATCH.
 */
public class RESTParameter
{
   /**
    * Key and value are kept as given; nothing here encodes them for the query.
    */
   private String mstrKey;
   private String mstrValue;

   public RESTParameter( String pstrKey, String pstrValue )
   {
      super();
      mstrKey = pstrKey;
      mstrValue = pstrValue;
   }

   public String getKey()
   {
      return mstrKey;
   }

   public String getValue()
   {
      return mstrValue;
   }
}
