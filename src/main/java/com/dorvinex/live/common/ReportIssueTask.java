package com.dorvinex.live.common;

import android.os.AsyncTask;

import com.dorvinex.gift.util.AppUtil;
import com.dorvinex.gift.util.QueryBuilder;

import java.io.IOException;

/**
 * Sends a user's report of a problem to the report server. The parameters are the issue type,
 * the tournament id, the user's text and a description of the device; the callback hears whether
 * the server took it.
 */
public class ReportIssueTask extends AsyncTask<String, String, Integer> {

    /** The report server's address: hidden, the server setting supplies it. */
    public static char[] REPORT_URL = {};

    public interface Callback {
        void onReportSuccess();

        void onReportFailure();
    }

    private final Callback callback;

    public ReportIssueTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        QueryBuilder query = new QueryBuilder("type", params[0]);
        query.addParam("trn", params[1]);
        query.addParam("extra", params[2]);
        query.addParam("device", params[3]);
        try {
            return AppUtil.httpPost(new String(REPORT_URL), query.getQuery());
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        if (status == 200) {
            callback.onReportSuccess();
        } else {
            callback.onReportFailure();
        }
    }
}
