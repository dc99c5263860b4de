/*
 * Represents one loaded ad as a remote ad object paired with its JSON description. Display fields
 * are copied from the JSON once, at construction, with defaults for missing keys. Clicks and
 * impressions are forwarded by reflection to the remote object, through a runtime-loaded class
 * that is loaded on first use from the view's context and cached statically. Download updates
 * after a click come back as Messages that AppDownloadListenerCallback turns into
 * NativeDownloadListener calls.
 */
package com.baidu.mobads.appoffers.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.mobads.appoffers.util.Logger;
import com.baidu.mobads.appoffers.util.RemoteLoader;

import java.lang.reflect.Method;

import org.json.JSONObject;

class NativeResponseImpl implements NativeResponse {
    /**
     * Maps the bundle's "method" value to a listener call; "first_parameter" carries the failure
     * id or the progress as a string.
     */
    class AppDownloadListenerCallback implements Handler.Callback {
        private final NativeDownloadListener listener;

        public AppDownloadListenerCallback(NativeDownloadListener listener) {
            this.listener = listener;
        }

        public boolean handleMessage(Message msg) {
            try {
                Bundle b = msg.getData();
                String methodName = b.getString("method");
                Logger.debug(new Object[]{"BaiduNative.AdNetworkCallback handleMessage", b});
                if ("onInstalled".equals(methodName)) {
                    this.listener.onInstalled();
                } else if ("onFailed".equals(methodName)) {
                    this.listener.onFailed(b.getString("first_parameter"));
                } else if ("onProgress".equals(methodName)) {
                    // The progress string is parsed as a decimal, so "42" gives onProgress(42); a
                    // non-numeric or missing value throws, is logged, and no call is made.
                    this.listener.onProgress(Integer.valueOf(b.getString("first_parameter")).intValue());
                }
            } catch (Exception e) {
                Logger.debugException(e);
            }
            // False lets the Handler's own handleMessage run as well.
            return false;
        }
    }

    /**
     * Shared by all instances and set on the first successful load.
     */
    private static Class<?> remoteClass = null;
    private final String appName;
    private final String appPackage;
    private final int appPoint;
    private final int appSize;
    private final String desc;
    private final String iconUrl;
    /**
     * The remote ad object received from NativeManager's success message; every forwarded call
     * targets it.
     */
    private Object remoteInstance = null;
    private final String title;
    private final String unit;

    /**
     * Protected, so it is built within the package from a message's object and its matching JSON
     * entry.
     */
    protected NativeResponseImpl(Object instance, JSONObject joAd) {
        this.remoteInstance = instance;
        this.appName = joAd.optString("name", "");
        this.title = joAd.optString("title", "");
        this.desc = joAd.optString("desc", "");
        this.iconUrl = joAd.optString("iconUrl", "");
        // A missing or non-numeric value falls back to 0; all string fields fall back to an empty
        // string.
        this.appSize = joAd.optInt("appsize", 0);
        this.appPackage = joAd.optString("appPackageName", "");
        // When "unit" is absent, a fixed default label is used instead of an empty string.
        this.unit = joAd.optString("unit", "奖励分");
        this.appPoint = joAd.optInt("point", 0);
    }

    // Lazily loads the runtime implementation class; stays null if loading fails
    private Class<?> getRemoteClass(Context context) {
        try {
            if (remoteClass == null) {
                remoteClass = RemoteLoader.loadClass(context.getApplicationContext(), "com.baidu.mobads.appoffers.remote.data.NativeResponse");
            }
        } catch (Exception e) {
            Logger.debugException(e);
        }
        // Null here makes the caller's getDeclaredMethod throw, which the caller's catch logs.
        return remoteClass;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getAppPackage() {
        return this.appPackage;
    }

    public int getAppPoint() {
        return this.appPoint;
    }

    public int getAppSize() {
        return this.appSize;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUnit() {
        return this.unit;
    }

    public void handleClick(View view, NativeDownloadListener listener) {
        try {
            // The view is required because it supplies the context used to load the remote class.
            if (view == null) {
                Logger.error("ERROR: view cannot be null when invoke 'handleClick'!");
                return;
            }
            // The Method is looked up on every call and is not cached.
            Method method = getRemoteClass(view.getContext()).getDeclaredMethod("handleClick", new Class[]{View.class, Handler.Callback.class});
            method.setAccessible(true);
            // A null listener is accepted here, but any later callback then throws inside
            // handleMessage and is only logged.
            method.invoke(this.remoteInstance, new Object[]{view, new AppDownloadListenerCallback(listener)});
        } catch (Exception e) {
            Logger.debugException(e);
        }
    }

    public void recordImpression(View view) {
        try {
            if (view == null) {
                Logger.error("ERROR: view cannot be null when invoke 'recordImpression'!!");
                return;
            }
            // Same forwarding as handleClick, without a callback.
            Method method = getRemoteClass(view.getContext()).getDeclaredMethod("recordImpression", new Class[]{View.class});
            method.setAccessible(true);
            method.invoke(this.remoteInstance, new Object[]{view});
        } catch (Exception e) {
            Logger.debugException(e);
        }
    }
}
