/*
 * Entry point for the rewards feature: init() stores the context, reads the device IDs and starts
 * a background thread that waits for the advertising ID. showAD() then checks the user ID, device
 * ID, advertising ID and hardware name in that order, reports the first failure through the
 * callback with codes 1 to 4, or opens ValtalioADDialog. The dialog later reports closing through
 * the same static callback and calls InstallCheck to register app installs.
 */
package com.valtalio.focusmgdalib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

public class ValtalioAwards {

    public interface ResultCallback {
        void onCallback(AlertCode code, int resultCode, String[] rtnData, Context context);
    }

    public enum AlertCode {
        SUCCESS, FAIL, CLOSE
    }

    private static final String TAG = ValtalioAwards.class.getSimpleName();

    private static String __uid;
    private static String __deviceID;
    /**
     * Written by the polling thread and read on the calling thread in showAD, hence volatile; it
     * stays null until that thread finishes.
     */
    private static volatile String __googleID;
    private static String __encriptDeviceID;
    private static Context __context;
    /**
     * Set by showAD and read by ValtalioADDialog.cancel(), so showAD must run before the dialog
     * can close.
     */
    public static ResultCallback __callback;

    public static void init(Context context) {

        __context       = context;

        DeviceAdid.initialize(context);

        __deviceID = DeviceInfo.getDeviceID(context);
        __encriptDeviceID = DeviceInfo.getEncryptedDeviceID(context);
        new Thread(new InitializeRunnble(context)).start();
    }

    public static void showAD(String _uid, ResultCallback _callback){
        __uid = _uid;
        __callback = _callback ;

        // showAD() 로 부터 받은 아래 값들을 확인하여 정상처리
        String[] rtnData = new String[5];
        // 인수로 넘어온 uid 확인
        if(__uid != null && !__uid.trim().equals("")){
            //device id확인
            if(__deviceID != null && !__deviceID.trim().equals("")){
                //구글 id 확인
                Log.d(TAG, "google id : " + __googleID);
                // An ID containing "google" is rejected as well as a missing one; if showAD runs
                // before the polling thread finishes, the ID is still null and this yields code 3.
                if(__googleID != null && !__googleID.trim().equals("") && ( !__googleID.contains("google"))){
                    //에뮬 레이터 확인
                    if(Build.HARDWARE.toLowerCase().contains("nox") || Build.HARDWARE.toLowerCase().contains("vbox") || Build.HARDWARE.toLowerCase().contains("bluestacks")){
                        rtnData[0] = "에뮬레이터 사용유저";
                        __callback.onCallback(AlertCode.FAIL, 4, rtnData, __context);
                    }else {
                        // The progress dialog is dismissed only once the ad dialog is shown.
                        final ProgressDialog dialogLoading = ProgressDialog.show(__context, "", "로딩중입니다.");
                        ValtalioADDialog dialog = new ValtalioADDialog(__context, __uid, __googleID, __deviceID);
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                dialogLoading.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }else {
                    rtnData[0] = "구글 id 없음";
                    __callback.onCallback(AlertCode.FAIL, 3, rtnData, __context);
                }
            }else{
                rtnData[0] = "기기정보 없음";
                __callback.onCallback(AlertCode.FAIL, 2, rtnData, __context);
            }
        }else{
            rtnData[0] = "사용자정보 없음";
            __callback.onCallback(AlertCode.FAIL, 1, rtnData, __context);
        }
    }


    // 설치 체크 등록
    public static void  InstallCheck(String adtype, String adcode, String packageName, String mid){
        // adtype must hold a decimal integer, e.g. "2" gives 2; other text makes parseInt throw
        // NumberFormatException.
        int type = Integer.parseInt(adtype);
        AppInstallReceiver.SetClick(__context, adcode, type, mid, __uid, __googleID ,__encriptDeviceID , __deviceID ,packageName );
    }


    private static class InitializeRunnble implements Runnable {
        private Context context;

        public InitializeRunnble(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Checks up to 101 times, 100 ms apart (about ten seconds), then stores whatever
            // getAdid returns, which may still be null.
            int rcount = 0;
            while (DeviceAdid.getAdid(context) == null) {
                if (rcount++ >= 100) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            __googleID = DeviceAdid.getAdid(context);
        }
    }
}
