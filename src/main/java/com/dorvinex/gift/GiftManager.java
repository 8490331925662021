package com.dorvinex.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.SharedPreferencesCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvinex.gift.iab.IabHelper;
import com.dorvinex.gift.pojo.IAPDetails;
import com.dorvinex.gift.pojo.PurchaseItem;
import com.dorvinex.gift.pojo.Reward;
import com.dorvinex.gift.pojo.SyncRewardDetails;
import com.dorvinex.gift.settings.SettingsLoader;
import com.dorvinex.gift.tasks.FetchRewardsTask;
import com.dorvinex.gift.tasks.SyncRewardTask;
import com.dorvinex.gift.util.AppUtil;
import com.dorvinex.gift.util.LHelper;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Handles sign-in, reward loading, purchase and reward sync for one activity. That activity must
 * implement RewardListCallback, and StringCallback when request code 1 is used, because both are
 * cast from it.
 */
public class GiftManager {

    public static final String TAG = GiftManager.class.getSimpleName();
    Context context;
    Activity activity;
    LHelper helper;
    public IabHelper iabHelper;
    private FirebaseAuth firebaseAuth;


    public GiftManager(Activity _activity) {
        this.context = _activity;
        this.activity = _activity;
        try {
            this.firebaseAuth = FirebaseAuth.getInstance();
        } catch (Exception e) {
            // firebaseAuth stays unset if Firebase cannot be initialised
        }
        this.helper = new LHelper(_activity);
    }

    /**
     * Notify the interested callback whenever sign in is completed
     * @param requestCode whether fetchRewards or loadSettings should be called
     * @param context context whose package name is used for loading settings
     */
    private void notifyCallback(int requestCode, Context context) {
        // Request code 0 delivers rewards and 1 loads settings. Any other code is ignored with no
        // callback.
        if (requestCode == 0) {
            fetchRewards((GiftCallbacks.RewardListCallback) this.context);
        } else if (requestCode == 1) {
            GiftCallbacks.StringCallback stringCallback = (GiftCallbacks.StringCallback) this.context;
            // The package name comes from the context parameter, but the callback is always
            // this.context.
            SettingsLoader.loadSettings(context.getPackageName(), stringCallback);
        }
    }


    /**
     * Load rewards from shared preferences
     * @param user firebase user object
     */
    private void loadLocalRewards(FirebaseUser user) {
        // Cached rewards are delivered only if every one is addressed to the signed-in email. One
        // mismatch delivers null, so a list cached for another account is never shown.
        Gson gson = new Gson();
        String localEmailId = user.getEmail();
        GiftCallbacks.RewardListCallback callback = (GiftCallbacks.RewardListCallback) this.context;
        // Written by FetchRewardsTask after a non-empty server result.
        String rJson = AppUtil.readSecurePref(context, "r_j");
        Type listType = new TypeToken<List<Reward>>() {
        }.getType();
        List<Reward> rewardList = gson.fromJson(rJson, listType);
        // Absent JSON parses to null, and null or an empty list delivers null.
        if (rewardList != null && rewardList.size() > 0) {

            for (Reward reward : rewardList) {
                if (!reward.getToEmailId().equals(localEmailId)) {
                    callback.onRewardsLoaded(null);
                    return;
                }
            }
            callback.onRewardsLoaded(rewardList);
        } else {
            callback.onRewardsLoaded(null);
        }
    }

    /**
     * Fetch rewards for signed in category of users
     * @param callback to whom the rewards should be delivered to
     */
    private void fetchRewards(GiftCallbacks.RewardListCallback callback) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // isSignedIn requires this flag as well as a current Firebase user. signOut clears it.
        editor.putBoolean("s_i", true);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
        boolean hasQueriedOnce = pref.getBoolean("h_q_r", false);
        boolean isSelected = AppUtil.isRandomlySelected();
        FirebaseUser user = firebaseAuth.getCurrentUser();
        // The server is queried on the first fetch since sign-out (h_q_r unset) or when randomly
        // selected. Otherwise the cached list is used.
        if (isSelected || !hasQueriedOnce) {
            new FetchRewardsTask(user, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadLocalRewards(user);
        }

    }

    /**
     * Whether any purchased sku is missing from the locally stored rewards
     * @param details list of purchased items
     * @return <code>true</code> if no rewards are stored or a purchased sku is not among them
     */
    private boolean hasAllSkus(SyncRewardDetails details) {
        // Returns true when nothing is cached, the cache is empty, or some purchased sku is
        // missing from the cache. Returns false only when every sku is present. Example: cached
        // {a, b} with purchased {a, c} gives true, and purchased {a} gives false.
        boolean result = true;
        Gson gson = new Gson();
        String rJson = AppUtil.readSecurePref(context, "r_j");
        if (rJson != null) {
            Type listType = new TypeToken<List<Reward>>() {
            }.getType();
            List<Reward> rewardList = gson.fromJson(rJson, listType);
            if (rewardList.size() > 0) {
                List<IAPDetails> detailsList = details.getIapDetailsList();
                for (int i = 0; i < detailsList.size(); i++) {
                    IAPDetails iapDetails = detailsList.get(i);
                    boolean isPresent = false;
                    for (Reward reward : rewardList) {
                        // The OR keeps a match once found, and the loop runs to the end
                        // regardless.
                        isPresent = reward.getSkuId().equals(iapDetails.getSkuId()) || isPresent;
                    }
                    if (!isPresent) {
                        return result;
                    }

                }
                return false;
            }
        }
        return result;
    }

    /**
     * Starts server update details asynchronously.
     * @param details Purchased item details.
     */
    private void startSync(SyncRewardDetails details) {
        // With no current user the sync is skipped.
        if (firebaseAuth.getCurrentUser() != null) {
            new SyncRewardTask(firebaseAuth.getCurrentUser(), details, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Passes a request code on to the helper
     * @param requestCode request code to be handled
     */
    public void signIn(int requestCode) {
        helper.signIn(requestCode, this.activity);
    }

    /**
     * Sign in the user with a corresponding google account
     * @param result of the GSO login
     */
    public void handleSignInResult(GoogleSignInResult result) {
        GiftCallbacks.RewardListCallback rewardCallback = (GiftCallbacks.RewardListCallback) this.context;
        // A null result still goes on to firebaseSignIn, which then notifies only if a Firebase
        // user already exists.
        if (result == null || (result.isSuccess() && result.getSignInAccount() != null)) {
            firebaseSignIn(result, this.context, 0); // request code 0 fetches rewards
        } else {
            rewardCallback.onRewardsLoaded(null);
        }
    }

    /**
     * Sign in the user with their firebase account
     * @param result of the google sign in
     * @param context object of the interested class
     * @param requestCode request code in the corresponding serviceable class
     */
    public void firebaseSignIn(GoogleSignInResult result, final Context context, final int requestCode) {
        // Signs in only when no user exists and a Google result is given. With a user already
        // present the callback fires immediately. With neither, nothing is notified.
        if (firebaseAuth.getCurrentUser() == null && result != null) {
            final AuthCredential credential = GoogleAuthProvider.getCredential(result.getSignInAccount().getIdToken(), null);
            firebaseAuth
                    .signInWithCredential(credential).addOnCompleteListener(this.activity, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    try {
                        // A failed sign-in never notifies, so the caller gets no rewards callback.
                        if (task.isSuccessful()) {
                            FirebaseUser firebaseUser = task.getResult().getUser();
                            firebaseUser.getEmail();
                            notifyCallback(requestCode, context);
                        }
                    } catch (Exception e) {
                        // errors during sign in are ignored
                    }
                }
            });
        } else if (firebaseAuth.getCurrentUser() != null) {
            notifyCallback(requestCode, context);
        }
    }


    /**
     * Begins the purchase process
     *
     * @param item             the item to be purchased
     * @param purchaseToken    purchase token passed to the purchase helper
     * @param xAppName         application name passed to the purchase helper
     * @param activity         activity passed to the purchase helper
     * @param developerPayload developer payload passed to the purchase helper
     * @param callback         setup callback for the purchase helper
     */
    public void startPurchase(final PurchaseItem item,
                                       final String purchaseToken,
                                       final String xAppName,
                                       AppCompatActivity activity,
                                       final String developerPayload,
                              final GiftCallbacks.IabSetupCallback callback) {
        // Kept in a field so onActivityResult can hand the purchase result to this helper.
        iabHelper = new IabHelper(activity, activity, xAppName, callback);
        final FirebaseUser user = firebaseAuth.getCurrentUser();

        // launchPurchase runs only after the token request completes, using its result as the
        // token argument.
        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                iabHelper.launchPurchase(item, purchaseToken, user.getEmail(), task.getResult().getToken(), developerPayload);
            }
        });
    }


    /**
     * Starts syncing if the user is signed in and the purchase details need syncing
     *
     * @param details syncing details
     */
    public void syncIfNeeded(SyncRewardDetails details) {
        if (isSignedIn() && hasAllSkus(details)) {
            // sync only if the user is signed in and a purchased sku is not among the stored rewards
            startSync(details);
        }
    }

    public boolean isSignedIn() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Both the preference flag and a current Firebase user are required.
        boolean wasSignedIn = preferences.getBoolean("s_i", false);
        return firebaseAuth.getCurrentUser() != null && wasSignedIn;
    }

    /**
     * Handle all activity results
     *
     * @param requestCode request code as sent by request caller activity
     * @param resultCode  result code as sent by result generator activity
     * @param data        data as sent to request caller activity
     * @return <code>true</code> if this activity result was handled by this class
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false until startPurchase has created the helper.
        if (iabHelper != null) {
            return iabHelper.handleActivityResult(requestCode, resultCode, data);
        } else {
            return false;
        }
    }

    public void signOut() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = preferences.edit();
        // Removing h_q_r makes the next fetch after sign-in query the server.
        editor.remove("h_q_r");
        editor.remove("s_i");
        editor.apply();
        FirebaseAuth.getInstance().signOut();
    }

    public FirebaseAuth getFirebaseAuth() {
        return firebaseAuth;
    }
}
