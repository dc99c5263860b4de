// Stand-in for the Naver login SDK's settings (not served by any registry).
package com.nhn.android.naverlogin;

public class OAuthLoginDefine {

	public static boolean DEVELOPER_VERSION = false;
}
