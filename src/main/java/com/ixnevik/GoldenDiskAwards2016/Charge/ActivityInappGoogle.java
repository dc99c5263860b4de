/*
 * Runs one Google Play in-app purchase for the product picked by the SKU_POSITION intent extra,
 * then reports it to the app's server. Once billing setup finishes, checkStoredProduct either
 * resends a purchase still held in preferences or queries the inventory. An owned product is
 * consumed first; otherwise buy launches the purchase flow with a random payload saved in
 * preferences. The purchase callback checks that payload and the SKU, consumes the item, and
 * ConnectPurchaseInapp saves and posts its order id, SKU and token. asyncResultDataPurchaseInapp
 * clears those keys when the server accepts the order or reports it as already known, and
 * isItemInInventory decides whether a fresh buy follows.
 */
package com.ixnevik.GoldenDiskAwards2016.Charge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.vending.billing.IInAppBillingService;
import com.ixnevik.GoldenDiskAwards2016.InappUtils.IabHelper;
import com.ixnevik.GoldenDiskAwards2016.InappUtils.IabResult;
import com.ixnevik.GoldenDiskAwards2016.InappUtils.Inventory;
import com.ixnevik.GoldenDiskAwards2016.InappUtils.Purchase;
import com.ixnevik.GoldenDiskAwards2016.Interface.onAsyncExecuteListener;
import com.ixnevik.GoldenDiskAwards2016.Interface.onNextDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AsyncThread;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomProgress;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.Library.NetworkError;
import com.ixnevik.GoldenDiskAwards2016.R;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google 결제 페이지
 */
public class ActivityInappGoogle extends Activity {
    private static final String TAG = "ActivityInappGoogle";

    // request code for the purchase flow
    private static final int GOOGLE_INAPP_REQUEST_CODE = 9088;

    /**
     * Holds whichever server request was started last; both connect methods overwrite it, and
     * asyncResultDataPurchaseInapp reads the reply from it.
     */
    private AsyncThread asyncPurchaseInappThread = null;

    private Listener listener = null;
    /**
     * Two NetworkError handlers, one per request kind, so that a reconnect repeats the right step:
     * the first resends mPurchase, the second reruns checkStoredProduct.
     */
    private NetworkError networkPurchaseInapp = null;
    private NetworkError networkPurchaseStoredProduct = null;
    private CustomProgress progress = null;
    private CustomAlertDialog AlertDialog = null;
    private IInAppBillingService mService = null;
    private IabHelper mHelper = null;

    /**
     * Stays true until buy runs. After a server reply, true means the report came from a stored or
     * already owned purchase, so the user is offered a fresh buy; false means this run's own
     * purchase was reported, so the activity closes.
     */
    private boolean isItemInInventory = true;

    private int INT_Result = 0;
    /**
     * Indexes the three SKU resource arrays and is appended to every preference key, so each
     * product keeps its own payload, order id, SKU and token.
     */
    private int INT_SKU_POSITION = 0;

    private String STR_Message = null;
    private String STR_UserInfoSeq = null;
    private String STR_OrderNumber = null;
    private String STR_SKU = null;
    private String STR_Token = null;
    private String STR_SKU_Name = null;
    private String STR_SKU_Price = null;
    private String STR_SKU_Product_ID = null;

    private String[] ArraySKUName = null;
    private String[] ArraySKUPrice = null;
    private String[] ArraySKUProductId = null;

    /**
     * The purchase last sent to the server, kept so nextPurchaseInappListener can resend it on
     * reconnect.
     */
    private Purchase mPurchase = null;

    private SharedPreferences pref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before any content is added to the window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 20 dp converted to pixels (40 at a density of 2.0); the window's horizontal margin takes
        // it as a fraction of the screen width.
        int horizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        this.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        // horizontalMargin is a fraction of the screen width, not a pixel count; for example 40 px
        // on a 1080 px wide screen gives about 0.037.
        this.getWindow().getAttributes().horizontalMargin = horizontal / (float) getResources().getDisplayMetrics().widthPixels;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Mode 0 is Context.MODE_PRIVATE.
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), 0);
        STR_UserInfoSeq = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_USER_SEQ_INFO), "0");
        // Without the extra, position 0 is used. The three arrays must line up and each hold more
        // than INT_SKU_POSITION entries, or the reads below throw ArrayIndexOutOfBoundsException.
        INT_SKU_POSITION = getIntent().getIntExtra("SKU_POSITION", 0);

        ArraySKUName = getResources().getStringArray(R.array.arrays_payment_sku_name);
        ArraySKUPrice = getResources().getStringArray(R.array.arrays_payment_sku_price);
        ArraySKUProductId = getResources().getStringArray(R.array.arrays_payment_sku_product_id);

        STR_SKU_Name = ArraySKUName[INT_SKU_POSITION];
        STR_SKU_Price = ArraySKUPrice[INT_SKU_POSITION];
        STR_SKU_Product_ID = ArraySKUProductId[INT_SKU_POSITION];

        Log.d("nh", "sku name : " + STR_SKU_Name + ", sku price : " + STR_SKU_Price + ", sku product id : " + STR_SKU_Product_ID);

        listener = new Listener(this);

        networkPurchaseInapp = new NetworkError(this);
        networkPurchaseInapp.setNextReconnectListener(nextPurchaseInappListener);

        networkPurchaseStoredProduct = new NetworkError(this);
        networkPurchaseStoredProduct.setNextReconnectListener(nextPurchaseStoredProductListener);

        progress = new CustomProgress(this);

        isItemInInventory = true;

        String base64EncodedPublicKey = getString(R.string.base64_encoded_public_key);

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(mIabSetupFinishedListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the helper is what the billing callbacks test for, so late results arriving
        // after destroy are ignored.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    // Listener that's called when billing setup finishes
    IabHelper.OnIabSetupFinishedListener mIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {
            Log.d(TAG, "Setup finished.");

            // On a setup failure only the error alert is shown; neither the stored order check nor
            // the inventory query runs.
            if (!result.isSuccess()) {
                complain(getString(R.string.txt_custom_alert_inapp_problem_setting_inapp_billing, result));
                return;
            }

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            Log.d(TAG, "Setup successful. Querying inventory.");

            // The stored order check runs before any inventory query, so an unfinished server
            // report is resent before anything new is bought.
            checkStoredProduct();
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain(getString(R.string.txt_custom_alert_inapp_failed_query_inventory, result));
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            // getPurchase returns the owned, not yet consumed purchase for this product id, or
            // null.
            Purchase GasPurchase = inventory.getPurchase(STR_SKU_Product_ID);
            Log.d(TAG, "owned purchase : " + GasPurchase);

            // Do we have the product?
            if (GasPurchase != null) {
                Log.d(TAG, "We have product. Consuming it.");
                // An owned product is consumed and then reported. isItemInInventory is still true
                // here, so after the server replies the user is offered buy.
                mHelper.consumeAsync(inventory.getPurchase(STR_SKU_Product_ID), mConsumeFinishedListener);
                return;
            }

            // Progress is ended here because buy starts it again straight away.
            progress.setEndProgress();

            // the product is not owned; start the purchase
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");

            buy();
        }
    };

    public void buy() {
        Log.d(TAG, "Buy.");

        progress.setStartProgress();

        Log.d(TAG, "Launching purchase flow for product.");
        // The random payload is stored under PAYLOAD plus position before the flow starts, so
        // verifyDeveloperPayload can compare it when the result returns; each buy overwrites the
        // earlier value.
        String payload = UUID.randomUUID().toString();
        isItemInInventory = false;

        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), 0);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PAYLOAD) + INT_SKU_POSITION, payload);
        edit.apply();

        // The outcome arrives through onActivityResult, which hands it to the helper and then to
        // mPurchaseFinishedListener.
        mHelper.launchPurchaseFlow(this, STR_SKU_Product_ID, GOOGLE_INAPP_REQUEST_CODE, mPurchaseFinishedListener, payload);
    }

    /**
     * Reads the payload that buy stored for this position and compares it with the one carried by
     * the purchase; any difference fails the check.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), 0);
        String STR_payload = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PAYLOAD) + INT_SKU_POSITION, "");
        Log.d(TAG, "verifyDeveloperPayload");

        return STR_payload.equals(payload);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Once onDestroy has run, the helper is gone and the result is dropped.
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to
            // in-app billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Logs the message and shows it through alert.
     */
    public void complain(String message) {
        Log.e(TAG, "**** Pay Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Each alert built here uses listener.mFinishClickListener for its button. It is registered
     * with listener through setCustomAlert, and cancel is turned off so only that button closes
     * it.
     */
    public void alert(String message) {
        AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), message, getString(R.string.btn_custom_alert_ok), listener.mFinishClickListener);
        AlertDialog.setCancelable(false);

        listener.setCustomAlert(AlertDialog);

        if (!AlertDialog.isShowing())
            AlertDialog.show();
    }

    // callback when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Each failure path ends progress itself, because mConsumeFinishedListener, which ends
            // it on success, is not reached.
            if (result.isFailure()) {
                complain(getString(R.string.txt_custom_alert_inapp_error_purchasing, result));
                progress.setEndProgress();
                return;
            }
            // A payload mismatch stops the flow before consumption, so the item is not consumed or
            // reported.
            if (!verifyDeveloperPayload(purchase)) {
                complain(getString(R.string.txt_custom_alert_inapp_error_authenticity_verification_failed));
                progress.setEndProgress();
                return;
            }

            Log.d(TAG, "Purchase successful.");
            Log.d(TAG, "sku : " + STR_SKU_Product_ID + ", receive sku : " + purchase.getSku());

            // Only the product this activity asked for is consumed; any other SKU is reported as
            // an error.
            if (purchase.getSku().equals(STR_SKU_Product_ID)) {
                // the requested product was bought, so consume it
                Log.d(TAG, "Purchase is product. Starting product consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            else {
                complain(getString(R.string.txt_custom_alert_different_product_id));
                progress.setEndProgress();
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // We know this is the "product" sku because it's the only one we consume,
            // so we don't check which sku was consumed. If you have more than one
			// sku, you probably should check...
            if (result.isSuccess() || result.getResponse() == 8) {
                // consumed (or response code 8), so report the purchase to the server
                ConnectPurchaseInapp(purchase);
            }
            else {
                complain(getString(R.string.txt_custom_alert_inapp_error_while_consuming, result));
            }
            progress.setEndProgress();
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * A non-empty order id for this position means a report was saved but no success or
     * orderid_exists reply was ever handled, because only those replies clear the keys.
     */
    private void checkStoredProduct() {
        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), 0);
        String orderId = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + INT_SKU_POSITION, "");
        String sku = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_SKU) + INT_SKU_POSITION, "");
        String token = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN) + INT_SKU_POSITION, "");

        Log.d(TAG, "checkStoredProduct - orderId : " + orderId + ", sku : " + "");

        // An empty order id means nothing is pending, so the inventory is queried next.
        if ("".equals(orderId))
            mHelper.queryInventoryAsync(mGotInventoryListener);
        else
            ConnectPurchaseStoredProduct(orderId, sku, token);
    }

    private void ConnectPurchaseInapp(Purchase purchase) {
        mPurchase = purchase;

        pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), 0);
        SharedPreferences.Editor edit = pref.edit();
        // The stored payload is the fallback order id. It is replaced by the purchase's own order
        // id whenever that is non-null and non-empty.
        String orderId = pref.getString(getString(R.string.SHARED_PREFERENCES_SETTING_PAYLOAD) + INT_SKU_POSITION, "");

        JSONObject jsonObject = new JSONObject();
        try {
            if (mPurchase.getOrderId() != null && !"".equals(mPurchase.getOrderId()))
                orderId = mPurchase.getOrderId();

            Log.d("purchase", "orderId : " + orderId + ", sku : " + mPurchase.getSku());
            jsonObject.put("OrderID", orderId);
            jsonObject.put("SKU", mPurchase.getSku());
            jsonObject.put("Token", mPurchase.getToken());

            // The values are saved before the request is sent, so if the reply never comes,
            // checkStoredProduct resends them on the next launch.
            edit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + INT_SKU_POSITION, orderId);
            edit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_SKU) + INT_SKU_POSITION, mPurchase.getSku());
            edit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN) + INT_SKU_POSITION, mPurchase.getToken());
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The reply is parsed by asyncExecutePurchaseInappListener, which passes
        // networkPurchaseInapp so that a retry resends mPurchase.
        asyncPurchaseInappThread = new AsyncThread(this, getString(R.string.Function_purchase_inapp), jsonObject, asyncExecutePurchaseInappListener, "POST");
        asyncPurchaseInappThread.execute();
    }

    /**
     * Resends saved values without touching preferences; its listener ties retries to
     * networkPurchaseStoredProduct.
     */
    private void ConnectPurchaseStoredProduct(String orderId, String sku, String token) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("OrderID", orderId);
            jsonObject.put("SKU", sku);
            jsonObject.put("Token", token);
            Log.d("purchase", "orderId : " + orderId + ", sku : " + sku);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        asyncPurchaseInappThread = new AsyncThread(this, getString(R.string.Function_purchase_inapp), jsonObject, asyncExecutePurchaseStoredProductListener, "POST");
        asyncPurchaseInappThread.execute();
    }

    /**
     * Expects a JSON object with ResponseCode and a Data object. Both are read before branching,
     * so a reply without Data throws JSONException and is handled as a -1 network error.
     */
    private void asyncResultDataPurchaseInapp(NetworkError networkError) {
        if (asyncPurchaseInappThread != null) {
            Log.d("nh", "asyncResultData jsonObject : " + asyncPurchaseInappThread.getThreadData());

            try {
                JSONObject jsonObject = new JSONObject(asyncPurchaseInappThread.getThreadData());
                int ResponseCode = jsonObject.getInt("ResponseCode");
                JSONObject jsonData = jsonObject.getJSONObject("Data");

                // On 200 all four keys for this position are cleared, so checkStoredProduct will
                // not resend this order.
                if (ResponseCode == 200) {
                    pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), 0);
                    SharedPreferences.Editor edit = pref.edit();

                    edit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PAYLOAD) + INT_SKU_POSITION, "");
                    edit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + INT_SKU_POSITION, "");
                    edit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_SKU) + INT_SKU_POSITION, "");
                    edit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN) + INT_SKU_POSITION, "");
                    edit.apply();

                    jsonData.getInt("code");
                    String message = jsonData.getString("message");

                    AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), message, getString(R.string.btn_custom_alert_ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.dismiss();
                                    // Chooses what follows the server's message: a new purchase if
                                    // the reported item came from inventory or storage, otherwise
                                    // a delay notice whose button closes the activity.
                                    if (isItemInInventory)
                                        buy();
                                    else {
                                        AlertDialog = new CustomAlertDialog(ActivityInappGoogle.this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_charge_pay_need_delay), getString(R.string.btn_custom_alert_ok),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        AlertDialog.dismiss();
                                                        finish();
                                                    }
                                                });

                                        listener.setCustomAlert(AlertDialog);
                                        if (!AlertDialog.isShowing())
                                            AlertDialog.show();
                                    }
                                }
                            });
                    listener.setCustomAlert(AlertDialog);

                    if (!AlertDialog.isShowing())
                        AlertDialog.show();

                } else if (ResponseCode == -1) {
                    // -1 goes to the NetworkError passed in, which carries the reconnect listener
                    // for this request kind.
                    networkError.setNetworkErrorCode(ResponseCode);
                } else {
                    int code = jsonData.getInt("code");
                    String message = jsonData.getString("message");

                    // For -500 a fixed local message is shown instead of the server's text.
                    if (code == -500) {
                        AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2), getString(R.string.btn_custom_alert_ok), listener.mFinishClickListener);
                        listener.setCustomAlert(AlertDialog);
                        if (!AlertDialog.isShowing())
                            AlertDialog.show();
                    } else {
                        Log.e("nh", "code : " + code + ", message : " + message);
                        // When the server already knows the order id, the keys are cleared as on
                        // success and no dialog is shown. The next step is then a fresh buy or
                        // finish, depending on isItemInInventory.
                        if (code == -400 && message != null && message.contains("orderid_exists")) {
                            pref = getSharedPreferences(getString(R.string.SHARED_PREFERENCES_SETTING), 0);
                            SharedPreferences.Editor edit = pref.edit();

                            edit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_PAYLOAD) + INT_SKU_POSITION, "");
                            edit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_ORDER_ID) + INT_SKU_POSITION, "");
                            edit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_SKU) + INT_SKU_POSITION, "");
                            edit.putString(getString(R.string.SHARED_PREFERENCES_SETTING_TOKEN) + INT_SKU_POSITION, "");
                            edit.apply();

                            if (isItemInInventory)
                                buy();
                            else
                                finish();
                        }
                        else {
                            // The server message is passed through Html.fromHtml so any markup is
                            // turned into plain text.
                            AlertDialog = new CustomAlertDialog(this, getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(), getString(R.string.btn_custom_alert_ok), listener.mFinishClickListener);
                            listener.setCustomAlert(AlertDialog);
                            if (!AlertDialog.isShowing())
                                AlertDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                // Unparseable replies are handled like a network failure with code -1.
                networkError.setNetworkErrorCode(-1);
            }
        }
    }

    /**
     * Both async listeners share one parser and differ only in the NetworkError they pass, and so
     * in how a reconnect retries.
     */
    onAsyncExecuteListener asyncExecutePurchaseInappListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataPurchaseInapp(networkPurchaseInapp);
        }
    };

    onAsyncExecuteListener asyncExecutePurchaseStoredProductListener = new onAsyncExecuteListener() {
        @Override
        public void setOnAsyncExecuteListener() {
            asyncResultDataPurchaseInapp(networkPurchaseStoredProduct);
        }
    };

    /**
     * Resends the last purchase; ConnectPurchaseInapp also writes its keys to preferences again.
     */
    onNextDefinitionListener nextPurchaseInappListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            ConnectPurchaseInapp(mPurchase);
        }
    };

    /**
     * Reruns checkStoredProduct, which rereads the keys and queries the inventory instead if they
     * have been cleared since.
     */
    onNextDefinitionListener nextPurchaseStoredProductListener = new onNextDefinitionListener() {
        @Override
        public void setReconnectNextListener() {
            checkStoredProduct();
        }
    };

}
