package com.obtazo.android.nccore;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory that checks server certificates against the platform's default trust store.
 */
public class EasySSLSocketFactory extends SSLSocketFactory
{
	private SSLContext mSSLContext = SSLContext.getInstance("TLS");

	public EasySSLSocketFactory() throws Exception
	{
		super((KeyStore) null);

		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];

		TrustManager serverTrust = new X509TrustManager()
		{
			public void checkClientTrusted(X509Certificate[] chain, String authType)
			{
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
			{
				defaultTrustManager.checkServerTrusted(chain, authType);
			}

			public X509Certificate[] getAcceptedIssuers()
			{
				return new X509Certificate[0];
			}
		};
		mSSLContext.init(null, new TrustManager[] { serverTrust }, null);
	}

	@Override
	public Socket createSocket() throws IOException
	{
		return mSSLContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	{
		return mSSLContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
