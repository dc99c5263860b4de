// Stand-in for the store's billing service (a billing service is not rebuilt): it answers unpaid.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class InAppBillingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 0; // OK
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                // The store's service returns details for each known SKU in the request; this stub
                // ignores skusBundle and always returns an empty list.
                Bundle b = response(0);
                b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                return b;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                return response(3); // BILLING_UNAVAILABLE: no payment can be made here
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                // nothing owned
                Bundle b = response(0);
                b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return b;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return 8; // ITEM_NOT_OWNED
            }
        };
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
