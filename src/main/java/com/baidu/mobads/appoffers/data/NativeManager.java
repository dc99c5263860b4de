/*
 * Forwards ad requests to an implementation class loaded at runtime by RemoteLoader, calling it
 * only through reflection. The constructor loads that class (cached in a static field shared by
 * every instance), creates a remote instance, then registers a Handler.Callback on it; loadAd asks
 * that instance for ads. Results return as Messages whose bundle "method" key picks success or
 * failure. On success, the objects in msg.obj are paired with the "ad" entries of the "p_jsonInfo"
 * JSON to build NativeResponseImpl objects for the listener. Reflection errors are logged and
 * swallowed, so a failed setup leaves later calls doing nothing.
 */
package com.baidu.mobads.appoffers.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.mobads.appoffers.util.Logger;
import com.baidu.mobads.appoffers.util.RemoteLoader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeManager {
    /**
     * Receives a list that may be empty, or a failure reason that may be empty.
     */
    public interface NativeLoadAdListener {
        public void onNativeLoad(List<NativeResponse> arrayList);

        public void onNativeFail(String reason);
    }

    private class NativeLoadAdCallback implements Handler.Callback {
        private final NativeLoadAdListener listener;

        public NativeLoadAdCallback(NativeLoadAdListener listener) {
            this.listener = listener;
        }

        /**
         * Returning false tells the Handler that its own handleMessage should also run.
         */
        public boolean handleMessage(Message msg) {
            try {
                Bundle b = msg.getData();
                String method = b.getString("method");
                Logger.debug(new Object[]{"BaiduNative.AdNetworkCallback handleMessage", b});
                if (NativeManager.MSG_LOAD_SUCC.equals(method)) {
                    // Unchecked cast; a non-List obj throws here, and the outer catch only logs
                    // it, so the listener hears nothing.
                    List<Object> list = (List) msg.obj;
                    List<NativeResponse> arrAdResp = new ArrayList();
                    JSONObject remoteProxy = new JSONObject();
                    try {
                        JSONObject joResp = new JSONObject(b.getString("p_jsonInfo"));
                        // A missing "ad" key or malformed JSON throws and leads to onNativeFail
                        // with an empty reason.
                        JSONArray jaAdArr = joResp.getJSONArray("ad");
                        // Remote ad objects and their JSON descriptions are paired by index
                        if (!(jaAdArr == null || list == null || jaAdArr.length() != list.size())) {
                            for (int i = 0; i < jaAdArr.length(); i++) {
                                arrAdResp.add(new NativeResponseImpl(list.get(i), jaAdArr.getJSONObject(i)));
                            }
                        }
                        // A count mismatch is not a failure: with 3 JSON entries and 2 remote
                        // objects the listener gets an empty list.
                        this.listener.onNativeLoad(arrAdResp);
                    } catch (Exception e) {
                        Logger.errorException(e);
                        this.listener.onNativeFail("");
                    }
                } else if (NativeManager.MSG_LOAD_FAIL.equals(method)) {
                    this.listener.onNativeFail(b.getString("p_reason"));
                }
            } catch (Exception e2) {
                Logger.debugException(e2);
            }
            return false;
        }
    }

    /**
     * Values compared with the bundle's "method" key to pick the listener call.
     */
    private static final String MSG_LOAD_FAIL = "onNativeFail";
    private static final String MSG_LOAD_SUCC = "onNativeLoad";
    /**
     * Loaded once and reused by every later instance; stays null if loading fails.
     */
    private static Class<?> remoteClass = null;
    /**
     * Stays null if construction fails, so later reflective calls throw and are only logged.
     */
    private Object remoteInstance = null;

    public NativeManager(Context context, String appSid, String appSec, NativeLoadAdListener listener) {
        try {
            // The actual implementation is loaded at runtime and driven through reflection
            if (remoteClass == null) {
                remoteClass = RemoteLoader.loadClass(context.getApplicationContext(), "com.baidu.mobads.appoffers.remote.data.NativeManager");
            }
            // The remote class must declare a public (Context, String, String) constructor; the
            // caller's context is passed as given, not its application context.
            this.remoteInstance = remoteClass.getConstructor(new Class[]{Context.class, String.class, String.class}).newInstance(new Object[]{context, appSid, appSec});
        } catch (Exception e) {
            Logger.info("BaiduNative constructor, e.mesage", e.getMessage());
            Logger.errorException(e);
        }
        // Runs even when construction failed; the failure is then logged inside
        // registerLoadAdCallback.
        registerLoadAdCallback(listener);
    }

    private void registerLoadAdCallback(NativeLoadAdListener listener) {
        try {
            // getDeclaredMethod finds only methods declared on the remote class itself, and
            // setAccessible lets non-public ones be called.
            Method method = remoteClass.getDeclaredMethod("setRequestAdCallbackListener", new Class[]{Handler.Callback.class});
            method.setAccessible(true);
            method.invoke(this.remoteInstance, new Object[]{new NativeLoadAdCallback(listener)});
        } catch (Exception e) {
            Logger.debugException(e);
        }
    }

    /**
     * Ads are not returned here; they arrive through the callback registered in the constructor.
     */
    public void loadAd(int eachAdNum) {
        try {
            Method method = remoteClass.getDeclaredMethod("loadAd", new Class[]{Integer.TYPE});
            method.setAccessible(true);
            // The int is boxed because Method.invoke takes objects and unboxes it for the int
            // parameter.
            method.invoke(this.remoteInstance, new Object[]{Integer.valueOf(eachAdNum)});
        } catch (Exception e) {
            Logger.debugException(e);
        }
    }
}
