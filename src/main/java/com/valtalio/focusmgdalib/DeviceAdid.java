/*
 * Looks up the Google Play advertising ID and caches it in private SharedPreferences, so later
 * reads need no Play services call. initialize runs the lookup on a new background thread and
 * initializeSync on the caller's thread. getAdid only reads the cache and returns null until one
 * of them has stored a result. When the lookup fails, a marker string is stored in place of an ID.
 */
package com.valtalio.focusmgdalib;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class DeviceAdid {
    private static final String TAG = DeviceAdid.class.getSimpleName();

    /**
     * Runnable wrapper so setAdId can run off the calling thread; it holds the given context until
     * run finishes.
     */
    private static class SetAdidThread implements Runnable {
        private Context context;
        public SetAdidThread(Context context){
            this.context = context;
        }

        @Override
        public void run() {
            setAdId(context);
        }
    }

    //SharedPreferences에 사용될 상수 지정
    private static final String PREF_NAME = "valtalio_partner";
    private static final String CURRENT_ADID = "curr_adid";

    public static void initialize(Context context){
        new Thread(new SetAdidThread(context)).start();
    }

    public static void initializeSync(Context context){
        setAdId(context);
    }

    /**
     * 광고ID 를 리턴한다.
     */
    public static String getAdid(Context context){
        return getCurrentAdidFromSharedPreferences(context);
    }


    /**
     * google PlayStore ADID 를 조회하여 SharedPreferences에 저장
     */
    private static void setAdId(Context context){
        // This default is what gets stored after an IOException, since that branch only logs.
        String adid = "__not_support_adid";

        try{
            final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            AdvertisingIdClient.getAdvertisingIdInfo(context);
            adid = adInfo.getId();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            adid = "__no_google_play";
        } catch (IllegalStateException e) {
            e.printStackTrace();
            adid = "__error_google_play";
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            adid = "__error_google_play";
        }

        // Runs in every case and overwrites any earlier value, so a failed lookup replaces a
        // previously saved ID with a marker.
        saveCurrentAdid(context, adid);
    }

    private static void saveCurrentAdid(Context context, String adid){
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(CURRENT_ADID, adid);
        // commit writes before returning, so once setAdId finishes, getAdid on any thread sees the
        // new value.
        editor.commit();
    }

    private static String getCurrentAdidFromSharedPreferences(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String currentAdid = sharedPref.getString(CURRENT_ADID, null);

        return currentAdid;
    }

}
