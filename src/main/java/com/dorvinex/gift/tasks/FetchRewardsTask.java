/*
 * Queries the rewards endpoint on a background thread for the signed-in user's email. It
 * authenticates with a stored jwtToken when one exists and otherwise with a freshly fetched
 * Firebase ID token. A 202 status triggers exactly one retry with a new ID token. A 200 response's
 * data is saved as the jwtToken when no stored token was used or a retry happened. On the main
 * thread the reward list is cached as JSON under "r_j" and handed to the callback, or null is
 * passed when there are none, and "h_q_r" is then set.
 */
package com.dorvinex.gift.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;
import com.dorvinex.gift.GiftCallbacks;
import com.dorvinex.gift.pojo.Reward;
import com.dorvinex.gift.pojo.RewardInfo;
import com.dorvinex.gift.util.AppUtil;
import com.dorvinex.gift.util.Endpoints;
import com.dorvinex.gift.util.QueryBuilder;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Background task for fetching Rewards
 */

public class FetchRewardsTask extends AsyncTask {
    public static final String TAG = FetchRewardsTask.class.getSimpleName();
    /**
     * The callback is also cast to Context for preference reads and writes, so it must be a
     * Context, such as an Activity implementing the interface, or those casts throw
     * ClassCastException.
     */
    GiftCallbacks.RewardListCallback callback;
    FirebaseUser user;

    public FetchRewardsTask(FirebaseUser user, GiftCallbacks.RewardListCallback callback) {
        this.user = user;
        this.callback = callback;
    }

    /**
     * Fetches rewards for a user by adding appropriate query data, gets jwtToken from local store
     * and saves if not available
     *
     * @param params No params
     * @return reward info
     */
    protected RewardInfo fetchRewards(Object... params) {
        QueryBuilder queryBuilder = new QueryBuilder();
        String jwtToken = AppUtil.readSecurePref((Context) this.callback, "jwtToken");
        queryBuilder.addParam("emailId", this.user.getEmail());
        queryBuilder.addParam("os", String.valueOf(0));
        queryBuilder.addParam("appId", String.valueOf(2));
        // With no stored token, this blocks on a forced ID-token refresh, which is why it runs
        // only from doInBackground; Tasks.await fails on the main thread.
        if (jwtToken == null) {
            Task<GetTokenResult> task = this.user.getIdToken(true);
            try {
                Tasks.await(task);
            } catch (ExecutionException e) {
                e.printStackTrace();
                return null;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
            queryBuilder.addParam("t_f_f", "1");
            queryBuilder.addParam("oAuth", task.getResult().getToken());
        } else {
            queryBuilder.addParam("jwtToken", jwtToken);
        }
        String urlString = new String(Endpoints.baseUrl) + new String(Endpoints.rewardsPath) + queryBuilder;
        RewardInfo rewardList = null;
        try {
            String queryResultJson = AppUtil.readUrl(urlString);

            Gson gson = new Gson();

            if (!TextUtils.isEmpty(queryResultJson)) {
                rewardList = gson.fromJson(queryResultJson, RewardInfo.class);
            } else {
                return null;
            }
            // Only 202 leads to a retry; any other status falls through and the parsed result is
            // returned as it is.
            int status = rewardList.getMyBean().getStatus();
            if (status == 202) {
                Task<GetTokenResult> task = this.user.getIdToken(true);
                try {
                    Tasks.await(task);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    return null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
                queryBuilder.addParam("oAuth", task.getResult().getToken());//try to authenticate once
                queryBuilder.addParam("t_f_f", "1");
                urlString = new String(Endpoints.baseUrl) + new String(Endpoints.rewardsPath) + queryBuilder;
                queryResultJson = AppUtil.readUrl(urlString);
                if (TextUtils.isEmpty(queryResultJson)) {
                    return null;
                }
                rewardList = gson.fromJson(queryResultJson, RewardInfo.class);
                status = rewardList.getMyBean().getStatus();
                jwtToken = null;
            }
            // The data of a 200 response is stored as jwtToken only when none was stored or a retry
            // was made, so later fetches skip the token request.
            if (status == 200) {
                if (jwtToken == null) {
                    AppUtil.writeSecurePref(rewardList.getMyBean().getData(), (Context) this.callback, "jwtToken");
                }
            }
        } catch (IOException e) {
            // the last parsed result, if any, is returned
        }
        // May be null or a non-200 result; if the retry request throws IOException, the first 202
        // response is returned, since rewardList still holds it.
        return rewardList;
    }


    /**
     * Sends Rewards to the specified callback
     *
     * @param result Reward info-reward list
     */
    protected void deliverRewards(RewardInfo result) {
        // An empty list reports null rather than an empty list, and leaves any earlier "r_j" cache
        // untouched.
        if (result != null && result.getRewardList().size() > 0) {
            Gson gson = new Gson();
            List<Reward> rewards = result.getRewardList();
            AppUtil.writeSecurePref(gson.toJson(rewards), (Context) this.callback, "r_j");
            this.callback.onRewardsLoaded(rewards);
        } else {
            this.callback.onRewardsLoaded(null);
        }
        // The flag is set after every completed fetch, successful or not, so
        // GiftManager.fetchRewards can later serve "r_j" instead of querying, unless
        // AppUtil.isRandomlySelected picks it.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences((Context) this.callback);
        boolean hasQueried = pref.getBoolean("h_q_r", false);
        if (!hasQueried) {
            pref.edit().putBoolean("h_q_r", true).apply();
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return fetchRewards(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverRewards((RewardInfo) o);
    }
}
