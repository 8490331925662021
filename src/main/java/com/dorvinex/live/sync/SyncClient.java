package com.dorvinex.live.sync;

import com.dorvinex.common.CommonUtils;
import com.dorvinex.gift.util.AppUtil;
import com.dorvinex.gift.util.QueryBuilder;

import java.io.IOException;

/**
 * Sends the signed-in user's device, settings and tournament choices to the sync server, so that
 * its notifications follow them. A failed send is only logged; the next change sends again.
 */
public class SyncClient {

    /** The sync server's address: hidden, the server setting supplies it. */
    public static char[] SYNC_URL = {};

    public void syncDevice(String uid, String packageName, String registrationToken, String deviceId,
                           String deviceDetails) {
        QueryBuilder query = new QueryBuilder("uid", uid);
        query.addParam("pkg", packageName);
        query.addParam("token", registrationToken);
        query.addParam("deviceId", deviceId);
        query.addParam("details", deviceDetails);
        post("device", query);
    }

    public void syncSettings(String uid, String packageName, String favCountry, int notificationPref,
                             boolean notifyWinsOnly) {
        QueryBuilder query = new QueryBuilder("uid", uid);
        query.addParam("pkg", packageName);
        query.addParam("country", favCountry);
        query.addParam("notification", String.valueOf(notificationPref));
        query.addParam("winsOnly", String.valueOf(notifyWinsOnly));
        post("settings", query);
    }

    public void syncTournament(String uid, String packageName, String tournamentCode, boolean sendResults,
                               int gameResults) {
        QueryBuilder query = new QueryBuilder("uid", uid);
        query.addParam("pkg", packageName);
        query.addParam("tcode", tournamentCode);
        query.addParam("results", String.valueOf(sendResults));
        query.addParam("grs", String.valueOf(gameResults));
        post("tournament", query);
    }

    private void post(String path, QueryBuilder query) {
        try {
            AppUtil.httpPost(new String(SYNC_URL) + path, query.getQuery());
        } catch (IOException e) {
            CommonUtils.log("sync " + path + " failed: " + e.getMessage());
        }
    }
}
