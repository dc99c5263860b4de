// Stand-in for the Baidu app-offers SDK's remote code loader (vendor jar, not served by any registry): the remote code can't be had, so it loads the stand-ins in stubs/ (com.baidu.mobads.appoffers.remote.*).
package com.baidu.mobads.appoffers.util;

import android.content.Context;

public class RemoteLoader {

	public static Class<?> loadClass(Context context, String className) throws ClassNotFoundException {
		return Class.forName(className);
	}
}
