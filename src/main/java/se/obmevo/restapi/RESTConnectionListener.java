/*
 * Callbacks for a REST connection: start, success or error with a message, plus progress events
 * from ProgressListener.
 */
package se.obmevo.restapi;

import java.util.EventListener;

import se.obmevo.core.ProgressListener;

public interface RESTConnectionListener extends EventListener, ProgressListener
{
   public void connectionError( String pstrMessage );

   public void connectionOk( String pstrMessage );

   public void connectionStarted();
}
