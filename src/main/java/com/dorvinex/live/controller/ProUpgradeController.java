/*
 * Runs two purchase flows for one activity. For gifts, cancel or handleResult lead through Google
 * and Firebase sign-in to a gift dialog. purchaseItem then starts the gift purchase through
 * GiftManager, onSetup stores the success callback and sends the purchase to the verify server,
 * and onPurchaseResult reports back through that callback, so onSetup must come before any result.
 * For subscriptions, purchaseSku buys through PurchaseManager and onResult shows a success dialog
 * whose positive button, id 3, opens the gift options. The activity must also implement
 * GiftCallbacks.PurchaseListener, because the dialogs cast it to that type.
 */
package com.dorvinex.live.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.SharedPreferencesCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.dorvinex.common.AppConstants;
import com.dorvinex.common.billing.util.BillingHelper;
import com.dorvinex.common.billing.util.BillingResult;
import com.dorvinex.common.billing.util.IabCallback;
import com.dorvinex.common.billing.util.Purchase;
import com.dorvinex.common.billing.util.VerifyPurchaseTask;
import com.dorvinex.common.controller.PurchaseListener;
import com.dorvinex.common.ui.ConfirmDialogFragment;
import com.dorvinex.common.ui.DialogResultListener;
import com.dorvinex.gift.GiftCallbacks;
import com.dorvinex.gift.GiftManager;
import com.dorvinex.gift.dialog.GiftFriendDialog;
import com.dorvinex.gift.dialog.GiftInfoDialog;
import com.dorvinex.gift.pojo.PurchaseItem;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.purchase.PurchaseManager;
import com.dorvinex.live.ui.TabActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class ProUpgradeController implements PurchaseListener, DialogResultListener, GiftCallbacks.IabSetupCallback, IabCallback {
    private final AppCompatActivity activity;
    /**
     * Set in onSetup and used by onPurchaseResult; it stays null until a gift purchase has been
     * set up.
     */
    private GiftCallbacks.SuccessCallback successCallback;
    private static final String TAG = ProUpgradeController.class.getSimpleName();
    private GiftManager giftManager;

    public ProUpgradeController(AppCompatActivity activity) {
        this.activity = activity;
        this.giftManager = new GiftManager(activity);
    }

    /**
     * A signed-in user goes straight to the gift dialog. Otherwise Google sign-in starts with
     * request code 32, and the Intent it returns is what handleResult expects.
     */
    public void cancel() {
        if(this.giftManager.isSignedIn()) {
            handleResult(null);
        } else {
            this.giftManager.signIn(32);
        }
    }

    @Override
    public void onPositiveClick(int callbackId) {
        // 3 is the id showUpgradeSuccess gives its dialog, so this handles that dialog's "gift a
        // friend" button.
        if (callbackId == 3) {
            showGiftOptions();
            AppUtils.trackTourneyPage(new String(TabActivity.giftScreenChars), new String(TabActivity.giftViaProChars), null, getMyApplication(), "");
        }
    }

    @Override
    public void onNegativeClick(int callbackId) {
    }

    /**
     * Offers the one-year gift first and the one-month gift second, in the list order passed to
     * the dialog. A null data means the user is already signed in.
     */
    public void handleResult(Intent data) {
        ArrayList<PurchaseItem> purchaseItems = new ArrayList<>();

        new PurchaseItem();

        PurchaseItem purchaseItemLifeGift = new PurchaseItem();
        purchaseItemLifeGift.setSkuId(new String(AppUtils.yearGiftSku));
        purchaseItemLifeGift.setSkuName(getText(R.string.pro_1_year));
        purchaseItems.add(purchaseItemLifeGift);


        PurchaseItem purchaseItemMonthGift = new PurchaseItem();
        purchaseItemMonthGift.setSkuId(new String(AppUtils.monthGiftSku));
        purchaseItemMonthGift.setSkuName(getText(R.string.pro_1_month));
        purchaseItems.add(purchaseItemMonthGift);

        handleSignIn(data, this.activity, this, purchaseItems);
    }

    private void handleSignIn(Intent data, final AppCompatActivity activity, final GiftCallbacks.IabSetupCallback giftCallback, final ArrayList<PurchaseItem> purchaseItems) {
        // When data is present, the sign-in result is checked. After a successful Google sign-in
        // with no current Firebase user, the Google ID token is exchanged for a Firebase
        // credential, and the dialog opens only once that sign-in succeeds. A failed or empty
        // Google result shows a toast asking the user to sign in.
        if (data != null) {
            GoogleSignInResult signInResult =
                    Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (signInResult != null && signInResult.isSuccess() && signInResult.getSignInAccount() != null) {
                if (this.giftManager.getFirebaseAuth().getCurrentUser() == null) {
                    AuthCredential credential = GoogleAuthProvider.getCredential(signInResult.getSignInAccount().getIdToken(), null);
                    // The listener is tied to the activity, so it is dropped if the activity stops
                    // before the task completes.
                    this.giftManager.getFirebaseAuth().signInWithCredential(credential).addOnCompleteListener(this.activity, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {
                                    if (task.isSuccessful()) {
                                        task.getResult().getUser().getEmail();
                                        showGiftFriendDialog(activity, purchaseItems, giftCallback);
                                    }
                                }
                            });
                }
            } else {
                Toast.makeText(this.activity, R.string.msg_pls_signin, Toast.LENGTH_LONG).show();
            }
        } else {
            showGiftFriendDialog(activity, purchaseItems, giftCallback);
        }
    }

    private void showGiftFriendDialog(final AppCompatActivity activity, ArrayList<PurchaseItem> purchaseItems, GiftCallbacks.IabSetupCallback callback) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Records a flag in default preferences the first time the dialog opens; apply writes it
        // asynchronously.
        if(!sharedPreferences.getBoolean("", false)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("", true);
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
        }
        GiftFriendDialog dialog = GiftFriendDialog.newInstance(purchaseItems, callback, (GiftCallbacks.PurchaseListener) this.activity);
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * This controller is passed as the setup callback, so onSetup runs once GiftManager has a
     * purchase to verify.
     */
    public void purchaseItem(PurchaseItem purchaseItem, String fedWinnerPhnNo) {
        giftManager.startPurchase(purchaseItem, fedWinnerPhnNo, new String(PurchaseManager.PUBLIC_KEY_CHARS), this.activity, this.activity.getString(R.string.msg_gift_purchase_instructions), this);
    }

    public void showGiftOptions() {
        GiftInfoDialog dialog = GiftInfoDialog.newInstance(this, (GiftCallbacks.PurchaseListener) this.activity);
        dialog.show(activity.getSupportFragmentManager(), "GiftInfoDialogFragment");
    }

    /**
     * The callback is stored before verifying so that onPurchaseResult can report to it.
     */
    @Override
    public void onSetup(Purchase purchase, GiftCallbacks.SuccessCallback callback) {
        this.successCallback = callback;
        String payload = new String(AppConstants.MONEY_WIN_GIFT_CHAR_ARRAY);
        startBillingVerify(purchase.getToken(), purchase.getSku(), payload);
    }

    @Override
    public void onPurchaseResult(final VerifyPurchaseTask.VerifyResult verifyResult) {
        // Code 0 is a verified purchase: it is tracked, then the callback gets true. Code -1 only
        // shows a connectivity toast, and the callback is not called. Any other code shows the FD2
        // error, reports false and tracks the failure. A null result reports false with FD3.
        if (verifyResult != null) {
            MyApplication myApplication = getMyApplication();
            if (verifyResult.code == 0) {
                AppUtils.trackTourneyPage(TAG, AppUtils.normalLabel, new String(AppUtils.giftPurchaseChars), myApplication, verifyResult.productId);
                successCallback.onSuccess(true);
            } else if (-1 == verifyResult.code) {
                Toast.makeText(this.activity, "(Code: SE1) " + getText(R.string.error_check_internet), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.activity, "(Code: FD2) " + getText(R.string.error_freedom) + " " + getText(R.string.error_contact_us), Toast.LENGTH_SHORT).show();
                successCallback.onSuccess(false);
                //Tracking purchase fail
                AppUtils.trackTourneyPage(TAG, AppUtils.cheapoLabel, new String(AppUtils.giftPurchaseFailedChars), myApplication, verifyResult.productId);
            }
        } else {
            successCallback.onSuccess(false);
            Toast.makeText(this.activity, "(Code: FD3) " + getText(R.string.error_freedom) + " " + getText(R.string.error_contact_us), Toast.LENGTH_SHORT).show();
        }
    }

    private void startBillingVerify(final String purchaseToken, final String productId, String key) {

        // The id read here may be null if it was never stored; it is passed to the task as it is.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        String fcId = sharedPreferences.getString("", null);

        VerifyPurchaseTask verifyPurchaseTask = new VerifyPurchaseTask(this,
                key, new String(AppConstants.VERIFY_SERVER_URL), productId, purchaseToken,
                this.activity, fcId);
        verifyPurchaseTask.execute();
    }

    private String getText(int resId) {
        return activity.getString(resId);
    }

    MyApplication getMyApplication() {
        return (MyApplication) activity.getApplication();
    }

    public void showUpgradeSuccess(String productId) {
        String proMsg = getText(R.string.msg_pro_success);
        // Product ids containing ".sub." are treated as subscriptions and get the extra
        // subscription text. The dialog's positive button then leads to onPositiveClick with id 3.
        if(productId.contains(".sub.")) {
            proMsg = proMsg + " " +  getText(R.string.msg_pro_success_subscription);
        }
        proMsg += "\n" + "\n" + getText(R.string.msg_gift_friend);

        ConfirmDialogFragment.newInstance(this, R.string.upgrade_successful,
                proMsg, R.string.gift_a_friend, R.string.close,
                3).show(this.activity.getSupportFragmentManager(), "promsggft");
    }

    public GiftManager getGiftManager() {
        return giftManager;
    }

    /** Buys the subscription sku (one of AppUtils.subscriptionProductIds) through PurchaseManager. */
    public void purchaseSku(String sku) {
        // A sku that is not in the list gives index -1, and nothing happens. Otherwise the index
        // itself selects the product; for example, the second id in the list starts purchase 1.
        int index = Arrays.asList(AppUtils.subscriptionProductIds).indexOf(sku);
        if (index >= 0) {
            PurchaseManager purchaseManager = PurchaseManager.getInstance(activity);
            purchaseManager.startPurchase(activity, purchaseManager.createPurchaseListener(this), index);
        }
    }

    /** The billing helper whose purchase screen may answer: the gift's once one started, else the subscription's. */
    public BillingHelper getBillingHelper() {
        if (giftManager.iabHelper != null) {
            return giftManager.iabHelper;
        }
        return PurchaseManager.getInstance(activity).billing;
    }

    /** A subscription purchase that failed, or that the verify server accepted (a success result carrying the product id). */
    @Override
    public void onResult(BillingResult result) {
        if (result.isSuccess()) {
            showUpgradeSuccess(result.getMessage());
        } else {
            // The failure toast appends the result's string form to the localized message.
            onError(getText(R.string.inapp_error_purchasing) + result);
        }
    }

    @Override
    public void onError(String details) {
        Toast.makeText(this.activity, details, Toast.LENGTH_LONG).show();
    }
}
