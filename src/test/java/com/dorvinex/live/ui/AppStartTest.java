package com.dorvinex.live.ui;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void launcherLaterOpensTabActivityWithTheServersTournaments() {
        TabActivity tab = AppTestSupport.startApp();
        AppTestSupport.waitUntil("the tournament lists", () -> AppTestSupport.texts(tab).contains("Lakeside Masters 2024")
                && AppTestSupport.texts(tab).contains("Harbor City Rapid 2024"));
        List<String> texts = AppTestSupport.texts(tab);
        System.out.println("SCREEN: " + texts);
        assertTrue(texts.toString(), texts.contains("Riverside Spring Open 2024 LIVE"));
        assertTrue(texts.toString(), texts.contains("Watch list"));
    }
}
