// Stand-in for the Baidu app-offers SDK's remote code loader (vendor jar, not served by any registry): the remote code can't be had.
package com.baidu.mobads.appoffers.util;

import android.content.Context;

public class RemoteLoader {

	public static Class<?> loadClass(Context context, String className) throws ClassNotFoundException {
		throw new ClassNotFoundException(className + ": the ad service's remote code is not available");
	}
}
