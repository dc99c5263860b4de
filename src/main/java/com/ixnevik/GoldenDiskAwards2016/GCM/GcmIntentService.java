/*
 * Handles incoming Cloud Messaging intents on the IntentService worker thread. For a data message,
 * if the user's push setting (default on) allows it, the msg, type, title and url extras are
 * URL-decoded as EUC-KR. A notification is then posted that opens MainActivity with the numeric
 * type. Every notification uses one id taken from a string resource, so a new push replaces the
 * previous one, and the wake lock is released after each intent whether or not anything was shown.
 */
package com.ixnevik.GoldenDiskAwards2016.GCM;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixnevik.GoldenDiskAwards2016.MainActivity;
import com.ixnevik.GoldenDiskAwards2016.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;


    public GcmIntentService() {
        super("GcmIntentService");
    }

    public static final String TAG = "GCM";

    private SharedPreferences pref = null;


    @Override
    protected void onHandleIntent(Intent intent) {
        String mUrl = null;

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // setting 값 읽기
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle

            /**
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Any failure while reading settings, decoding or notifying is caught here, such
                // as a missing msg extra or a non-numeric type. The wake lock below is therefore
                // still released.
                try {
                    // 값을 읽음
                    SharedPreferences pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), MODE_PRIVATE);
                    boolean BOOL_UserPushState = pref.getBoolean(getString(R.string.SHARED_PREFERENCES_SETTING_PUSH_STATE), true);

                    if(BOOL_UserPushState) {
                        Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

                        // Post notification of received message.
                        String msg = java.net.URLDecoder.decode(intent.getExtras().getString("msg"), "EUC-KR");
                        // A missing type becomes "-1", which sendNotification parses as the int
                        // extra -1; a missing title stays null and a missing url leaves mUrl null.
                        String type = intent.getExtras().getString("type") == null ? "-1" : java.net.URLDecoder.decode(intent.getExtras().getString("type"), "EUC-KR");
                        String title = intent.getExtras().getString("title") == null ? null : java.net.URLDecoder.decode(intent.getExtras().getString("title"), "EUC-KR");
                        if(intent.getExtras().getString("url") != null){
                            mUrl = java.net.URLDecoder.decode(intent.getExtras().getString("url"), "EUC-KR");
                        }
                        sendNotification(msg, type, title, mUrl);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    /**
     * Downloads and decodes an image from the given address. Any IOException, including a
     * malformed URL, yields null, as does data BitmapFactory cannot decode.
     */
    private Bitmap setImage(String mUrl) {
        Bitmap mbitmap = null; // 보여 줄 이미지
        try {
            URL url = new URL(mUrl); // URL 주소를 이용해서 URL 객체 생성
            InputStream is = url.openConnection().getInputStream();
            mbitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
        }
        return mbitmap;
    }

    @SuppressWarnings("deprecation")
    private void sendNotification(String msg, String type, String title, String url) {
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        // Integer.parseInt throws NumberFormatException for a non-numeric type, which ends
        // handling in the caller's catch without a notification.
        intent.putExtra("type", Integer.parseInt(type));

        // Reuse an existing MainActivity instead of stacking a new one
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The same resource value serves as the PendingIntent request code and the notification
        // id. FLAG_UPDATE_CURRENT replaces the extras of a still-pending intent with that request
        // code, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, Integer.parseInt(getString(R.string.REQUEST_CODE_GCM_MESSAGE)), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d("nh", "getCurrentActivity : " + getCurrentActivity().getClassName());

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.icon_push)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE) // requires VIBRATE permission
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

        // Both branches set the same content intent, so the top activity only affects the log line
        // above.
        if (getCurrentActivity().getClassName().equals("com.sec.android.app.launcher.activities.LauncherActivity")) {
            mBuilder.setContentIntent(contentIntent);

        } else {
            mBuilder.setContentIntent(contentIntent);
        }

        mNotificationManager.notify(Integer.parseInt(getString(R.string.REQUEST_CODE_GCM_MESSAGE)), mBuilder.build());

    }

    // ActivityManager 얻기
    public ComponentName getCurrentActivity() {

        // Reads the top activity of the most recent task. With no running task the name is
        // empty.
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // 현재 실행되고 있는 app의 최상위(front) activity 가져옴
        List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
        return tasks.isEmpty() ? new ComponentName("", "") : tasks.get(0).topActivity;

    }

    /**
     * Lists the files in the notifications directory, given as a relative path resolved against
     * the process working directory. If listFiles returns null because the directory cannot be
     * read, the resulting exception is caught and an empty list is returned.
     */
    public static List<String> getDefaultNotificationSoundPathList() {
        List<String> defaultNotificationSoundPathList = new ArrayList<String>();

        try {
            String strPath = "system/media/audio/notifications";
            File f = new File(strPath);
            File[] files = f.listFiles();

            for (int i = 0; i < files.length; i++) {
                defaultNotificationSoundPathList.add(files[i].getAbsolutePath());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultNotificationSoundPathList;
    }
}
