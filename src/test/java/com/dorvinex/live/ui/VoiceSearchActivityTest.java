package com.dorvinex.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceSearchActivityTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Before
    public void start() throws Exception {
        TabActivity tab = AppTestSupport.startApp();
        AppTestSupport.waitUntil("the live list", () -> AppTestSupport.texts(tab).contains("Harbor City Rapid 2024"));
    }

    private static VoiceSearchActivity search(String query) {
        Intent intent = new Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", query);
        return Robolectric.buildActivity(VoiceSearchActivity.class, intent).setup().get();
    }

    @Test
    public void theFirstTournamentNamedLikeTheQueryOpensInTheBrowser() {
        VoiceSearchActivity voice = search("RIVERSIDE");
        Intent page = shadowOf(voice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().endsWith("riverside-spring-open-2024"));
        assertTrue(voice.isFinishing());
    }

    @Test
    public void aQueryThatMatchesNothingSaysSo() {
        VoiceSearchActivity voice = search("blitz");
        assertNull(shadowOf(voice).getNextStartedActivity());
        assertTrue(AppTestSupport.texts(voice).toString(), AppTestSupport.texts(voice).contains("No tournament found for blitz"));
        assertFalse(voice.isFinishing());
    }
}
