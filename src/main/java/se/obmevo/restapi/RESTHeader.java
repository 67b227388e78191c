package se.obmevo.restapi;

/**
 * One header sent with every call of a connection.
 */
public class RESTHeader
{
   /**
    * Name and value are kept as given; nothing here checks them.
    */
   private String mstrKey;
   private String mstrValue;

   public RESTHeader( String pstrKey, String pstrValue )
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
