package com.dorvinex.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.Button;

import com.dorvinex.live.R;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Before
    public void start() throws Exception {
        AppTestSupport.registerBillingService();
    }


    private static Button drawerButton(TabActivity tab) {
        // The drawer's header is set up 300 ms after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        NavigationView nav = (NavigationView) tab.findViewById(R.id.nav_view);
        return (Button) nav.getHeaderView(0).findViewById(R.id.btnLogin);
    }

    @Test
    public void drawerButtonSignsInThenOut() {
        TabActivity tab = AppTestSupport.startApp();
        Button button = drawerButton(tab);
        assertEquals("Sign in", button.getText().toString());

        button.performClick();
        AppTestSupport.completeSignIn(tab);
        assertEquals("Sign out", button.getText().toString());
        assertEquals("standin.user@localhost", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The rewards of the account are asked of the gift server, which issues a session token.
        AppTestSupport.waitUntil("the rewards query", () -> !server.server.received("gift/rewards").isEmpty()
                && tab.getSupportFragmentManager().findFragmentByTag("weldlg") != null);
        assertEquals("standin.user@localhost", server.server.received("gift/rewards").get(0).get("emailId"));

        button.performClick();
        assertEquals("Sign in", button.getText().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void launcherSignInOpensTheAppSignedIn() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FollowChessLoginActivity login = Robolectric.buildActivity(FollowChessLoginActivity.class, main).setup().get();
        AppTestSupport.button(login.getWindow().getDecorView(), "Sign in with Google").performClick();
        AppTestSupport.completeSignIn(login);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals("standin.user@localhost", next.getStringExtra("sisrc"));

        TabActivity tab = Robolectric.buildActivity(TabActivity.class, next).setup().get();
        assertEquals("Sign out", drawerButton(tab).getText().toString());
        assertTrue(login.isFinishing());
    }
}
