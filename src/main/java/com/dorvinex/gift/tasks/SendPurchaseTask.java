/*
 * Sends a purchased reward to the purchase endpoint in the background and then shows a success or
 * failure dialog. The request carries the oAuth token, a hash derived from fixed characters, fixed
 * os and appId values, and the reward serialized to JSON and RSA-encrypted with a public key taken
 * from native code. The outcome depends only on the returned HTTP status: 200 shows
 * PaymentSuccessDialog, and anything else, including a null reward or a caught exception, shows
 * PaymentFailureDialog.
 */
package com.dorvinex.gift.tasks;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.google.gson.Gson;
import com.dorvinex.gift.dialog.PaymentFailureDialog;
import com.dorvinex.gift.dialog.PaymentSuccessDialog;
import com.dorvinex.gift.pojo.Reward;
import com.dorvinex.gift.util.AppUtil;
import com.dorvinex.gift.util.CUtil;
import com.dorvinex.gift.util.Endpoints;
import com.dorvinex.gift.util.QueryBuilder;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

/**
 * Background task for sending purchase
 */

public class SendPurchaseTask extends AsyncTask {

    public static final String TAG = SendPurchaseTask.class.getSimpleName();
    /**
     * Fixed characters turned into the "hash" parameter through AppUtil.encryptWithFixedKey.
     */
    public static final char[] hashPart = {'G', 'i', 'f', 't', 'S', 'e', 'r', 'v', 'l', 'e', 't'};
    String oAuthToken;
    FragmentManager fragmentManager;
    Reward reward;
    String itemName;

    public SendPurchaseTask(String oAuthToken, Reward reward, FragmentManager fragmentManager, String itemName) {
        this.oAuthToken = oAuthToken;
        this.reward = reward;
        this.fragmentManager = fragmentManager;
        this.itemName = itemName;
    }

    /**
     * Sends purchase via HttpPost method.
     *
     * @param params No params
     * @return Integer
     */
    protected Integer sendPurchase(Object... params) {
        QueryBuilder builder = new QueryBuilder("oAuth", oAuthToken);
        builder.addParam("hash", AppUtil.encryptWithFixedKey(new String(hashPart)));
        builder.addParam("os", String.valueOf(0));
        builder.addParam("appId", String.valueOf(2));
        builder.addParam("t_f_f", "1");
        Gson gson = new Gson();
        String rewardJson;
        if (this.reward != null) {
            // The sender's address goes in emailId, while the full reward travels only inside the
            // encrypted payload.
            builder.addParam("emailId", reward.getFromEmailId());
            rewardJson = gson.toJson(this.reward);
            try {
                // The native key value has its padding stripped before it is parsed into a public
                // key; a parse or encryption failure lands in the catch blocks below and no
                // request is sent.
                String encryptedPayload = CUtil.encryptRsa(rewardJson, CUtil.parsePublicKey(AppUtil.stripPadding(CUtil.pbValueFromJNI())));
                builder.addParam("payload", encryptedPayload);
                return AppUtil.httpPost(new String(Endpoints.baseUrl) + new String(Endpoints.purchasePath), builder.getQuery());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for a null reward or any caught exception; null makes showSendResult choose the
        // failure dialog.
        return null;
    }

    /**
     * Shows purchase success or failure dialog depending on HTTP status code
     *
     * @param result HTTP status code, null if unavailable; 200 means success
     */
    protected void showSendResult(Integer result) {
        // The null check must come first, since comparing a null Integer with 200 would unbox it
        // and throw NullPointerException.
        if (result != null && result == 200) {
            PaymentSuccessDialog successDialog = PaymentSuccessDialog.newInstance(this.reward, this.itemName);
            successDialog.show(this.fragmentManager, "PaymentSuccessfulDialogFragment");
        } else {
            PaymentFailureDialog failureDialog = PaymentFailureDialog.newInstance(this.reward);
            failureDialog.show(this.fragmentManager, "SendPurchaseFailedDialogFragment");
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return sendPurchase(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        showSendResult((Integer) o);
    }
}
