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
                gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.e)
                .a(AppUtil.stripPadding(cValueFromJNI()) + ".apps.googleusercontent.com")
                .b()
                .d();
        apiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.f, gso)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .b();
    }

    public void signIn(int requestCode, Activity activity) {
        apiClient.i();
        Intent signInIntent = Auth.k.a(apiClient);
        activity.startActivityForResult(signInIntent, requestCode);
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    public void handleSignInResult(GoogleSignInResult result, final GiftCallbacks.BooleanCallback callback, Activity activity, FirebaseAuth mFirebaseAuth) {
        if(result==null || (result!=null && result.c() && result.a()!=null)){
            if(mFirebaseAuth.b()==null){
                if(result!=null){
                    mFirebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(result.a().b(), null))
                            .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {
                                    if (task.b()) {
                                        task.c().a().d();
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
        mFirebaseAuth.d();
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
