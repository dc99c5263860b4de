/*
 * Parses one purchase data JSON string into order id, product id (kept as the SKU), developer
 * payload and purchase token, keeping the raw string for toString. Fields missing from the JSON
 * become empty strings through optString, so only text that is not a JSON object throws.
 */
package com.ixnevik.GoldenDiskAwards2016.InappUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the purchase data JSON the billing service returns.
 */
public class Purchase {
    private String mOrderId;
    private String mSku;
    private String mDeveloperPayload;
    private String mToken;
    private String mOriginalJson;

    Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mOriginalJson = jsonPurchaseInfo;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    /**
     * IabHelper.consumeAsync consumes this purchase by this token.
     */
    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
