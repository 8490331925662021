// Stand-in for Google sign-in's account chooser (see Auth): started with the sign-in intent, it signs in
// this device's stand-in Google account and returns it, with an ID token when the options ask for one.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInHubActivity extends Activity {
    private static final String EXTRA_SERVER_CLIENT_ID = "standin.serverClientId";
    private static final String EXTRA_REQUEST_EMAIL = "standin.requestEmail";
    private static final String EXTRA_SIGNED_IN = "standin.signedIn";
    private static final String EXTRA_ID_TOKEN = "standin.idToken";

    /** The one Google account on a device with the stand-in services. */
    private static final String ACCOUNT_ID = "standin-google-account";
    private static final String ACCOUNT_NAME = "Stand-in User";
    private static final String ACCOUNT_EMAIL = "standin.user@localhost";

    public static Intent intentFor(Context context, GoogleSignInOptions options) {
        return new Intent(context, SignInHubActivity.class)
                .putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId)
                .putExtra(EXTRA_REQUEST_EMAIL, options.requestEmail);
    }

    /** The result a sign-in returned; cancelled (no account) when data is null or carries no account. */
    public static GoogleSignInResult resultFrom(Intent data) {
        if (data == null || !data.getBooleanExtra(EXTRA_SIGNED_IN, false)) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent().putExtra(EXTRA_SIGNED_IN, true);
        String serverClientId = request.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        if (serverClientId != null) {
            try {
                JSONObject claims = new JSONObject()
                        .put("iss", "accounts.standin")
                        .put("aud", serverClientId)
                        .put("sub", ACCOUNT_ID)
                        .put("name", ACCOUNT_NAME)
                        .put("iat", System.currentTimeMillis() / 1000);
                if (request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
                    claims.put("email", ACCOUNT_EMAIL);
                }
                result.putExtra(EXTRA_ID_TOKEN, IdToken.make(claims));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
