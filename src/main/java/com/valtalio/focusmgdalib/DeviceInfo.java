/*
 * Gathers device facts: a hardware identifier with fallbacks, its SHA-256 hex digest, and the
 * model, carrier name and API level read directly from Build and TelephonyManager. getDeviceID
 * tries the telephony device ID, then the Wi-Fi MAC address, then a fixed placeholder, so it never
 * returns null. getEncryptedDeviceID hashes whatever that chain yields.
 */
package com.valtalio.focusmgdalib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo {
    /**
     * Get ANDROID DEVICE ID (IMEI, MEID, WIFI_MAC)
     *
     * @return String
     */
    public static String getDeviceID(Context context) {
        // null means nothing has been found yet, and each fallback step below checks for it.
        String deviceId = null;

        // From API 23, permissions are checked at runtime. Without READ_PHONE_STATE, the IMEI
        // lookup is skipped and the MAC fallback is used; so it is from API 29, where the IMEI
        // is kept for privileged apps and the lookup throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            if ((context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED )) {
                TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyMgr != null) {
                    try {
                        // A thrown SecurityException is ignored, so deviceId stays null and the
                        // Wi-Fi step takes over.
                        deviceId = telephonyMgr.getDeviceId();
                    } catch (SecurityException e) {
                    }
                }
            }
        } else {
            TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyMgr != null) {
                // This branch has no permission check because before API 23 permissions are
                // granted at install.
                deviceId = telephonyMgr.getDeviceId();
            }
        }

        if (deviceId == null) {
            // Package : android.permision.ACCESS_WIFI_STATE required
            WifiManager mngr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (mngr != null) {
                WifiInfo wifi = mngr.getConnectionInfo();
                deviceId = wifi.getMacAddress();
            }
        }

        if (deviceId == null) {
            // With this placeholder, every device without an ID gets the same value and therefore
            // the same hash.
            deviceId = "empdevice";
        }

        return deviceId;
    }

    /**
     * 암호화된 디바이스ID를 리턴한다.
     *
     * @return
     */
    public static String getEncryptedDeviceID(Context context) {
        String encryptedDeviceUUID = getDeviceID(context);

        try {
            // SHA-256 gives 32 bytes, which become 64 lowercase hex characters. If either
            // exception is caught, the raw unhashed ID is returned instead.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(encryptedDeviceUUID.getBytes("UTF-8"));
            byte[] encryptedMsg = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < encryptedMsg.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 while
                // keeping the zero pad: byte 0x0a becomes 0x10a, then "10a", then "0a".
                sb.append(Integer.toString((encryptedMsg[i] & 0xff) + 0x100, 16).substring(1));
            }
            encryptedDeviceUUID = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encryptedDeviceUUID;
    }

    /**
     * 디바이스명을 리턴한다.
     * @return
     */
    public static String getModel(){
        return Build.MODEL;
    }

    /**
     * 통신사를 리턴한다.
     *
     * @param context
     * @return
     */
    public static String getCarrier(Context context) {
        TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (teleMgr == null) {
            // A marker string is returned instead of null when there is no telephony service.
            return "__no_telephony_service";
        }
        String carrierNm = teleMgr.getNetworkOperatorName();

        return carrierNm;
    }

    /**
     * 안드로이드 버전정보를 리턴한다.
     * @return
     */
    public static int getVersion(){
        return Build.VERSION.SDK_INT;
    }

}
