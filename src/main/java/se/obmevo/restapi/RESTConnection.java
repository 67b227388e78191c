/*
 * Builds and sends one HTTP request to a fixed URI with Apache HttpClient, using the parameters,
 * files, headers and optional JSON body added before call. DELETE and GET put the parameters in
 * the query string; PATCH, POST and PUT send a multipart form of text parameters and files, or
 * only the JSON body once one is set. The client is created on the first call and kept in a field
 * for later calls. The response body is read on a StringResponseReader thread that call polls
 * until it ends, and the outcome is returned in a map under the keys response.code,
 * response.reason, response.raw and response.exception.
 */
package se.obmevo.restapi;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.auth.KerberosSchemeFactory;
import org.apache.http.impl.auth.SPNegoSchemeFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import se.obmevo.LogListener;
import se.obmevo.auth.JCIFSNTLMSchemeFactory;
import se.obmevo.core.LUtil;
import se.obmevo.www.LHttpUtil;

public class RESTConnection
{
   private CloseableHttpClient mclient;
   private String mstrURI;
   private RESTCallType mCallingType;
   private Charset mcharset;
   private List<RESTParameter> mlstParameter;
   private List<RESTFileParameter> mlstFile;
   private List<RESTHeader> mlstHeader;
   private JSONObject mjson;

   public RESTConnection( String pstrURI, RESTCallType pCallingType, Charset pcharset )
   {
      super();
      mstrURI = pstrURI;
      mCallingType = pCallingType;
      // The charset is applied to the multipart builder, to each text part and to the JSON content
      // type.
      mcharset = (pcharset == null) ? Charset.forName("UTF-8") : pcharset;
   }

   public void addFile( RESTFileParameter pParameter )
   {
      getFiles().add(pParameter);
   }

   /**
    * Adds in list order; a null list throws NullPointerException.
    */
   public void addFiles( List<RESTFileParameter> plstParameters )
   {
      for (RESTFileParameter parameter : plstParameters)
         addFile(parameter);
   }

   public void addHeader( RESTHeader pHeader )
   {
      getHeaders().add(pHeader);
   }

   public void addHeaders( List<RESTHeader> plstHeaders )
   {
      for (RESTHeader header : plstHeaders)
         addHeader(header);
   }

   public void addParameter( RESTParameter pParameter )
   {
      getParameters().add(pParameter);
   }

   public void addParameters( List<RESTParameter> plstParameters )
   {
      for (RESTParameter parameter : plstParameters)
         addParameter(parameter);
   }

   /**
    * Passes a null Logger to the three-argument call.
    */
   public Map<String, Object> call( int piConnectTimeout, LogListener plogListener ) throws Exception
   {
      return call(piConnectTimeout, plogListener, null);
   }

   /**
    * Passes a null LogListener to the three-argument call.
    */
   public Map<String, Object> call( int piConnectTimeout, Logger plogger ) throws Exception
   {
      return call(piConnectTimeout, null, plogger);
   }

   /**
    * Failures while building the URI or executing the request propagate to the caller; failures
    * while reading the body are stored in the map under response.exception, after code and reason
    * are already set.
    */
   public Map<String, Object> call( int piConnectTimeout, LogListener plogListener, Logger plogger ) throws Exception
   {
      /**
       * PRECONDITIONS.
       */
      CloseableHttpClient client = null;
      HttpRequestBase request = null;
      CloseableHttpResponse response = null;
      StringResponseReader responseReader = null;
      String strResponse = null;
      Map<String, Object> mapResult = new HashMap<String, Object>();
      
      /**
       * BEGIN.
       */
      client = getClient(piConnectTimeout);
      
      switch (getCallingType())
      {
         case DELETE:
         {
            URIBuilder builderDelete = new URIBuilder(getURI());
            for (RESTParameter par : getParameters())
               builderDelete.addParameter(par.getKey(), par.getValue());
            
            request = new HttpDelete(builderDelete.build());
            builderDelete = null;
         }
         break;

         case GET:
         {
            URIBuilder builderGet = new URIBuilder(getURI());
            for (RESTParameter par : getParameters())
               builderGet.addParameter(par.getKey(), par.getValue());
            
            request = new HttpGet(builderGet.build());
            builderGet = null;
         }
         break;

         case PATCH:
         case POST:
         case PUT:
            // For these three types the parameters go into the body, not the URL.
            switch (getCallingType())
            {
               case PATCH:
                  request = new HttpPatch(getURI());
               break;

               case POST:
                  request = new HttpPost(getURI());
               break;

               case PUT:
                  request = new HttpPut(getURI());
               break;

               default:;
            }

            MultipartEntityBuilder entityMultipart = null;
            HttpEntity entity = null;
            entityMultipart = LHttpUtil.createEntityBuilder(null);
            entityMultipart.setCharset(getCharset());

            // When a JSON object is set, the parameters and files are left out and the body is the
            // JSON text alone.
            if (!isJsonRequest())
            {
               for (RESTParameter par : getParameters())
               {
                  // Keys that are blank after trimming are skipped, and the key is sent trimmed
                  // while the value is sent as given; file keys get no such check.
                  if (par.getKey().trim().length() > 0)
                     entityMultipart.addTextBody(par.getKey().trim(), par.getValue(), ContentType.create("text/plain", getCharset()));
               }

               for (RESTFileParameter par : getFiles())
                  entityMultipart.addPart(par.getKey(), new FileBody(par.getFile()));

               entity = entityMultipart.build();
            }
            else
            {
               entity = new StringEntity(getJson().toString(), ContentType.create("application/json", getCharset()));
            }

            // HttpRequestBase has no setEntity, so the request is cast back to the type chosen in
            // the switch above, which always matches the calling type.
            switch (getCallingType())
            {
               case PATCH:
                  ((HttpPatch) request).setEntity(entity);
               break;

               case POST:
                  ((HttpPost) request).setEntity(entity);
               break;

               case PUT:
                  ((HttpPut) request).setEntity(entity);
               break;

               default:;
            }
            entityMultipart = null;
         break;

         case NONE:
         default:;
      }

      // Headers are added for every calling type, and addHeader appends, so a key added twice is
      // sent twice.
      for (RESTHeader header : getHeaders())
         request.addHeader(header.getKey(), header.getValue());

      response = client.execute(request);
      // Status code and reason are stored before the body is read, so they stay in the map even
      // when reading fails.
      mapResult.put("response.code", response.getStatusLine().getStatusCode());
      mapResult.put("response.reason", response.getStatusLine().getReasonPhrase());

      try
      {
         responseReader = new StringResponseReader(response);
         // The reader runs on its own thread and is polled every 10 ms until it ends; an
         // interruption is ignored and polling continues, so the reader's fields are read only
         // after it has finished.
         responseReader.start();
         
         while (responseReader.isAlive())
         {
            try
            {
               Thread.sleep(10);
            } catch (InterruptedException ex)
            {
               // ack.
            }
         }
         // Rethrown only to reach the catch below, which records it in the map.
         if (responseReader.getException() != null)
            throw responseReader.getException();
         
         strResponse = responseReader.getResponse();
         mapResult.put("response.raw", strResponse);
      } catch (Exception ex)
      {
         mapResult.put("response.exception", ex);
      } finally
      {
         try
         {
            // Closing releases the connection; a failure to close is ignored so the result map is
            // still returned.
            response.close();
         }
         catch (Exception ignore)
         {
         }
      }

      /**
       * POSTCONDITIONS.
       */
      client = null;
      request = null;
      response = null;
      responseReader = null;
      strResponse = null;
      
      return mapResult;
   }

   /**
    * Builds a client whose authentication registry holds five schemes: NTLM from the project's
    * JCIFS factory, Basic, Digest, SPNego and Kerberos.
    */
   protected static CloseableHttpClient createClient()
   {
      final Registry<AuthSchemeProvider> authSchemeRegistry = RegistryBuilder.<AuthSchemeProvider>create()
            .register("NTLM", new JCIFSNTLMSchemeFactory())
            .register(AuthSchemes.BASIC,  new BasicSchemeFactory())
            .register(AuthSchemes.DIGEST, new DigestSchemeFactory())
            .register(AuthSchemes.SPNEGO, new SPNegoSchemeFactory())
            .register(AuthSchemes.KERBEROS, new KerberosSchemeFactory())
            .build();
      
      return HttpClients.custom().setDefaultAuthSchemeRegistry(authSchemeRegistry).build();
   } 

   /**
    * Builds an HTTPS client from the SSLContextBuilder default context and HttpClient's default
    * hostname verifier; a timeout of zero or less becomes -1, HttpClient's undefined connect
    * timeout.
    */
   protected static CloseableHttpClient createClientSsl( int piConnectTimeout ) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException 
   {
      SSLContext sslContext = SSLContextBuilder.create().build();
      HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.getDefaultHostnameVerifier();
      SSLConnectionSocketFactory connectionFactory = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);
      
      return HttpClients.custom().setSSLSocketFactory(connectionFactory)
            .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(piConnectTimeout > 0 ? piConnectTimeout : -1).build()).build();
   } 

   public RESTCallType getCallingType()
   {
      return mCallingType;
   }

   public Charset getCharset()
   {
      return mcharset;
   }

   /**
    * The client is created once per connection, so the timeout from the first call is the one that
    * stays in force. If SSL setup fails, null is returned.
    */
   private CloseableHttpClient getClient( int piConnectTimeout )
   {
      if (mclient == null)
      {
         if (getURI().toLowerCase().startsWith("https"))
         {
            try
            {
               mclient = createClientSsl(piConnectTimeout);
            }
            catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e)
            {
               e.printStackTrace();
            }
         }
         else if (piConnectTimeout > 0)
         {
            RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(piConnectTimeout).build();
            mclient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();
            requestConfig = null;
         }
         else
         {
            mclient = HttpClientBuilder.create().build();
         }
      }

      return mclient;
   }

   /**
    * The lists are created on first use, so callers never see null.
    */
   private List<RESTFileParameter> getFiles()
   {
      if (mlstFile == null)
         mlstFile = new ArrayList<RESTFileParameter>();
      return mlstFile;
   }

   private List<RESTHeader> getHeaders()
   {
      if (mlstHeader == null)
         mlstHeader = new ArrayList<RESTHeader>();
      return mlstHeader;
   }

   public JSONObject getJson()
   {
      return mjson;
   }

   private List<RESTParameter> getParameters()
   {
      if (mlstParameter == null)
         mlstParameter = new ArrayList<RESTParameter>();
      return mlstParameter;
   }

   public String getURI()
   {
      return mstrURI;
   }

   /**
    * JSON mode is on exactly when a JSON object has been set.
    */
   public boolean isJsonRequest()
   {
      if (getJson() != null)
         return true;
      return false;
   }

   /**
    * Passing null switches the body back to the multipart form.
    */
   public void setJsonRequest( JSONObject pjson )
   {
      mjson = pjson;
   }

   /**
    * Reads the body of a response into a string on its own thread.
    */
   public static class StringResponseReader extends Thread
   {
      /**
       * Filled in by run; call reads them only once the thread has finished.
       */
      protected HttpResponse mresponse;
      protected String mstrResponse;
      protected Exception mexception;
      
      public StringResponseReader( HttpResponse presponse )
      {
         // Runs in the application's main thread group under the name "Response reader".
         super(LUtil.getMainThreadGroup(), "Response reader");
         mresponse = presponse;
      }
      
      public Exception getException()
      {
         return mexception;
      }
      
      public String getResponse()
      {
         return mstrResponse;
      }
      
      @Override
      public void run()
      {
         try
         {
            // Only ParseException and IOException are captured; exactly one of the response or the
            // exception is set when run ends this way.
            mstrResponse = EntityUtils.toString(mresponse.getEntity());
         }
         catch (ParseException e)
         {
            mexception = e;
         }
         catch (IOException e)
         {
            mexception = e;
         }
      }
   }
}
