package com.dorvinex.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.purchase.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProActivityTest {
    private static final String MONTH = AppUtils.subscriptionProductIds[0];
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();
    private TabActivity tab;

    @Before
    public void start() throws Exception {
        // The store lists the month's subscription at its price; nothing is owned.
        InAppBillingService.addProduct("subs", MONTH, "$2.49");
    }

    @After
    public void stop() {
        InAppBillingService.reset();
    }

    private void startApp() {
        tab = AppTestSupport.startApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        AppTestSupport.waitUntil("the store's price", () -> "$2.49".equals(app.priceLabels[0]));
    }

    /** Remove ads, then the month's subscription on the pro screen. */
    private void buyTheMonth() {
        tab.onOptionsItemSelected(new RoboMenuItem(R.id.menu_remove_ads));
        ShadowActivity.IntentForResult request = shadowOf(tab).getNextStartedActivityForResult();
        ProActivity pro = Robolectric.buildActivity(ProActivity.class, request.intent).setup().get();
        AppTestSupport.button(pro.getWindow().getDecorView(), "Pro for 1 month  $2.49").performClick();
        shadowOf(tab).receiveResult(request.intent, shadowOf(pro).getResultCode(), shadowOf(pro).getResultIntent());
    }

    @Test
    public void anUnpaidPurchaseEndsUnpaidAndTheAdsStay() {
        startApp();
        // The banner was loaded through the ads stand-in at the start.
        assertTrue(tab.findViewById(R.id.ad_ref).getBackground() instanceof ColorDrawable);
        buyTheMonth();
        AppTestSupport.waitUntil("the store's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error purchasing: (4: Unable to buy item)", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.isPremium());
        assertTrue(tab.findViewById(R.id.ad_ref).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void anOwnedPurchaseGoesToTheVerifyServerWhichRefusesIt() throws Exception {
        // The app is signed, as an installed one is; the verify request carries a token made with it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[] {new Signature("0a1b2c3d")};
        InAppBillingService.addPurchase("inapp", "{\"packageName\":\"com.dorvinex.live\",\"productId\":\"" + MONTH
                + "\",\"purchaseToken\":\"t-1\",\"purchaseTime\":1700000000000}", "c2lnbmF0dXJl");
        startApp();
        buyTheMonth();
        AppTestSupport.waitUntil("the verify server's answer", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("(Code: FD2)"));
        assertEquals(1, server.server.received("verify").size());
        assertFalse(MyApplication.isPremium());
    }
}
