/*
 * Stands in for com.jscape.inet.ftps.Ftps of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls; the work is handed on to
 * Apache Commons Net's FTPSClient.
 */
package com.jscape.inet.ftps;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;

import com.jscape.inet.ftp.Ftp;

/**
 * An FTP client over SSL/TLS: explicit (AUTH SSL or AUTH TLS on the plain port, 21) or implicit
 * (SSL from the first byte, port 990). The data channel is protected (PROT P). Server certificates
 * are accepted without checks.
 */
public class Ftps extends Ftp {
	public static final int AUTH_TLS = 0;
	public static final int AUTH_SSL = 1;
	public static final int IMPLICIT_SSL = 2;

	private int miConnectionType = AUTH_TLS;
	private int miReceiveBufferSize;
	private int miSendBufferSize;

	public Ftps(String strHost, String strUser, String strPassword) {
		super(strHost, strUser, strPassword);
	}

	public void setConnectionType(int iType) {
		miConnectionType = iType;
	}

	@Override
	protected FTPClient createClient() {
		FTPSClient client = new FTPSClient("TLS", miConnectionType == IMPLICIT_SSL);
		if (miConnectionType == AUTH_SSL) {
			client.setAuthValue("SSL");
		}
		client.setTrustManager(TrustManagerUtils.getAcceptAllTrustManager());
		if (miReceiveBufferSize > 0) {
			client.setReceieveDataSocketBufferSize(miReceiveBufferSize);
		}
		if (miSendBufferSize > 0) {
			client.setSendDataSocketBufferSize(miSendBufferSize);
		}
		return client;
	}

	@Override
	protected int getDefaultPort() {
		return miConnectionType == IMPLICIT_SSL ? FTPSClient.DEFAULT_FTPS_PORT : super.getDefaultPort();
	}

	@Override
	protected void secure(FTPClient client) throws IOException {
		((FTPSClient)client).execPBSZ(0);
		((FTPSClient)client).execPROT("P");
	}

	public void setReceiveBufferSize(int iSize) {
		miReceiveBufferSize = iSize;
		if (mclient != null) {
			mclient.setReceieveDataSocketBufferSize(iSize);
		}
	}

	public void setSendBufferSize(int iSize) {
		miSendBufferSize = iSize;
		if (mclient != null) {
			mclient.setSendDataSocketBufferSize(iSize);
		}
	}
}
