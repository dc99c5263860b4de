/*
 * Sends HTTPS requests for the app and returns the reply body as a string, in GET, POST, PUT and
 * DELETE variants. Each variant opens an HttpsURLConnection, applies a timeout given in seconds to
 * connect and read, may add package, Authorization and Accept-Language headers, and writes the
 * parameters built by JSONObjectToGetVariable. It then reads the body line by line, unzipping gzip
 * replies. The JSON variants wrap the body with StringToJSON into an object holding the status
 * code and the parsed data, and the GET-JSON, GET-token and both POST variants then report the
 * call through uploadLog. Token type and access token are read from the app's shared preferences
 * on every call, so they must be stored there before an authenticated call.
 */
package com.ixnevik.GoldenDiskAwards2016.Library;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixnevik.GoldenDiskAwards2016.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HtmlReader {
    /**
     * Timeouts are passed in seconds and multiplied by 1000 at each use, so 15 gives 15000 ms for
     * both connect and read.
     */
    public static final int HTML_READER_DEFAULT_TIME_OUT = 15;
    /**
     * HttpURLConnection reads a timeout of 0 as infinite, so passing this makes a call wait until
     * the server answers or the connection drops.
     */
    public static final int HTML_READER_NO_TIME_OUT = 0;

    /**
     * Captured once when the class loads; the verifier below delegates to it.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    // checks the host name against the certificate with the platform's verifier
    final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    };

    /**
     * Plain GET with no extra headers and no query parameters; returns the raw body unwrapped, and
     * the call is not logged.
     */
    public static String HttpByGetNetwork(Context context, URL url, int timer_out) throws Exception {
        String result;
        // The cast requires an https URL, since any other scheme throws ClassCastException here;
        // openConnection only prepares the connection, and the request is sent later.
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setConnectTimeout(timer_out * 1000);
        conn.setReadTimeout(timer_out * 1000);

        conn.setRequestMethod("GET");

        // getResponseCode sends the request and blocks until the status line arrives or the read
        // timeout passes; I/O failures propagate to the caller as exceptions.
        int responseStatusCode = conn.getResponseCode();
        BufferedReader in;
        // Only 200 and 204 read the normal stream. Any other status reads getErrorStream, which
        // is null when the server sent no body; that is read as an empty body.
        if (responseStatusCode == HttpURLConnection.HTTP_OK || responseStatusCode == HttpURLConnection.HTTP_NO_CONTENT) {
            InputStream is;
            // A missing Content-Encoding header gives null, which the equals call rejects, so the
            // stream is then read as is.
            if ("gzip".equals(conn.getContentEncoding())) {
                is = new GZIPInputStream(conn.getInputStream());
            } else {
                is = conn.getInputStream();
            }
            in = new BufferedReader(new InputStreamReader(is));
        } else {
            InputStream is;
            if ("gzip".equals(conn.getContentEncoding())) {
                is = new GZIPInputStream(conn.getErrorStream());
            } else {
                is = errorStream(conn);
            }
            in = new BufferedReader(new InputStreamReader(is));
        }
        String inputLine;
        StringBuffer response = new StringBuffer();

        // readLine drops line terminators, so a body of "a", newline, "b" comes back as "ab"; JSON
        // parsing later is unaffected, but text layout is lost.
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        conn.disconnect(); // Release connection related resources
        result = response.toString();

        return result;
    }

    /**
     * GET that appends InputJson as a query string and sends the stored token, the app package and
     * a language header. The reply is wrapped by StringToJSON and then logged.
     */
    public static String HttpByGetNetworkJSON(Context context, String STR_Url, int timer_out, JSONObject InputJson) throws Exception {
        // Both token values default to "" when absent from the preferences, which turns off the
        // Authorization header below.
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
        String STR_TokenType = pref.getString(context.getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), "");
        String STR_AccessToken = pref.getString(context.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");

        Log.d("nh","STR_TokenType : " + STR_TokenType);

        BufferedReader in = null;
        String result;
        Log.d("nh", "InputJson : " + InputJson.toString());


        // The query is always appended after "?"; for example a base of "base" with
        // {"a":"1","b":"x y"} requests "base?a=1&b=x+y".
        URL url = new URL(STR_Url + "?" +JSONObjectToGetVariable(InputJson));
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setConnectTimeout(timer_out * 1000);
        conn.setReadTimeout(timer_out * 1000);

        conn.setRequestMethod("GET");

        // Custom header carrying the app's package name, sent by every header-setting variant.
        conn.setRequestProperty("package", context.getPackageName());

        // The header value is the type, a space and the token; for example type "Bearer" with
        // token "abc" gives "Bearer abc". A stored token with an empty type gives " abc".
        if (!"".equals(STR_AccessToken))
            conn.setRequestProperty("Authorization", STR_TokenType + " " + STR_AccessToken);

        String STR_Language;

        // Upper-casing first makes the checks below case-insensitive, so "ko_kr" matches "KO_KR".
        STR_Language = Language.getLanguage(context).toUpperCase();

        // Only these exact codes map to "ko", and only the listed Chinese codes map to "zh";
        // anything else, including "JA" or a hyphenated "KO-KR", falls back to "en".
        if (STR_Language.equals("KO") || STR_Language.equals("KO_KR")) {
            conn.setRequestProperty("Accept-Language", "ko");
        }
        else if (STR_Language.toUpperCase().equals("ZH") || STR_Language.toUpperCase().equals("ZH_CN") || STR_Language.toUpperCase().equals("ZH_HK") || STR_Language.toUpperCase().equals("ZH_SG") || STR_Language.toUpperCase().equals("ZH_TW") ) {
            conn.setRequestProperty("Accept-Language", "zh");
        }
        else
            conn.setRequestProperty("Accept-Language", "en");

        int responseStatusCode = conn.getResponseCode();
        if (responseStatusCode == HttpURLConnection.HTTP_OK || responseStatusCode == HttpURLConnection.HTTP_NO_CONTENT) {
            InputStream is;
            if ("gzip".equals(conn.getContentEncoding())) {
                is = new GZIPInputStream(conn.getInputStream());
            } else {
                is = conn.getInputStream();
            }
            in = new BufferedReader(new InputStreamReader(is));
        } else {
            InputStream is;
            if ("gzip".equals(conn.getContentEncoding())) {
                is = new GZIPInputStream(conn.getErrorStream());
            } else {
                is = errorStream(conn);
            }
            in = new BufferedReader(new InputStreamReader(is));
        }
        String inputLine;
        StringBuffer response = new StringBuffer();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        // Closing the reader also closes the underlying (and any gzip) stream before the
        // connection is released.
        in.close();
        conn.disconnect(); // Release connection related resources
        result = response.toString();
        // For example a body "[1,2]" with status 200 becomes {"ResponseCode":200,"Data":[1,2]}.
        result = StringToJSON(result, responseStatusCode);

        // The log receives the raw body, not the wrapped one; it makes a second network request on
        // the same thread, so the whole call can take longer than timer_out.
        uploadLog(context, STR_Url, InputJson, responseStatusCode, response.toString());

        return result;
    }

    /**
     * Same flow as HttpByGetNetworkJSON, but the bearer token comes from the argument instead of
     * the preferences.
     */
    public static String HttpByGetNetworkTokenToJSON(Context context ,String STR_Url, int timer_out, JSONObject InputJson, String STR_Authorization) throws Exception {
        String result;


        BufferedReader in = null;

        URL url = new URL(STR_Url + "?" +JSONObjectToGetVariable(InputJson));
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setConnectTimeout(timer_out * 1000);
        conn.setReadTimeout(timer_out * 1000);

        conn.setRequestMethod("GET");

        conn.setRequestProperty("package", context.getPackageName());

        // Always set, so an empty argument still sends "Bearer " with nothing after it; "xyz"
        // gives "Bearer xyz".
        conn.setRequestProperty("Authorization", "Bearer " + STR_Authorization);

        Log.d("nh", "InputJson : " + InputJson.toString());

        String STR_Language;

        STR_Language = Language.getLanguage(context).toUpperCase();

        if (STR_Language.equals("KO") || STR_Language.equals("KO_KR")) {
            conn.setRequestProperty("Accept-Language", "ko");
        }
        else if (STR_Language.toUpperCase().equals("ZH") || STR_Language.toUpperCase().equals("ZH_CN") || STR_Language.toUpperCase().equals("ZH_HK") || STR_Language.toUpperCase().equals("ZH_SG") || STR_Language.toUpperCase().equals("ZH_TW") ) {
            conn.setRequestProperty("Accept-Language", "zh");
        }
        else
            conn.setRequestProperty("Accept-Language", "en");

        int responseStatusCode = conn.getResponseCode();
        if (responseStatusCode == HttpURLConnection.HTTP_OK || responseStatusCode == HttpURLConnection.HTTP_NO_CONTENT) {
            InputStream is;
            if ("gzip".equals(conn.getContentEncoding())) {
                is = new GZIPInputStream(conn.getInputStream());
            } else {
                is = conn.getInputStream();
            }
            in = new BufferedReader(new InputStreamReader(is));
        } else {
            InputStream is;
            if ("gzip".equals(conn.getContentEncoding())) {
                is = new GZIPInputStream(conn.getErrorStream());
            } else {
                is = errorStream(conn);
            }
            in = new BufferedReader(new InputStreamReader(is));
        }
        String inputLine;
        StringBuffer response = new StringBuffer();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        conn.disconnect(); // Release connection related resources
        result = response.toString();
        result = StringToJSON(result, responseStatusCode);

        uploadLog(context, STR_Url, InputJson, responseStatusCode, response.toString());

        return result;
    }

    /**
     * POST without the package, Authorization or language headers; the parameters go in the body
     * and the raw reply is returned unwrapped, then logged.
     */
    public static String HttpByPostNetwork(Context context, URL url, int timer_out, JSONObject jsonObject) throws Exception {
        String result;

        OutputStreamWriter osw;

        BufferedReader in = null;

        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();


        conn.setConnectTimeout(timer_out * 1000);
        conn.setReadTimeout(timer_out * 1000);

        Log.d("nh", "InputJson : " + jsonObject.toString());

        conn.setRequestMethod("POST");
        // doOutput must be true before getOutputStream may be used to write a request body.
        conn.setDoOutput(true);
        // getOutputStream connects, so every request property must already be set by this point.
        OutputStream os = conn.getOutputStream();

        // The body is the same encoded key=value string the GET variants put in the query, written
        // as UTF-8.
        osw = new OutputStreamWriter(os, "UTF-8");
        osw.write(JSONObjectToGetVariable(jsonObject));
        osw.flush();
        // Closing the writer ends the request body before getResponseCode waits for the reply.
        osw.close();
        os.close();

        int responseStatusCode = conn.getResponseCode();
        if (responseStatusCode == HttpURLConnection.HTTP_OK || responseStatusCode == HttpURLConnection.HTTP_NO_CONTENT) {
            InputStream is;
            if ("gzip".equals(conn.getContentEncoding())) {
                is = new GZIPInputStream(conn.getInputStream());
            } else {
                is = conn.getInputStream();
            }
            in = new BufferedReader(new InputStreamReader(is));
        } else {
            InputStream is;
            if ("gzip".equals(conn.getContentEncoding())) {
                is = new GZIPInputStream(conn.getErrorStream());
            } else {
                is = errorStream(conn);
            }
            in = new BufferedReader(new InputStreamReader(is));
        }
        String inputLine;
        StringBuffer response = new StringBuffer();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        conn.disconnect(); // Release connection related resources
        result = response.toString();

        uploadLog(context, url.toString(), jsonObject, responseStatusCode, response.toString());

        return result;
    }

    /**
     * POST carrying the stored token, package and language headers plus a form body; the reply is
     * wrapped by StringToJSON and logged.
     */
    public static String HttpByPostNetworkJSON(Context context, URL url, int timer_out, JSONObject jsonObject) throws Exception {
        String result;
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
        String STR_TokenType = pref.getString(context.getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), "");
        String STR_AccessToken = pref.getString(context.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");

        OutputStreamWriter osw;

        BufferedReader in = null;


        Log.d("nh", "InputJson : " + jsonObject.toString());

        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();


        conn.setConnectTimeout(timer_out * 1000);
        conn.setReadTimeout(timer_out * 1000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // These headers are set before getOutputStream below, because setting a request property
        // after the connection opens throws IllegalStateException.
        conn.setRequestProperty("package", context.getPackageName());

        if (!"".equals(STR_AccessToken))
            conn.setRequestProperty("Authorization", STR_TokenType + " " + STR_AccessToken);

        String STR_Language;

        STR_Language = Language.getLanguage(context).toUpperCase();

        if (STR_Language.equals("KO") || STR_Language.equals("KO_KR")) {
            conn.setRequestProperty("Accept-Language", "ko");
        }
        else if (STR_Language.toUpperCase().equals("ZH") || STR_Language.toUpperCase().equals("ZH_CN") || STR_Language.toUpperCase().equals("ZH_HK") || STR_Language.toUpperCase().equals("ZH_SG") || STR_Language.toUpperCase().equals("ZH_TW") ) {
            conn.setRequestProperty("Accept-Language", "zh");
        }
        else
            conn.setRequestProperty("Accept-Language", "en");

        OutputStream os = conn.getOutputStream();

        osw = new OutputStreamWriter(os, "UTF-8");
        osw.write(JSONObjectToGetVariable(jsonObject));
        osw.flush();
        osw.close();
        os.close();

        int responseStatusCode = conn.getResponseCode();
        if (responseStatusCode == HttpURLConnection.HTTP_OK || responseStatusCode == HttpURLConnection.HTTP_NO_CONTENT) {
            InputStream is;
            if ("gzip".equals(conn.getContentEncoding())) {
                is = new GZIPInputStream(conn.getInputStream());
            } else {
                is = conn.getInputStream();
            }
            in = new BufferedReader(new InputStreamReader(is));
        } else {
            InputStream is;
            if ("gzip".equals(conn.getContentEncoding())) {
                is = new GZIPInputStream(conn.getErrorStream());
            } else {
                is = errorStream(conn);
            }
            in = new BufferedReader(new InputStreamReader(is));
        }
        String inputLine;
        StringBuffer response = new StringBuffer();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        conn.disconnect(); // Release connection related resources
        result = response.toString();
        result = StringToJSON(result, responseStatusCode);

        uploadLog(context, url.toString(), jsonObject, responseStatusCode, response.toString());

        return result;
    }

    /**
     * PUT with the same headers and form body as HttpByPostNetworkJSON; the reply is wrapped by
     * StringToJSON but not logged.
     */
    public static String HttpByPutNetworkJSON(Context context, URL url, int timer_out, JSONObject jsonObject) throws Exception {
        String result;
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
        String STR_TokenType = pref.getString(context.getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), "");
        String STR_AccessToken = pref.getString(context.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");

        OutputStreamWriter osw;

        BufferedReader in = null;


        Log.d("nh", "InputJson : " + jsonObject.toString());

        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();


        conn.setConnectTimeout(timer_out * 1000);
        conn.setReadTimeout(timer_out * 1000);
        conn.setRequestMethod("PUT");
        conn.setDoInput(true);
        conn.setDoOutput(true);

        conn.setRequestProperty("package", context.getPackageName());

        if (!"".equals(STR_AccessToken))
            conn.setRequestProperty("Authorization", STR_TokenType + " " + STR_AccessToken);

        String STR_Language;

        STR_Language = Language.getLanguage(context).toUpperCase();

        if (STR_Language.equals("KO") || STR_Language.equals("KO_KR")) {
            conn.setRequestProperty("Accept-Language", "ko");
        }
        else if (STR_Language.toUpperCase().equals("ZH") || STR_Language.toUpperCase().equals("ZH_CN") || STR_Language.toUpperCase().equals("ZH_HK") || STR_Language.toUpperCase().equals("ZH_SG") || STR_Language.toUpperCase().equals("ZH_TW") ) {
            conn.setRequestProperty("Accept-Language", "zh");
        }
        else
            conn.setRequestProperty("Accept-Language", "en");

        OutputStream os = conn.getOutputStream();

        osw = new OutputStreamWriter(os, "UTF-8");
        osw.write(JSONObjectToGetVariable(jsonObject));
        osw.flush();
        osw.close();
        os.close();

        int responseStatusCode = conn.getResponseCode();
        if (responseStatusCode == HttpURLConnection.HTTP_OK || responseStatusCode == HttpURLConnection.HTTP_NO_CONTENT) {
            InputStream is;
            if ("gzip".equals(conn.getContentEncoding())) {
                is = new GZIPInputStream(conn.getInputStream());
            } else {
                is = conn.getInputStream();
            }
            in = new BufferedReader(new InputStreamReader(is));
        } else {
            InputStream is;
            if ("gzip".equals(conn.getContentEncoding())) {
                is = new GZIPInputStream(conn.getErrorStream());
            } else {
                is = errorStream(conn);
            }
            in = new BufferedReader(new InputStreamReader(is));
        }
        String inputLine;
        StringBuffer response = new StringBuffer();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        conn.disconnect(); // Release connection related resources
        result = response.toString();
        result = StringToJSON(result, responseStatusCode);

        return result;
    }

    /**
     * Uses the same header rules as the other JSON variants with method DELETE and writes the
     * parameters to the output stream; the reply is wrapped by StringToJSON and not logged.
     */
    public static String HttpByDeleteNetworkJSON(Context context, URL url, int timer_out, JSONObject jsonObject) throws Exception {
        String result;
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
        String STR_TokenType = pref.getString(context.getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), "");
        String STR_AccessToken = pref.getString(context.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");

        OutputStreamWriter osw;

        BufferedReader in = null;


        Log.d("nh", "InputJson : " + jsonObject.toString());

        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();


        conn.setConnectTimeout(timer_out * 1000);
        conn.setReadTimeout(timer_out * 1000);
        conn.setRequestMethod("DELETE");

        conn.setRequestProperty("package", context.getPackageName());

        if (!"".equals(STR_AccessToken))
            conn.setRequestProperty("Authorization", STR_TokenType + " " + STR_AccessToken);

        String STR_Language;

        STR_Language = Language.getLanguage(context).toUpperCase();

        if (STR_Language.equals("KO") || STR_Language.equals("KO_KR")) {
            conn.setRequestProperty("Accept-Language", "ko");
        }
        else if (STR_Language.toUpperCase().equals("ZH") || STR_Language.toUpperCase().equals("ZH_CN") || STR_Language.toUpperCase().equals("ZH_HK") || STR_Language.toUpperCase().equals("ZH_SG") || STR_Language.toUpperCase().equals("ZH_TW") ) {
            conn.setRequestProperty("Accept-Language", "zh");
        }
        else
            conn.setRequestProperty("Accept-Language", "en");

        OutputStream os = conn.getOutputStream();

        osw = new OutputStreamWriter(os, "UTF-8");
        osw.write(JSONObjectToGetVariable(jsonObject));
        osw.flush();
        osw.close();
        os.close();

        int responseStatusCode = conn.getResponseCode();
        if (responseStatusCode == HttpURLConnection.HTTP_OK || responseStatusCode == HttpURLConnection.HTTP_NO_CONTENT) {
            InputStream is;
            if ("gzip".equals(conn.getContentEncoding())) {
                is = new GZIPInputStream(conn.getInputStream());
            } else {
                is = conn.getInputStream();
            }
            in = new BufferedReader(new InputStreamReader(is));
        } else {
            InputStream is;
            if ("gzip".equals(conn.getContentEncoding())) {
                is = new GZIPInputStream(conn.getErrorStream());
            } else {
                is = errorStream(conn);
            }
            in = new BufferedReader(new InputStreamReader(is));
        }
        String inputLine;
        StringBuffer response = new StringBuffer();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        conn.disconnect(); // Release connection related resources
        result = response.toString();
        result = StringToJSON(result, responseStatusCode);

        return result;
    }

    /**
     * The error body of a reply that is not gzip, or an empty body when the server sent none.
     */
    private static InputStream errorStream(HttpURLConnection conn) {
        InputStream error = conn.getErrorStream();
        // A zero-length stream makes the caller's first readLine return null, so the loop appends
        // nothing and the body is "".
        return error != null ? error : new ByteArrayInputStream(new byte[0]);
    }

    /**
     * Wraps a body as {"ResponseCode":code,"Data":parsed}, trying a JSON array first and a JSON
     * object second. An empty body or the literal text "null" is returned unchanged, so a 204 with
     * no body yields "" without a status code.
     */
    private static String StringToJSON(String result, int responseCode) throws Exception {
        JSONObject jsonObject;
        if (!result.equals("null") && result != null && result.length() > 0) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("ResponseCode", responseCode);
                // The JSONArray constructor throws for any text that is not an array, which sends
                // object bodies to the catch branch.
                JSONArray jsonArray = new JSONArray(result);
                jsonObject.put("Data", jsonArray);
                result = jsonObject.toString();
            } catch (Exception e) {
                jsonObject = new JSONObject();
                jsonObject.put("ResponseCode", responseCode);
                // This parse is not guarded, so a body that is neither an array nor an object,
                // such as an HTML error page, leaves the method as a JSONException; for example
                // {"k":1} with status 400 gives {"ResponseCode":400,"Data":{"k":1}}.
                JSONObject joData = new JSONObject(result);
                jsonObject.put("Data", joData);
                result = jsonObject.toString();
            }
        }

        return result;
    }

    /**
     * Joins the object's entries into key=value pairs separated by "&". For example,
     * {"id":"7","page":"2"} gives "id=7&page=2" in the JSONObject's key order. Names and values
     * are URL-encoded as UTF-8. An empty object gives "", so the GET variants then request "url?"
     * with nothing after it.
     */
    private static String JSONObjectToGetVariable(JSONObject InputJson) {
        String result = "";

        try {
            // Pairs follow the order of names(), and the "&" is added only between pairs, never
            // after the last one.
            for (int i = 0; i < InputJson.length(); i++) {
                // getString turns non-string values into text, so a number 2 becomes "2";
                // URLEncoder turns a space into "+" and "&" into "%26".
                result = result + URLEncoder.encode(InputJson.names().get(i).toString(), "UTF-8") + "=" + URLEncoder.encode(InputJson.getString(InputJson.names().get(i).toString()), "UTF-8");

                if (i < InputJson.length() - 1)
                    result = result + "&";
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            // On an error the pairs built so far are returned, so the request goes out with a
            // partial parameter list.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reports a call to the endpoint named by R.string.Function_log as a GET with the parameters,
     * URL, user code and status in the query. The reply is not read, and every exception is
     * printed and swallowed, so logging never makes the caller's request fail.
     */
    public static void uploadLog(Context context, String strUrl, JSONObject inputJson, int status, String output) {
        HttpURLConnection conn = null;
        BufferedReader in = null;

        try {
            SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
            String STR_TokenType = pref.getString(context.getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN_TYPE), "");
            String STR_AccessToken = pref.getString(context.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
            // Defaults to "" when no user code has been stored.
            String STR_UserCode = pref.getString(context.getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
            String STR_Language;

            STR_Language = Language.getLanguage(context).toUpperCase();

            if (STR_Language.equals("KO") || STR_Language.equals("KO_KR")) {
            } else if (STR_Language.toUpperCase().equals("ZH") || STR_Language.toUpperCase().equals("ZH_CN") || STR_Language.toUpperCase().equals("ZH_HK") || STR_Language.toUpperCase().equals("ZH_SG") || STR_Language.toUpperCase().equals("ZH_TW")) {
            } else {
            }

            // With a null inputJson the string stays "", which the JSONObject constructor rejects
            // with a JSONException; the catch below swallows it and nothing is sent.
            String strjson  = "";

            if ( inputJson != null )
                strjson = inputJson.toString();

            // Parsing the text builds a separate object, so adding url and UserCode does not
            // change the caller's JSONObject.
            JSONObject jsonValue = new JSONObject(strjson);
            // put replaces any parameter already named "url" or "UserCode".
            jsonValue.put("url", strUrl);
            jsonValue.put("UserCode", STR_UserCode);


            // This object is only written to the debug log; the request itself carries message and
            // status as separate query parameters.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("message", jsonValue);
            jsonObject.put("status", Integer.toString(status));

            Log.d("nh", "uploadLog : " + jsonObject.toString());

            // The message JSON is URL-encoded so its braces, quotes and colons survive inside the
            // query; status is sent in decimal, so 404 gives "&status=404".
            URL url = new URL(context.getString(R.string.Function_log) + "?message=" + URLEncoder.encode(jsonValue.toString(), "utf-8") + "&status=" + Integer.toString(status));

            // Cast to the plain HttpURLConnection, so the log endpoint may use http or https,
            // unlike the request methods above.
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(HTML_READER_DEFAULT_TIME_OUT * 1000);
            conn.setReadTimeout(HTML_READER_DEFAULT_TIME_OUT * 1000);
            conn.setRequestMethod("GET");

            // getResponseCode is the call that actually sends the log request and waits for its
            // status.
            if ((conn.getResponseCode() == HttpURLConnection.HTTP_OK)) {

            } else {

            }

            Log.d("nh", "uploadLog end");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each release is wrapped in its own try, so an exception from one (in is still null
            // here, and conn is null if the failure came before openConnection) does not skip the
            // other.
            try {
                in.close();
            } catch (Exception e) {
            }
            try {
                conn.disconnect(); //Release connection related resources
            } catch (Exception e) {
            }
        }
    }
}
