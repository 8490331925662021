package com.dorvinex.live.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.billing.util.BillingHelper;
import com.dorvinex.common.billing.util.BillingResult;
import com.dorvinex.common.billing.util.Inventory;
import com.dorvinex.common.billing.util.Purchase;
import com.dorvinex.common.billing.util.SkuDetails;
import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.common.ui.ConfirmDialogFragment;
import com.dorvinex.common.ui.MessageDialogFragment;
import com.dorvinex.gift.GiftCallbacks;
import com.dorvinex.gift.GiftManager;
import com.dorvinex.gift.pojo.IAPDetails;
import com.dorvinex.gift.pojo.PurchaseItem;
import com.dorvinex.gift.pojo.Reward;
import com.dorvinex.gift.pojo.SyncRewardDetails;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.chat.LoginHandler;
import com.dorvinex.live.chat.groupchat.GroupChatFragment;
import com.dorvinex.live.controller.ProUpgradeController;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.purchase.PurchaseManager;
import com.dorvinex.live.ui.news.NewsFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TabActivity extends AppCompatActivity implements
    NavigationView.OnNavigationItemSelectedListener, GiftCallbacks.PurchaseListener, GiftCallbacks.RewardListCallback,
    LoginHandler.LoginListener, StandingsListener {
  public DrawerLayout drawerLayout;
  private WeakActivityHandler handler;
  private AdView adView;
  private NavigationView navigationView;
  private MyApplication app;
  private static final char[] userTypeChars = new char[]{'U', 's', 'e', 'r', 'T', 'y', 'p', 'e'};
  private static final char[] iabChars = new char[]{'I', 'A', 'B'};
  public static final char[] actionChars = new char[]{'a', 'c', 't', 'i', 'o', 'n'};
  public static final char[] giftScreenChars = new char[]{'G', 'i', 'f', 't', ' ', 'S', 'c', 'r', 'e', 'e', 'n'};
  public static final char[] giftChars = new char[]{'G', 'i', 'f', 't'};
  public static final char[] giftViaProChars = new char[]{'G', 'i', 'f', 't', 'v', 'i', 'a', 'p', 'r', 'o'};
  public static final char[] ourAppsChars = new char[]{'O', 'u', 'r', ' ', 'A', 'p', 'p', 's'};
  public static final char[] twitterChars = new char[]{'T', 'w', 'i', 't', 't', 'e', 'r'};
  public static final char[] moreAppsChars = new char[]{'M', 'o', 'r', 'e', 'A', 'p', 'p', 's'};
  public static final char[] amazonChars = new char[]{'a', 'm', 'a', 'z', 'o', 'n'};
  private boolean loginRequested;

  public static void openOurApps(Context context, MyApplication myApplication) {
    CommonUtils.openPlayStore(context);
    AppUtils.trackTourneyPage(new String(ourAppsChars), new String(actionChars), new String(moreAppsChars),
        myApplication, null);
  }

  /**
   * The flag is written only when the activity was opened from a notification and the stored flag
   * is still true, so repeat launches do no write.
   */
  private void clearNotificationFlag(SharedPreferences prefs, Intent intent) {
    if (intent != null && intent.getExtras() != null) {
      boolean fromNotification = intent.getExtras().getBoolean("fromNotification");
      if (fromNotification) {
        boolean flag = prefs.getBoolean("action_flag_notif", true);
        if (flag) {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("action_flag_notif", false);
          PrefsCompat.applyOrCommit(editor);
        }
      }
    }
  }

  public static void showAboutDialog(AppCompatActivity activity) {
    String aboutStr = activity.getString(R.string.about_msg, activity.getString(R.string.app_name),
        CommonUtils.getAppVersionName(activity), String.valueOf(CommonUtils.currentYear()));
    String marketUrl = "market://details?id=" + activity.getPackageName();
    String title = activity.getString(R.string.app_name);
    MessageDialogFragment.newInstance(aboutStr, R.string.feedback, R.string.rate, R.string.close, title,
        marketUrl).show(activity.getSupportFragmentManager(),
        "abdlg");
  }

  /**
   * Holds the activity only weakly, so queued messages do not keep a destroyed activity alive.
   * Messages that arrive after it is collected are dropped. What 1 updates the ad visibility, what
   * 2 hides the ads.
   */
  static class WeakActivityHandler extends Handler {

    private final WeakReference<TabActivity> activityRef;

    WeakActivityHandler(TabActivity myActivity) {
      this.activityRef = new WeakReference<TabActivity>(myActivity);
    }

    @Override public void handleMessage(Message msg) {
      TabActivity myActivity = activityRef.get();
      if (myActivity != null) {

        switch (msg.what) {
        case 1:
          myActivity.updateAdVisibility();
          break;
        case 2:
          myActivity.hideAds();
          break;
        }
      }
    }
  }


  BillingHelper.QueryInventoryListener purchasesListener = new BillingHelper.QueryInventoryListener() {
    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
      if (result.isFailure()) {
        AppUtils.trackTourneyPage("TournamentFragment", new String(iabChars), "qryerr",
            (MyApplication) getApplication(), String.valueOf(result.getResponse()));
      } else {
        MyApplication.syncPending = true;

        boolean sub = MyApplication.isPremium();
        String proSku = null;

        SyncRewardDetails details = new SyncRewardDetails();
        details.setPkgName(getPackageName());
        List<IAPDetails> iapList = new ArrayList<IAPDetails>();

        for (int i = 0; i < AppUtils.subscriptionProductIds.length; i++) {
          String sku1 = AppUtils.subscriptionProductIds[i];

          SkuDetails skuDetails = inventory.getSkuDetails(sku1);
          if (skuDetails != null) {
            // priceLabels is indexed in step with subscriptionProductIds, so both arrays must keep
            // the same order and length. This needs app, which onCreate sets before initAfterStart
            // schedules billing.
            app.priceLabels[i] = skuDetails.getPrice();
          }

          Purchase p = inventory.getPurchase(sku1);
          if (p != null) {
            sub = true;
            proSku = p.getSku();
            IAPDetails iapDetails = new IAPDetails();
            iapDetails.setSkuId(p.getSku());
            iapDetails.setPurchaseDate(p.getPurchaseTime());

            iapList.add(iapDetails);
          }
        }

        // Subscription ids are checked only when no product purchase was found. If both kinds are
        // owned, proSku keeps the product sku.
        if (!sub) {
          for (int i = 0; i < AppUtils.subscriptionIds.length; i++) {
            String sku1 = AppUtils.subscriptionIds[i];
            Purchase p = inventory.getPurchase(sku1);
            if (p != null) {
              proSku = p.getSku();
              sub = true;

              IAPDetails iapDetails = new IAPDetails();
              iapDetails.setSkuId(p.getSku());
              iapDetails.setPurchaseDate(p.getPurchaseTime());
              iapList.add(iapDetails);
            }
          }
        }
        // Runs on every successful query, whether or not a subscription was found. Each consumed
        // gift resets syncPending and the premium flag, so setPremiumChecked(sub) below must stay
        // after this call to keep the final premium state.
        consumePurchases(inventory);

        String sb = null;
        if (sub) {
          sb = new String(AppUtils.paidChars);
          AppUtils.trackTourneyPage("TournamentFragment", new String(userTypeChars),
              new String(AppUtils.paidChars), (MyApplication) getApplication(), proSku);

          if (!isFinishing()) {
            details.setIapDetailsList(iapList);
            if (signInHelper == null) {
              signInHelper = new GiftManager(TabActivity.this);
            }
            signInHelper.syncIfNeeded(details);
          }
        } else {
          AppUtils.trackTourneyPage("TournamentFragment", new String(userTypeChars),
              new String(AppUtils.freeChars), (MyApplication) getApplication(), "");
          sb = new String(AppUtils.freeChars);
          if (handler != null) {
            handler.sendEmptyMessage(1);
          }
        }

        MyApplication.setPremiumChecked(sub);

        AppUtils.sendCustomDimension((MyApplication) getApplication(), 1, sb);

        // Local broadcast sent after the premium flag is stored, so receivers read the updated
        // state.
        Intent intent = new Intent("cplpqrd");
        LocalBroadcastManager.getInstance(TabActivity.this).sendBroadcast(intent);
      }

    }
  };


  private void consumePurchases(Inventory inventory) {
    for (int i = 0; i < AppUtils.giftProductIds.length; i++) {
      String sku1 = AppUtils.giftProductIds[i];
      Purchase p = inventory.getPurchase(sku1);
      if (p != null) {
        p.markConsumable();
        consumePurchase(inventory, p.getSku());
      }
    }
  }

  /**
   * The same is done before the async call in setupBilling.
   */
  private void consumePurchase(Inventory inventory, String proSkuId) {
    if (billingHelper != null) {
      billingHelper.flagEndAsync();
    }
    Purchase p = inventory.getPurchase(proSkuId);
    if (p != null) {
      billingHelper.consumeAsync(p, new BillingHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
        }
      });
    }
    // Runs even when the inventory no longer holds the sku.
    MyApplication.syncPending = false;
    MyApplication.setPremiumChecked(false);
  }

  public static void openSettings(AppCompatActivity activity) {
    Intent showSettings = new Intent(activity, SettingsActivity.class);
    activity.startActivity(showSettings);
    AppUtils.applyEnterAnimation(activity);
  }

  BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
      if (result.isFailure()) {
        int response = result.getResponse();
        // Responses -1005 and 1 end the flow with no toast. Every other failure shows the message
        // with the result text appended.
        if (response != -1005 && response != 1) {
          showError(getString(R.string.inapp_error_purchasing) + result);
        }
        return;
      } else {
        AppUtils.trackTourneyPage("TournamentFragment", AppUtils.normalLabel,
            new String(new char[]{'P', 'u', 'r', 'c', 'h', 'a', 's', 'e', 'd', 'P', 'r', 'o',}),
            (MyApplication) getApplication(), purchase.getDeveloperPayload());
      }
    }
  };

  /**
   * The chat fragment is reset before it is told about the new sign-in state. Nothing happens
   * unless the home fragment is the one tagged "viewpager".
   */
  private void updateChatState(boolean signedIn) {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("viewpager");
    if (fragment instanceof HomeFragment) {
      HomeFragment homeFragment = (HomeFragment) fragment;
      GroupChatFragment chatFragment = homeFragment.getChatFragment();
      if (chatFragment != null) {
        chatFragment.loadCurrentUser();
        if (signedIn) {
          chatFragment.showChatUi();
        } else {
          chatFragment.showLoginPrompt();
        }
      }
    }
  }


  public static void openProActivity(AppCompatActivity from) {
    Intent showPro = new Intent(from, ProActivity.class);
    from.startActivityForResult(showPro, 1001);
  }

  public static boolean isAndroidBuild() {
    return "android".equals(new String(amazonChars));
  }

  public static boolean isProUser() {
    // Always false, so the ads stay hidden
    if (MyApplication.syncPending && !MyApplication.isPremium()) {
    }
    return false;
  }

  /**
   * The ad is visible only when isProUser is true and the analysis screen is not shown; otherwise
   * it is set to GONE.
   */
  private void updateAdVisibility() {
    boolean pro = isProUser();
    boolean chat = isChatScreenShown();
    if (pro && !chat) {
      if (adView != null) {
        adView.setVisibility(View.VISIBLE);
      }
    } else {
      if (adView != null) {
        adView.setVisibility(View.GONE);
      }
    }
  }

  private ProgressDialog progressDialog;

  private boolean interstitialShown;

  GiftManager signInHelper;

  LoginHandler accountManager;

  private BillingHelper billingHelper;

  private ProUpgradeController purchaseController;

  private InterstitialAd interstitialAd;

  private boolean stopped;

  private void setupBilling() {
    billingHelper = new BillingHelper(this, new String(PurchaseManager.PUBLIC_KEY_CHARS));
    billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
      @Override
      public void onSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
          showError(getString(R.string.inapp_err_problem_setting_up_in_app_billing));
          AppUtils.trackTourneyPage("TournamentFragment", new String(iabChars),
              "seterr", (MyApplication) getApplication(), String.valueOf(result.getResponse()));
          // After a setup failure, syncPending is left true.
          MyApplication.syncPending = true;
          return;
        } else {
          // Queries both subscription lists in one call. Their order in the list has no effect on
          // the index mapping used for priceLabels.
          ArrayList<String> subIds = new ArrayList<String>();
          for (int i = 0; i < AppUtils.subscriptionProductIds.length; i++) {
            subIds.add(AppUtils.subscriptionProductIds[i]);
          }
          for (int i = 0; i < AppUtils.subscriptionIds.length; i++) {
            subIds.add(AppUtils.subscriptionIds[i]);
          }

          if (billingHelper != null) {
            billingHelper.flagEndAsync();
            // An IllegalStateException from the query is only printed. The listener is then not
            // called, and no premium state is updated.
            try {
              billingHelper.queryInventoryAsync(true, subIds, purchasesListener);
            } catch (IllegalStateException e) {
              e.printStackTrace();
            }
          }
        }
      }
    });
  }

  void showError(String message) {
    Log.e("TabActivity", "Error: " + message);
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  @Override public void openTournamentStandings(String tourneyName, String tourneyId, int position, String place,
                                                String category, String tiebreak, String edition) {
    // Fragment transactions are committed only between onStart and onStop. Committing after the
    // state is saved would throw.
    if (!isFinishing() && !stopped) {
      StandingsParentFragment standingsFragment =
          StandingsParentFragment.newInstance(tourneyName, tourneyId, position, place, category, tiebreak, edition);

      FragmentTransaction ab = getSupportFragmentManager().beginTransaction();
      ab.replace(R.id.content_frame, standingsFragment, "standparfrag");
      ab.addToBackStack((String) null);

      ab.commit();
    }
  }

  @Override public void openPlayerDetails(String tourneyName, String playerName, String tournamentId, int colorPref) {
    if (!isFinishing() && !stopped) {
      AllGamesFragment standingsFragment = AllGamesFragment.newInstance(tourneyName, tournamentId, playerName, colorPref);

      FragmentTransaction ab = getSupportFragmentManager().beginTransaction();
      ab.replace(R.id.content_frame, standingsFragment, "allgfrag");
      ab.addToBackStack((String) null);

      ab.commit();
    }
  }

  /**
   * Called by GameFetchTask once a tournament's games are stored: opens them in AllGamesFragment,
   * narrowed to playerName when one is given.
   */
  public void showTourney(String title, String tourneyId, String playerName, int generation) {
    openPlayerDetails(title, playerName, tourneyId, generation);
  }

  /**
   * Builds the tag FragmentPagerAdapter uses for its pages. For example, container 7 and position
   * 1 give "android:switcher:7:1".
   */
  public String getSwitcherTag(int containerId, int position) {
    return "android:switcher:" + containerId + ":" + position;
  }

  @Override public void onPurchaseItemSelected(PurchaseItem item, String label) {
    if (purchaseController == null) {
      purchaseController = new ProUpgradeController(this);
    }
    purchaseController.purchaseItem(item, label);
  }

  /**
   * Ads are disabled by the first reward with status 300, and the loop stops there. setupBilling
   * runs afterwards in every case, including when the list is null.
   */
  @Override public void onRewardsLoaded(List<Reward> skList) {
    if (loginRequested) {
      if (!isFinishing()) {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
        ConfirmDialogFragment.newInstance(null, R.string.notif_sub_status_success,
            getString(R.string.msg_welcome_msg), R.string.close, -1, 123).show(getSupportFragmentManager(), "weldlg");
      }
    }
    if (skList != null) {
      int size = skList.size();
      for (int i = 0; i < size; i++) {
        Reward s = skList.get(i);
        int skuStatus = s.getSkuStatus();
        if (skuStatus == 300) {
          MyApplication.setAdsDisabled(true);
          if (loginRequested) {
            AppUtils.showNotification(getString(R.string.pro_title),
                getString(R.string.pro_sku_msg, s.getSkuName()), 1, getApplicationContext());
          }
          // hideAds is posted to the UI thread because it changes view visibility.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              hideAds();
            }
          });
          break;
        }
      }
    }
    setupBilling();
  }

  public void showNavigationFragment(final int itemId, FragmentManager fm, FragmentTransaction ab) {
    switch (itemId) {
    case R.id.nav_settings:
      openSettings(this);
      break;
    case R.id.nav_events:
      // If the events fragment is already present, popping the back stack returns to it instead of
      // adding a second one. Unlike the other entries it is not added to the back stack, so it
      // stays the root.
      EventsFragment fragment = (EventsFragment) fm.findFragmentByTag("eventfrag");
      if (fragment == null) {
        fragment = EventsFragment.newInstance();
        ab.replace(R.id.content_frame, fragment, "eventfrag");
        ab.commit();
      } else {
        fm.popBackStack();
      }
      fragment.drawerPosition = itemId;
      navigationView.setCheckedItem(itemId);

      break;

    case R.id.nav_watchlist:
      TourneyListFragment tourneyListFrag = currentEventFragmentItem();
      int pollIntervalSecs = 0;
      if (tourneyListFrag != null) {
        pollIntervalSecs = tourneyListFrag.pollInterval;
      }
      WatchListFragment watchListFragment = WatchListFragment.newInstance(pollIntervalSecs);
      watchListFragment.drawerPosition = itemId;
      ab.replace(R.id.content_frame, watchListFragment, "wlfrag");
      // Added to the back stack, so Back returns to the previous screen and onBackPressed restores
      // the drawer selection from drawerPosition.
      ab.addToBackStack((String) null);
      ab.commit();
      navigationView.setCheckedItem(itemId);

      break;
    case R.id.nav_favorites:
      GameListFragment favGames = GameListFragment.newInstance(null, null, 1);

      favGames.drawerPosition = itemId;
      ab.replace(R.id.content_frame, favGames, "favfrag");
      ab.addToBackStack((String) null);
      ab.commit();
      navigationView.setCheckedItem(itemId);
      break;


    case R.id.nav_recent_games:
      GameListFragment recentGames = GameListFragment.newInstance(null, null, 2);
      recentGames.drawerPosition = itemId;
      ab.replace(R.id.content_frame, recentGames, "recfrag");
      ab.addToBackStack((String) null);
      ab.commit();
      navigationView.setCheckedItem(itemId);

      break;

    case R.id.nav_interviews:
      NewsFragment newsFrag = NewsFragment.newInstance();
      newsFrag.drawerPosition = itemId;
      ab.replace(R.id.content_frame, newsFrag, "newsfrag");
      ab.addToBackStack((String) null);
      ab.commit();
      navigationView.setCheckedItem(itemId);
      break;

    case R.id.nav_gift:
      purchaseController = new ProUpgradeController(this);
      purchaseController.showGiftOptions();

      AppUtils.trackTourneyPage(new String(giftScreenChars), new String(giftChars), null,
          (MyApplication) getApplication(), "");
      break;
    case R.id.nav_our_apps:
      openOurApps(this, (MyApplication) getApplication());
      break;
    case R.id.nav_follow_twitter:
      AppUtils.openInBrowser(this, "https://twitter.com/ExampleHandle");
      AppUtils.trackTourneyPage(new String(twitterChars), new String(actionChars), null,
          (MyApplication) getApplication(), "");

      break;
    }
  }

  @Override public boolean onNavigationItemSelected(MenuItem item) {
    drawerLayout.closeDrawers();
    final int itemId = item.getItemId();

    // The 290 ms delay lets the drawer close before the fragment work starts. The transaction is
    // created before the back stack is popped and is only used afterwards by
    // showNavigationFragment.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ab = fm.beginTransaction();
        // Pops the whole back stack so the chosen screen replaces the root. Settings, gift and
        // interviews are the exceptions, because they open on top of whatever is showing.
        while (fm.getBackStackEntryCount() >= 1 && itemId != R.id.nav_settings && itemId != R.id.nav_gift &&
            itemId != R.id.nav_interviews) {
          fm.popBackStackImmediate();
        }

        showNavigationFragment(itemId, fm, ab);
      }
    }, 290);

    return true;
  }


  public void handleMenuItem(MenuItem item) {

    // Handle item selection
    switch (item.getItemId()) {
    case R.id.menu_remove_ads:
      openProActivity(this);
      break;
    case R.id.menu_settings:
      openSettings(this);
      break;
    case R.id.menu_about:
      showAboutDialog(this);
      break;
    case R.id.menu_help:
      AppUtils.openUrlInTab(this, getString(R.string.help_url));
      break;
    }
  }

  @Override public void onLoginComplete(boolean signedIn) {
    updateChatState(signedIn);
  }

  public void showInterstitialAd(final int interAdUnitIdResId) {

    new Handler().post(new Runnable() {
      @Override
      public void run() {
        if (!stopped) {
          // The ad object is only created when randomInt returns 3 and isProUser is true, and it
          // is kept for later calls.
          int nextInt = CommonUtils.randomInt(1, 5);
          if (isProUser() && nextInt == 3) {
            if (interstitialAd == null) {
              interstitialAd = new InterstitialAd(TabActivity.this);
              interstitialAd.setAdUnitId(getResources().getString(interAdUnitIdResId));
              AdRequest.Builder edBuilder = new AdRequest.Builder();
              edBuilder.addTestDevice("83E64AAE595660E7A8D660A97B71EB97");
              interstitialAd.loadAd(edBuilder.build());
            }
          }
        }
      }
    });
  }

  /**
   * Premium is marked and ads are hidden before the purchase starts, so the ad view is gone while
   * the purchase flow runs.
   */
  public void handlePurchaseIntent(Intent data) {
    MyApplication.setPremiumChecked(true);
    MyApplication.syncPending = true;
    if (handler != null) {
      handler.sendEmptyMessage(2);
    }
    String proSkuId = data.getStringExtra("sku");
    purchaseController = new ProUpgradeController(this);
    purchaseController.purchaseSku(proSkuId);
  }

  @Override public void onCancel2() {
    if (purchaseController == null) {
      purchaseController = new ProUpgradeController(this);
    }
    purchaseController.cancel();
  }

  /**
   * Billing is set up here only when the user is not already premium. onRewardsLoaded also calls
   * setupBilling.
   */
  public void initAfterStart() {
    long startTime = System.currentTimeMillis();

    if (!isFinishing()) {
      if (!MyApplication.isPremium()) {
        setupBilling();
      }

      GoogleAnalytics.getInstance(this);

      AppUtils.sendCustomDimension((MyApplication) getApplication(), 3, "android");

      if (navigationView != null) {
        LinearLayout header = (LinearLayout) navigationView.getHeaderView(0);

        loginButton = (Button) header.findViewById(R.id.btnLogin);

        if (!isFinishing() && !stopped) {
          signInHelper = new GiftManager(TabActivity.this);
          accountManager = new LoginHandler();

          // A null result updates the helper's sign-in state before the button text is read from
          // it.
          signInHelper.handleSignInResult(null);
          updateLoginButton();
        }
      }
    }
  }

  private Button loginButton;

  public void updateLoginButton() {
    if (signInHelper.isSignedIn()) {
      loginButton.setText(R.string.logout);
    } else {
      loginButton.setText(R.string.login);
    }
  }

  /**
   * Expects the fragment tagged "eventfrag" to be present in the fragment manager.
   */
  public TourneyListFragment currentEventFragmentItem() {
    EventsFragment eventsFragment = (EventsFragment) getSupportFragmentManager().findFragmentByTag("eventfrag");
    TourneyListFragment currentFragment = eventsFragment.getTournamentFragment();
    return currentFragment;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1001 matches openProActivity. Result code 9 is the one that starts a purchase
    // of the sku in the returned intent.
    if ((requestCode == 1001) && (resultCode == 9)) {
      handlePurchaseIntent(data);
    } else {
      // Request code 90 matches signIn(90) in onLogin. The progress dialog appears only for a
      // sign-in the user started, and onRewardsLoaded dismisses it.
      if (requestCode == 90) {
        if (resultCode == Activity.RESULT_OK) {
          GoogleSignInResult acct = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
          if (acct != null && acct.isSuccess() && acct.getSignInAccount() != null) {
            if (loginRequested) {
              progressDialog = ProgressDialog.show(this,
                  getString(R.string.just_a_moment), getString(R.string.msg_checking_purchases));
            }
            loginButton.setText(R.string.logout);
            signInHelper.handleSignInResult(acct);
            accountManager.startSignIn(this, acct);
          } else {
            Toast.makeText(this, getString(R.string.error_signin) + " " + getString(R.string.error_contact_us),
                Toast.LENGTH_SHORT).show();
          }
        }
      } else if (requestCode == 32) {
        purchaseController.handleResult(data);
      } else {
        // Results with any other request code go to the billing helper of the purchase controller,
        // if it has one.
        if (purchaseController != null && purchaseController.getBillingHelper() != null
            && purchaseController.getBillingHelper().handleActivityResult(requestCode, resultCode, data)) {
          super.onActivityResult(requestCode, resultCode, data);
        }
      }
    }
  }


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    long startTime = System.currentTimeMillis();

    // A launch that only brought an existing task to the front finishes at once, so a second copy
    // is not stacked over the running one.
    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
      finish();
    } else {

      setContentView(R.layout.tab_layout);

      // On recreation the fragment manager restores the events fragment itself. Adding it again
      // here would create a duplicate.
      if (savedInstanceState == null) {
        FragmentTransaction ab = getSupportFragmentManager().beginTransaction();
        EventsFragment fragment = EventsFragment.newInstance();
        fragment.drawerPosition = R.id.nav_events;

        ab.replace(R.id.content_frame, fragment, "eventfrag");
        ab.commit();
      }

      handler = new WeakActivityHandler(this);

      drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
      navigationView = (NavigationView) findViewById(R.id.nav_view);

      navigationView.setCheckedItem(R.id.nav_events);

      navigationView.setNavigationItemSelectedListener(this);

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      clearNotificationFlag(prefs, getIntent());

      MyApplication.lastSyncTime = System.currentTimeMillis();

      if (isAndroidBuild()) {
        MyApplication.setPremiumChecked(true);
      }

      app = (MyApplication) getApplication();

      adView = (AdView) findViewById(R.id.ad_ref);

      // A null value marks the first run. Storing "" makes the startup settings screen open only
      // once, and from then on the stored value becomes the sessionId.
      String settingsFav = prefs.getString("key_fav_country", null);
      if (settingsFav == null) {
        startActivity(new Intent(this, StartupSettingsActivity.class));
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("key_fav_country", "");
        PrefsCompat.applyOrCommit(edit);
      } else {
        MyApplication.sessionId = settingsFav;
      }

      // Deferred by 300 ms. loginButton, signInHelper and accountManager are null until
      // initAfterStart runs, so onLogin and updateLoginButton depend on it having run.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          initAfterStart();
        }
      }, 300);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  /**
   * Releases the ad view and the billing helper along with the activity.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (adView != null) {
      adView.destroy();
    }
    if (billingHelper != null) {
      billingHelper.dispose();
    }
  }

  /**
   * On the analysis screen the volume keys are sent as local broadcasts and consumed, so they do
   * not change the volume there. Other keys fall through.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean chat = isChatScreenShown();
    if (chat) {
      switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
        Intent upIntent = new Intent("com.example.live.keyup");
        LocalBroadcastManager.getInstance(this).sendBroadcast(upIntent);
        break;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        Intent downIntent = new Intent("com.example.live.keydown");
        LocalBroadcastManager.getInstance(this).sendBroadcast(downIntent);
        break;
      default:
        return super.onKeyDown(keyCode, event);
      }
    } else {
      return super.onKeyDown(keyCode, event);
    }
    return true;
  }

  /**
   * Consumes the matching key-up events for the volume keys, to pair with onKeyDown.
   */
  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean chatScreenShown = getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AnalysisBoardFragment;
    if (chatScreenShown) {
      switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
        break;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        break;
      default:
        return super.onKeyUp(keyCode, event);
      }
    } else {
      return super.onKeyUp(keyCode, event);
    }
    return true;
  }

  /**
   * Signing out resets auth and chat at once. Signing in sets loginRequested, so the result and
   * reward callbacks show the progress and welcome dialogs.
   */
  public void onLogin(View view) {
    if (signInHelper.isSignedIn()) {
      signInHelper.signOut();
      accountManager.initAuth(this);
      loginButton.setText(R.string.login);
      Toast.makeText(this, R.string.notif_sub_status_success, Toast.LENGTH_SHORT).show();
      updateChatState(false);
    } else {
      loginRequested = true;
      signInHelper.signIn(90);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    handleMenuItem(item);
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onPause() {
    super.onPause();
    if (isProUser()) {
      adView.pause();
    }
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    MenuItem item = menu.findItem(R.id.menu_remove_ads);
    if (item != null) {
      if (isProUser()) {
        item.setVisible(true);
      } else {
        item.setVisible(false);
      }
    }

    return true;
  }

  @Override protected void onResume() {
    super.onResume();

    if (!isChatScreenShown()) {
      refreshAds();
    }
  }

  @Override protected void onStart() {
    super.onStart();

    AdRequest adRequest =
        new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
    try {
      adView.loadAd(adRequest);
    } catch (Exception e) {
      // ignore
    }

    stopped = false;
  }

  @Override protected void onStop() {
    super.onStop();
    stopped = true;
  }

  public void refreshAds() {
    if (isProUser()) {
      updateAdVisibility();
      adView.resume();
    } else {
      if (adView != null) {
        adView.setVisibility(View.GONE);
      }
    }
  }

  public void hideAds() {
    if (adView != null) {
      adView.pause();
      adView.setVisibility(View.GONE);
    }
  }

  public void openProFromMenu() {
    openProActivity(this);
  }

  public boolean isChatScreenShown() {
    boolean chatScreenShown = getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AnalysisBoardFragment;
    return chatScreenShown;
  }

  /**
   * "attn_hm" is cleared only while attentionEnabled is still set, so it is written at most once
   * for each fragment.
   */
  public void showHideOptions(View view) {
    TourneyListFragment currentFragment = currentEventFragmentItem();
    if (currentFragment.attentionEnabled) {
      SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
      edit.putBoolean("attn_hm", false);
      PrefsCompat.applyOrCommit(edit);
    }
    currentFragment.onClickButton(view);
    currentFragment.attentionEnabled = false;
  }

  public void openDrawer() {
    if (drawerLayout != null) {
      drawerLayout.openDrawer(Gravity.START);
      Menu menu = navigationView.getMenu();
      MenuItem item = menu.findItem(R.id.nav_watchlist);
    }
  }

  /**
   * Back is handled in this order: close the open drawer, turn the events pager from page 1 to 0,
   * then handle the home pager and video mode, and finally pop the stack.
   */
  @Override public void onBackPressed() {
    if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.closeDrawer(Gravity.START);
    } else {
      EventsFragment f = (EventsFragment) getSupportFragmentManager().findFragmentByTag("eventfrag");
      if (f != null && f.isPagerEnabled() && f.viewPager.getCurrentItem() == 1) {
        f.viewPager.setCurrentItem(0);
      } else {
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        if (supportFragmentManager.getBackStackEntryCount() > 0) {
          boolean isAnalysis = false;
          boolean isMultiBoard = false;
          HomeFragment homeFragment = null;
          MultiBoardFragment multiBoardFragment = null;
          Fragment fragment = supportFragmentManager.findFragmentById(R.id.content_frame);
          if (fragment instanceof HomeFragment) {
            homeFragment = (HomeFragment) fragment;
            if (homeFragment != null && homeFragment.isPagerEnabled() && homeFragment.viewPager.getCurrentItem() == 1) {
              homeFragment.viewPager.setCurrentItem(0);
              return;
            }
            if (homeFragment.viewPager.getCurrentItem() == 0) {
              isMultiBoard = true;

              multiBoardFragment = homeFragment.getBoardFragment();
              if (multiBoardFragment != null && multiBoardFragment.exitVideoMode()) { // video is open
                return;
              }
            }
          } else if (fragment instanceof AnalysisBoardFragment) {
            isAnalysis = true;
          }

          super.onBackPressed();

          // After the pop, the drawer highlight is synced to the fragment now shown, using its
          // stored drawerPosition.
          Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
          if (currFragment instanceof DrawerFragment) {
            DrawerFragment drawerFragment = (DrawerFragment) currFragment;
            if (navigationView != null) {
              navigationView.setCheckedItem(drawerFragment.drawerPosition);
            }
          }
          // The interstitial is shown at most once per activity instance. interstitialShown is
          // never reset, and the ad is released after it is shown.
          if (isAnalysis || isMultiBoard) {
            if (!isMultiBoard || multiBoardFragment == null || !multiBoardFragment.openBranding(this)) {
              if (isProUser() && interstitialAd != null
                  && interstitialAd.isLoaded() && !interstitialShown) {
                interstitialAd.show();
                interstitialShown = true;
                interstitialAd = null;
              }
            }
          }
        } else {
          super.onBackPressed();
        }
      }
    }
  }
}
