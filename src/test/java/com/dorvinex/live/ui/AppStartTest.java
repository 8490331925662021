package com.dorvinex.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorvinex.live.purchase.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0, new File("stubs/server/data"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppUtils.KEY_SERVER_URL, server.baseUrl()).putString("key_fav_country", "IND").commit();
        AppUtils.applyServerSetting(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
    }

    static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i), text);
            if (b != null) return b;
        }
        return null;
    }

    @Test
    public void launcherLaterOpensTabActivityWithTheServersTournaments() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FollowChessLoginActivity login = Robolectric.buildActivity(FollowChessLoginActivity.class, main).setup().get();
        button(login.getWindow().getDecorView(), "Later").performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class, next).setup();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(tab.get().getWindow().getDecorView(), texts);
        System.out.println("SCREEN: " + texts);
        assertTrue(texts.toString(), texts.contains("Riverside Spring Open 2024 LIVE"));
        assertTrue(texts.toString(), texts.contains("Harbor City Rapid 2024"));
        assertTrue(texts.toString(), texts.contains("Lakeside Masters 2024"));
        assertTrue(texts.toString(), texts.contains("Watch list"));
    }
}
