/*
 * Shows one news article in a WebView, with a share action in its own toolbar. newInstance keeps
 * the Article in a field. onCreateView either reloads saved HTML or starts an ArticleHtmlTask
 * keyed by the article's id; that task later calls showHtml, which wraps the body in a page and
 * loads it. onSaveInstanceState stores the article as JSON, and the page once it has loaded, so a
 * recreated fragment gets both back without going through newInstance.
 */
package com.dorvinex.live.ui.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.gson.GsonBuilder;
import com.dorvinex.live.R;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.pgnfetcher.news.model.Article;

public class NewsDetailFragment extends Fragment {

    String htmlText;
    private WebView webView;

    AlphaAnimation fadeIn = new AlphaAnimation(0.0f,
            1.0f);

    Article newsItem;
    private ProgressBar progressBar;

    private Toolbar toolbar;

    /**
     * The article goes into a field, not the fragment's arguments, so after recreation only the
     * NewsMeta JSON from saved state restores it.
     */
    public static NewsDetailFragment newInstance(Article newsItem) {
        NewsDetailFragment fragment = new NewsDetailFragment();

        fragment.newsItem=newsItem;

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_webview, container, false);

        webView=(WebView) view.findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        progressBar=(ProgressBar)view.findViewById(R.id.progress_bar);

        // Restores the page from saved state instead of downloading it again. onSaveInstanceState
        // writes NewsMeta always and HtmlText only once htmlText is set.
        if (savedInstanceState != null) {
            htmlText = savedInstanceState.getString("HtmlText");

            String json=savedInstanceState.getString("NewsMeta");
            if (json!=null)
                newsItem=new GsonBuilder().create().fromJson(json, Article.class);
        }
        if (htmlText != null) {
            webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
        }
        else {
            // newsItem must be set by this point, by newInstance or from NewsMeta, because its id
            // is the name appended to the news base URL.
            new ArticleHtmlTask(newsItem.getId(), this).execute();
        }

        return view;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops whatever items other fragments left in the menu before adding this screen's share
        // item.
        menu.clear();
        inflater.inflate(R.menu.menu_news, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if (id==R.id.menu_share_news) {
            String url=String.format("http://news-site.example/news/%s",newsItem.getId());
            AppUtils.shareText(getContext(),url,newsItem.getTitle());
        }
        // Every item is reported as handled, including ones this fragment does nothing with.
        return true;
    }
    /**
     * Called on the main thread when the download ends. A null html leaves the page blank but
     * still hides the progress bar. It also leaves htmlText unset, so the page is not saved across
     * recreation.
     */
    public void showHtml(String html) {
        if (progressBar!=null)
            progressBar.setVisibility(View.INVISIBLE);

        if (html!=null) {
            // The head declares UTF-8, matching the encoding passed to loadDataWithBaseURL.
            htmlText="<html><head>" +
                    "<meta http-equiv='Content-Type' content='text/html' charset='UTF-8' />" +
                    "</head>" +
                    "<body>" +
                    html +
                    "</body></html>";

            // With a null base URL, relative links and images in the body resolve against
            // about:blank.
            webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Installs this fragment's toolbar as the activity's action bar, so the options menu shows
        // in it; the cast requires an AppCompatActivity host.
        AppCompatActivity actionBarActivity=(AppCompatActivity)getActivity();
        actionBarActivity.setSupportActionBar(toolbar);
        actionBarActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (htmlText!=null) {
            outState.putString("HtmlText", htmlText);
        }
        // Pretty printing only adds whitespace; Gson reads it back the same way in onCreateView.
        String json=new GsonBuilder().setPrettyPrinting().create().toJson(newsItem);
        outState.putString("NewsMeta",json);
    }
}
