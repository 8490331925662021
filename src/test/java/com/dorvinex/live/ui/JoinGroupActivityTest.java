package com.dorvinex.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.chat.chatui.ChatFragment;
import com.dorvinex.live.chat.pojo.Message;
import com.dorvinex.live.chat.pojo.UserGroupInfo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JoinGroupActivityTest {
    private static final Intent LINK = new Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.example/joingroup?id=g-link"));
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();


    /** Starts the app and signs in from the drawer. */
    private static void signIn() {
        TabActivity tab = AppTestSupport.startApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ((NavigationView) tab.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.btnLogin).performClick();
        AppTestSupport.completeSignIn(tab);
    }

    @Test
    public void aLinkOpensItsGroupWhereAnIssueCanBeReported() {
        signIn();
        ((MyApplication) RuntimeEnvironment.getApplication()).getFirebaseDatabase().getReference().child("multichat")
                .child("groups").child("g-link").push().setValue(new Message("m1", "welcome to the club", "u2", "Ana", 5L, 0));

        JoinGroupActivity join = Robolectric.buildActivity(JoinGroupActivity.class, LINK).setup().get();
        AppTestSupport.waitUntil("the group's messages", () -> AppTestSupport.texts(join).contains("welcome to the club"));
        assertTrue(AppTestSupport.texts(join).contains("Ana"));

        ChatFragment chat = (ChatFragment) join.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.report_issue));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("the report", () -> "Thank you, your report has been sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("games_not_working", server.server.received("reportissue").get(0).get("type"));
    }

    @Test
    public void theGroupsAdminGetsTheActionDialogOnAMessage() {
        signIn();
        DatabaseReference root = ((MyApplication) RuntimeEnvironment.getApplication())
                .getFirebaseDatabase().getReference().child("multichat");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        root.child("users").child(uid).child("uuid").setValue(uid);
        root.child("users").child(uid).child("groupList").child("g-link")
                .setValue(new UserGroupInfo("Club", "g-link", 2, true, 5L));
        root.child("groups").child("g-link").push().setValue(new Message("m2", "rude words", "u3", "Troll", 6L, 0));

        JoinGroupActivity join = Robolectric.buildActivity(JoinGroupActivity.class, LINK).setup().get();
        AppTestSupport.waitUntil("the group's messages", () -> AppTestSupport.texts(join).contains("rude words"));
        RecyclerView list = (RecyclerView) join.findViewById(R.id.messageRecyclerView);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.messageTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChatFragment chat = (ChatFragment) join.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(chat.getChildFragmentManager().findFragmentByTag("chatdlg") != null);
    }

    @Test
    public void signedOutALinkShowsOnlyTheLoginButton() {
        JoinGroupActivity join = Robolectric.buildActivity(JoinGroupActivity.class, LINK).setup().get();
        assertEquals(View.VISIBLE, join.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(null, join.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }
}
