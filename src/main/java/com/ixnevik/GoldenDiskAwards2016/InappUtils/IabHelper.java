/*
 * Binds to the device's billing service in startSetup and keeps the bound interface in mService,
 * which every later purchase, query or consume call uses, so those calls belong after setup has
 * reported success and before dispose. A purchase runs in two halves: launchPurchaseFlow records
 * the request code and listener and starts the buy intent, and handleActivityResult, fed from the
 * activity's onActivityResult, matches that code and reports to the stored listener. Queries and
 * consumption each run on a new thread and post their listener call to the main thread through
 * mHandler. Purchases from the flow and from queries pass verifiedPurchase, so data whose
 * signature fails against the constructor's key never reaches a listener as a Purchase.
 */
package com.ixnevik.GoldenDiskAwards2016.InappUtils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the in-app billing service (billing API version 3, "inapp" items): setup, owned-item
 * query, purchase flow and consumption. Every purchase is accepted only when its data carries a
 * valid signature (SHA1withRSA) made with the key whose base64 X.509 form is given to the
 * constructor.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    // billing service response codes
    static final int RESPONSE_OK = 0;
    /**
     * Also reported by handleActivityResult when the activity result is not RESULT_OK although the
     * returned bundle carries no error.
     */
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    /**
     * Used too for this helper's own failures: a remote exception, a failed launch or a missing
     * result intent.
     */
    static final int RESPONSE_ERROR = 6;
    // this helper's own code: purchase data missing, unreadable or not signed with our key
    static final int VERIFICATION_FAILED = -1;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private Context mContext;
    private String mSignatureBase64;
    private boolean mDebugLog = false;
    /**
     * Null until onServiceConnected runs, and set back to null on disconnect and by dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Bound to the main looper, so the background threads of queryInventoryAsync and consumeAsync
     * hand their listener calls to the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    // the running purchase flow
    private int mRequestCode;
    /**
     * Set by launchPurchaseFlow only once a buy intent is obtained, and cleared only by dispose;
     * while it is null handleActivityResult claims no result.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds to the billing service and checks that it supports in-app items. The listener gets a
     * failure at once when no billing service is installed.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Only services answering the billing bind action count; with none, the listener fails
        // synchronously and mServiceConn stays null, so a later dispose unbinds nothing.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }

        ServiceInfo info = services.get(0).serviceInfo;
        serviceIntent.setComponent(new ComponentName(info.packageName, info.name));
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Asks whether this package can sell version-3 "inapp" items; the returned
                    // code becomes the setup result, 0 meaning success, and a RemoteException
                    // counts as RESPONSE_ERROR.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = RESPONSE_ERROR;
                }
                listener.onIabSetupFinished(new IabResult(response, response == RESPONSE_OK ? "Setup successful." : "In-app billing not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }
        };
        // Binding is asynchronous: startSetup returns at once and the listener runs later from
        // onServiceConnected.
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /** Unbinds from the billing service. */
    public void dispose() {
        if (mServiceConn != null)
            mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Asks the billing service for a buy intent and starts it. The result arrives in the
     * activity's onActivityResult, which has to pass it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        try {
            // The service answers with a bundle holding a response code and, on success, a pending
            // buy intent under BUY_INTENT; the payload is passed through as given.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = getResponseCode(buyIntentBundle);
            if (response != RESPONSE_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the intent starts so handleActivityResult can tell this flow's result
            // from others; a new launch overwrites the previous code and listener.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            logDebug("Launching buy intent for " + sku);
            // The result comes back to act under requestCode; the empty Intent and zero flags add
            // nothing to the fill-in.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, "Failed to launch the purchase flow: " + e), null);
        }
    }

    /**
     * Handles the purchase flow's activity result. Returns false when the request code is not the
     * flow's one.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the latest flow's request code is matched; any other code is left for the activity
        // to handle.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;

        // A missing intent is an error; an intent without RESPONSE_CODE counts as OK through
        // getResponseCode.
        int response = data == null ? RESPONSE_ERROR : getResponseCode(data.getExtras());
        if (resultCode != Activity.RESULT_OK || response != RESPONSE_OK) {
            // A response of OK with a non-RESULT_OK result code is reported as user canceled:
            // result code 0 with response 0 gives response 1, while result code -1 with response 7
            // gives 7.
            mPurchaseListener.onIabPurchaseFinished(new IabResult(response == RESPONSE_OK ? RESPONSE_USER_CANCELED : response, "Purchase not completed (result code " + resultCode + ")."), null);
            return true;
        }

        // Missing or empty data or signature, a bad signature or unreadable JSON all give null
        // here and so VERIFICATION_FAILED.
        Purchase purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        if (purchase == null)
            mPurchaseListener.onIabPurchaseFinished(new IabResult(VERIFICATION_FAILED, "Purchase signature verification failed."), null);
        else
            mPurchaseListener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Success"), purchase);
        return true;
    }

    /** Queries the owned in-app items on a background thread; the listener runs on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Read once on the calling thread, so the worker uses the service bound at call time even
        // if dispose clears the field meanwhile.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled page by page; if a page fails, the purchases already added stay and the
                // listener still gets this inventory along with the error.
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(service, inventory);
                } catch (RemoteException e) {
                    result = new IabResult(RESPONSE_ERROR, "Remote exception while refreshing inventory.");
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(IInAppBillingService service, Inventory inventory) throws RemoteException {
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = getResponseCode(owned);
            if (response != RESPONSE_OK)
                return new IabResult(response, "Error refreshing inventory.");

            // The two lists run in parallel: entry i of the data list is signed by entry i of the
            // signature list.
            ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < purchaseDataList.size(); i++) {
                Purchase purchase = verifiedPurchase(purchaseDataList.get(i), signatureList.get(i));
                // Entries failing verification are left out; two purchases with the same SKU keep
                // the later one.
                if (purchase != null)
                    inventory.mPurchaseMap.put(purchase.getSku(), purchase);
            }
            // An absent or empty token ends the loop, so a single page with no token means a
            // single call.
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return new IabResult(RESPONSE_OK, "Inventory refresh successful.");
    }

    /** Consumes the purchase on a background thread; the listener runs on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // Consumption is by the purchase token read from its data; the code returned
                    // becomes the result, 0 meaning consumed.
                    int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == RESPONSE_OK ? "Consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(RESPONSE_ERROR, "Remote exception while consuming " + purchase.getSku());
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    // A missing RESPONSE_CODE means OK; the service may send it as an Integer or a Long.
    private static int getResponseCode(Bundle b) {
        // Example: a bundle holding 7L as a Long yields 7; a null bundle or a bundle without the
        // key yields 0 (OK).
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        return o == null ? RESPONSE_OK : ((Number) o).intValue();
    }

    // The purchase, when its data is signed with our key and readable; otherwise null.
    private Purchase verifiedPurchase(String purchaseData, String signature) {
        try {
            // The signature is checked on the raw string before any parsing, so unsigned data is
            // never parsed.
            if (verifySignature(purchaseData, signature))
                return new Purchase(purchaseData);
        } catch (JSONException e) {
            // Thrown by the Purchase constructor when correctly signed data is not a JSON object.
            Log.w(TAG, "Unreadable purchase data: " + purchaseData);
            return null;
        }
        Log.w(TAG, "Purchase signature verification failed: " + purchaseData);
        return null;
    }

    private boolean verifySignature(String data, String signature) {
        // Any empty key, data or signature fails at once instead of reaching the crypto code.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature))
            return false;
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(keySpec));
            // The signature covers the UTF-8 bytes of the data string exactly as received, so any
            // change to it fails verification.
            sig.update(data.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // a malformed key or signature
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog)
            Log.d(TAG, msg);
    }
}
