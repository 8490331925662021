/*
 * Binds the fragment's article list to card rows in a RecyclerView and opens a detail screen when
 * a card is tapped. The adapter holds no data of its own: getItemCount and onBindViewHolder read
 * NewsFragment.newsItems directly. After changing that list, the fragment must call
 * notifyDataSetChanged or install a new adapter. Each row shows either a thumbnail or a plain-text
 * description, plus the title, author and date. A tap builds a NewsDetailFragment for that article
 * and swaps it into the activity's content frame.
 */
package com.dorvinex.live.ui.news;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvinex.live.R;
import com.dorvinex.live.ui.TabActivity;
import com.dorvinex.pgnfetcher.news.model.Article;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    public static final String TAG = NewsAdapter.class.getSimpleName();
    private final NewsFragment fragment;

    private TabActivity activity;

    /**
     * Written by every NewsViewHolder constructor, so they hold the size read from the most
     * recently inflated row.
     */
    public int imageHeight;
    public int imageWidth;


    public NewsAdapter(NewsFragment fragment) {
        this.fragment=fragment;
        this.activity=(TabActivity)fragment.getActivity();
    }

    /**
     * Formats epoch milliseconds as a two-digit day, a short month name and a four-digit year, in
     * the default locale and time zone.
     */
    private String formatDate(Long timeStamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        SimpleDateFormat date = new SimpleDateFormat("dd MMM, yyyy");
        return date.format(cal.getTime());
    }

    @Override
    public int getItemCount() {
        int size=fragment.newsItems.size();
        return size;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_row_card, parent, false);
        NewsViewHolder interviewViewHolder = new NewsViewHolder(view);
        return interviewViewHolder;
    }


    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position)
    {
        boolean noNet=false;

        if (fragment.newsItems==null || fragment.newsItems.size()==0) noNet=true;
        else {
            Article article=fragment.newsItems.get(position);

            String url=article.getThumbnailUrl();
            // Rows are recycled, so both branches set the visibility of both the image and the
            // description; otherwise a reused row could keep the previous article's layout.
            if (url!=null && !TextUtils.isEmpty(url))
            {
                Picasso.with(fragment.getContext()).load(url).fit().centerCrop().into(holder.imageView);

                holder.imageView.setVisibility(View.VISIBLE);
                holder.descriptionView.setVisibility(View.GONE);
            }
            else {
                holder.imageView.setVisibility(View.GONE);

                String html=null;
                Spanned result;
                html=article.getDescription();

                // fromHtml parses the markup and toString drops the spans, so tags never appear as
                // literal text.
                result=Html.fromHtml(html);

                String description;
                description=result.toString();

                holder.descriptionView.setText(description);
                holder.descriptionView.setVisibility(View.VISIBLE);
            }

            String site=article.getAuthor();
            holder.titleView.setText(article.getTitle());

            // Long.valueOf throws NumberFormatException if the timestamp string is not a plain
            // decimal number.
            String date=formatDate(Long.valueOf(article.getTimestamp()));
            holder.dateView.setText(date);
            holder.siteNameView.setText(site);
        }

        if (noNet) {
            holder.imageView.setVisibility(View.GONE);
            holder.titleView.setText(R.string.no_internet);
        }
    }


    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View itemView;

            TextView titleView, descriptionView, dateView, siteNameView;
            ImageView imageView;

            public NewsViewHolder(View view) {
                super(view);
                itemView=view;
                view.setOnClickListener(this);
                titleView=(TextView) view.findViewById(R.id.title);
                descriptionView=(TextView) view.findViewById(R.id.description);
                dateView=(TextView) view.findViewById(R.id.date);
                siteNameView=(TextView) view.findViewById(R.id.site_name);
                imageView=(ImageView) view.findViewById(R.id.itemImage);


                // Up to Jelly Bean the size comes from the layout params, which may hold
                // MATCH_PARENT or WRAP_CONTENT rather than pixels; later levels read the
                // ImageView's maximum size.
                if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN) {
                    int height = imageView.getLayoutParams().height;
                    int width = imageView.getLayoutParams().width;
                    imageHeight = height;
                    imageWidth = width;
                }
                else {
                    int height = imageView.getMaxHeight();
                    int width = imageView.getMaxWidth();
                    imageHeight = height;
                    imageWidth = width;
                }
            }

            @Override
            public void onClick(View v) {
                // Read at click time rather than at bind time, so it follows items inserted at the
                // top later.
                int position=getAdapterPosition();

                NewsDetailFragment detailFragment=NewsDetailFragment.newInstance(fragment.newsItems.get(position));

                // The back-stack entry lets Back pop the detail fragment and return to the list.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, detailFragment, "webView")
                        .addToBackStack((String) null)
                        .commit();
            }
    }//-end of viewholder
}
