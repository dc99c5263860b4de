package com.valtalio.focusmgdalib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for package install broadcasts and reports a stored click record for the installed
 * package to the campaign install URL. Records live in one preferences string as "/"-separated
 * records of ";"-separated fields.
 */
public class AppInstallReceiver extends BroadcastReceiver {
    private static final String TAG = AppInstallReceiver.class.getSimpleName();

    //intent-filter에서 action으로 사용될 상수 지정
    private static final String PACKAGE_INSTALL_ACTION = "android.intent.action.PACKAGE_INSTALL";
    private static final String PACKAGE_ADDED_ACTION = "android.intent.action.PACKAGE_ADDED";

    //SharedPreferences에 사용될 상수 지정
    private static final String PREFS_NAME = "valtalio_awards_prefs";
    private static final String PRFS_KEY = "valtalio_awards_click";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // The action is assumed non-null; a broadcast without an action would throw here.
        if (action.equalsIgnoreCase(PACKAGE_INSTALL_ACTION) || action.equalsIgnoreCase(PACKAGE_ADDED_ACTION)) {
            // The lookup also removes the matching record from storage, so a second broadcast for
            // the same package finds nothing and sends no request.
            final String packageName = getpackageName(intent);

            //패키지 명을 이용해 캠페인 아이디 정보를 조회
            String clickData  = getClickData(context, packageName);

            //조회된 캠페인 데이터가 없으면 처리하지 않는다.
            if( clickData == null || clickData.trim().equals("") ){
                return;
            }

            // Field order matches what SetClick writes: aid, ad_type, mid, uid, c_adid, puid,
            // puid2, packageName, time. So indexes 0 to 7 map to those fields, and index 8 (the
            // time) is not sent.
            String[] elements = clickData.split(";");

            //캠페인 전환 URL 생성
            StringBuffer sbuffer = new StringBuffer(ValtalioConstants.CAMPAIGN_INSTALL_URL);
            sbuffer.append("?aid=").append(elements[0]); //aid(매체아이디)
            sbuffer.append("&ad_type=").append(elements[1]); //광고타입
            sbuffer.append("&mid=").append(elements[2]); //mid(광고아이디)
            sbuffer.append("&uid=").append(elements[3]); //uid(유저아이디)
            sbuffer.append("&c_adid=").append(elements[4]); //광고주adid
            // The same index 4 value is sent as both c_adid and p_adid.
            sbuffer.append("&p_adid=").append(elements[4]); //현재 파트너 adid
            sbuffer.append("&puid=").append(elements[5]); //고유ID
            sbuffer.append("&puid2=").append(elements[6]); //고유ID2
            sbuffer.append("&pkg=").append(elements[7]); //packageName

            // Publish URL 결과 전송
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET,
                    sbuffer.toString(),
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // A ResultCode of 10 is treated as a confirmed install. Any other
                                // code, or a missing field, gets the already-installed message.
                                if (jsonObject.getInt("ResultCode") == 10) {
                                    displayToast(context,  "설치확인 되었습니다.");
                                } else {
                                    displayAlert(context, "이미 설치하신 이력이 있는 기기입니다.");
                                }
                            } catch (JSONException e) {
                                displayAlert(context, "이미 설치하신 이력이 있는 기기입니다.");
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    displayAlert(context, "통신 에러가 발생하였습니다.\n통신상태를 확인한 후 다시 시도 부탁드립니다.");
                }
            });
            // The request runs asynchronously after onReceive returns, so the toasts show from the
            // response callback.
            VolleySingleton.getInstance(context).getRequestQueue().add(request);
        }
    }

    /**
     * Same body as displayToast; the two differ only in the messages callers pass.
     */
    private void displayAlert(Context context, String message){
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void displayToast(Context context, String message){
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * SDK에서 호출하여 중개센터 서버로 부터 응답받은 데이터를 패러매터로 전달받아
     * BroadcastReceiver의 SharedPreferences에 저장
     * 저장 데이터 구조 : aid;ad_type;mid;uid;c_adid;puid;puid2;packageName;저장시간
     *
     * @param context
     * @param aid
     * @param ad_type
     */
    public static void SetClick(Context context, String aid, int ad_type, String mid, String uid, String c_adid, String puid, String puid2, String packageName) {
        // uid가 null이거나 빈값일 경우 __ 값 설정
        uid = (uid == null || uid.trim().equals("")) ? "__" : uid;

        //현재 SharedPreferences에 저장된 데이터 조회
        StringBuffer sb = new StringBuffer(loadClickData(context));
        // The new record is prefixed with "/", so the stored string may start with an empty
        // record. Readers skip empty records.
        sb.append("/");
        sb.append(aid).append(";");//부터파트너의 매체아이디
        sb.append("" + ad_type).append(";");//광고타입
        sb.append(mid).append(";");
        sb.append(uid).append(";");//유저의 uid

        sb.append(c_adid).append(";");//광고주의광고아이디
        sb.append(puid).append(";");//고유ID
        sb.append(puid2).append(";");//고유ID2
        sb.append(packageName).append(";");
        // The save time goes last, at index 8, where clearExpiredRecord reads it for the 24-hour
        // check.
        sb.append(getNowTime()).append(";");

        // Loading already dropped expired records, so each save also rewrites storage without
        // them.
        SaveCheckData(context, sb.toString());
    }

    /**
     * packageName을 key로 받아 일치하는 응답 데이터가 있을 경우 해당 레코드를 리턴하고 저장소에서 제거
     *
     * @param context
     * @param packageName
     * @return String
     */
    private static String getClickData(Context context, String packageName) {
        // Rebuilds storage from every non-matching record. If several records match, only the last
        // one is returned and all of them are removed.
        StringBuffer sb = new StringBuffer();
        String result = null;
        String datas = loadClickData(context);
        String[] records = datas.split("/");
        for (int i = 0; i < records.length; i++) {
            if (records[i] != null && !records[i].trim().equals("")) {
                // A record with fewer than 8 fields would throw ArrayIndexOutOfBoundsException
                // here.
                if (records[i].split(";")[7].equals(packageName)) {
                    result = records[i];
                } else {
                    sb.append(records[i]).append("/");
                }
            }
        }
        SaveCheckData(context, sb.toString());
        return result;
    }

    /**
     * SharedPreferences에 저장된 클릭데이터를 String 객체로 리턴
     *
     * @param context
     * @return String
     */
    private static String loadClickData(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String result = sharedPref.getString(PRFS_KEY, "");
        // Every read prunes expired records, but the pruned string is only persisted by the next
        // save.
        return clearExpiredRecord(result);
    }

    /**
     * 유효기간 (24시간, 하루이내)이 지난 데이터 삭제
     *
     * @param records
     * @return String
     */
    private static String clearExpiredRecord(String records) {
        String result = "";
        if (records != null && !records.trim().equals("")) {
            StringBuffer sb = new StringBuffer();
            sb.append("");
            String[] datas = records.split("/");
            for (int i = 0; i < datas.length; i++) {
                //유효기간 체크를 위해 저장한 날짜 데이터를 가지고 조회
                if (datas[i] != null && !datas[i].trim().equals("") && isValid(datas[i].split(";")[8])) {
                    sb.append(datas[i]).append("/");
                }
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * dateString parameter로 전달받은 날짜와 현재 날짜를 비교해 하루 이내의 날짜인지 Boolean 값 리턴
     *
     * @param dateString
     * @return boolean
     */
    private static boolean isValid(String dateString) {
        //유효기간 체크를 위한 포맷 지정
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);

        boolean result = false;

        try {
            //parameter로 전달받은 날짜를 Date 타입으로 포맷
            Date beginDate = formatter.parse(dateString);
            //현재 날짜 조회
            Date nowDate = new Date();

            //parameter로 전달받은 날짜와 현재 날짜의 1/1000 초간 차이를 비교
            long diff = nowDate.getTime() - beginDate.getTime();

            //24시간 (밀리초) 이하일 경우에만 true
            if (diff <= 86400000) {
                result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 중개센터 서버로 부터 응답 받은 클릭 데이터를 key-value 형태로 SharedPreferences에 저장
     *
     * @param context
     * @param data
     */
    private static void SaveCheckData(Context context, String data) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PRFS_KEY, data);
        editor.commit();
    }

    /**
     * 패러매터로 전달받은 intent에서 패키지 네임을 뽑아 리턴
     *
     * @param intent
     * @return String
     */
    private static String getpackageName(Intent intent) {
        // Package data URIs look like "package:com.example.app"; the part after the last ":" is
        // the package name. getData() is assumed non-null.
        String[] sliced = intent.getData().toString().split(":");
        String packagename = sliced[sliced.length - 1];
        return packagename.trim();
    }

    /**
     * 클릭 데이터를 저장할 현재 시간을 리턴
     *
     * @return String
     */
    private static String getNowTime() {
        // Must use the same pattern as isValid or stored times will fail to parse and the records
        // will be dropped.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        return format.format(Calendar.getInstance().getTime());
    }

}
