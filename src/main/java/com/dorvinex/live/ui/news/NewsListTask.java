/*
 * Requests one page of articles from the news collection service on a background thread and hands
 * them to a NewsFragment. The constructor keeps the application context, the query and the flag.
 * fetchNews builds the client, lets AppUtils configure its endpoint, and runs getPage
 * synchronously. onPostExecute then passes the result to addNews on the main thread.
 */
package com.dorvinex.live.ui.news;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.pgnfetcher.news.client.NewsMetaCollectionClient;
import com.dorvinex.pgnfetcher.news.model.Article;
import com.dorvinex.pgnfetcher.news.model.ArticleList;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import java.io.IOException;
import java.util.List;

public class NewsListTask extends AsyncTask<Void, Void, List<Article>> {
    String query;
    NewsFragment listener;
    boolean flag;
    final Context context;
    public NewsListTask(NewsFragment listener, String query, boolean flag) {
        this.listener=listener;
        // The endpoint's server setting is read in the background, after the fragment may be gone.
        this.context=listener.getContext().getApplicationContext();
        this.query=query;
        this.flag=flag;
    }

    protected List<Article> fetchNews(Void... params) {
        List<Article> articles;

        NewsMetaCollectionClient.Builder builder=new NewsMetaCollectionClient.Builder(AndroidHttp.newCompatibleTransport(),new AndroidJsonFactory(),null);
        AppUtils.configureEndpoint(context, builder);
        NewsMetaCollectionClient newsCollectionClient=builder.build();
        ArticleList articleList=null;
        try {
            articleList = newsCollectionClient.getPage(query,flag).execute();
            // A null response, a missing item list and an empty one all become null, as does an
            // IOException below, so addNews cannot tell "nothing new" from a failure.
            if (articleList!=null && articleList.getItems()!=null && articleList.getItems().size()>0) {
                articles=articleList.getItems();
            }
            else articles=null;

        } catch (IOException e) {
            e.printStackTrace();
            articles=null;
        }

        return articles;
    }

    protected void deliverNews(List<Article> items) {
        // Runs on the main thread; addNews itself discards the result if the activity is gone or
        // finishing.
        listener.addNews(items);
    }

    @Override
    protected List<Article> doInBackground(Void... params) {
        return fetchNews(params);
    }

    @Override
    protected void onPostExecute(List<Article> items) {
        deliverNews(items);
    }

}
