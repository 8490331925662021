package com.dorvinex.live.ui.news;

import android.os.AsyncTask;

import com.dorvinex.pgnfetcher.news.client.NewsMetaCollectionClient;
import com.dorvinex.pgnfetcher.news.model.Article;
import com.dorvinex.pgnfetcher.news.model.ArticleList;

import java.io.IOException;
import java.util.List;

public class NewsListTask extends AsyncTask<Void, Void, List<Article>> {
    String query;
    NewsFragment listener;
    boolean flag;
    public NewsListTask(NewsFragment listener, String query, boolean flag) {
        this.listener=listener;
        this.query=query;
        // query is the newest cached article's timestamp, or "-1" when nothing is cached. It and
        // flag go to getPage unchanged.
        this.flag=flag;
    }

    /**
     * Returns null both on IOException and when the page has no items, so callers cannot tell an
     * error from "nothing new". A non-null result always holds at least one article.
     */
    protected List<Article> fetchNews(Void... params) {
        List<Article> articles;

        NewsMetaCollectionClient newsCollectionClient=new NewsMetaCollectionClient.Builder(com.google.api.client.a.a.a.a.a(),new com.google.api.client.a.a.b.a(),null).build();
        ArticleList articleList=null;
        try {
            articleList = newsCollectionClient.getPage(query,flag).g();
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
