package com.dorvinex.gift.iab;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dorvinex.common.billing.util.BillingHelper;
import com.dorvinex.common.billing.util.BillingResult;
import com.dorvinex.common.billing.util.Purchase;
import com.dorvinex.gift.AppResources.StringIds;
import com.dorvinex.gift.GiftCallbacks;
import com.dorvinex.gift.dialog.PaymentFailureDialog;
import com.dorvinex.gift.pojo.PurchaseItem;
import com.dorvinex.gift.pojo.Reward;
import com.dorvinex.gift.tasks.SendPurchaseTask;

/**
 * Buys a gift for someone else. The purchase goes through the store's billing; the setup callback
 * has it verified and answers whether it was accepted. An accepted purchase is sent to the gift
 * server as a Reward for the recipient (SendPurchaseTask); a refused one shows the failure dialog.
 */
public class IabHelper extends BillingHelper {

    /** The request code of the store's purchase screen, answered through handleActivityResult. */
    private static final int REQUEST_CODE = 10092;

    private final AppCompatActivity activity;
    private final GiftCallbacks.IabSetupCallback callback;

    public IabHelper(Context context, AppCompatActivity activity, String publicKey,
                     GiftCallbacks.IabSetupCallback callback) {
        super(context, publicKey);
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Buys item as a gift from fromEmail to toEmail; idToken authenticates the sender at the gift
     * server and instructions is the message the success dialog shares with the recipient.
     */
    public void launchPurchase(final PurchaseItem item, final String toEmail, final String fromEmail,
                               final String idToken, final String instructions) {
        startSetup(new SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    showError(result);
                    return;
                }
                launchPurchaseFlow(activity, item.getSkuId(), REQUEST_CODE, new PurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                        if (result.isSuccess() && purchase != null) {
                            sendWhenVerified(purchase, reward(item, purchase, toEmail, fromEmail), idToken, instructions);
                        } else if (result.getResponse() != ERROR_USER_CANCELLED && result.getResponse() != 1) {
                            showError(result);
                        }
                    }
                });
            }
        });
    }

    private void showError(BillingResult result) {
        Toast.makeText(activity, activity.getString(StringIds.inapp_error_purchasing) + result, Toast.LENGTH_LONG).show();
    }

    private Reward reward(PurchaseItem item, Purchase purchase, String toEmail, String fromEmail) {
        Reward reward = new Reward();
        reward.setPkgName(activity.getPackageName());
        reward.setSkuId(purchase.getSku());
        reward.setSkuName(item.getSkuName());
        reward.setFromEmailId(fromEmail);
        reward.setToEmailId(toEmail);
        reward.setSkuStartDate(purchase.getPurchaseTime());
        return reward;
    }

    private void sendWhenVerified(Purchase purchase, final Reward reward, final String idToken,
                                  final String instructions) {
        callback.onSetup(purchase, new GiftCallbacks.SuccessCallback() {
            @Override
            public void onSuccess(boolean verified) {
                if (verified) {
                    new SendPurchaseTask(idToken, reward, activity.getSupportFragmentManager(), instructions).execute();
                } else {
                    PaymentFailureDialog.newInstance(reward).show(activity.getSupportFragmentManager(),
                            "PaymentFailureDialog");
                }
            }
        });
    }
}
