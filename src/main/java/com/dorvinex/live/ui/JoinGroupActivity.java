package com.dorvinex.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.firebase.auth.FirebaseAuth;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.account.SignInHandler;
import com.dorvinex.live.account.session.AuthChecker;
import com.dorvinex.live.chat.chatui.ChatFragment;
import com.dorvinex.live.chat.pojo.Group;

import lib.common.signin.SignInHelper;

public class JoinGroupActivity extends AppCompatActivity
        implements AuthChecker.AuthCallback, SignInHandler.SignInCallback {
    Button loginButton;
    ProgressBar progressBar;
    MyApplication application;
    SignInHelper signInHelper;

    /**
     * Swaps the login button for the progress bar. The auth check starts only when a Firebase user
     * exists, and handleJoinIntent runs at once if application.user is already set, so it can also
     * run a second time from onAuthReady.
     */
    private void checkLoginAndJoin() {
        loginButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            new AuthChecker().check(application, this);
        }
        if (application.user != null) {
            handleJoinIntent();
        }
    }

    private void showChatFragment(Group group) {
        Fragment frag = ChatFragment.newInstance(null, group, application.user);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.p(R.id.content_frame, frag);
        transaction.g(null);
        transaction.i();
        // The progress bar is hidden only after the chat fragment transaction is committed.
        progressBar.setVisibility(View.GONE);
    }

    private void showLoginButton() {
        loginButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void handleJoinIntent() {
        if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            getIntent().getData().getQueryParameter("id");
        } else {
            // Intents other than ACTION_VIEW open the chat with a null group.
            showChatFragment(null);
        }
    }

    @Override
    public void onAuthReady() {
        // Skipped while finishing so that no fragment is committed on a closing activity.
        if (!isFinishing()) {
            handleJoinIntent();
        }
    }

    @Override
    public void onAuthChecked(boolean groupFound) {
        checkLoginAndJoin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 20 with RESULT_OK is handled; cancelled or other results are ignored.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            GoogleSignInResult result = com.google.android.gms.auth.a.a.h.a(data);
            // The toast only reports the error; the result, even if null, is still passed to
            // signInHelper and SignInHandler below.
            if (result == null || !result.b()
                    || result.a() == null) {
                Toast.makeText(this,
                        getString(R.string.error_signin)
                                + " " + getString(R.string.error_contact_us), Toast.LENGTH_SHORT).show();
            }
            signInHelper.onSignInResult(result);
            SignInHandler tempHandler = new SignInHandler();
            tempHandler.handleResult(this, result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.join_group_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_joingroup);
        loginButton = (Button) findViewById(R.id.btnLogin);
        application = (MyApplication) getApplication();
        signInHelper = new SignInHelper(this);
        // A signed-in user goes straight to the join flow; otherwise only the login button is
        // shown.
        if (signInHelper.isSignedIn()) {
            checkLoginAndJoin();
        } else {
            showLoginButton();
        }
    }
}
