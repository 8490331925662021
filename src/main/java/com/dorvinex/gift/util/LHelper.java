package com.dorvinex.gift.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.dorvinex.gift.GiftCallbacks;

public class LHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = LHelper.class.getName();
    static {System.loadLibrary("cplfcs");}
    private GoogleApiClient apiClient;

    public native static String cValueFromJNI();

    public LHelper(Activity activity){
       buildClient(activity);
    }

    private void buildClient(Activity activity) {
        GoogleSignInOptions
                gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(AppUtil.stripPadding(cValueFromJNI()) + ".apps.googleusercontent.com")
                .requestEmail()
                .build();
        apiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .build();
    }

    public void signIn(int requestCode, Activity activity) {
        apiClient.connect();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        activity.startActivityForResult(signInIntent, requestCode);
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    public void handleSignInResult(GoogleSignInResult result, final GiftCallbacks.BooleanCallback callback, Activity activity, FirebaseAuth mFirebaseAuth) {
        if(result==null || (result!=null && result.isSuccess() && result.getSignInAccount()!=null)){
            if(mFirebaseAuth.getCurrentUser()==null){
                if(result!=null){
                    mFirebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(result.getSignInAccount().getIdToken(), null))
                            .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {
                                    if (task.isSuccessful()) {
                                        task.getResult().getUser().getEmail();
                                        callback.onResult(true);
                                    } else {
                                        callback.onResult(false);
                                    }
                                }
                            });

                }
            }else {
                callback.onResult(true);
            }
        }else {
            callback.onResult(false);
        }
    }

    public void signOut(FirebaseAuth mFirebaseAuth) {
        mFirebaseAuth.signOut();
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
