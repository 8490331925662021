/*
 * Shows the tournament list as expanding rows, filled first from a JSON cache file and then
 * refreshed from the server on background AsyncTasks. fetchTourneys makes a conditional request
 * against a stored timestamp and falls back to a second request on I/O or JSON errors. Each new
 * body is written to the cache and parsed into fetchedTourneys, and LoadListTask publishes that to
 * the static tourneys array on the UI thread and rebuilds the adapter. Row buttons carry their
 * list position as a view tag, which the handlers use as an index into tourneys. Shared
 * preferences hold the fetch stamps that onStart reads to decide whether to reload.
 */
package com.dorvinex.live.ui;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.HttpHelper;
import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.controller.TourneyController;
import com.dorvinex.live.db.LocalTourneyDao;
import com.dorvinex.live.db.LocalTourneyVO;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.purchase.TransactionHelper;
import com.dorvinex.live.ui.expandingcells.ExpandingCellsAdapter;
import com.dorvinex.live.ui.expandingcells.ExpandingListView;
import com.dorvinex.live.ui.expandingcells.TourneyRowItem;
import com.dorvinex.live.vo.TourneyVO;
import com.dorvinex.pgnfetcher.tournament.model2.Tournament;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Fragment which displays the list of tournaments
 * 
 */
public class TourneyListFragment extends Fragment{

	private static final String TAG = TourneyListFragment.class.getSimpleName();
	/**
	 * Set in onAttach by casting the context, so the host must be a TabActivity; the fetch code
	 * reads preferences, files and the Application through it.
	 */
	private TabActivity activity;
	private ProgressBar progressBar;
	/**
	 * Static, so the parsed list outlives this fragment instance. It is also assigned in
	 * LoadListTask.onPostExecute from the list parsed by applyJson.
	 */
	public static JSONArray tourneys;
	/** List parsed by applyJson on the background thread, applied on the UI thread. */
	private JSONArray fetchedTourneys;
	public ExpandingListView listView;
	public ExpandingCellsAdapter adapter;
	/** Flag to animate when list expands */
	public boolean attentionEnabled;
	/** Local cache of previously loaded json (tournament list) */
	private String cachedJson;
	/**
	 * Singleton taken in onCreateView; its tourneys map supplies the last-modified stamps for
	 * standings and games, and onStart refreshes it when it is empty or stale.
	 */
	private TourneyController controller;
	/**
	 * Kept so that onDestroy can dismiss the task's progress dialog.
	 */
	private StandingsTask standingsTask;
	private ShimmerTextView shimmerText;
	private Shimmer shimmerAnimator;
	/** Poll interval set by server */
	public int pollInterval;
	private Runnable pendingClick;
	/**
	 * Static because fetchGames is static. onDestroy dismisses its dialog and clears it only when
	 * a dialog exists.
	 */
	private static GameFetchTask gamesTask;
	/**
	 * Created on the thread that builds the fragment, so the delayed opens posted through it run
	 * there.
	 */
	final Handler handler = new Handler();

	/**
	 * Registered in onResume and unregistered in onPause through LocalBroadcastManager. A new
	 * tourney causes a full refetch, while a status update only redraws existing rows.
	 */
	private BroadcastReceiver tourneyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String intentAction = intent.getAction();
			// Only these two actions are registered in onResume, so any other action is ignored.
			if (intentAction != null && intentAction.equals("com.dorvinex.live.NEW_TOURNEY_ADDED")) {
				reloadList();
			} else if (intentAction != null && intentAction.equals("com.dorvinex.live.TOURNEY_STATUS_UPDATED")) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Builds a one-second wobble without starting it. Both scales dip to 0.9 during the first
	 * fifth, hold at 1.1 until 90% of the time and end at 1. The rotation starts with two frames
	 * at -3 times the amplitude, then alternates sign and ends at 0. For example, an amplitude of
	 * 2 swings between -6 and +6 degrees.
	 */
	public static ObjectAnimator createPulseAnimator(View v, float amplitudeWhining) {
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, 
				Keyframe.ofFloat(0f, 1f), 
				Keyframe.ofFloat(.1f, .9F),
				Keyframe.ofFloat(.2f, .9F),
				Keyframe.ofFloat(.3f, 1.1f), 
				Keyframe.ofFloat(.4f, 1.1f), 
				Keyframe.ofFloat(.5f, 1.1f), 
				Keyframe.ofFloat(.6f, 1.1f), 
				Keyframe.ofFloat(.7f, 1.1f), 
				Keyframe.ofFloat(.8f, 1.1f), 
				Keyframe.ofFloat(.9f, 1.1f), 
				Keyframe.ofFloat(1f, 1f));

		PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, 
				Keyframe.ofFloat(0f, 1f), 
				Keyframe.ofFloat(.1f, .9F),
				Keyframe.ofFloat(.2f, .9F),
				Keyframe.ofFloat(.3f, 1.1f), 
				Keyframe.ofFloat(.4f, 1.1f), 
				Keyframe.ofFloat(.5f, 1.1f), 
				Keyframe.ofFloat(.6f, 1.1f), 
				Keyframe.ofFloat(.7f, 1.1f), 
				Keyframe.ofFloat(.8f, 1.1f), 
				Keyframe.ofFloat(.9f, 1.1f), 
				Keyframe.ofFloat(1f, 1f));
		PropertyValuesHolder rotate = PropertyValuesHolder.ofKeyframe(View.ROTATION, 
				Keyframe.ofFloat(0f, 0f), 
				Keyframe.ofFloat(.1f, -3f * amplitudeWhining), 
				Keyframe.ofFloat(.2f, -3f * amplitudeWhining), 
				Keyframe.ofFloat(.3f, 3f * amplitudeWhining), 
				Keyframe.ofFloat(.4f, -3f * amplitudeWhining), 
				Keyframe.ofFloat(.5f, 3f * amplitudeWhining), 
				Keyframe.ofFloat(.6f, -3f * amplitudeWhining), 
				Keyframe.ofFloat(.7f, 3f * amplitudeWhining), 
				Keyframe.ofFloat(.8f, -3f * amplitudeWhining), 
				Keyframe.ofFloat(.9f, 3f * amplitudeWhining), 
				Keyframe.ofFloat(1f, 0f));
		return ObjectAnimator.ofPropertyValuesHolder(v, scaleX, scaleY, rotate).setDuration(1000);
	}

	/**
	 * An amplitude of 4 gives rotation frames of -12 and +12 degrees.
	 */
	public static ObjectAnimator createPulseAnimatorDefault(View v) {
		return createPulseAnimator(v, 4.0f);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tourney_fragment, container, false);
		// The views are looked up here because onActivityCreated, which runs later, needs listView
		// to attach the click listener and the cached rows.
		controller = TourneyController.getInstance(getActivity());
		listView = (ExpandingListView) v.findViewById(R.id.list);
		progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_tourney);

		return v;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host is not a TabActivity.
		this.activity = (TabActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// check attention preference
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Defaults to true when the preference was never set; onClickButton reads it to collapse
		// other rows and to animate the first row.
		attentionEnabled = sp.getBoolean("attn_hm", true);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before onStart, so rows from the cache are shown before any network fetch starts.
		loadFromCache();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {				 
				listView.collapseAll();
				// open the tourney once the collapse animation had time to run
				pendingClick = new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							openTourney(position);
							AppUtils.loadFederations(getActivity());
						}
					}
				};
				// The open runs 300 ms after the click, once the collapse animation has had time
				// to run. Only the latest Runnable is kept in pendingClick, and onDestroy removes it.
				// The getActivity check covers detachment before it fires.
				handler.postDelayed(pendingClick, 300);
			}
		});
	}

	/**
	 * Passes loadCachedJson a flag saying whether "fctrn" exists, so a missing file is never read.
	 * Nonblank text is parsed and shown at once.
	 */
	private void loadFromCache() {
		File cacheDir = getActivity().getExternalCacheDir();
		File file = new File(cacheDir, "fctrn");
		boolean exists = file.exists();
		cachedJson = loadCachedJson(getContext(), exists);
		// Whitespace-only text is treated like no cache, so no parse is attempted.
		if (!TextUtils.isEmpty(cachedJson) && !TextUtils.isEmpty(cachedJson.trim())) {
			// load from cached json
			try {
				JSONObject object = new JSONObject(cachedJson);
				if (object != null) {
					tourneys = (JSONArray) object.get("trns");
					// optInt yields 0 when "dopoll" is absent.
					pollInterval = object.optInt("dopoll");
				}
				populateList();

			} catch (JSONException e) {
				// unreadable cache: drop the stamp so the server sends the full list
				cachedJson = null;
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
				Editor ed = sp.edit();
				ed.remove("time_stamp_tourney");
				PrefsCompat.applyOrCommit(ed);
			}
		}			    	
	}

	/**
	 * Runs fetchTourneys on a background thread and applies the result on the UI thread. Status 1
	 * means a new list was parsed, 2 means nothing changed, and 0 means both servers failed.
	 */
	class LoadListTask extends AsyncTask<String, Object, Integer> {
		private final Context ctx;
		public LoadListTask(Context context) {
			this.ctx = context;
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			int status = 0;
			try {
				// The user and password arguments are null; fetchTourneys does not read them.
				status = fetchTourneys(AppUtils.configDir + resolveUrl(), null, null);
			} catch (JSONException e) {
			}
			return status;
		}    

		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			// The task can finish after the activity has gone, so nothing in the UI is touched
			// then.
			if (activity != null && !activity.isFinishing()) {
				if (progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
				if (status == 1) {
					// fetchedTourneys was set on the worker thread by applyJson and is published
					// to the static list here, on the UI thread.
					tourneys = fetchedTourneys;
					populateList();
					// Hands the new list to CleanupService as a JSON string in the "tourney_array"
					// extra.
					activity.startService(new Intent(activity, com.dorvinex.live.controller.CleanupService.class).putExtra("tourney_array", tourneys.toString()));
				} else if (status == 2) {
					// Status 2 keeps the rows already shown from the cache and only records an
					// analytics event.
					AppUtils.trackTourneyPage("TournamentFragment", "tourney_list_load", "cache", (MyApplication) activity.getApplication(), "");
				} else {
					Toast.makeText(activity, R.string.tourney_list_error, Toast.LENGTH_SHORT).show();
				}
			}
			// Cancelled whatever the outcome, so the shimmer never runs past the load.
			if (shimmerAnimator != null) {
				shimmerAnimator.cancel();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The shimmer starts only when both the animator and its text view exist.
			if (shimmerAnimator != null && shimmerText != null) {
				shimmerAnimator.start(shimmerText);
			}
		}

	}


	/**
	 * Loads the notification settings of a tourney and shows the matching dialog.
	 *
	 */
	class NotifyLoadTask extends AsyncTask<String, Object, TourneyNotifyInfo> {
		private int position;
		private final Context context;
		public NotifyLoadTask(Context context) {
			this.context = context;
		}

		@Override
		protected TourneyNotifyInfo doInBackground(String... arg0) {
			// for pro users, check if a subscription to another tourney exists.
			String existing_sub_trncode = null, existing_sub_trnname = null;
			LocalTourneyDao dao = new LocalTourneyDao();
			String trn_code = arg0[0];
			// Stored in a field because onPostExecute needs the position to read the name and id
			// again.
			position = Integer.parseInt(arg0[1]);
			// For pro users, looks for a local subscription among the other active tourneys. When
			// one is found and its name resolves, the limit dialog is shown instead of the
			// settings dialog.
			if (TabActivity.isProUser()) {
				// get existing sub code from db
				ArrayList<CharSequence> trncodes = getOtherTourneyIds(trn_code);
				LocalTourneyVO othersub = dao.findByTrnCodes(context, trncodes);
				if (othersub != null) {
					try {
						existing_sub_trnname = TransactionHelper.getNameById(tourneys, othersub.id);
						existing_sub_trncode = othersub.id;
					} catch (JSONException e) {
					}
				}
			}
			// A null result means this tourney has no local record yet, which later adds the
			// "insert" flag.
			LocalTourneyVO vo = dao.getTourney(arg0[0], context);
			return new TourneyNotifyInfo(vo, existing_sub_trnname, existing_sub_trncode);
		}    

		@Override
		protected void onPostExecute(TourneyNotifyInfo info) {
			showNotifyDialog(info);
		}

		protected void showNotifyDialog(TourneyNotifyInfo info) {
			try {
				LocalTourneyVO vo = info.tourney;
				Bundle args = new Bundle();
				// If getNameById threw, name is still null and the ordinary settings dialog opens.
				if (TabActivity.isProUser() && info.name != null) {
					args.putString("existing_sub_trnname", info.name);
					args.putString("existing_sub_trncode", info.id);
					SubscriptionLimitDialog subDialog = new SubscriptionLimitDialog();
					subDialog.setArguments(args);
					subDialog.show(getActivity().getSupportFragmentManager(), "notiflimit");

				} else {
					// Reads the static list again at post time, so the row must still be at the
					// same position.
					JSONObject obj = (JSONObject) tourneys.get(position);
					String trncode = obj.optString("id");
					args.putString("name", obj.getString("name"));
					args.putString("id", trncode);
					// Both values start at 0 for a tourney without a local record.
					int notifyMask = 0;
					int notifyIdx = 0;
					if (vo != null) {
						notifyMask = vo.notifMask;
						notifyIdx = vo.gameResultNotifIdx;
					} else {
						args.putBoolean("insert", true);
					}
					args.putInt("notifmask", notifyMask);
					args.putInt("gameresultidx", notifyIdx);
					TourneyNotificationDialogFragment f = new TourneyNotificationDialogFragment();
					f.setArguments(args);
					f.show(getActivity().getSupportFragmentManager(), "notifs");

				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Static nested class holding a fragment reference. The activity is captured when the task is
	 * built, so the checks below use that activity even if the fragment is detached later.
	 */
	private static class RefreshCacheTask extends AsyncTask<String, Object, String> {
		private final FragmentActivity activity;
		private TourneyListFragment fragment;

		public RefreshCacheTask(TourneyListFragment fragment) {
			this.fragment = fragment;
			this.activity = fragment.getActivity();
		}
		@Override
		protected String doInBackground(String... arg0) {
			if (fragment != null && fragment.controller != null && activity != null) {
				// Fills the controller's tourney map on the worker thread; the list rows are only
				// redrawn afterwards.
				fragment.controller.loadTourneys(activity);
			}
			return null;
		}    

		@Override
		protected void onPostExecute(String ignored) {
			super.onPostExecute(ignored);
			if (fragment != null && fragment.adapter != null && activity != null && !activity.isFinishing()) {
				fragment.adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Result of NotifyLoadTask. name and id are non-null only when another subscription was found
	 * and its name was resolved.
	 */
	static class TourneyNotifyInfo {
		public TourneyNotifyInfo(LocalTourneyVO vo, String name, String trncode) {
			this.tourney = vo;
			this.name = name;
			this.id = trncode;
		}
		LocalTourneyVO tourney;
		String name;
		String id;
	}

	/**
	 * Reads and decodes "fctrn" only when the caller says it exists. When the result is null or
	 * empty, the stored tourney stamp is removed, so the next conditional fetch sends 0 (the
	 * default read in fetchTourneys) instead of a stale stamp.
	 */
	public static String loadCachedJson(Context context, boolean exists) {
		String cached = null;
		if (exists) {
			cached = decodeCached(AppUtils.readCachedFile(context, "fctrn"));
		}
		
		if (CommonUtils.isEmpty(cached)) {
			// if cached is invalid, remove timestamp, so that server fetch has opportunity
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			if (sp.contains("time_stamp_tourney")) {
				Editor e = sp.edit();
				e.remove("time_stamp_tourney");
				PrefsCompat.applyOrCommit(e);
			}

		}
		return cached;
	}

	private void openTourney(int position) {
		// A list that is missing or too short for the position sends an error email and returns
		// without navigating.
		if (tourneys == null || position >= tourneys.length()) {
			CommonUtils.sendErrorEmail(getActivity(), "FollowChess Android - Error - No tournaments");		
			return;
		}
		try {
			JSONObject node = (JSONObject) tourneys.get(position);
			final Gson gson = new Gson();

			// Gson maps the JSON node onto TourneyVO field by field.
			TourneyVO vo = gson.fromJson(node.toString(), TourneyVO.class);
			// force disable tutorial vid in android 19 and below
			if (Build.VERSION.SDK_INT <= 19 ) {
				vo.video = -1;
			}
			// The poll interval passed here is the one parsed with the latest list, or 0 when
			// "dopoll" was absent.
			HomeFragment frag = HomeFragment.newInstance(null, vo, 
					MyApplication.sessionId, pollInterval);
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, frag,"viewpager");
			// Adding to the back stack lets Back return to this list.
			ft.addToBackStack((String) null);
			ft.commit();

			AppUtils.sendCustomDimension((MyApplication) getActivity().getApplication(), 2, vo.id);
		} catch (JSONException e) {
			Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * On API 11 and later the task runs on the thread pool, so it is not queued behind other
	 * AsyncTasks on the serial executor.
	 */
	private void refreshFromServer() {
		RefreshCacheTask task = new RefreshCacheTask(TourneyListFragment.this);
		if (Build.VERSION.SDK_INT >= 11 ) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Stores the server's last-modified value for the next conditional request, plus the device
	 * time that onStart compares against.
	 */
	private void saveTimestamp(long lmodif, SharedPreferences prefs) {
		Editor e = prefs.edit();
		e.putLong("time_stamp_tourney", lmodif);
		e.putLong("last_fetch_ts", System.currentTimeMillis());
		PrefsCompat.applyOrCommit(e);
	}

	/**
	 * The JSON is encoded with Compressor before saving; nothing is written when the fragment is
	 * detached.
	 */
	private void cacheJson(String json) {
		FragmentActivity context = getActivity();
		if (context != null) {
			AppUtils.saveToCache(context, "fctrn", Compressor.encode(json.getBytes()));
		}
	}

	/**
	 * Text containing "trns" is taken as plain JSON, and anything else is decoded. If decoding
	 * throws IOException, the raw text is returned, its JSON parse then fails, and loadFromCache
	 * drops the stamp.
	 */
	private static String decodeCached(String cache) {
		String decoded = cache;
		// plain json contains the "trns" key, otherwise the cache is encoded
		if (!cache.contains("trns")) {
			try {
				decoded = new String(Compressor.decode(cache));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return decoded;
	}

	/**
	 * Collects the ids of entries whose "status" is 1, skipping trn_i. An entry without "id" makes
	 * getString throw, which ends the scan and returns the ids gathered so far.
	 */
	private ArrayList<CharSequence> getOtherTourneyIds(String trn_i) {
		ArrayList<CharSequence> list = new ArrayList<>();
		if (tourneys != null && tourneys.length() > 0) {
			try {
				for (int i = 0; i < tourneys.length(); i++) {
					JSONObject trn = (JSONObject) tourneys.get(i);
					int active = trn.optInt("status");
					String node_i = trn.getString("id");
					if (active == 1 && !trn_i.equals(node_i)) {
						list.add(trn.optString("id"));
					}
				} 
			} catch (JSONException e) {
			}
		}
		return list;
	}


	/**
	 * Fetches the tournament list from the server, caches it and saves the timestamp.
	 * 
	 * @return 2 - not modified or same as cache, 1 - fetched (modified), 0 - error
	 * @throws JSONException
	 */
	public int fetchTourneys(String url, String user, String pass) throws JSONException {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Stays 2 when the response or its content is null, and in that case no stamp is saved.
		int status = 2;
		try {
			// 0 when no stamp is stored, for example after loadCachedJson or loadFromCache removed
			// it.
			long stamp = prefs.getLong("time_stamp_tourney", 0);
			HttpHelper.HttpResponse response = HttpHelper.fetchIfModified(url, stamp);
			if (response != null && response.content != null) {
				String liveCityJson = response.content;

				// A body equal to the text loaded from the cache is neither parsed nor written
				// again.
				if (liveCityJson.equals(cachedJson)) {
					// same as cache
					status = 2;
				} else {
					// Parses into fetchedTourneys on this worker thread; LoadListTask publishes it
					// later.
					applyJson(liveCityJson);
					status = 1;
				}
				// The stamp is saved whether or not the body changed. This also records
				// last_fetch_ts, which onStart uses for its three- and two-hour checks.
				saveTimestamp(response.lastModified, prefs);
				AppUtils.trackTourneyPage("TournamentFragment", "tourney_list_load", "server1", (MyApplication) activity.getApplication(), "");
			}

		} catch (IOException | JSONException e) {
			// Any I/O or parse failure above, including a malformed body, moves to the fallback
			// server. A JSONException thrown there propagates to the caller.
			status = fetchFromFallbackServer();
		}
		return status;
	}

	public String resolveUrl() {
		// The presence of a file named "override" in the external files directory selects the
		// tourneyDevFile path instead of tourneyFile.
		File flagFile = new File(activity.getExternalFilesDir(null), "override");
		boolean exists = flagFile.exists();
		return (exists) ? new String(AppUtils.tourneyDevFile) : new String(AppUtils.tourneyFile);
	}

	/**
	 * Makes an unconditional request through HttpHelper.fetchWithAuth with three more AppUtils
	 * values. Since no server last-modified value is read here, the device time is saved as the
	 * stamp. A null body gives status 0.
	 */
	int fetchFromFallbackServer() throws JSONException {
		int status;
		String json = HttpHelper.fetchWithAuth(new String(AppUtils.liveBaseUrl) + new String(AppUtils.tourneyFile), new String(AppUtils.chessDevName), new String(AppUtils.cipherChars));
		if (json != null) {
			if (json.equals(cachedJson)) {
				// same as cache
				status = 2;
			} else {
				applyJson(json);
				status = 1;
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			saveTimestamp(System.currentTimeMillis(), prefs);
			AppUtils.trackTourneyPage("TournamentFragment", "tourney_list_load", "server2", (MyApplication) activity.getApplication(), "");
		} else {
			// error
			status = 0;
			AppUtils.trackTourneyPage("TournamentFragment", "tourney_list_load", "server2-err", (MyApplication) activity.getApplication(), "");
		}
		return status;
	}
	
	/**
	 * Parses before caching, so a body that fails to parse throws and is never written to the
	 * cache. Empty input changes nothing.
	 */
	private void applyJson(String json) throws JSONException {
		if (!TextUtils.isEmpty(json)) {
			JSONObject object = new JSONObject(json);
			if (object != null) {
				fetchedTourneys = (JSONArray) object.get("trns");
				pollInterval = object.optInt("dopoll");
			}
			// persist to the cache file
			cacheJson(json);
		}
	}

	/**
	 * Each call starts a new LoadListTask, on the thread pool from Honeycomb on.
	 */
	@SuppressLint("NewApi")
	private void reloadList() {
		LoadListTask task = new LoadListTask(activity);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Titles come from optString("name"), which gives "" when the key is absent. A null or empty
	 * list shows a single placeholder row. A JSONException leaves the previous adapter in place.
	 */
	private void populateList() {
		if (tourneys != null && tourneys.length() > 0) {
			try {
				String[] names = new String[tourneys.length()];
				for (int i = 0; i < names.length; i++) {
					JSONObject node = (JSONObject) tourneys.get(i);
					names[i] = node.optString("name");
				}
				showTourneyList(names);
			} catch (JSONException e) {
			}
		} else {
			showTourneyList(new String[] {"Nothing to show"});
		}
	}

	/**
	 * A new adapter is built on every call. Row i maps to index i of tourneys, and the button
	 * handlers rely on that when they read the position tag.
	 */
	private void showTourneyList(String[] titles) {
		FragmentActivity context = getActivity();
		
		// check if activity is active
		
		if (context != null && !context.isFinishing()) {
			List<TourneyRowItem> items = new ArrayList<TourneyRowItem>();
			for (int i = 0; i < titles.length; i++) {
				TourneyRowItem item = new TourneyRowItem(titles[i]);
				items.add(item);
			}
			adapter = new ExpandingCellsAdapter(this, R.layout.tourney_list_row, items);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Records a screen view only when the fragment becomes visible while attached.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		final FragmentActivity context = getActivity();
		if (isVisibleToUser && context != null) {
			AppUtils.trackScreen((MyApplication) context.getApplication(), "TournamentFragment");
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// check last updated
		long lastFetchTs = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("last_fetch_ts", 0);
		long span = System.currentTimeMillis() - lastFetchTs;
		// reload the list when it is empty or older than three hours
		if (tourneys == null || tourneys.length() == 0 || span > 10800000L) {
			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			boolean connected = netInfo != null && netInfo.isConnectedOrConnecting();
			if (!connected) {
				Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
			} else {
				reloadList();
				// The spinner is shown only when no cached rows are on screen.
				if (cachedJson == null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}
	
		// refresh the controller cache when older than two hours or empty
		if (span > 7200000L || (controller.tourneys == null) || 
				controller.tourneys.isEmpty()) {
			refreshFromServer();
		} else {
			refreshStatusIfNeeded();
		}
	}

	/**
	 * Removes the flag before redrawing, so each time the flag is set it causes one redraw at
	 * most.
	 */
	private void refreshStatusIfNeeded() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean needsRefresh = prefs.getBoolean("flag_tourney_status_update", false);
		if (needsRefresh) {
			Editor e = prefs.edit();
			e.remove("flag_tourney_status_update");
			PrefsCompat.applyOrCommit(e);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPause() {
		// unregister our receiver 
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tourneyReceiver);
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dorvinex.live.NEW_TOURNEY_ADDED");
		intentFilter.addAction("com.dorvinex.live.TOURNEY_STATUS_UPDATED");

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tourneyReceiver, intentFilter);
	}

	/**
	 * Reads "g" as the round count (0 when absent). It passes the controller's standings stamp as
	 * a string, or null when the tourney is not in the map, as the task's only parameter.
	 */
	@SuppressLint("NewApi")
	private void openStandings(int pos) {
		if (pos >= 0) {
			try {
				JSONObject obj = (JSONObject) tourneys.get(pos);
				final String id = obj.optString("id");
				final String name = obj.getString("name");
				int rounds = obj.optInt("g");
				Map<String, Tournament> tournaments = controller.tourneys;
				String lastModif = null;
				if (tournaments != null && tournaments.get(id) != null) {
					lastModif = String.valueOf(tournaments.get(id).getLastModifiedStandings());
				}
				standingsTask = new StandingsTask((TabActivity) getActivity(), id, name, rounds);
				if (Build.VERSION.SDK_INT >= 11 ) {
					standingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastModif);
				} else {
					standingsTask.execute(lastModif);
				}
				AppUtils.sendCustomDimension((MyApplication) getActivity().getApplication(), 2, id);
				AppUtils.trackTourneyPage("TournamentFragment", "Standings", id, (MyApplication) getActivity().getApplication(), "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Drops an open that has not yet fired, so it cannot run after destruction.
		handler.removeCallbacks(pendingClick);
		// gamesTask is static and is cleared here only when a dialog exists.
		if (gamesTask != null && gamesTask.progressDialog != null) {
			dismissGamesDialog();
			gamesTask = null;
		}
		if (standingsTask != null && standingsTask.progressDialog != null) {
			dismissStandingsDialog();
		}
		// before completely leaving, remove timestamp
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Editor e = prefs.edit();
		// Removing the fetch time makes the next onStart refetch both the list and the controller
		// cache.
		e.remove("last_fetch_ts");
		PrefsCompat.applyOrCommit(e);
		super.onDestroy();
	}

	private void dismissStandingsDialog() {
		ProgressDialog progressDialog = standingsTask.progressDialog;
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void dismissGamesDialog() {
		ProgressDialog progressDialog = gamesTask.progressDialog;
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}


	@SuppressLint("NewApi")
	private void showAllGames2(int pos) {
		if (pos >= 0) {
			try {
				JSONObject obj = (JSONObject) tourneys.get(pos);
				String id = obj.optString("id");
				String name = obj.getString("name");
				Map<String, Tournament> tournaments = controller.tourneys;
				int rounds = obj.optInt("g");
				fetchGames(id, name, tournaments, getActivity(), null, rounds);
				AppUtils.sendCustomDimension((MyApplication) getActivity().getApplication(), 2, id);
				AppUtils.trackTourneyPage("TournamentFragment", "All games", id, (MyApplication) getActivity().getApplication(), "");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * An entry without a "web" link does nothing and records no event.
	 */
	private void openWebsite(int pos) {
		if (pos >= 0) {
			try {
				JSONObject obj = (JSONObject) tourneys.get(pos);
				String link = obj.optString("web");
				if (!TextUtils.isEmpty(link)) {
					String id = obj.optString("id");
					AppUtils.openInBrowser(getActivity(), link);
					AppUtils.sendCustomDimension((MyApplication) getActivity().getApplication(), 2, id);
					AppUtils.trackTourneyPage("TournamentFragment", "Tourney webpage", id, (MyApplication) getActivity().getApplication(), link);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/* <-- Event Handlers start here --> */

	/**
	 * Provides animation support for expanding cells 
	 */
	public void onClickButton(View v) {
		if (!(v instanceof ImageView) && v != null) {
			v = v.findViewById(R.id.imgActions);
		}
		
		
		if (v != null && v.getTag() != null) {
			int position = (Integer) v.getTag();
			if (position >= 0) {
				boolean expanded = ((TourneyRowItem) listView.getAdapter().getItem(position)).isExpanded();
				View view = (View) v.getParent().getParent().getParent();
				if (!expanded) {
					if (attentionEnabled) {
						// With attention enabled, only one row stays expanded at a time.
						adapter.collapseOthers();
					}
					// The second argument is true only for the first row with attention enabled;
					// for example, position 3 never gets it.
					listView.expandView(view, attentionEnabled && position == 0);
				} else {
					listView.collapseView(view);
				}

			}
		}
	}

	public void showAllGames(View v) {
		listView.collapseAll();
		// Waits 300 ms for the collapse to run, and reads the position tag only when the delay has
		// passed.
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				int pos = (Integer) v.getTag();
				showAllGames2(pos);
			}
		}, 300);
	}


	public void viewStandings(View v) {
		listView.collapseAll();
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				int position = (Integer) v.getTag();
				openStandings(position);
			}
		}, 300);
	}


	public void viewWebsite(View v) {
		listView.collapseAll();
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				int pos = (Integer) v.getTag();
				openWebsite(pos);
			}
		}, 300);
	}

	/**
	 * Passes the id and position as strings; NotifyLoadTask parses the position back into an int.
	 */
	public void openNotifDialog(View v) {
		int pos = (Integer) v.getTag();
		if (pos >= 0) {
			try {
				JSONObject obj = (JSONObject) tourneys.get(pos);
				String id = obj.optString("id");
				new NotifyLoadTask(getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id, String.valueOf(pos));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static so that other screens can start a games fetch. The task goes into the static
	 * gamesTask so that onDestroy can dismiss its dialog. A non-null group is escaped with
	 * escapeSql, and the stamp is null for tourneys absent from the map.
	 */
	public static void fetchGames(String id, String name, 
			Map<String, Tournament> tournaments, Context ctx, 
			String group, int rounds) {
		if (group != null) {
			group = LocalTourneyDao.escapeSql(group);	    	 
		}
		String lastModif = null;
		if (tournaments != null && 
				tournaments.get(id) != null) {
			lastModif = String.valueOf(tournaments.get(id).getLastModified());
		}
		gamesTask = new GameFetchTask((FragmentActivity) ctx, id, name, rounds);
		if (Build.VERSION.SDK_INT >= 11 ) {
			// The stamp and the group are the task's two parameters, in that order.
			gamesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastModif, group);
		} else {
			gamesTask.execute(lastModif, group);
		}
	}

	/**
	 * Opens the detail screen for the tagged row. An entry missing "name" or "web" makes getString
	 * throw, and then nothing is committed.
	 */
	public void viewTourneyDetails(View v) {
		int pos = (Integer) v.getTag();

		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

		try {
			JSONObject obj = (JSONObject) tourneys.get(pos);
			final String id = obj.optString("id");
			final String name = obj.getString("name");
			final String web = obj.getString("web");
			Fragment newFrag = TourneyDetailFragment.newInstance(id, name, web);
			ft.replace(R.id.content_frame, newFrag,"evdet");
			ft.addToBackStack((String) null);
			ft.commit();

		} catch (JSONException e) {
		}

	}    

}
