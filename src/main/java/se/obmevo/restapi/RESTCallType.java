/*
 * HTTP methods the REST client can send, each with the method name it goes by and whether it
 * carries a request body (multipart or JSON); NONE has an empty name and no request.
 */
package se.obmevo.restapi;

public enum RESTCallType
{
   DELETE("DELETE", false),
   GET("GET", false),
   NONE("", false),
   PATCH("PATCH", true),
   POST("POST", true),
   PUT("PUT", true);
   
   private String mstrValue;
   private boolean mfMultipartEnabled;

   /**
    * Exact, case-sensitive match on the method name: "GET" gives GET, "get" or null gives null,
    * and "" gives NONE.
    */
   public static RESTCallType parse( String pstrValue )
   {
      for (RESTCallType ci : values())
      {
         if (ci.getValue().equals(pstrValue))
            return ci;
      }
      return null;
   }
   
   private RESTCallType( String pstrValue, boolean pfMultipartEnabled )
   {
      mstrValue = pstrValue;
      mfMultipartEnabled = pfMultipartEnabled;
   }

   public boolean isMultipartEnabled()
   {
      return mfMultipartEnabled;
   }
   
   public String getValue()
   {
      return mstrValue;
   }
}
