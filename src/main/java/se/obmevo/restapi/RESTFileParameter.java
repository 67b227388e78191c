package se.obmevo.restapi;

import java.io.File;

/**
 * One file sent as a file part of a multipart body.
 */
public class RESTFileParameter
{
   /**
    * The key is the name of the part the file is sent in.
    */
   private String mstrKey;
   private File mfile;

   public RESTFileParameter( String pstrKey, File pfile )
   {
      super();
      mstrKey = pstrKey;
      mfile = pfile;
   }

   public File getFile()
   {
      return mfile;
   }

   public String getKey()
   {
      return mstrKey;
   }
}
