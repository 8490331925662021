/*
 * Shows the news list, first from a cached JSON file and then with articles fetched by
 * NewsListTask. loadNews reads the cache, displays it, and starts the task with the first cached
 * article's timestamp as its query, or with "-1" when there is no cache. The task calls addNews on
 * the main thread. addNews puts the new items at the front of newsItems, refreshes or creates the
 * adapter, and writes the whole list back to the same file. NewsAdapter reads newsItems directly,
 * so the list must be set before setupRecyclerView runs.
 */
package com.dorvinex.live.ui.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorvinex.live.R;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.purchase.FileStorage;
import com.dorvinex.live.ui.DrawerFragment;
import com.dorvinex.pgnfetcher.news.model.Article;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends DrawerFragment {
    public static final String TAG2 = NewsFragment.class.getSimpleName();
    private static final char[] screenNameChars = {'I', 'n', 't', 'e', 'r', 'v', 'i', 'e', 'w', ' ', 'S', 'c', 'r', 'e', 'e', 'n'};

    RecyclerView recyclerView;
    GridLayoutManager layoutManager;

    ProgressBar progressBar;

    public List<Article> newsItems;
    NewsAdapter adapter;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    private void loadNews() {
        String path="news.json";
        String aDir="/news";
        // path now holds the file contents, not a path; null is treated as no cache.
        path= FileStorage.readFile(path, getContext(),aDir);
        String timestamp="-1";

        if (path!=null) {
            newsItems=new GsonBuilder().create().fromJson(path, new TypeToken<ArrayList<Article>>() {}.getType());

            setupRecyclerView();

            // addNews prepends, so element 0 comes from the latest batch, and its timestamp
            // becomes the query.
            timestamp=newsItems.get(0).getTimestamp();
        }

        // The fetch runs whether or not a cache was found; without one, the list appears only when
        // addNews calls setupRecyclerView.
        new NewsListTask(this,timestamp,true).execute();
    }


    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }


    private void saveNews() {
        String path="news.json";
        String aDir="/news";
        String jsonList=new GsonBuilder().setPrettyPrinting().create().toJson(newsItems);
        FileStorage.writeFile(jsonList, path, getContext(),aDir);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        recyclerView = (RecyclerView) view
                .findViewById(R.id.recycler_view);

        progressBar=(ProgressBar)view.findViewById(R.id.progress_bar);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView txtTitle= (TextView)view.findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.menu_interviews));

        loadNews();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }


    public void addNews(List<Article> items) {
        // The task can finish after the screen is gone, and these checks drop the result then. A
        // null list, which NewsListTask returns on failure or an empty page, changes nothing and
        // skips saving.
        if (getActivity()==null || getActivity().isFinishing()) return;
        if (items==null) return;

        if (newsItems==null) {
            newsItems=items;
            setupRecyclerView();
        }
        else {
            // Index 0 puts the latest batch ahead of the existing items, which keeps element 0 as
            // the source of the next query.
            newsItems.addAll(0,items);
            if (adapter==null)
                setupRecyclerView();
            else refreshAdapter();
        }
        saveNews();
    }


    public void setupRecyclerView() {
        int columns = getResources().getInteger(R.integer.columns_interview);
        layoutManager = new GridLayoutManager(getActivity(), columns);

        recyclerView.setLayoutManager(layoutManager);
        // Each call builds a new adapter and rereads the column count from resources, so it can
        // replace an existing one.
        adapter = new NewsAdapter(this);
        recyclerView.setAdapter(adapter);

        progressBar.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The screen name is rebuilt from the char array on every resume.
        AppUtils.trackScreen(getApp(), new String(screenNameChars));
    }
}
