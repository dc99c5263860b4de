/*
 * Wraps a GoogleApiClient set up for Google sign-in with the user's email and ID. The constructor
 * builds the client at once, so the context passed in must be an AppCompatActivity or the cast
 * fails. setLogin starts the sign-in screen; its result comes back to the calling activity's
 * onActivityResult under RC_SIGN_IN. setLogout signs out and then disconnects in the result
 * callback. The client is held in a static field, so every instance and every caller of the
 * accessor share the most recently built one.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class LoginGooglePlus {

    private Context context = null;

    /**
     * Static, so building a new instance replaces the client for all existing instances.
     */
    private static GoogleApiClient mGoogleApiClient = null;
    /**
     * The caller's onActivityResult must compare against this code to pick out the sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Request code given to the Play services error dialog built in onConnectionFailed.
     */
    private static final int SIGN_IN_CODE = 0;

    private ConnectionResult mConnectionResult = null;
    private GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener = null;
    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = null;


    public LoginGooglePlus(Context context, GoogleApiClient.ConnectionCallbacks mConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener, ConnectionResult mConnectionResult) {
        this.context = context;
        this.mConnectionFailedListener = mConnectionFailedListener;
        this.mConnectionCallbacks = mConnectionCallbacks;
        this.mConnectionResult = mConnectionResult;

        setReference();
    }

    private void setReference() {

        // DEFAULT_SIGN_IN is extended with requests for the account's email and ID.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .build();

        // enableAutoManage ties connect and disconnect to the activity's lifecycle and reports
        // failures to mConnectionFailedListener; mConnectionCallbacks hears of connects.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage((AppCompatActivity) context, mConnectionFailedListener)
                .addConnectionCallbacks(mConnectionCallbacks)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();

    }

    public void setLogin(Activity activity) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void setLogout() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Log.d("nh", "status : " + status.getStatus());
                        // The disconnect runs only after the sign-out result arrives, so it never
                        // cuts off the sign-out request itself.
                        mGoogleApiClient.disconnect();
                    }
                });
    }

    public boolean isConnected() {
         return mGoogleApiClient.isConnected();
    }

    public Dialog onConnectionFailed(ConnectionResult connectionResult) {
        // The error dialog is shown from the context, cast to Activity, that the instance was
        // built with.
        return GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), (Activity) context, SIGN_IN_CODE);
    }

    public GoogleApiClient mGoogleApiClient() {
        return mGoogleApiClient;
    }
}
