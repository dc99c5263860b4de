/*
 * Obtains a Google Cloud Messaging registration id, keeps it in private shared preferences
 * together with the app's version code, and reports the outcome through GCMManagerListener.
 * start() first checks Google Play services and then reads the stored id. With a listener, a
 * stored id is unregistered and registered again; a missing or outdated id is registered directly.
 * Both go through one AsyncTask, whose listener hooks decide whether the new id is saved and then
 * receive success or an error code.
 */
package com.ixnevik.GoldenDiskAwards2016.GCM;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMManager {

    /**
     * Callbacks for start(). onAsyncPreExecute, onSucceed and onError run on the UI thread around
     * the AsyncTask. doInBackground runs on the worker thread with the id just returned by
     * register, and must return true for that id to be stored.
     */
    public interface GCMManagerListener {
        public void onAsyncPreExecute();
        public boolean doInBackground(String regid);
        public void onSucceed(String regid, boolean isFirst);
        public void onError(int errno, String msg);
    }

    public final static int RESULT_CHECK_GOOGLE_PLAY_SERVICE_FAIL = -1;
    public final static int RESULT_CHECK_GOOGLE_PLAY_SERVICE_UPDATE = 0;
    public final static int RESULT_CHECK_GOOGLE_PLAY_SERVICE_SUCCESS= 1;

    /**
     * Error codes passed to GCMManagerListener.onError; ERR_OTHER covers a failed register call
     * and carries the exception text as its message.
     */
    public final static int ERR_NOT_SUPPORTED_THIS_DEVICE = -1;
    public final static int ERR_NEED_UPDATE_GOOGLE_PLAY_SERVICE = -2;
    public final static int ERR_OTHER = -3;

    /**
     * Request code given to the Play services error dialog, so the hosting Activity can recognise
     * the result of the resolution it starts.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9001;

    /**
     * Keys in the file from getGcmPreferences(); the version key lets getRegistrationId() discard
     * an id saved under a different version code.
     */
    private final static String PROPERTY_REG_ID = "registration_id";
    private final static String PROPERTY_APP_VERSION = "appVersion";


    public static final String TAG = "GCMManager";


    private String SenderId;
    private Context context;

    private GoogleCloudMessaging gcm = null;
    private GCMManagerListener listener = null;
    /**
     * Last resolution dialog shown, kept so a repeated check can dismiss it before showing a new
     * one.
     */
    private Dialog ErrorDialog = null;


    public GCMManager(Context context, String SenderId, GCMManagerListener listener) {
        this.context = context;
        this.SenderId = SenderId;
        this.listener = listener;

        Log.d(TAG, "Create GCMManager");
    }

    public void start() {
        Log.d(TAG, "start start()");

        int result = checkPlayServices();

        if(result == RESULT_CHECK_GOOGLE_PLAY_SERVICE_SUCCESS) {
            gcm = GoogleCloudMessaging.getInstance(context);
            String regid = getRegistrationId();

            // An empty id means nothing is stored or the version code changed, so a fresh
            // registration is needed.
            if (regid.length() == 0) {
                registerInBackground();
            } else {
                // 이미 GCM에 등록되어있는 경우.
                if(listener != null) {
                    // The old registration is dropped and a new one requested. unregister runs on
                    // the calling thread, and an IOException from it is ignored so re-registration
                    // still goes ahead. Without a listener, a stored id leads to nothing at all.
                    try {
                        gcm.unregister();
                    }catch(IOException e) {}

                    Log.d(TAG, "success. regId = " + regid);

                    registerInBackground();
                }
            }
        }
        else if(result == RESULT_CHECK_GOOGLE_PLAY_SERVICE_UPDATE) {
            if(listener != null) {
                listener.onError(ERR_NEED_UPDATE_GOOGLE_PLAY_SERVICE, "Need update Google Play Service.");
            }
        }
        else if(result == RESULT_CHECK_GOOGLE_PLAY_SERVICE_FAIL) {
            if(listener != null) {
                listener.onError(ERR_NOT_SUPPORTED_THIS_DEVICE, "This device is not supported.");
            }
        }

        Log.d(TAG, "end start().");
    }

    public int checkPlayServices() {
        Log.d(TAG, "start checkPlayServices()");

        int result = RESULT_CHECK_GOOGLE_PLAY_SERVICE_SUCCESS;
        // Anything but SUCCESS is split in two: user-recoverable errors get the resolution dialog
        // and UPDATE, and all other errors give FAIL.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.d(TAG, "display google play services dialog");

                if(ErrorDialog != null) {
                    if(ErrorDialog.isShowing()) {
                        ErrorDialog.dismiss();
                    }
                }

                // The cast requires the context to be an Activity; any other Context throws
                // ClassCastException here.
                ErrorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, PLAY_SERVICES_RESOLUTION_REQUEST);
                ErrorDialog.show();

                result = RESULT_CHECK_GOOGLE_PLAY_SERVICE_UPDATE;

            }
            else {
                Log.d(TAG, "This device is not supported.");
                result = RESULT_CHECK_GOOGLE_PLAY_SERVICE_FAIL;
            }
        }
        else {
            Log.d(TAG, "enable google play services");
        }

        Log.d(TAG, "end checkPlayServices()");

        return result;
    }

    private void storeRegistrationId(String regId) {
        Log.d(TAG, "start storeRegistrationId()");

        final SharedPreferences prefs = getGcmPreferences();
        int appVersion = getAppVersion(context);
        Log.d(TAG, "Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously; it is called from the AsyncTask worker thread, not the UI
        // thread.
        editor.commit();

        Log.d(TAG, "end storeRegistrationId()");
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            // Holds the IOException text from the worker thread so onPostExecute can pass it to
            // onError; it stays empty on success.
            String msg = "";

            @Override
            protected void onPreExecute() {
                Log.d(TAG, "start registerInBackground()");

                if (listener != null)
                    listener.onAsyncPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                String regid = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // register blocks until an id is issued or throws IOException; on that
                    // exception regid stays empty and nothing is stored.
                    regid = gcm.register(SenderId);

                    if (listener != null) {
                        // With a listener, storing depends on its answer. An id it rejects by
                        // returning false is still reported through onSucceed, but the next
                        // getRegistrationId() will not find it.
                        if (listener.doInBackground(regid)) {
                            storeRegistrationId(regid);
                        }
                    }
                    else {
                        storeRegistrationId(regid);
                    }


                } catch (IOException ex) {
                    msg = ex.toString();
                }
                return regid;
            }

            @Override
            protected void onPostExecute(String regId) {
                Log.d(TAG, "end registerInBackground()");

                // An empty id is the only failure signal from doInBackground; onSucceed always
                // receives true for isFirst.
                if (regId.length() == 0) {
                    if (listener != null)
                        listener.onError(ERR_OTHER, msg);
                } else {
                    if (listener != null)
                        listener.onSucceed(regId, true);
                }
            }
        }.execute(null, null, null);
    }

    public String getRegistrationId() {
        Log.d(TAG, "start getRegistrationId()");

        String registrationId = "";
        final SharedPreferences prefs = getGcmPreferences();
        registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            Log.d(TAG, "Registration not found.");
        }
        else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            // A missing version key reads as Integer.MIN_VALUE, which differs from any positive
            // version code, so such an id is treated as stale. Likewise stored 3 and current 4
            // returns an empty string.
            if (registeredVersion != currentVersion) {
                Log.d(TAG, "App version changed.");
                return "";
            }
        }

        Log.d(TAG, "end getRegistrationId()");

        return registrationId;
    }

    public static int getAppVersion(Context context) {
        try {
            // Reads versionCode of the app's own package; a lookup failure is rethrown unchecked,
            // so callers handle no checked exception.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private SharedPreferences getGcmPreferences() {
        return context.getSharedPreferences(
                context.getPackageName() + "_GCM", Context.MODE_PRIVATE);
    }
}
