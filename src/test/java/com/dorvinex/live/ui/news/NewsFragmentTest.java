package com.dorvinex.live.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorvinex.live.R;
import com.dorvinex.live.purchase.FileStorage;
import com.dorvinex.live.ui.AppTestSupport;
import com.dorvinex.live.ui.TabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    private static NewsFragment openNews(TabActivity tab) {
        NavigationView nav = tab.findViewById(R.id.nav_view);
        tab.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_interviews));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return (NewsFragment) tab.getSupportFragmentManager().findFragmentByTag("newsfrag");
    }

    private static List<String> titles(NewsFragment news) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < news.newsItems.size(); i++) {
            titles.add(news.newsItems.get(i).getTitle());
        }
        return titles;
    }

    @Test
    public void newsShowsTheCacheThenNewerArticlesAndAnArticleOpensAndShares() {
        // an earlier run cached the oldest article only
        FileStorage.writeFile("[{\"id\":\"n2024-003\",\"title\":\"Harbor City Rapid: Wolski wins\",\"author\":\"Harbor Chess Club\","
                + "\"description\":\"<p>Two wins out of two.</p>\",\"timestamp\":\"1711300000000\"}]",
                "news.json", RuntimeEnvironment.getApplication(), "/news");
        TabActivity tab = AppTestSupport.startApp();
        NewsFragment news = openNews(tab);
        AppTestSupport.waitUntil("the newer articles", () -> news.newsItems.size() == 3);
        assertEquals("[Round 1: Brenner beats Rao, Riverside Spring Open starts on Saturday, Harbor City Rapid: Wolski wins]",
                titles(news).toString());
        assertTrue(FileStorage.readFile("news.json", tab, "/news").contains("Round 1: Brenner beats Rao"));

        RecyclerView list = news.getView().findViewById(R.id.recycler_view);
        ImageView image = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemImage);
        AppTestSupport.waitUntil("the card's image", () -> {
            // drawn frames, which the image load waits for to know its size
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return image.getDrawable() != null;
        });
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NewsDetailFragment detail = (NewsDetailFragment) tab.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        AppTestSupport.waitUntil("the article", () -> detail.getView().findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        WebView page = detail.getView().findViewById(R.id.webView1);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Games start at 14:00 each day."));

        ((Toolbar) detail.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_share_news, 0);
        Intent share = shadowOf(tab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://news-site.example/news/n2024-001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withNoNewerNewsTheCachedListStays() {
        TabActivity tab = AppTestSupport.startApp();
        NewsFragment first = openNews(tab);
        AppTestSupport.waitUntil("the news", () -> first.newsItems != null && first.newsItems.size() == 3);
        tab.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        NewsFragment again = openNews(tab);
        assertEquals(titles(first), titles(again));
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppTestSupport.waitUntil("the request for newer news", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(titles(first), titles(again));
        assertEquals(3, ((RecyclerView) again.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
