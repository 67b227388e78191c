/*
 * Supplies HttpClient with an NTLM auth scheme whose handshake messages JCIFS builds. Each create
 * call wraps a new JCIFSEngine in NTLMScheme. The scheme then asks the engine for the type 1
 * message, and once the server's challenge arrives, for the type 3 reply. Both messages are
 * returned Base64 encoded.
 */
package se.obmevo.auth;

import java.io.IOException;

import jcifs.ntlmssp.NtlmFlags;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.protocol.HttpContext;

/**
 * Gives HttpClient's NTLM scheme, with the NTLM messages made by JCIFS.
 */
public class JCIFSNTLMSchemeFactory implements AuthSchemeProvider
{
   @Override
   public AuthScheme create( HttpContext pcontext )
   {
      return new NTLMScheme(new JCIFSEngine());
   }

   /**
    * Builds the type 1 and type 3 messages of the NTLM handshake with JCIFS.
    */
   private static final class JCIFSEngine implements NTLMEngine
   {
      /**
       * The first message asks for 56- and 128-bit keys, NTLM2 session security and always-sign,
       * and requests the server's target name.
       */
      private static final int TYPE_1_FLAGS = NtlmFlags.NTLMSSP_NEGOTIATE_56 | NtlmFlags.NTLMSSP_NEGOTIATE_128
            | NtlmFlags.NTLMSSP_NEGOTIATE_NTLM2 | NtlmFlags.NTLMSSP_NEGOTIATE_ALWAYS_SIGN | NtlmFlags.NTLMSSP_REQUEST_TARGET;

      @Override
      public String generateType1Msg( String pstrDomain, String pstrWorkstation ) throws NTLMEngineException
      {
         Type1Message type1Message = new Type1Message(TYPE_1_FLAGS, pstrDomain, pstrWorkstation);
         return Base64.encode(type1Message.toByteArray());
      }

      @Override
      public String generateType3Msg( String pstrUsername, String pstrPassword, String pstrDomain, String pstrWorkstation, String pstrChallenge )
            throws NTLMEngineException
      {
         Type2Message type2Message;
         try
         {
            // A challenge that fails to parse is rethrown as NTLMEngineException, the only checked
            // exception this method may throw.
            type2Message = new Type2Message(Base64.decode(pstrChallenge));
         }
         catch (IOException e)
         {
            throw new NTLMEngineException("Invalid NTLM type 2 message", e);
         }
         int iType2Flags = type2Message.getFlags();
         // XOR with all ones inverts the mask, so the AND keeps every flag the server sent except
         // the domain and server target type bits.
         int iType3Flags = iType2Flags & (0xffffffff ^ (NtlmFlags.NTLMSSP_TARGET_TYPE_DOMAIN | NtlmFlags.NTLMSSP_TARGET_TYPE_SERVER));
         Type3Message type3Message = new Type3Message(type2Message, pstrPassword, pstrDomain, pstrUsername, pstrWorkstation, iType3Flags);
         return Base64.encode(type3Message.toByteArray());
      }
   }
}
