/*
 * Fetches one article body off the main thread and hands it to a NewsDetailFragment as text.
 * doInBackground calls fetchHtml, which calls download with the name given to the constructor.
 * onPostExecute then passes the result, which may be null, to the fragment's showHtml on the main
 * thread.
 */
package com.dorvinex.live.ui.news;

import android.os.AsyncTask;

import com.dorvinex.live.purchase.AppUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ArticleHtmlTask extends AsyncTask<Void, Void, String> { 
	public static final String TAG = ArticleHtmlTask.class.getSimpleName();
    String url;
    NewsDetailFragment callback;
	
	public ArticleHtmlTask(String url, NewsDetailFragment callback) {
		this.url=url; this.callback=callback;
	}
	
    // Downloads the article body found under the news base URL
    public static  byte[] download(String bucketName) {
        URL url;
        byte[] bytes=null;
        try {
            // The full URL is AppUtils.newsDir followed directly by bucketName with no separator
            // added, so one of the two must supply any slash.
            final String bucket=AppUtils.newsDir;
            url = new URL(bucket + bucketName);
            InputStream inputStream = new BufferedInputStream(url.openStream());
            try {
            ByteArrayOutputStream bytearrayoutputstream = new
                    ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count = 0;
            // Reads in 1024-byte chunks until read returns -1 at end of stream; an empty body
            // yields an empty array, not null.
            while (-1 != (count = inputStream.read(data))) {
                bytearrayoutputstream.write(data, 0, count);
            }
            bytearrayoutputstream.close();

            bytes=bytearrayoutputstream.toByteArray();
            } finally {
                inputStream.close();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }
    

	protected String fetchHtml(Void... params) { 
		byte[] bytes=download(url);
		if (bytes!=null) {
			// Decodes with the platform default charset, not one taken from the response.
			String html=new String(bytes);
			return html;
		}
		return null;
	}

	protected void deliverHtml(String html) {
        callback.showHtml(html);
	}

    @Override
    protected String doInBackground(Void... params) {
        return fetchHtml(params);
    }

    @Override
    protected void onPostExecute(String html) {
        deliverHtml(html);
    }

}
