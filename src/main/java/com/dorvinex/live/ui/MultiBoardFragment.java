/*
 * Shows a tournament's games as a scrolling grid of boards and keeps them refreshed from a PGN
 * source, with player search, sort options and an optional video panel. onCreate reads the
 * TourneyVO arguments. onActivityCreated builds the adapter, restores saved state and sort
 * preferences, and shows cached games. onStart then calls loadGames, whose PgnLoadTask downloads,
 * parses and sorts the text off the main thread before handleResult fills the adapter and arranges
 * the next refresh, either through a delayed MSG_LOAD on the static handler or through a Firebase
 * listener. onStop stops both refresh paths and caches lastPgn. The video panel cycles through
 * videoStatus 0, 1 and 2, and videoType picks a VideoView (1), the YouTube player (2) or the
 * Dailymotion web view (3).
 */
package com.dorvinex.live.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dailymotion.websdk.DMWebVideoView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.HttpHelper;
import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.common.controller.FlagListener;
import com.dorvinex.common.pgn.PGN;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.branding.BrandingActivity;
import com.dorvinex.live.controller.LivePGNController;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.purchase.BillingHelper;
import com.dorvinex.live.ui.expandingcells.ExpandingCellsAdapter;
import com.dorvinex.live.vo.TourneyVO;
import com.romainpiel.shimmer.ShimmerTextView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the listener for media errors, search text, clicks, YouTube
 * initialisation, billing flags and board taps, so each of those callbacks below runs with direct
 * access to this state.
 */
public class MultiBoardFragment extends DrawerSetupFragment implements
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		SearchView.OnQueryTextListener, View.OnClickListener, com.google.android.youtube.player.YouTubePlayer.OnInitializedListener,
		FlagListener, MultiBoardAdapter.OnBoardClickListener {

    /**
     * Turned into a String in logScreen and passed as the action label of the search analytics
     * event.
     */
    public static final char[] searchChars = {'S', 'e', 'a', 'r', 'c', 'h'};
	/**
	 * Inner (non-static) class, so it reads and writes the fragment's fields (lastPgn, lastGameId,
	 * adapter, status, pollFlag) directly as well as through the fragment reference.
	 */
	class PgnLoadTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Captured once at construction, so handleResult uses the context from when the load began
		 * for preferences and the tip toast.
		 */
		private final Context context;
		private MultiBoardFragment fragment;
		/**
		 * Written by loadPgns on the worker thread. handleResult reads it only when the result is
		 * true, after doInBackground has returned.
		 */
		private List<PgnVO> games;

		public PgnLoadTask(MultiBoardFragment fragment) {
			this.context = fragment.getContext();
			this.fragment = fragment;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return loadPgns(params);
		}

		/**
		 * Returns true only when a non-empty body arrived, differs from lastPgn and parsed without
		 * throwing. An empty url, an empty response, a finishing activity, unchanged text and any
		 * exception all give false. The whole fetch and parse holds pgnLock, so overlapping tasks
		 * on the thread pool cannot interleave their updates of lastPgn and lastGameId.
		 */
		protected Boolean loadPgns(String... args) {
			String url = args[0];
			if (!TextUtils.isEmpty(url)) {
				try {
					synchronized (pgnLock) {
						// lastGameId starts at 0 and afterwards holds the lastModified value of
						// the last accepted response.
						AppUtils.CachedResponse response = AppUtils.fetchTextIfModified(url, lastGameId);
						if (response == null || CommonUtils.isEmpty(response.text)) {
							// Each false return still reaches handleResult, which leaves the
							// adapter alone but, when status is 1, still arms the next poll or the
							// subscription.
							return false;
						}
						String result = response.text;
						if (CommonUtils.isEmpty(result)) {
							return false;
						}
						// Stops before parsing for a screen that is closing. handleResult checks
						// again because the activity can finish while the task runs.
						if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
							return false;
						}
						if (result.equals(lastPgn)) {
							// Same as last result
							return false;
						}

						// Stored before parsing, and the same value is handed to parseGames as
						// well as to the next fetch.
						lastGameId = response.lastModified;

						result = stripBreaks(result);
						LivePGNController controller = new LivePGNController(
								federation);
						games = controller.parseGames(result, tourneyId, lastGameId);
						// Sorted here with the current liveSort and countrySort flags, so the list
						// reaches the adapter already ordered.
						controller.sortGames(liveSort, countrySort, games);

						// The stripped text is kept. onStop writes it to the cache, and
						// loadLocalGames later parses it.
						lastPgn = result;
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (shimmerAnimator != null && titleText != null) {
                shimmerAnimator.start(titleText);
            }
        }

        /**
         * On success the adapter gets the new list, and the player-name suggestions and the round
         * title are rebuilt. Afterwards, when status is 1, the next refresh is arranged, so one
         * successful or failed load leads to the next.
         */
        protected void handleResult(Boolean result) {
			super.onPostExecute(result);
			if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
				return;
			}
			if (result) {
				adapter.games = games;
                // Clears the adapter's cached boards and per-position preload bits, because each
                // position may now hold a different game.
                adapter.boards = null;
                adapter.preloadMask = 0L;
				adapter.notifyDataSetChanged();
				updatePlayerNames();
				updateRound();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The key defaults to true, so the tip shows only after the first successful load
                // and is then switched off for good.
                boolean shown = prefs.getBoolean("tip_tap_board", true);
                if (shown) {
                    Toast toast = Toast.makeText(context,R.string.tip_tap_board, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("tip_tap_board", false);
                    PrefsCompat.applyOrCommit(editor);
                }
            }
            if (shimmerAnimator != null) {
                shimmerAnimator.cancel();
            }
            // Only status 1 keeps refreshing. With pollFlag 1 each result schedules one MSG_LOAD
            // pollInterval ms later (120000 by default), forming a chain. Otherwise the fragment
            // subscribes once, and a non-null gamesRef means it is already subscribed.
            if (status == 1) {
                if (pollFlag == 1) {
                    handler.sendEmptyMessageDelayed(MSG_LOAD, pollInterval);
                } else {
                    if (gamesRef == null) {
                        subscribeGames();
                    }
                }
            }
		}

    }

	/**
	 * Shared by the show and hide animations. It reads videoStatus when the animation ends, so it
	 * acts on the state current at that moment, not on the state when the animation started.
	 */
	class VideoAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			// A non-zero status starts or resumes playback for the current videoType once the
			// panel has slid in.
			if (videoStatus != 0) {
                if (videoType == 1) {
                    videoView.start();
                } else if (videoType == 2 && youtubePlayer != null) {
                    youtubePlayer.play();
                } else if (videoType == 3) {
                    webVideoView.setAutoPlay(true);
                }
			} else {
                if (videoType == 1) {
                    videoView.stopPlayback();
                } else if (videoType == 2 && youtubePlayer != null) {
                    youtubePlayer.pause();
                } else if (videoType == 3 && webVideoView != null) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        webVideoView.onPause();
                    }
                }

				videoLayout.setVisibility(View.GONE);
				// Restores the span count saved in savedScrollPos when the split view forced one
				// column. For example, a landscape grid of 3 columns was saved as 3, shown as 1,
				// and is set back to 3 here.
				if (isLandscape()) {
					layoutManager.setSpanCount(savedScrollPos);
					gridView.invalidate();
				}
				gridView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// The panel is made visible as the show animation starts, so it can be seen sliding
			// in. Hiding waits for onAnimationEnd.
			if (videoStatus != 0) {
				videoLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fetches a JSON document for the event id and stores the response body in brandingLogo, which
	 * openBranding later hands to BrandingActivity.
	 */
	class BrandingLoadTask extends AsyncTask<String, Void, String> {
		private final Context context;
		public BrandingLoadTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			return loadBranding(params);
		}

        protected String loadBranding(String... params) {
            String name = params[0];
            // For example, name "abc" gives a url of liveBaseUrl + "branding" + "/" + "abc.json",
            // since File.separator is "/" on Android.
            String brandingFile = name + ".json";
            String baseUrl = new String(AppUtils.liveBaseUrl);
            String brandingUrl = baseUrl + "branding" + File.separator + brandingFile;

            String cipher = new String(AppUtils.cipherChars);
            String user = new String(AppUtils.chessDevName);
            // Written on the worker thread. Until this returns non-null, openBranding returns
            // false.
            brandingLogo = MultiBoardFragment.fetchUrl(brandingUrl, user, cipher);
            // The task result is always null. Its effect is only the brandingLogo field.
            return null;
        }

	}

    /**
     * Delegates to HttpHelper.fetchWithAuth with the given user and cipher values.
     */
    public static String fetchUrl(String urlStr, String user, String cipher) {
        return HttpHelper.fetchWithAuth(urlStr, user, cipher);
    }

	/**
	 * Looks up this tournament's video in a JSON list. The list has an array "trns" of objects
	 * with "tid", "type" and "link", and the first entry whose tid equals tourneyId sets videoType
	 * and supplies the link.
	 */
	class VideoUrlTask extends AsyncTask<String, Void, String> {
		MultiBoardFragment fragment;

		public VideoUrlTask(MultiBoardFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected String doInBackground(String... params) {
			return loadVideoUrl(params);
		}

		protected String loadVideoUrl(String... args) {
			String faqUrl = args[0];
			try {
				// Passes -1L as the stamp, since the video list keeps no stamp of its own.
				AppUtils.CachedResponse response = AppUtils.fetchTextIfModified(faqUrl, -1L);
				if (response == null || TextUtils.isEmpty(response.text)) {
                    return null;
                }
                String externalPage = response.text;
				com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
				com.google.gson.JsonObject object = (com.google.gson.JsonObject) parser.parse(externalPage);
				com.google.gson.JsonArray tourneyArray = (com.google.gson.JsonArray) object.get("trns");

				for (int i = 0; i < tourneyArray.size(); i++) {
					com.google.gson.JsonObject tourneyObj = (com.google.gson.JsonObject) tourneyArray.get(i);
					com.google.gson.JsonElement idObj = tourneyObj
							.get("tid");
					String id = idObj.getAsString();
					if (tourneyId.equals(id)) {
						com.google.gson.JsonElement typeObj = tourneyObj
								.get("type");
						// Set on the worker thread before the link is returned. playVideo reads it
						// on the main thread in handleResult.
						videoType = typeObj.getAsInt();
						com.google.gson.JsonElement linkObj = tourneyObj
								.get("link");
						String link = linkObj.getAsString();
						return link;
					}
				}
			} catch (MalformedURLException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		/**
		 * Caches the url so later loadVideo calls skip the lookup. A null result reaches
		 * playVideo, which shows an error and closes the panel.
		 */
		protected void handleResult(String url) {
			super.onPostExecute(url);
			videoUrl = url;
			playVideo(url);
		}

	}

    /**
     * Posted 3000 ms after the video icon appears. It checks getActivity because the fragment may
     * be detached by then, and shows the tip at most once, using the tip_tap_video key.
     */
    class VideoTipRunnable implements Runnable {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(activity.getApplicationContext());
            boolean shown = prefs.getBoolean("tip_tap_video", true);
            if (shown) {
                Toast toast = Toast.makeText(activity, R.string.tip_tap_video, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("tip_tap_video", false);
                PrefsCompat.applyOrCommit(editor);
            }
        }
    }

	/**
	 * Message codes handled by MultiBoardHandler: MSG_LOAD refreshes the games, and MSG_LOG sends
	 * a delayed search analytics event.
	 */
	private static final int MSG_LOAD = 1;
	private static final int MSG_LOG = 3;
	private static final String TAG = MultiBoardFragment.class.getSimpleName();

	// Video states
	private static final int VIDEO_NONE = 0;
	/**
	 * Status 2, used as a bare literal, is full-screen YouTube video.
	 */
	private static final int VIDEO_SPLIT = 1;

    /**
     * Static, so every instance shares it. Each onCreate(Bundle) overwrites it with tvo.poll.
     * Milliseconds: the default is 2 * 60 * 1000 = 120000, two minutes.
     */
    public static int pollInterval = 2 * 60 * 1000;
    /**
     * Static and replaced by each onCreate(Bundle). It holds the fragment only weakly.
     */
    private static MultiBoardHandler handler;
	/**
	 * One of 0, 1 or 2. It is saved as "video_status" and restored in onActivityCreated.
	 */
	private int videoStatus = VIDEO_NONE;
	/**
	 * From "dopoll". A value of 1 means timed polling. Any other value means a Firebase
	 * subscription.
	 */
	private int pollFlag;
	private String slug;
	/**
	 * From tvo.g. A value of 1 shows the title through setTitle with a smaller suffix. Other
	 * values set the plain name.
	 */
	private int displayMode;
	/**
	 * Created on the main thread in onCreate, so messages run there. Holding the fragment weakly
	 * keeps delayed MSG_LOAD or MSG_LOG messages from keeping a destroyed fragment, and such
	 * messages are dropped once it is collected.
	 */
	private static class MultiBoardHandler extends Handler {
        private final WeakReference<MultiBoardFragment> fragmentRef;

        private MultiBoardHandler(MultiBoardFragment fragment) {
            fragmentRef = new WeakReference<MultiBoardFragment>(fragment);
        }

		@Override
		public void handleMessage(Message msg) {
            MultiBoardFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
			switch (msg.what) {
			case MSG_LOAD:
				fragment.loadGames();
				break;
			case MSG_LOG:
				fragment.logScreen((String) msg.obj);
				break;
			default:
				break;
			}
		}

	}

    private TextView roundText;
    private ImageView sortImage;
    private LinearLayout multiLayout;

    private ShimmerTextView titleText;
    private SoundPool soundPool;
    private int soundId;
    private AudioManager audioManager;
    /**
     * From tvo.video. Values of 1 or more enable video, and 2 also creates the YouTube child
     * fragment in onActivityCreated.
     */
    private int videoMode;

    private boolean liveSort;
	private boolean countrySort;
    private SearchView searchView;

	/**
	 * Playback position in milliseconds, restored from "kvdu" and used as the start point for the
	 * YouTube player.
	 */
	private int videoSeekTime;
	private String federation;
	private DMWebVideoView webVideoView;
	private ImageView videoImage;

    private RelativeLayout videoLayout;
    private VideoView videoView;

    private LinearLayout progressLayout;
	private String tourneyId;
	/**
	 * From tvo.status. Only 1 keeps the refresh chain going in handleResult.
	 */
	private int status;

	/**
	 * Holds the grid's span count from before video forced a single column. It is restored when
	 * the panel is hidden.
	 */
	private int savedScrollPos;

	private String brandingLogo;
	private MultiBoardAdapter adapter;
	private BoardGridLayoutManager layoutManager;
	private String url;
	public RecyclerView gridView;
    private SearchView.SearchAutoComplete searchTextView;
	private com.google.firebase.database.ValueEventListener gamesListener;
	private com.google.firebase.database.DatabaseReference gamesRef;
	private String tourneyName;
    /**
     * tvo.logo for pro users, otherwise 0. setupBoard receives it as bottom, and only a value of 1
     * can start the branding load.
     */
    private int logo;
	public String lastPgn;
    public long lastGameId;
    private final Object pgnLock = new Object();
    /**
     * The most recent load. cancelLoad cancels it only while it is running.
     */
    private PgnLoadTask loadTask;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    SharedPreferences prefs;
    /**
     * When non-null, setupBoard restores the grid's layout state from it.
     */
    Parcelable savedState = null;
	/**
	 * Registered in onCreate for the colour and square-highlight actions. It reloads the adapter's
	 * preferences and redraws every board.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver()  {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter != null) {
				adapter.loadPreferences(context);
				adapter.notifyDataSetChanged();
			}
		}
	};
	private com.romainpiel.shimmer.Shimmer shimmerAnimator;
	/**
	 * Makes showRound send its page-tracking event once per fragment instance.
	 */
	private boolean screenLogged;
	public int videoType;
    public String videoUrl;
	private com.google.android.youtube.player.YouTubePlayer youtubePlayer;

	private com.google.android.youtube.player.YouTubePlayerSupportFragment youtubeFragment;
	private String[] playerNames;
	/**
	 * The first round title slides in, and later ones are set directly. firstRound2 makes the
	 * first showRound run the video tip, and onActivityCreated sets it back to true when state is
	 * restored.
	 */
	private boolean firstRound = true;
	private boolean firstRound2 = true;

	/**
	 * The keys "tvo", "fed" and "dopoll" are read back in onCreate.
	 */
	static public MultiBoardFragment newInstance(TourneyVO tournament,
			String federation, int dopoll) {
        MultiBoardFragment fragment = new MultiBoardFragment();

        Bundle args = new Bundle();
        args.putParcelable("tvo", tournament);
        args.putString("fed", federation);
        args.putInt("dopoll", dopoll);
        fragment.setArguments(args);
		return fragment;
	}

	@SuppressLint("NewApi")
	private void setupBoard(int bottom, String header, String eventId) {
        searchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                String name = (String) l.getItemAtPosition(position);
                // Picking a suggestion reuses the query path, so the grid scrolls to the first
                // game with that player and the search event is queued.
                onQueryTextChange(name);
                clearSearch();
            }
        });
		setupSearch();

        // Column count comes from resources, so it can differ by screen size or orientation.
        int columns = getResources().getInteger(R.integer.columns);
        layoutManager = new BoardGridLayoutManager(getContext(), columns);
        gridView.setLayoutManager(layoutManager);
        gridView.setAdapter(adapter);
		if (savedState != null) {
			layoutManager.onRestoreInstanceState(savedState);
		}

        refreshView();
		gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				int firstVisible = layoutManager.findFirstVisibleItemPosition();
				// Preloads boards beyond the first visible position. Nothing is preloaded from
				// scrolling while position 0 is at the top.
				if (firstVisible > 0) {
					adapter.preloadAhead(firstVisible);
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView view, int newState) {

			}
		});

		// Hide search when touching anywhere but the search edit, e.g. list
		gridView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the grid still gets the touch for scrolling. Search is cleared
				// unless searchView.isIconified() holds.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& searchView != null) {
					if (!searchView.isIconified()) {
						clearSearch();
					}
				}
				return false;
			}
		});

		// The title, with or without the suffix, depends on displayMode.
		if (displayMode == 1) {
			setTitle(titleText, header);
		} else {
			titleText.setText(header);
		}
		shimmerAnimator = new com.romainpiel.shimmer.Shimmer();

		// With bottom 1, a non-empty event id and an even random value, branding is fetched. In
		// every other case the interstitial is shown.
		if (TabActivity.isProUser()) {
			int rand = CommonUtils.randomInt(1, 5);
			if (bottom == 1 && !TextUtils.isEmpty(eventId)
					&& (rand % 2 == 0)) {
                new BrandingLoadTask(getContext()).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        eventId);
			} else {
				((TabActivity)getActivity()).showInterstitialAd(R.string.ad_unit_id_interstitial);
            }
		}
	}


	/**
	 * The round is cut at the first dot unless the event has day rounds. For example, "5.1" shows
	 * as Round 5 when hasDayRounds is false and as Round 5.1 when it is true. A round of "0" shows
	 * no title.
	 */
	private void showRound(PGN pgn, boolean hasDayRounds) {
		String round = pgn.round;
		if (!TextUtils.isEmpty(round)) {
			int dotIndex = round.indexOf('.');
			if (dotIndex > 0 && !hasDayRounds) {
				round = round.substring(0, dotIndex);
			}
            if (!"0".equals(round)) {
                String title = " " + getString(R.string.round) + " " + round;
                if (firstRound) {
                    firstRound = false;
                    animateRound(title);
                } else {
                    roundText.setText(title);
                }
            }
		}
        // Runs even when the round is empty. Only the first call plays the tip animation, and
        // later calls just make sure the video icon is visible.
        if (firstRound2) {
            firstRound2 = false;
            showVideoTip();
        } else if (hasVideo()) {
            videoImage.setVisibility(View.VISIBLE);
        }
		if (!screenLogged) {
			// Tracked once per instance, with whatever round value remains, which may be empty.
			AppUtils.trackTourneyPage("Multi Board Screen",
					"Multi Board Screen", tourneyId,
					getApp(), round);
			screenLogged = true;
		}
	}

	/**
	 * The suffix is drawn at 0.66 of the normal size. The span starts at the stripped title's
	 * length, so stripPattern must run before the lengths are taken.
	 */
	public static void setTitle(ShimmerTextView view, String title) {
		String sup = ExpandingCellsAdapter.getTitleSuffix();
		title = CommonUtils.stripPattern(title);
		SpannableString text = new SpannableString(title + sup);
		text.setSpan(new RelativeSizeSpan(0.66f), title.length(), title.length() + sup.length(), 0);
		view.setText(text);
	}

	/**
	 * The text changes at animation start, so the new round slides into view. It requires an
	 * attached activity.
	 */
	private void animateRound(final String title) {
		Activity activity = getActivity();
		Animation slideUp = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_up_top);
		slideUp.setDuration(700);
		slideUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				roundText.setText(title);
			}
		});
		roundText.startAnimation(slideUp);
	}


	/**
	 * cancel(true) interrupts the worker. A cancelled AsyncTask never calls onPostExecute, so it
	 * schedules no next poll, and loadGames immediately starts a replacement.
	 */
	private void cancelLoad() {
		if (loadTask != null
				&& loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
	}

	/**
	 * The popup is anchored to the sort icon, and updateMenu sets its check marks from the current
	 * flags. Each click toggles the item's flag from its current check state, and afterwards both
	 * flags are written to the preferences that onActivityCreated reads.
	 */
	private void showSortMenu() {
        final Activity activity = getActivity();

        PopupMenu popup = new PopupMenu(activity, sortImage);
		Menu menu = popup.getMenu();
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_multigame_popup, menu);
		updateMenu(menu);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_country_sort:
					// Country sort needs a federation. Without one, the user is prompted to pick a
					// country and the flag stays unchanged.
					if (TextUtils.isEmpty(federation)) {
                        showCountryPrompt();
                        AppUtils.trackTourneyPage("Multi Board Screen", "SortMulti",
                                "NoCountrySet", (MyApplication) activity.getApplication(), "");
                    } else {
                        countrySort = !item.isChecked();
                        item.setChecked(countrySort ? true : false);
                        refreshGames(adapter.games);
                        if (countrySort) {
                            Toast.makeText(activity,
                                    R.string.msg_sort_country_games,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
					break;
				case R.id.menu_live_sort:
					liveSort = !item.isChecked();
					item.setChecked(liveSort ? true : false);
					// With no game in progress the list is not re-sorted now. The new flag still
					// applies when the next load sorts its games.
					boolean liveGamesNow = LivePGNController.hasOngoingGame(adapter.games);
					if (liveGamesNow) {
						refreshGames(adapter.games);
						if (liveSort) {
							Toast.makeText(activity,
									R.string.msg_sort_live_games,
									Toast.LENGTH_LONG).show();
						}
					} else {
						if (liveSort) {
							Toast.makeText(activity,
									R.string.msg_sort_live_games_future,
									Toast.LENGTH_LONG).show();
						}
					}
					break;
				default:
					break;
				}
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("countrygamessort", countrySort);
				editor.putBoolean("livegamessort", liveSort);
				editor.apply();
				return true;
			}
		});

		popup.show();
	}

	/**
	 * Listens on AppUtils.firebasePath + tourneyId + "/allg". Each data change calls loadGames,
	 * which downloads the PGN from url again instead of reading the snapshot. Firebase delivers
	 * the current value right after attaching, so subscribing also triggers a load at once.
	 */
	private void subscribeGames() {
        synchronized (this) {
            com.google.firebase.database.FirebaseDatabase database = getApp().getFirebaseDatabase();
            String path = AppUtils.firebasePath + tourneyId + "/allg";
            gamesRef = database.getReference().child(path);
            gamesListener = gamesRef.addValueEventListener(new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError error) {
                }

                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                    loadGames();
                }
            });
        }
    }

	/**
	 * Losing focus clears the query and, on phones, brings the title back. Gaining focus hides the
	 * title on phones and opens the suggestion list.
	 */
	private void setupSearch() {
        searchView.setQueryHint(getString(R.string.search_hint_player));
        searchView.setOnQueryTextListener(this);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    clearSearch();
                    if (CommonUtils.isPhone(getActivity())) {
                        showTitle();
                    }
                } else {
                    // Make room for the search field while it has focus
                    if (CommonUtils.isPhone(getActivity())) {
                        hideTitle();
                    }
                    // If the dropdown cannot be shown, a toast appears instead of a crash.
                    try {
                        searchTextView.showDropDown();
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(),
                                "Some error occurred. Please contact us or try reopening this screen",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Only for events with video. The icon slides in on a post so it runs after layout, and
     * VideoTipRunnable shows the text tip 3000 ms later.
     */
    private void showVideoTip() {
        if (hasVideo()) {
            videoImage.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        Animation slideUp = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_up_top);
                        slideUp.setDuration(1000);
                        videoImage.startAnimation(slideUp);
                    }
                    videoImage.setVisibility(View.VISIBLE);
                }
            });

            Handler handler = new Handler();
            handler.postDelayed(new VideoTipRunnable(), 3000);
        }
    }

    /**
     * Builds the suggestions as white and black names in game order, so 3 games give 6 entries. It
     * returns early when hasChanged reports no change. It runs from handleResult and
     * loadLocalGames, which supply an attached activity.
     */
    void updatePlayerNames() {
		if (adapter.games == null || !hasChanged(adapter.games)) {
			return;
		}
		int count = adapter.games.size();
		int k = 0;
		playerNames = new String[count * 2];
		for (int i = 0; i < count; i++) {
			PgnVO game = adapter.games.get(i);
			playerNames[k++] = game.pgn.white;
			playerNames[k++] = game.pgn.black;
		}
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_dropdown_item_1line, playerNames);
                searchTextView.setAdapter(adapter1);
            }
        });
	}

	private void bindVideoViews(View view) {
        videoView = (VideoView) view.findViewById(R.id.videoView);
        webVideoView = (DMWebVideoView)view.findViewById(
                R.id.videowebview);
        progressLayout = (LinearLayout) view
                .findViewById(R.id.layoutProgress);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);

        videoLayout = (RelativeLayout) view
                .findViewById(R.id.videoLayout);
        videoImage = (ImageView) view
                .findViewById(R.id.imgVideo);
        videoImage.setOnClickListener(this);
	}

	/**
	 * Reports no change only when the first stored name equals the first game's white player and
	 * the list size equals the stored array length.
	 */
	private boolean hasChanged(List<PgnVO> list) {
		if (playerNames != null && playerNames.length > 0 && list.size() > 0) {
			PgnVO game = list.get(0);
			if (playerNames[0].equals(game.pgn.white)) {
				if (list.size() == playerNames.length) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A single game counts as having day rounds when its round has a dot after the first character
	 * and does not end in ".1": "4.2" gives true, while "4.1" and "4" give false. Otherwise only
	 * the first two games are compared, so "3.1" and "3.1" give true and "3.1" and "3.2" give
	 * false.
	 */
	private boolean hasDuplicateRounds(List<PgnVO> games) {
		boolean hasDayRounds = false;
		String lastRound = null;
		boolean singleGame = games.size() == 1;
		if (singleGame) {
			String round = games.get(0).pgn.round;
			if (!TextUtils.isEmpty(round) && round.indexOf('.') > 0
					&& !round.endsWith(".1")) {
				return true;
			}
		}
		int max = Math.min(2, games.size());
		for (int i = 0; i < max; i++) {
			PGN pgn = games.get(i).pgn;
			if (lastRound != null) {
				hasDayRounds = lastRound.equals(pgn.round);
			}
			lastRound = pgn.round;
		}
		return hasDayRounds;
	}

	private boolean hasVideo() {
		return videoMode >= 1;
	}

    /**
     * Shows the text that onStop cached, parsed with the current lastGameId, so the grid is filled
     * before any network result arrives.
     */
    private void loadLocalGames() {
		String eventText = AppUtils.readCachedFile(getContext(), tourneyId);
		LivePGNController controller = new LivePGNController(federation);
		List<PgnVO> games = controller.parseGames(eventText, tourneyId, lastGameId);
		adapter.games = games;
		refreshGames(adapter.games);
		updateRound();
		refreshView();
	}

	/**
	 * The first game's round stands for the whole board list.
	 */
	private void updateRound() {
		if (adapter.games != null && adapter.games.size() > 0) {
			boolean hasDayRounds = hasDuplicateRounds(adapter.games);
			PGN pgn = adapter.games.get(0).pgn;
			showRound(pgn, hasDayRounds);
		}
	}

	/**
	 * Restores video after onResume when a saved status is non-zero. It forces one column in
	 * landscape, reloads the video and resumes the player for the current type. youtubePlayer is
	 * set only in onInitializationSuccess, so play() is guarded.
	 */
	private void resumeVideo() {
		if (videoStatus != VIDEO_NONE) {
			progressLayout.setVisibility(View.VISIBLE);
			if (isLandscape()) {
				savedScrollPos = layoutManager.getSpanCount();
				layoutManager.setSpanCount(1);
				gridView.invalidate();
			}
			videoLayout.setVisibility(View.VISIBLE);
			if (videoStatus == 2) {
                videoLayout.setVisibility(View.VISIBLE);
				loadVideo();
			} else {
				loadVideo();
			}
			if (videoType == 1) {
				videoView.start();
			} else if (videoType == 2) {
                try {
                    youtubePlayer.play();
                } catch (Exception ex) {

                }
			} else if (videoType == 3 && webVideoView != null) {
                if (Build.VERSION.SDK_INT >= 11) {
                    webVideoView.onResume();
                }
            }
        }
    }

	/**
	 * Sent on each onStop as "None", "Live", "Country" or "Live&Country".
	 */
	private void logSortAnalytics() {
		String action = "None";
		if (liveSort && countrySort) {
			action = "Live&Country";
		} else if (liveSort) {
			action = "Live";
		} else if (countrySort) {
			action = "Country";
		}
		AppUtils.trackTourneyPage("Multi Board Screen",
				"SortMulti", action, getApp(), "");
	}

	/**
	 * Reached through MSG_LOG 5000 ms after the last query change, and skipped once the activity
	 * is finishing.
	 */
	private void logScreen(String query) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			AppUtils.trackTourneyPage("Multi Board Screen", new String(searchChars),
					tourneyId, getApp(), query);
		}
	}

	/**
	 * Because the instance is retained, this runs again after each recreation while onCreate does
	 * not. The order matters: prefs before the sort flags, the adapter before setupBoard, and the
	 * restored games before the board is set up.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			videoStatus = savedInstanceState.getInt("video_status");
			// Forces the tip logic to run again so the video icon reappears after recreation.
			firstRound2 = true;
            videoSeekTime = savedInstanceState.getInt("kvdu");
            setVideoIcon(videoStatus);
        }
		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

		// A videoMode of 2 adds a YouTube child fragment into R.id.youtube_fragment. Its result
		// comes back to onInitializationSuccess or onInitializationFailure on this fragment.
		if (videoMode == 2) {
            try {
                youtubeFragment = com.google.android.youtube.player.YouTubePlayerSupportFragment.newInstance();
                getChildFragmentManager().beginTransaction()
                        .add(R.id.youtube_fragment, youtubeFragment)
                        .commit();
                youtubeFragment.initialize(new String(AppUtils.apiKey), this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		}
		boolean hasFederation = !TextUtils.isEmpty(federation);
		// Country sort defaults to on when a federation was passed. Live sort defaults to off.
		countrySort = prefs.getBoolean("countrygamessort", hasFederation);
		liveSort = prefs.getBoolean("livegamessort", false);

		boolean dataExists = false;
		// Cached data counts as present when a directory named after the tourney id exists in the
		// external cache dir.
		File eventDir = new File(getContext().getExternalCacheDir(), tourneyId);
		if (eventDir.exists()) {
			dataExists = true;
		}

        if (adapter != null) {
            // Detaches the old adapter from this fragment before a new one is built for the new
            // views.
            adapter.boardClickListener = null;
            adapter = null;
        }
        adapter = new MultiBoardAdapter((AppCompatActivity)getActivity(), this, slug, status, pollFlag);

		if (savedInstanceState != null) {
			videoStatus = savedInstanceState.getInt("video_status");
			adapter.games = savedInstanceState
					.getParcelableArrayList("games");
		}

        setupBoard(logo, tourneyName, tourneyId);
        MyApplication.currentPriceIndex++;
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connect = info != null && info.isConnectedOrConnecting();
        if (connect) {
        }
		// Cached games show immediately. onStart fetches fresh data when connected.
		if (dataExists) {
			loadLocalGames();
            if (!connect) {
                AppUtils.trackTourneyPage("Multi Board Screen", "No Internet",
                        tourneyId, getApp(), "");
            }
        }
        // Deferred with post. getContext() is checked again because it may be null by the time the runnable
        // runs.
        if (!MyApplication.isPremium()) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = getContext();
                    if (context != null) {
                        new BillingHelper(context,MultiBoardFragment.this).startSetup();
                    }
                }
            });
        }

        // The sound pool is made on a posted runnable, and any earlier pool is released first so a
        // repeat of onActivityCreated keeps only one. showCountryPrompt plays the loaded sound.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                if (context != null) {
                    audioManager = (AudioManager) context
                            .getSystemService(Context.AUDIO_SERVICE);
                    if (soundPool != null) {
                        soundPool.release();
                    }
                    soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
                    soundId = soundPool.load(getContext(), R.raw.psstmod, 1);
                }
            }
        });
    }

    public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void onBoardClick(View view) {
		// Passes the shared pollInterval along with the tapped board view.
		adapter.openBoard(view, pollInterval, true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.imgVideo) {
			// Cycles 0 to 1 to 2 and back to 0 through nextVideoMode.
			videoStatus = nextVideoMode(videoStatus);
			setVideoMode(videoStatus);
		} else if (id == R.id.imgSort) {
			showSortMenu();
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Activity activity = getActivity();
        progressLayout.setVisibility(View.GONE);
        if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            Toast.makeText(activity,
                    R.string.error_video_unsupported,
                    Toast.LENGTH_LONG).show();
        } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            Toast.makeText(activity,
                    R.string.error_video_unknown,
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity,
                    R.string.error_video,
                    Toast.LENGTH_LONG).show();
        }
        videoStatus = VIDEO_NONE;
        setVideoMode(videoStatus);
        return true;
    }


	@Override
	public void onFlagsChanged(boolean change, boolean hasPremium) {
		if (hasPremium) {
			MyApplication.syncPending = true;
			MyApplication.setPremiumChecked(change);
		}
	}

	public boolean openBranding(AppCompatActivity activity) {
		// Returns true only once BrandingLoadTask has stored a non-null body.
		if (brandingLogo != null) {
			Intent intent = new Intent(activity, BrandingActivity.class);
			intent.putExtra("logo", brandingLogo);
			intent.putExtra("id", tourneyId);
			activity.startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * Case-insensitive substring match on either player. For example, "ov" matches a white player
	 * named "Petrov". Both names must be non-null.
	 */
	public boolean matchesGame(String query, PGN pgn) {
		return pgn.white.toLowerCase().contains(query.toLowerCase()) ||
				pgn.black.toLowerCase().contains(query.toLowerCase());
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_multi_board, container, false);
		if (hasVideo()) {
            bindVideoViews(rootView);
        }
        bindViews(rootView);
		return rootView;
	}

	private void bindViews(View view) {
        multiLayout = (LinearLayout) view.findViewById(R.id.multi_linear);
        sortImage = (ImageView) view.findViewById(R.id.imgSort);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        sortImage.setOnClickListener(this);
        searchTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);

        roundText = (TextView) view.findViewById(R.id.txtTitleRound);
        titleText = (ShimmerTextView) view.findViewById(R.id.txtTitle);
        // The retained fragment still holds the previous grid, which is detached from the adapter
        // before the new view is bound.
        if (gridView != null) {
            gridView.setAdapter(null);
            gridView = null;
        }
        gridView = (RecyclerView) view.findViewById(R.id.gridview);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    }

	public void showCountryPrompt() {
		// The prompt stays until dismissed or its action is used.
		Snackbar snackbar = Snackbar.make(multiLayout, R.string.your_country, Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction(R.string.action_settings, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), CountryFragmentActivity.class);
				// Request code 22 is matched in onActivityResult.
				startActivityForResult(intent, 22);
			}
		}).setActionTextColor(ColorStateList.valueOf(Color.GREEN));
		snackbar.show();
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	public void refreshView() {
	}

	/**
	 * Sorts the given list in place with the current federation and flags. It then clears the
	 * adapter's board and preload caches, as handleResult does, before redrawing.
	 */
	public void refreshGames(List<PgnVO> games) {
		new LivePGNController(federation).sortGames(liveSort,
				countrySort, games);
        adapter.boards = null;
        adapter.preloadMask = 0L;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 22) {
			if (resultCode == Activity.RESULT_OK) {
				// Only the in-memory flag is set here. The stored sort preference changes only
				// when the sort menu is used.
				federation = prefs.getString("key_fav_country", null);
				if (!TextUtils.isEmpty(federation)) {
					countrySort = true;
					refreshGames(adapter.games);
					Toast.makeText(getContext(),
							R.string.msg_sort_country_games,
							Toast.LENGTH_LONG).show();
				}
			}
		}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        handler = new MultiBoardHandler(this);
        setRetainInstance(true);

		if (getArguments() != null) {
			Bundle bundle = getArguments();
			pollFlag = bundle.getInt("dopoll");
            TourneyVO tvo = (TourneyVO) bundle.getParcelable("tvo");
			url = tvo.url;
			if (TextUtils.isEmpty(url)) {
				url = AppUtils.pgnsDir + tvo.id + new String(AppUtils.gzPgnExtension);
			}
			federation = bundle.getString("fed");
			pollInterval = tvo.poll;
			if (TabActivity.isProUser()) {
				logo = tvo.logo;
			}
			tourneyName = tvo.name;
			tourneyId = tvo.id;
			videoMode = tvo.video;
			displayMode = tvo.g;
			slug = tvo.slug;
			status = tvo.status;
		}
        initialize();
		MyApplication.lastSyncTime = System.currentTimeMillis();
		// This registration is undone in onDestroy.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(getContext());
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_color_changed");
		filter.addAction("intent_sq_high_type_changed");
		broadcastManager.registerReceiver(updateReceiver, filter);
	}

    public void initialize() {

    }

	@Override
	public void onDestroy() {
		if (updateReceiver != null) {
			// Matches the registration in onCreate(Bundle).
			broadcastManager.unregisterReceiver(updateReceiver);
		}
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}

        try {
            if (youtubePlayer != null) {
				try {
					youtubePlayer.pause();
					youtubePlayer.release();
				} catch (Exception ex) {
					Log.w(TAG, "Youtube player is probably already released!");
				}
            }
        } catch (Exception ex) {
        }
		super.onDestroy();
	}

	@Override
	public void onInitializationFailure(com.google.android.youtube.player.YouTubePlayer.Provider provider,
			YouTubeInitializationResult result) {
	}

	@Override
	public void onInitializationSuccess(com.google.android.youtube.player.YouTubePlayer.Provider provider,
			com.google.android.youtube.player.YouTubePlayer player, boolean wasRestored) {
		youtubePlayer = player;
		youtubePlayer.setShowFullscreenButton(false);
		if (videoStatus != 2) {
			youtubePlayer.setFullscreen(false);
		}
        progressLayout.setVisibility(View.GONE);
		if (!wasRestored && player != null && !TextUtils.isEmpty(videoUrl)) {
			if (videoSeekTime != 0) {
				player.loadVideo(videoUrl, videoSeekTime);
			} else {
				player.loadVideo(videoUrl);
			}
		}
	}

	/**
	 * Acts only in full-screen YouTube mode. It returns true when it closed the video and false
	 * otherwise.
	 */
	public boolean exitVideoMode() {
		if (youtubePlayer != null && videoStatus == 2) {
            try {
                youtubePlayer.setFullscreen(false);
            } catch (Exception ex) {}
            toolbar.setVisibility(View.VISIBLE);
            videoStatus = VIDEO_NONE;
            setVideoMode(videoStatus);
			return true;
		}
		return false;
	}

    public void hideTitle() {
        titleText.setVisibility(View.GONE);
        roundText.setVisibility(View.GONE);
    }

    public void showTitle() {
        titleText.setVisibility(View.VISIBLE);
        roundText.setVisibility(View.VISIBLE);
    }


    @SuppressLint("NewApi")
    public void loadGames() {
		cancelLoad();
        loadTask = new PgnLoadTask(this);
        if (Build.VERSION.SDK_INT >= 11) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} else {
			loadTask.execute(url);
		}
	}

	@SuppressLint("NewApi")
	public void loadVideo() {
		if (!TextUtils.isEmpty(videoUrl)) {
			playVideo(videoUrl);
		} else {
			VideoUrlTask videoTask = new VideoUrlTask(this);
			String urlVideo = AppUtils.configDir
					+ new String(AppUtils.videoListFile);
			if (Build.VERSION.SDK_INT >= 11) {
				videoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						urlVideo);
			} else {
				videoTask.execute(urlVideo);
			}
		}
	}


	@Override
	public void onPause() {
		if (videoStatus != VIDEO_NONE) {
            if (videoType == 1) {
                videoView.pause();
            } else if (videoType == 2) {
                if (youtubePlayer != null) {
                    try {
                        youtubePlayer.pause();
                    } catch (Exception ex) {}
                }
            } else if (videoType == 3 && webVideoView != null) {
                if (Build.VERSION.SDK_INT >= 11) {
                    webVideoView.onPause();
                }
            }
		}
		super.onPause();
	}

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
	public boolean onQueryTextChange(String query) {
		if (!TextUtils.isEmpty(query) && adapter.games != null) {
			for (int i = 0; i < adapter.games.size(); i++) {
				PGN pgn = adapter.games.get(i).pgn;
				if (pgn != null && matchesGame(query, pgn)) {
					gridView.scrollToPosition(i);
					break;
				}
			}
			if (handler.hasMessages(MSG_LOG)) {
				handler.removeMessages(MSG_LOG);
			}
			Message message = Message.obtain(handler, MSG_LOG);
			message.obj = query;
			handler.sendMessageDelayed(message, 5000L);
		}
		return false;
	}

	/**
	 * Removes every literal "<br>", so "e4<br>e5" becomes "e4e5".
	 */
	public String stripBreaks(String result) {
		return result.replace("<br>", "");
	}

	/**
	 * setQuery with submit false clears the field without a submit. The resulting empty change is
	 * ignored by onQueryTextChange.
	 */
	public void clearSearch() {
		searchView.clearFocus();
		String strQuery;
		if (searchView.getQuery() != null) {
			strQuery = searchView.getQuery().toString();
		}
		searchView.setQuery("", false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("video_status", videoStatus);
		if (youtubePlayer != null) {
            try {
                // Read back into videoSeekTime in onActivityCreated(Bundle) and passed to
                // player.loadVideo with the url.
                outState.putInt("kvdu", youtubePlayer.getCurrentTimeMillis());
            } catch (Exception ex) {}
		}
		if (adapter.games != null) {
			outState.putParcelableArrayList("games",
					(ArrayList<? extends Parcelable>) adapter.games);
		}
	}

	/**
	 * Syncs the popup's check marks with the current flags before it is shown.
	 */
	public void updateMenu(Menu menu) {
		menu.findItem(R.id.menu_country_sort).setChecked(countrySort);
		menu.findItem(R.id.menu_live_sort).setChecked(liveSort);
	}

	@Override
	public void onStart() {
		super.onStart();
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm.getActiveNetworkInfo();
		boolean connect = info != null && info.isConnectedOrConnecting();
		if (!connect) {
			Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
		} else {
			loadGames();
		}
		if (videoStatus != VIDEO_NONE && videoType == 1) {
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStop() {
		unsubscribeGames();
        handler.removeMessages(MSG_LOAD);
		if (shimmerAnimator != null) {
			shimmerAnimator.cancel();
		}
		if (!TextUtils.isEmpty(tourneyId) && !TextUtils.isEmpty(lastPgn)) {
			AppUtils.saveToCache(getContext(), tourneyId, lastPgn);
		}
        cancelLoad();
		logSortAnalytics();
		super.onStop();
	}

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.trackScreen(getApp(), "Multi Board Screen");
        resumeVideo();
    }

	public void unsubscribeGames() {
        // Clearing gamesRef lets handleResult subscribe again after the next load in onStart.
        synchronized (this) {
            if (gamesRef != null && gamesListener != null) {
                gamesRef.removeEventListener(gamesListener);
                gamesRef = null;
            }
        }
    }

    /**
     * The icon shows what the next tap does: split from 0, full from 1, and hide from 2, matching
     * nextVideoMode.
     */
    void setVideoIcon(int videoStatus) {
        if (videoImage != null) {
            if (videoStatus == VIDEO_NONE) {
                videoImage.setBackgroundResource(R.drawable.ic_drawable_video_split);
            } else if (videoStatus == VIDEO_SPLIT) {
                videoImage.setBackgroundResource(R.drawable.ic_drawable_video_full);
            } else {
                videoImage.setBackgroundResource(R.drawable.ic_drawable_video_hide);
            }
        }
    }

    /**
     * Any value other than 0 or 1 returns to 0.
     */
    int nextVideoMode(int current) {
        if (current == VIDEO_NONE) {
            return VIDEO_SPLIT;
        } else if (current == VIDEO_SPLIT) {
            return 2;
        }
        return VIDEO_NONE;
    }

    // Video support
    private void setVideoMode(int videoMode) {
        // Status 0 slides the panel out over 500 ms, and VideoAnimationListener stops playback and
        // restores the grid at the end. Status 1 shows the panel, forces one column in landscape
        // and loads the video. Any other status switches YouTube to full screen and hides the
        // toolbar and grid. The parameter hides the videoMode field inside this method.
        Activity activity = getActivity();
        if (videoMode == VIDEO_NONE) {
            AppUtils.trackTourneyPage("VideoScreen", "hide",
                    tourneyId, (MyApplication) activity.getApplication(), "");
            Animation slideDown = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_up_top);
            slideDown.setAnimationListener(new VideoAnimationListener());
            slideDown.setDuration(500);
            videoLayout.startAnimation(slideDown);
        } else if (videoMode == VIDEO_SPLIT) {
            AppUtils.trackTourneyPage("VideoScreen", "split",
                    tourneyId, (MyApplication) activity.getApplication(), "");
            progressLayout.setVisibility(View.VISIBLE);
            Animation slideDown = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_down_top);
            slideDown.setAnimationListener(new VideoAnimationListener());
            videoLayout.startAnimation(slideDown);
            videoLayout.setVisibility(View.VISIBLE);
            if (isLandscape()) {
                savedScrollPos = layoutManager.getSpanCount();
                layoutManager.setSpanCount(1);
                gridView.invalidate();
            }
            loadVideo();
        } else {
            // Status 2 is the only place that passes true to setFullscreen, and exitVideoMode
            // passes false when leaving it.
            try {
                youtubePlayer.setFullscreen(true);
            } catch (Exception ex) {}
            toolbar.setVisibility(View.GONE);
            AppUtils.trackTourneyPage("VideoScreen", "full",
                    tourneyId, (MyApplication) activity.getApplication(), "");
            gridView.setVisibility(View.GONE);
        }
        setVideoIcon(videoMode);
    }

    private void playVideo(String url) {
        // Dispatches on videoType. Type 1 only sets the URI, and playback starts in
        // VideoAnimationListener or resumeVideo. Types 2 and 3 hide the progress spinner at once.
        // An empty url shows an error and returns to status 0, which runs the hide animation.
        FragmentActivity activity = getActivity();
        if (!TextUtils.isEmpty(url)) {
            if (videoType == 2) {
                if (youtubePlayer != null) {
                    videoView.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    try {
                        // A player that reports isPlaying() is resumed with play(). Otherwise the
                        // url is loaded fresh.
                        if (youtubePlayer.isPlaying()) {
                            youtubePlayer.play();
                        } else {
                            youtubePlayer.loadVideo(url);
                        }
                    } catch (IllegalStateException ex) {
                    }
                } else if (activity != null) {
                    Toast.makeText(
                            activity,
                            "Unable to play YouTube video. Please check if you have the latest version of the YouTube App.",
                            Toast.LENGTH_LONG).show();
                }
            } else if (videoType == 1) {
                videoView.requestFocus();
                videoView.setVideoURI(Uri.parse(url));
            } else if (videoType == 3) {
                videoView.setVisibility(View.GONE);
                webVideoView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                webVideoView.setVideoId(url);
            } else {
                if (activity != null) {
                    Toast.makeText(activity,
                            R.string.sorry_video_format_not_supported,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (activity != null) {
                Toast.makeText(activity, R.string.error_video_playback_not_started,
                        Toast.LENGTH_LONG).show();
            }
            videoStatus = VIDEO_NONE;
            setVideoMode(videoStatus);
        }
    }

    @Override
	public void onPrepared(MediaPlayer mp) {
        progressLayout.setVisibility(View.GONE);
    }


}
