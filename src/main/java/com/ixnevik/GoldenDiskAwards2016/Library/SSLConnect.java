package com.ixnevik.GoldenDiskAwards2016.Library;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Readies HTTPS for the whole app: every HttpsURLConnection opened after postHttps accepts any
 * server certificate and host name, so a self-signed server certificate works.
 */
public class SSLConnect {

	// 모든 인증서를 신뢰
	private TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
		public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[] {}; }
		public void checkClientTrusted(X509Certificate[] chain, String authType) { }
		public void checkServerTrusted(X509Certificate[] chain, String authType) { }
	} };

	// 모든 호스트 허용
	private HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) { return true; }
	};

	/**
	 * Installs the defaults, then returns a connection to url with the given timeouts (ms). It is
	 * opened but not connected, so no network I/O happens here. Null if the URL cannot be opened.
	 */
	public HttpsURLConnection postHttps(String url, int connTimeout, int readTimeout) {
		HttpsURLConnection https = null;

		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

		try {
			https = (HttpsURLConnection) new URL(url).openConnection();
			https.setConnectTimeout(connTimeout);
			https.setReadTimeout(readTimeout);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return https;
	}
}
