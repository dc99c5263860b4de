package com.ixnevik.GoldenDiskAwards2016;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Facebook's Graph server (a sign-in service, not rebuilt; the JVM's HttpURLConnection
 * also refuses the SDK's chunked GET, which Android's sends): a request the app sends with
 * executeAsync gets the /me answer of the test user its access token belongs to, delivered to its
 * callback on the main thread as the SDK does.
 */
@Implements(GraphRequest.class)
public class ShadowGraphRequest {

	/** Facebook's test users: access token -> /me answer {id, email, name}. */
	public static final Map<String, JSONObject> ME = new HashMap<>();

	@RealObject
	private GraphRequest request;

	@Implementation
	protected GraphRequestAsyncTask executeAsync() {
		AccessToken token = request.getAccessToken();
		JSONObject me = ME.get(token != null ? token.getToken() : request.getParameters().getString("access_token"));
		GraphResponse response = ReflectionHelpers.callConstructor(GraphResponse.class, ClassParameter.from(GraphRequest.class, request),
				ClassParameter.from(HttpURLConnection.class, null), ClassParameter.from(String.class, me.toString()), ClassParameter.from(JSONObject.class, me));
		new Handler(Looper.getMainLooper()).post(() -> request.getCallback().onCompleted(response));
		return null;
	}
}
