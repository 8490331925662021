/*
 * Groups the callback interfaces through which asynchronous work, such as reward loading, purchase
 * setup and purchase selection, reports its results back to the caller.
 */
package com.dorvinex.gift;

import com.dorvinex.common.billing.util.Purchase;
import com.dorvinex.gift.pojo.PurchaseItem;
import com.dorvinex.gift.pojo.Reward;

import java.util.List;

public class GiftCallbacks {
    public interface RewardListCallback {
         void onRewardsLoaded(List<Reward> rewards);
    }

    public interface IabSetupCallback {
        /**
         * The implementer receives the purchase together with a SuccessCallback through which it
         * reports its own outcome.
         */
        void onSetup(Purchase purchase, SuccessCallback callback);
    }

    public interface StringCallback {
        void onResult(String message);
    }

    public interface SuccessCallback {
        void onSuccess(boolean result);
    }

    public interface BooleanCallback {
        void onResult(boolean result);
    }

    public interface PurchaseListener {
        void onPurchaseItemSelected(PurchaseItem item, String purchaseToken);
        void onCancel2();
    }
}
