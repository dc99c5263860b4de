package com.ixnevik.GoldenDiskAwards2016.Library;

import android.content.Context;

import java.util.Locale;

/**
 * UI language code. Callers upper-case it and compare it with KO, ZH, ZH_CN, ZH_HK, ZH_SG, ZH_TW;
 * it is also sent as CountryType and put into the web views' user agent.
 */
public class Language {

	/**
	 * The language alone ("ko", "en"), except Chinese, which keeps its region ("zh_CN", "zh_TW").
	 */
	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;

		if("zh".equals(locale.getLanguage()) && !"".equals(locale.getCountry()))
			return locale.getLanguage() + "_" + locale.getCountry();

		return locale.getLanguage();
	}
}
