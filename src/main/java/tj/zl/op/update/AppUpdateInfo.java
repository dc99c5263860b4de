/*
 * Parses a server update response into a holder for the offered version's code, name, tips and
 * download URL. It keeps these only when the offered version is newer than the installed one. The
 * constructor does all the parsing and fills fields through package-private setters, while public
 * getters expose them. When any check fails or an exception occurs, the fields keep their defaults
 * of zero and null.
 */
package tj.zl.op.update;

import android.content.Context;

import org.json.JSONObject;

import tj.zl.util.ErrorReporter;
import tj.zl.util.AppVersions;
import tj.zl.util.JsonUtils;
import tj.zl.util.StringUtils;

public class AppUpdateInfo {

	private int versionCode;
	private String versionName;
	private String updateTips;
	private String url;

	/**
	 * Constructor created according to server return json string.
	 * Fields are only filled when the server offers a newer version than the installed one.
	 * 
	 * @param updateJsonStr server return json string.
	 */
	public AppUpdateInfo(Context context, String updateJsonStr) {
		try {
			if (!StringUtils.isEmpty(updateJsonStr)) {
				JSONObject allJson = JsonUtils.parse(updateJsonStr);
				if (allJson != null) {
					// A "c" of zero is treated as success, and the default passed here also lets a
					// response without "c" pass.
					if (JsonUtils.optInt(allJson, "c", 0) == 0) {
						JSONObject dataRoot = JsonUtils.optJSONObject(allJson, "d", null);

						if (dataRoot != null) {
							String url = JsonUtils.optString(dataRoot, "url", null);

							// Nothing is stored without a non-empty url, so a null getUrl signals
							// no pending update.
							if (!StringUtils.isEmpty(url)) {
								int versionCode = JsonUtils.optInt(dataRoot, "vc", 0);
								int nowAppVersion = AppVersions.getVersionCode(context);
								// Strictly greater: vc 12 against installed 12 stores nothing, and
								// a missing vc, read with the default 0, never passes.
								if (versionCode > nowAppVersion) {

									String versionName = JsonUtils.optString(dataRoot, "vn", null);
									String updateTips = JsonUtils.optString(dataRoot, "tips", null);

									setUpdateTips(updateTips);
									setUrl(url);
									setVersionCode(versionCode);
									setVersionName(versionName);
								}
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			// Failures are reported rather than thrown, so construction always returns an object,
			// possibly empty.
			ErrorReporter.report(e);
		}
	}

	void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	void setUpdateTips(String updateTips) {
		this.updateTips = updateTips;
	}

	void setUrl(String url) {
		this.url = url;
	}

	public String getUpdateTips() {
		return updateTips;
	}

	public String getUrl() {
		return url;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}
}
