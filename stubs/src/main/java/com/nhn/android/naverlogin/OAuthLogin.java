// Stand-in for the Naver login SDK (not served by any registry): the provider's screen can't be had, so a test account's token is issued at once.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class OAuthLogin {

	/** No call can fail, so the last error is always NONE. */
	public enum ErrorCode {
		NONE;

		public String getCode() {
			return "";
		}
	}

	private static OAuthLogin instance = null;

	private String accessToken = null;
	private String refreshToken = null;
	private long expiresAt = 0;

	public static synchronized OAuthLogin getInstance() {
		if (instance == null)
			instance = new OAuthLogin();
		return instance;
	}

	public void init(Context context, String clientId, String clientSecret, String clientName) {
	}

	/**
	 * Issues a token for the test account and reports success on the main thread, as the provider's
	 * screen would on return.
	 */
	public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
		accessToken = "naver-test-" + UUID.randomUUID().toString();
		refreshToken = "naver-refresh-" + UUID.randomUUID().toString();
		expiresAt = System.currentTimeMillis() / 1000 + 3600;
		handler.post(new Runnable() {
			@Override
			public void run() {
				handler.run(true);
			}
		});
	}

	public String getAccessToken(Context context) {
		return accessToken;
	}

	public String getRefreshToken(Context context) {
		return refreshToken;
	}

	public long getExpiresAt(Context context) {
		return expiresAt;
	}

	public String getTokenType(Context context) {
		return accessToken == null ? null : "bearer";
	}

	public String getState(Context context) {
		return accessToken == null ? "NEED_LOGIN" : "OK";
	}

	public ErrorCode getLastErrorCode(Context context) {
		return ErrorCode.NONE;
	}

	public String getLastErrorDesc(Context context) {
		return "";
	}

	public boolean logoutAndDeleteToken(Context context) {
		accessToken = null;
		refreshToken = null;
		expiresAt = 0;
		return true;
	}
}
