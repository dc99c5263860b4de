/*
 * Sends values that form and URL encoding can mangle through sign-up and then login, and feeds
 * HtmlReader a connection that answers 503 with no body. It also repeats one-day differences from
 * TimeCalculator many times.
 */
package com.ixnevik.GoldenDiskAwards2016.Library;

import static org.junit.Assert.assertEquals;

import com.ixnevik.GoldenDiskAwards2016.AppRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

import backend.Backend;

/** The network reader and the time calculations that the screens' calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Test
	public void valuesWithSpacesPlusAndAmpersandReachTheServerWhole() throws Exception {
		Backend.start();
		// nanoTime makes the address new on each run so the join creates a fresh account; the
		// password holds spaces, an ampersand and plus signs.
		String mail = "fan+" + System.nanoTime() + "@example.com", password = "two words & 1+1";
		JSONObject join = new JSONObject().put("Mail", mail).put("PassWord", password);
		// The join sends the values as a JSON body; the login then sends them URL-encoded as a
		// form, and the two only match if the server stored them whole.
		HtmlReader.HttpByPostNetworkJSON(RuntimeEnvironment.getApplication(), new URL("https://localhost/api/join_email"), 15, join);
		AppRun.api("login_email", "Mail=" + URLEncoder.encode(mail, "UTF-8") + "&PassWord=" + URLEncoder.encode(password, "UTF-8"), null);
	}

	@Test
	public void anErrorStatusWithoutBodyReadsAsEmpty() throws Exception {
		// URL(null, spec, handler) makes openConnection use this handler, so no network is
		// touched; each abstract method of HttpsURLConnection needs a body here.
		URL url = new URL(null, "https://localhost/api/none", new URLStreamHandler() {
			protected URLConnection openConnection(URL u) {
				return new HttpsURLConnection(u) {
					public int getResponseCode() {
						return 503;
					}
					public InputStream getErrorStream() {
						return null;
					}
					public String getCipherSuite() {
						return null;
					}
					public Certificate[] getLocalCertificates() {
						return null;
					}
					public Certificate[] getServerCertificates() {
						return null;
					}
					public void connect() {
					}
					public void disconnect() {
					}
					public boolean usingProxy() {
						return false;
					}
				};
			}
		});
		// With status 503 and a null error stream the reader returns an empty string.
		assertEquals("", HtmlReader.HttpByGetNetwork(RuntimeEnvironment.getApplication(), url, 15));
	}

	@Test
	public void twoDatesADayApartAreAWholeDayApart() {
		// Repeated many times so a result that is wrong on only some calls still fails; 86400000 =
		// 24 * 60 * 60 * 1000 milliseconds.
		for (int i = 0; i < 100000; i++)
			assertEquals(86400000L, TimeCalculator.DdayMilliseconds(2016, 0, 14, 2016, 0, 15));
	}
}
