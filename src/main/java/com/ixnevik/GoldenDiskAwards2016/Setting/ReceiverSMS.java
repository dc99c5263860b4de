package com.ixnevik.GoldenDiskAwards2016.Setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsMessage;

import com.ixnevik.GoldenDiskAwards2016.R;

/**
 * Registered by ActivityPhoneAuth for SMS_RECEIVED. While the SIGN_NUMBER_CATCH flag is on, the
 * received text is stored as is under SIGN_NUMBER_CATCH_VALUE; the activity polls that value and
 * takes the code out of it.
 */
public class ReceiverSMS extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);

		if(pref.getBoolean(context.getString(R.string.SHARED_PREFERENCES_SETTING_SIGN_NUMBER_CATCH), false)) {
			// A long SMS arrives in several parts, joined here in order.
			String STR_Message = "";
			for(Object pdu : (Object[]) intent.getExtras().get("pdus"))
				STR_Message += SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();

			SharedPreferences.Editor prefEdit = pref.edit();
			prefEdit.putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_SIGN_NUMBER_CATCH_VALUE), STR_Message);
			prefEdit.commit();
		}
	}
}
