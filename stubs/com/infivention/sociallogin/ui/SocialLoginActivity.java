// Stand-in for Infivention's social login screen (not in any registry): offers Google sign-in or "later".
// Google sign-in goes through the stand-in Google sign-in and Firebase auth; the subclass decides what each
// outcome does through finishLogin and onLoginLater.
package com.infivention.sociallogin.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

public abstract class SocialLoginActivity extends AppCompatActivity {
    /** signInResponse of a sign-in made on this screen. */
    protected static final int RESPONSE_SIGNED_IN = 1;
    /** signInResponse when a user was already signed in, so the screen was skipped. */
    protected static final int RESPONSE_ALREADY_SIGNED_IN = 2;

    private static final int REQUEST_SIGN_IN = 9001;
    private static final String PREFS = "social_login";
    private static final String KEY_SKIP_COUNT = "skip_count";

    /** The signed-in user; a subclass may set it before onCreate. */
    protected FirebaseUser currentUser;

    /** Ends the screen: the signed-in email or null, how it ended, and how often "later" was chosen before. */
    public abstract void finishLogin(String emailIfSignedIn, int signInResponse, int skipCount);

    /** Called when the user chooses "later". */
    public abstract void onLoginLater();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (currentUser != null) {
            finishLogin(currentUser.getEmail(), RESPONSE_ALREADY_SIGNED_IN, skipCount());
            return;
        }
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        Button signIn = new Button(this);
        signIn.setText("Sign in with Google");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleSignIn();
            }
        });
        Button later = new Button(this);
        later.setText("Later");
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
                prefs.edit().putInt(KEY_SKIP_COUNT, skipCount() + 1).apply();
                onLoginLater();
            }
        });
        screen.addView(signIn);
        screen.addView(later);
        setContentView(screen);
    }

    private int skipCount() {
        return getSharedPreferences(PREFS, MODE_PRIVATE).getInt(KEY_SKIP_COUNT, 0);
    }

    private void startGoogleSignIn() {
        // The stand-in services make ID tokens for any audience; the package name stands in for the client id.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getPackageName())
                .requestEmail()
                .build();
        GoogleApiClient client = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(client), REQUEST_SIGN_IN);
    }

    /** A Google account that came back is signed in to Firebase; a cancelled sign-in leaves the screen open. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (!result.isSuccess()) {
            return;
        }
        FirebaseAuth.getInstance()
                .signInWithCredential(GoogleAuthProvider.getCredential(result.getSignInAccount().getIdToken(), null))
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            currentUser = task.getResult().getUser();
                            finishLogin(currentUser.getEmail(), RESPONSE_SIGNED_IN, skipCount());
                        } else {
                            Toast.makeText(SocialLoginActivity.this, "Sign-in failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
