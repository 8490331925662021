/*
 * Opens a chat group once the user is signed in. A view link opens the group it names, and any
 * other start opens the default chat. onCreate asks GiftManager whether a sign-in exists, then
 * either starts the login check or shows the login button. The check ends in onAuthReady, which
 * puts a ChatFragment in content_frame. Sign-in results with request code 20 go to both
 * GiftManager and a new LoginHandler, and its onLoginComplete reruns the check.
 */
package com.dorvinex.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.firebase.auth.FirebaseAuth;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.gift.GiftCallbacks;
import com.dorvinex.gift.GiftManager;
import com.dorvinex.gift.pojo.Reward;
import com.dorvinex.live.account.session.AuthChecker;
import com.dorvinex.live.chat.LoginHandler;
import com.dorvinex.live.chat.chatui.ChatFragment;
import com.dorvinex.live.chat.pojo.Group;

import java.util.List;

public class JoinGroupActivity extends AppCompatActivity
        implements AuthChecker.AuthCallback, LoginHandler.LoginListener, GiftCallbacks.RewardListCallback {
    Button loginButton;
    ProgressBar progressBar;
    MyApplication application;
    GiftManager signInHelper;

    /**
     * Swaps the login button for the progress bar. The auth check starts only when a Firebase user
     * exists, and the join then runs from onAuthReady; otherwise handleJoinIntent runs at once if
     * application.currentUser is already set.
     */
    private void checkLoginAndJoin() {
        loginButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            new AuthChecker().check(application, this);
        } else if (application.currentUser != null) {
            handleJoinIntent();
        }
    }

    private void showChatFragment(Group group) {
        // application.currentUser is passed as the chat user. A null group, from a non-view start,
        // is passed through unchanged.
        Fragment frag = ChatFragment.newInstance(null, group, application.currentUser);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, frag);
        // Because the chat goes on the back stack, Back pops it before the activity closes.
        transaction.addToBackStack(null);
        transaction.commit();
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
            // For an ACTION_VIEW intent, the data URI's id query parameter becomes the group id.
            // For example, a link ending "?id=abc" opens group abc, and a missing parameter gives
            // a null id. The other Group arguments are fixed at null and 2.
            showChatFragment(new Group(null, getIntent().getData().getQueryParameter("id"), 2));
        } else {
            showChatFragment(null);
        }
    }

    @Override
    public void onAuthReady() {
        // Skipped once the activity is finishing, so no fragment is committed on a closing screen.
        if (!isFinishing()) {
            handleJoinIntent();
        }
    }

    @Override
    public void onLoginComplete(boolean groupFound) {
        // Every completed login reruns the check, whatever groupFound is.
        checkLoginAndJoin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and non-OK results reach only super.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // The toast only reports the error; the result, even if null, is still passed to
            // signInHelper and LoginHandler below.
            if (result == null || !result.isSuccess()
                    || result.getSignInAccount() == null) {
                Toast.makeText(this,
                        getString(R.string.error_signin)
                                + " " + getString(R.string.error_contact_us), Toast.LENGTH_SHORT).show();
            }
            signInHelper.handleSignInResult(result);
            LoginHandler tempHandler = new LoginHandler();
            tempHandler.startSignIn(this, result);
        }
    }

    /**
     * The rewards of the account just signed in (GiftManager delivers them after a sign-in): an
     * active one (status 300) turns the ads off, as it does at TabActivity's start.
     */
    @Override
    public void onRewardsLoaded(List<Reward> rewards) {
        if (rewards != null) {
            for (Reward reward : rewards) {
                // Each reward is checked on its own, and one active reward is enough to disable
                // ads. Later matches just set the same flag again.
                if (reward.getSkuStatus() == 300) {
                    MyApplication.setAdsDisabled(true);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.join_group_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_joingroup);
        loginButton = (Button) findViewById(R.id.btnLogin);
        application = (MyApplication) getApplication();
        // signInHelper is created here before any branch, because onActivityResult later uses it
        // to handle the sign-in result.
        signInHelper = new GiftManager(this);
        if (signInHelper.isSignedIn()) {
            checkLoginAndJoin();
        } else {
            showLoginButton();
        }
    }
}
