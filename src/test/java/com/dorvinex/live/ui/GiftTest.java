package com.dorvinex.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.android.vending.billing.InAppBillingService;
import com.dorvinex.live.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();
    private TabActivity tab;

    @Before
    public void start() throws Exception {
        tab = AppTestSupport.startApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @After
    public void stop() {
        InAppBillingService.reset();
    }

    /** Drawer, "Gift Pro", then Proceed: signed out, the sign-in comes first. Returns the gift dialog. */
    private AlertDialog openGiftDialog() {
        NavigationView nav = (NavigationView) tab.findViewById(R.id.nav_view);
        tab.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_gift));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.completeSignIn(tab);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void payFor(AlertDialog gift, String email) {
        ((EditText) gift.findViewById(R.id.email_entry)).setText(email);
        gift.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGiftToACheckedAddressGoesToTheStoreAndEndsUnpaid() {
        payFor(openGiftDialog(), "friend@example.org");
        AppTestSupport.waitUntil("the store's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error purchasing: (4: Unable to buy item)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyOrInvalidAddressIsRefusedByTheDialog() {
        AlertDialog gift = openGiftDialog();
        payFor(gift, "");
        assertEquals("Please enter a valid e-mail address", ShadowToast.getTextOfLatestToast());
        payFor(gift, "friend at example");
        assertEquals("Please enter a valid e-mail address", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(gift.isShowing());
    }
}
