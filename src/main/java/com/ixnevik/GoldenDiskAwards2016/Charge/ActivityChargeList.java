/*
 * Dialog-styled screen listing payment methods for a product chosen earlier, with labels from one
 * of three string arrays picked by app language and default locale. On a tap it first checks that
 * an access token, email and user code are stored, and shows a login alert if any is missing.
 * Otherwise it maps the tapped label to a Google or Inicis payment screen or an external web page,
 * then closes itself.
 */
package com.ixnevik.GoldenDiskAwards2016.Charge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnevik.GoldenDiskAwards2016.Charge.AdapterChargeList.ChargeListColumn;
import com.ixnevik.GoldenDiskAwards2016.Library.AlertListener;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.Language;
import com.ixnevik.GoldenDiskAwards2016.R;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityChargeList extends Activity {

	private static final String TAG = "ActivityChargeList";
	
	private ListView listView = null;
	private ArrayList<ChargeListColumn> ArrayCharge = null;
	private AdapterChargeList adapter = null;
	private CustomAlertDialog AlertDialog = null;
	private SharedPreferences pref = null;
	
	/**
	 * Product index from the SKU_POSITION extra, 0 when absent; it is forwarded to the Google
	 * screen and picks the Inicis product id.
	 */
	private int INT_SKU_POSITION = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_alert_list_view);
		
		int padding_in_dp = 20;
		// Converts 20dp to pixels; the window margin takes it as a fraction of the screen width.
		int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)padding_in_dp, getResources().getDisplayMetrics());

		getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
		// At density 3.0 the 20dp padding is 60px, so on a 1080px-wide screen the margin fraction
		// is 60 / 1080, about 0.056.
		getWindow().getAttributes().horizontalMargin = padding_in_px / (float) getResources().getDisplayMetrics().widthPixels;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		this.pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
		listView = (ListView) findViewById(R.id.listCustomAlert);
		
				
		ArrayCharge = new ArrayList<ChargeListColumn>();
		// The adapter is given ArrayCharge itself, so the items added below show once the adapter
		// is set on the list.
		adapter = new AdapterChargeList(getBaseContext(), R.layout.spinner_dropdown_item, ArrayCharge);
		
		INT_SKU_POSITION = getIntent().getIntExtra("SKU_POSITION", 0);
		
		String[] ArrayItem;
		
		// A Language value of "ko" or "ko_KR", in any case, selects the Korean labels; otherwise a
		// zh_CN default locale selects the Chinese array and anything else the remaining one.
		if (Language.getLanguage(getBaseContext()).toUpperCase().equals("KO")
				|| Language.getLanguage(getBaseContext()).toUpperCase().equals("KO_KR")) {
			ArrayItem = getResources().getStringArray(R.array.arrays_payment_type_ko);
		} else {
			if (Locale.getDefault().toString().toUpperCase().equals("ZH_CN")) {
				ArrayItem = getResources().getStringArray(R.array.arrays_payment_type_zh_cn);
			} else {
				ArrayItem = getResources().getStringArray(R.array.arrays_payment_type_other);
			}
		}
		
		for (int i=0; i<ArrayItem.length; i++) {
			ArrayCharge.add(new ChargeListColumn(ArrayItem[i]));
		}
		
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mItemClickListener);
	}
	
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			String STR_AccessToken = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
			String STR_Email = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), "");
			String STR_UserId = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");
			String[] InicisProductIds = getResources().getStringArray(R.array.arrays_payment_inicis_product_id);
			
			// Missing keys read as "", so any one absent value is enough to show the login alert
			// instead of a payment.
			if (STR_AccessToken.equals("") || STR_Email.equals("") || STR_UserId.equals("")) {
				
				AlertDialog = new CustomAlertDialog(
						ActivityChargeList.this, 
						getString(R.string.txt_custom_alert_title), 
						getString(R.string.txt_custom_alert_contents_login_info_null), 
						getString(R.string.btn_custom_alert_ok),
						getString(R.string.btn_custom_alert_cancel));
				
				// The first listener comes from AlertListener; the second dismisses the alert and
				// closes this screen without paying.
				AlertDialog.setClickEventListener(
					AlertListener.mLoginAndFinishClickListener(ActivityChargeList.this, AlertDialog),
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AlertDialog.dismiss();
							finish();
						}
					}
				);
				
				if (!AlertDialog.isShowing()) {
					AlertDialog.show();
				}
			} else {
				
				// Labels are compared as exact text, bullet included, in Korean or English, so
				// they must match the array resources; a label matching no branch does nothing and
				// the list stays open.
				if (adapter.getItem(position).STR_Payment_Name.equals("● 구글 인앱") 
						|| adapter.getItem(position).STR_Payment_Name.equals("● Google-Inapp")) {
					Intent intent = new Intent(ActivityChargeList.this.getBaseContext(), ActivityInappGoogle.class);
					intent.putExtra("SKU_POSITION", INT_SKU_POSITION);
					startActivity(intent);
					// Each branch finishes this screen, so going back from the payment step does
					// not return to the list.
					finish();
				} else if (adapter.getItem(position).STR_Payment_Name.equals("● 이니시스 문화상품권") 
						|| adapter.getItem(position).STR_Payment_Name.equals("● Inicis-Culture")) {
					Intent intent = new Intent(ActivityChargeList.this.getBaseContext(), ActivityInappInicis.class);
					// InicisProductIds is indexed by the product position, so a position past the
					// array's end throws ArrayIndexOutOfBoundsException here.
					intent.putExtra("SKU", InicisProductIds[INT_SKU_POSITION]);
					// The three Inicis branches send the same extras and differ only in this Type
					// value: culture, alipay or paypal.
					intent.putExtra("Type", "culture");
					intent.putExtra("UserCode", STR_UserId);
					intent.putExtra("IsExternalCall", false);
					
					startActivity(intent);
					finish();
				} else if (adapter.getItem(position).STR_Payment_Name.equals("● 이니시스 알리페이") 
						|| adapter.getItem(position).STR_Payment_Name.equals("● Inicis-Alipay")) {
					Intent intent = new Intent(ActivityChargeList.this.getBaseContext(), ActivityInappInicis.class);
					intent.putExtra("SKU", InicisProductIds[INT_SKU_POSITION]);
					intent.putExtra("Type", "alipay");
					intent.putExtra("UserCode", STR_UserId);
					intent.putExtra("IsExternalCall", false);
					
					startActivity(intent);
					finish();
				} else if (adapter.getItem(position).STR_Payment_Name.equals("● 이니시스 페이팔") 
						|| adapter.getItem(position).STR_Payment_Name.equals("● Inicis-Paypal")) {
					Intent intent = new Intent(ActivityChargeList.this.getBaseContext(), ActivityInappInicis.class);
					intent.putExtra("SKU", InicisProductIds[INT_SKU_POSITION]);
					intent.putExtra("Type", "paypal");
					intent.putExtra("UserCode", STR_UserId);
					intent.putExtra("IsExternalCall", false);
					
					startActivity(intent);
					finish();
				}  else if (adapter.getItem(position).STR_Payment_Name.equals("● 위챗") 
						|| adapter.getItem(position).STR_Payment_Name.equals("● Wechat")) {
					// Both values are percent-encoded, so a user id "a b" becomes "a%20b" in the
					// query string.
					String url = getString(R.string.Webview_Valtalio_Inapp) + "?userId=" + Uri.encode(STR_UserId) + "&email=" + Uri.encode(STR_Email);
					
					// ACTION_VIEW hands the URL to whichever app handles it, outside this app.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					finish();
				}
			}
		}
		
	};
}
