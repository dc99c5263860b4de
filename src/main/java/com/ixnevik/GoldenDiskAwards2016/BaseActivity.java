/*
 * Base for the app's screens. It keeps, in static fields shared by every instance, the currently
 * resumed activity, one GoogleApiClient and one LoginGooglePlus helper. Each instance connects the
 * shared client in onStart if one has been set, and records itself as self while resumed.
 * setLogout signs out through the helper's client and, once the sign-out result arrives,
 * disconnects the shared client.
 */
package com.ixnevik.GoldenDiskAwards2016;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.ixnevik.GoldenDiskAwards2016.Setting.LoginGooglePlus;

public class BaseActivity extends AppCompatActivity {
    protected static Activity self = null;

    private static LoginGooglePlus loginGooglePlus = null;
    private static GoogleApiClient mGoogleApiClient = null;


    @Override
    protected void onResume() {
        super.onResume();
        self = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }


    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    /**
     * Only clears self if it still points at this instance, so an activity that pauses or is
     * destroyed after another has resumed does not wipe the newer value.
     */
    private void clearReferences(){
        if (self == this)
            self = null;
    }

    //---------------------------------------------
    // 구글 로그인
    //---------------------------------------------
    public void onGoogleLoginConnected(final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks,
                                       final GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener,
                                       ConnectionResult mConnectionResult) {
        loginGooglePlus = new LoginGooglePlus(this, mConnectionCallbacks, mConnectionFailedListener, mConnectionResult);
    }

    public LoginGooglePlus getLoginGooglePlus() {
        return loginGooglePlus;
    }

    public void setGoogleApiClient(GoogleApiClient mGoogleApiClient) {
        BaseActivity.mGoogleApiClient = mGoogleApiClient;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void setLogout() {
        // Requires onGoogleLoginConnected to have been called first, since loginGooglePlus is
        // dereferenced without a null check. Nothing happens when its client is not connected.
        Log.d("nh", "isConnected : " + loginGooglePlus.mGoogleApiClient().isConnected());
        if(loginGooglePlus.mGoogleApiClient().isConnected()) {

            Auth.GoogleSignInApi.signOut(loginGooglePlus.mGoogleApiClient()).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    Log.d("nh", "status : " + status.getStatus());
                    mGoogleApiClient.disconnect();
                }
            });
        }
    }
}
