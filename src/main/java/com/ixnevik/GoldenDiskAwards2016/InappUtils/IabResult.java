package com.ixnevik.GoldenDiskAwards2016.InappUtils;

/**
 * Result of an in-app billing operation: the billing response code (0 = OK) and a message.
 */
public class IabResult {
    private int mResponse;
    private String mMessage;

    IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
