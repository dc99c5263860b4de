/*
 * Fixed settings for the social login: a comma-separated permission scope list, the app key, and
 * the callback URL. All three are compile-time constants shared by any class that implements or
 * references this interface.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

public interface Constants
{
	/**
	 * 您的应用自定义扩展SCOPE参数，请尽量参考文档。
	 */
	String SCOPE =
			"email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog,invitation_write";

	/************************************************************/
	// Sina App Information
	/************************************************************/
	String APP_KEY = "YOUR_APP_KEY";

	/** Sina App callback URL */
	String REDIRECT_URL = "http://www.sina.com";

}
