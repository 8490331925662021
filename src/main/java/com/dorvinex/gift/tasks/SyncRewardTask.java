/*
 * Reports purchased in-app items to the sync endpoint in the background. GiftManager.startSync
 * launches it when syncIfNeeded sees a signed-in user and either no cached rewards or a purchased
 * sku missing from them. It blocks for a fresh Firebase ID token, builds a query with the email,
 * token, hash and fixed os and appId values, then RSA-encrypts the details JSON and posts it.
 * Nothing is reported back: the response status is discarded and failures are only printed.
 */
package com.dorvinex.gift.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;
import com.dorvinex.gift.pojo.SyncRewardDetails;
import com.dorvinex.gift.util.AppUtil;
import com.dorvinex.gift.util.CUtil;
import com.dorvinex.gift.util.Endpoints;
import com.dorvinex.gift.util.QueryBuilder;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.ExecutionException;

/**
 * Background task for syncing Reward
 */

public class SyncRewardTask extends AsyncTask {
    public static final String TAG = SyncRewardTask.class.getSimpleName();
    /**
     * Fixed characters turned into the "hash" parameter through AppUtil.encryptWithFixedKey.
     */
    public static final char[] syncPart = {'R', 'e', 'w', 'a', 'r', 'd', 'S', 'y', 'n', 'c'};
    FirebaseUser user;
    SyncRewardDetails details;
    Context context;

    public SyncRewardTask(FirebaseUser user, SyncRewardDetails details, Context context) {
        this.user = user;
        this.details = details;
        this.context = context;
    }

    /**
     * Syncs rewards by adding details, auth token and querying
     *
     * @param params No params
     * @return Void
     */
    protected Void syncRewards(Void... params) {

        QueryBuilder builder = new QueryBuilder("emailId", this.user.getEmail());

        Task<GetTokenResult> task = this.user.getIdToken(true);
        try {
            Tasks.await(task);
        } catch (ExecutionException e) {
            e.printStackTrace();
            // If the token request fails or is interrupted, the sync is dropped without any post.
            return null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
        builder.addParam("oAuth", task.getResult().getToken());
        builder.addParam("t_f_f", "1");
        builder.addParam("hash", AppUtil.encryptWithFixedKey(new String(syncPart)));
        builder.addParam("os", String.valueOf(0));
        builder.addParam("appId", String.valueOf(2));

        Gson gson = new Gson();
        String syncJson;
        // The token is fetched even when there is nothing to send: with null details or an empty
        // list, the task ends here without a request.
        if (this.details != null && this.details.getIapDetailsList().size() > 0) {
            syncJson = gson.toJson(this.details);
            try {
                String encryptedPayload = CUtil.encryptRsa(syncJson, CUtil.parsePublicKey(AppUtil.stripPadding(CUtil.pbValueFromJNI())));
                builder.addParam("payload", encryptedPayload);
                AppUtil.httpPost(new String(Endpoints.baseUrl) + new String(Endpoints.syncPath), builder.getQuery());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    protected Object doInBackground(Object[] params) {
        // Called with no arguments, so any params passed to execute are ignored.
        return syncRewards();
    }
}
