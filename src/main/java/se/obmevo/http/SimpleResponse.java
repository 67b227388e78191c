/*
 * Pairs an HttpResponse with a status type, a message and string parameters. The type field starts
 * at 0, which equals RESPONSE_OK, when the one-argument constructor is used.
 */
package se.obmevo.http;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class SimpleResponse {
	
	public static final int RESPONSE_OK			= 0;
	public static final int RESPONSE_ERROR		= -1;
	public static final int RESPONSE_WARNING	= 1;
	
	public SimpleResponse(HttpResponse response) {
		mresponse = response;
	}
	
	public SimpleResponse(HttpResponse response, int iType, String strMessage) {
		this(response);
		setType(iType);
		setMessage(strMessage);
	}

	private Map<String, String> mhsParameter = new HashMap<>();
	private String mstrMessage;

	private HttpResponse mresponse;
	private int miType;
	
	public String getMessage() {
		return mstrMessage;
	}
	
	public String getParameter(String strKey) {
		return mhsParameter.get(strKey);
	}
	
	public HttpResponse getResponse() {
		return mresponse;
	}
	
	public int getType() {
		return miType;
	}

	public void setMessage(String str) {
		mstrMessage = str;
	}
	
	/**
	 * A null value removes the key, so getParameter returns null both for keys never set and for
	 * keys cleared this way.
	 */
	public void setParameter(String strKey, String strValue) {
		if (strValue == null) {
			mhsParameter.remove(strKey);
		} else {
			mhsParameter.put(strKey, strValue);
		}
	}
	
	public void setType(int iType) {
		miType = iType;
	}
	
}
