// Stand-in for Google sign-in's entry point (the served play-services-auth signs in through Play services,
// which no device here has): the sign-in API, answered by the stand-in account chooser SignInHubActivity.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            GoogleSignInOptions options = client.getApiOptions(GOOGLE_SIGN_IN_API);
            if (options == null) {
                throw new IllegalStateException("GoogleApiClient is not built with Auth.GOOGLE_SIGN_IN_API");
            }
            return SignInHubActivity.intentFor(client.getContext(), options);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return SignInHubActivity.resultFrom(data);
        }
    };

    private Auth() {
    }
}
