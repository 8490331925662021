/*
 * Shows a grid of watched live chess games, keeps their boards current by polling a game-status
 * endpoint, and saves the list to default shared preferences as JSON. onStart reloads the list
 * from preferences, unless a result from the game picker was just applied, and posts message 1 to
 * the static pollHandler. Handling message 1 builds four parallel query lists and starts a
 * LoadGamesTask on the thread pool. When the task finishes on the main thread, it applies returned
 * moves, results and clocks to each board's game, posts message 2 to redraw, and schedules message
 * 1 again 30 seconds later. onPause turns each board back into PGN and persists the list, and
 * onStop removes pending polls.
 */
package com.dorvinex.live.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chesspresso.move.IllegalMoveException;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.common.pgn.PGN;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.controller.LivePGNController;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.ui.MultiBoardAdapter.BoardData;
import com.dorvinex.live.ui.MultiBoardAdapter.OnBoardClickListener;
import com.dorvinex.pgnfetcher.gameendpoint.GameEndpoint;
import com.dorvinex.pgnfetcher.tournament.model.GameStatusQuery;
import com.dorvinex.pgnfetcher.tournament.model.LiveGameStatus;
import com.dorvinex.pgnfetcher.tournament.model.LiveGameStatusCollectionResponse;
import com.dorvinex.pgnfetcher.tournament.model.LiveGameStatusItem;
import com.dorvinex.pgnfetcher.tournament.model.Move;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchListFragment extends DrawerFragment implements OnBoardClickListener {

	private RecyclerView recyclerView;
	/**
	 * Static and replaced in each onCreateView, and shared with LoadGamesTask, which posts to it
	 * after every fetch. Message 1 means poll and message 2 means redraw the adapter.
	 */
	static Handler pollHandler;
	private GridLayoutManager layoutManager;
	public ActionMode actionMode = null;
	/**
	 * Read from the "dopoll" argument in onCreate and handed to the MultiBoardAdapter constructor.
	 */
	private int pollInterval;
	private MultiBoardAdapter gameAdapter;
	private LinearLayout emptyView;
	/**
	 * Registered in view creation and unregistered in onDestroyView(). Board colours and highlighting are
	 * re-read when either broadcast arrives.
	 */
	private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (gameAdapter != null) {
				gameAdapter.loadPreferences(getActivity());
				gameAdapter.notifyDataSetChanged();
			}
		}
	};
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Set by onActivityResult so that the next onStart keeps the returned list; onStart resets it
	 * to false every time.
	 */
	private boolean skipReload;
	private TabActivity tabActivity;

	/**
	 * Holds the fragment only through a weak reference, so a message arriving after the fragment
	 * has been collected is dropped.
	 */
	static class PollHandler extends Handler {
		private final WeakReference<WatchListFragment> fragmentRef;

		PollHandler(WatchListFragment fragment) {
			fragmentRef = new WeakReference<WatchListFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			WatchListFragment fragment = fragmentRef.get();
			if(fragment == null) return;

			switch (msg.what) {
			case 1:
				// With no watched games nothing is fetched, and nothing reschedules message 1, so
				// polling stays stopped until onStart or setUserVisibleHint posts it again.
				if(fragment.gameAdapter.games != null && fragment.gameAdapter.games.size()>0){				
					List<List> params = fragment.buildFetchParams();
					if(params != null && params.size() > 0)
						fragment.startFetchTask(params);
				}				
				break;
			case 2:
				fragment.gameAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Runs one status query off the main thread for the four parallel lists in params and applies
	 * the answer in onPostExecute. It is started both by the poll message and, for a single game,
	 * when its moves cannot be applied.
	 */
	static class LoadGamesTask extends AsyncTask {

		List<List> params;
		private WatchListFragment fragment;

		public LoadGamesTask(WatchListFragment fragment, List<List> params) {
			this.fragment = fragment;
			this.params = params;
		}

		/**
		 * Returns the response items, or null when the fragment has no activity, the call failed,
		 * or the response is empty.
		 */
		protected List<LiveGameStatusItem> fetchGames(String... args) {
			FragmentActivity activity = fragment.getActivity();
			if(activity == null) return null;
			LiveGameStatusCollectionResponse resp = fragment.fetchLiveGames(activity,params);
			if (resp != null
					&& !resp.isEmpty()) {
				List<LiveGameStatusItem> list = resp
						.getItems();
				return list;
			}
			return null;
		}

		/**
		 * Parses the board for a games entry whose slot in boards is still null and stores it in
		 * the adapter, so later polls reuse it.
		 */
		private BoardData loadBoardAt(int index) {
			PgnVO vo = fragment.gameAdapter.games.get(index);
			MultiBoardAdapter adapter = fragment.gameAdapter;
			BoardData data = adapter.parseBoard(vo);
			if (data != null) {
				adapter.setBoard(index, data);
			}
			return data;
		}

		@Override
		protected List<LiveGameStatusItem> doInBackground(Object[] params) {
			// The query comes from the params field set in the constructor, not from the String
			// array handed to execute.
			return fetchGames((String[])params);
		}

		@Override
		protected void onPostExecute(Object resultObj) {
			List<LiveGameStatusItem> result = (List<LiveGameStatusItem>) resultObj;
			// When the fragment is detached or its activity is finishing, nothing is applied and
			// no further poll is scheduled.
			if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()){
				applyFetchedGames(result);
			}
		}

		/**
		 * For each board, finds the response item with the same game id and applies it if its
		 * status is 0. It then removes that item, so later boards search a shorter list.
		 */
		protected void applyFetchedGames(List<LiveGameStatusItem> result) {
			if (result != null
					&& fragment != null
					&& fragment.gameAdapter.boards != null) {

				chesspresso.a.a game;
				for (int i = 0; i < fragment.gameAdapter.boards.length; i++) {
					BoardData data = fragment.gameAdapter.boards[i];
					// A board the grid has not parsed yet is parsed here when its games index
					// exists, so polling also updates boards not yet on screen.
					if (data == null && i < fragment.gameAdapter.games.size()) {
						data = loadBoardAt(i);
					}
					if (data != null) {
						for (int k = 0; k < result.size(); k++) {
							LiveGameStatusItem obj = result.get(k);
							LiveGameStatus status = obj.getLiveGameStatus();
							Long fcGameId = obj.getFcGameId();
							game = data.game;
							// The game's "FCGameId" value goes through Long.parseLong, which
							// throws NumberFormatException for a non-numeric value, and is
							// compared numerically with the item's fcGameId.
							long id = Long.parseLong(game.a("FCGameId"));
							if (fcGameId.compareTo(id) == 0) {
								if (status != null
										&& status.getStatus() == 0) {
									try{
										fragment.applyGameData(status, game);
										fragment.updateLastModified(id, status.getLastModified(), fragment.gameAdapter.games);
										List<String> clocks = status.getClocks();
										if(clocks != null && clocks.size() != 0){
											// Clocks are copied into a new two-element array only
											// when the server sent some; otherwise the board keeps
											// its previous clocks.
											data.clocks = new String[2];
											clocks.toArray(data.clocks);
										}
									}catch(IllegalMoveException e){
										// Moves could not be applied; request the whole game again.
										PgnVO pgnVO = fragment.gameAdapter.games.get(i);
										List<List> params = fragment.buildSingleFetchParams(pgnVO);
										// The refetch asks for this one game with last-modified 0
										// and 0 plies, runs as its own task, and also reschedules
										// polling when it completes.
										fragment.startFetchTask(params);
									}
								}
								result.remove(k);
								break;
							}
						}
					}
				}
				// A single redraw after all boards are updated, instead of one redraw per game.
				pollHandler.sendEmptyMessage(2);
			}
			// Runs even when result is null, so a failed or empty fetch still leads to another
			// poll 30 seconds later. Removing first leaves only one delayed poll queued.
			pollHandler.removeMessages(1);
			pollHandler.sendEmptyMessageDelayed(1, 30000);
		}
	}

	/**
	 * Used for games without a parsed board. Reads the stored PGN text's bytes in the platform
	 * default charset and returns A() of the game that c() yields, or 0 when c() throws or yields
	 * null.
	 */
	private static int countMoves(PgnVO vo) {
		chesspresso.a.a game = null;
		String pgn  = vo.pgn.toString();
        ByteArrayInputStream in = new ByteArrayInputStream(pgn.getBytes());

        chesspresso.pgn.c pgnReader = new chesspresso.pgn.c(in, null);
        try {
			game = pgnReader.c();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return game != null ? game.A() : 0;
	}

	/**
	 * Returns the "poll" value of the first tourney whose "id" equals trnCode, skipping entries
	 * that fail to parse. Falls back to 120000 when nothing matches or either argument is null.
	 */
	private int getPollInterval(JSONArray tourneys, String trnCode) {
		if (trnCode != null && tourneys != null) {
			for (int i = 0; i < tourneys.length(); i++) {
				JSONObject obj;
				try {
					obj = (JSONObject) tourneys.get(i);
					String trncode = obj.getString("id");
					if (trnCode.equals(trncode)) {
						return obj.getInt("poll");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return 120000;
	}

	/**
	 * The index is stored under "dopoll" and becomes pollInterval in onCreate.
	 */
	public static WatchListFragment newInstance(int index) {
		Bundle bundle = new Bundle();
		bundle.putInt("dopoll", index);
		WatchListFragment frag = new WatchListFragment();
		frag.setArguments(bundle);
		return frag;
	}	

	/**
	 * Builds a new GameEndpoint client on every call and sends one query. params must hold four
	 * lists in the order tourney codes, game ids, last-modified times and plies, as both builders
	 * below produce them. Any exception is printed and turns into a null return.
	 */
	private LiveGameStatusCollectionResponse fetchLiveGames(FragmentActivity activity, List<List> params) {
		
		String apiKey  = AppUtils.deriveKey(activity,new char[]{'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'});

		GameEndpoint.Builder builder = new GameEndpoint.Builder(AndroidHttp.newCompatibleTransport(), 
                new AndroidJsonFactory(), null);
		AppUtils.configureEndpoint(activity, builder);
		GameEndpoint gameEndpoint = builder.build();

		LiveGameStatusCollectionResponse resp = null;
		try {
			GameStatusQuery gameQuery = new GameStatusQuery();
			gameQuery.setTrnCodes(params.get(0));
			gameQuery.setFcGameIds(params.get(1));
			gameQuery.setLastModifiedFromClient(params.get(2));
			gameQuery.setPliesFromClient(params.get(3));
			resp = gameEndpoint.liveGameStatuses(apiKey, gameQuery).execute();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return resp;
	}

	/**
	 * Does nothing for a null or empty move list. Otherwise it calls navigateToNode with
	 * numOfPlies, then applies the moves in list order, passing IllegalMoveException on to the
	 * caller.
	 */
	private static void applyMoves(chesspresso.a.a game,
			List<Move> moveList, Integer numOfPlies, boolean parseMoves) throws IllegalMoveException {
		if (moveList != null && moveList.size() > 0) {
			game.a(false);
			
			AnalysisBoardFragment.navigateToNode(game, numOfPlies);
			try {
				for (int i = 0; i < moveList.size(); i++) {
					Move move = moveList.get(i);
					AnalysisBoardFragment.applyMove(game, move);
				}
			} catch (IllegalMoveException e) {
				throw e;
			}
		}
	}

	
	private void applyGameData(LiveGameStatus status, chesspresso.a.a game) throws IllegalMoveException {
		status.getStatus();
		Integer numOfPlies = status.getNumOfPlies();

		String result = status.getResult();
		status.getClocks();
		List<Move> moveList = status.getMoveList();

		// Any result other than "*" is passed to game under "Result", and a null result counts as
		// not "*" here too.
		boolean parseMoves = !"*".equals(result);

		if (parseMoves)
			game.a("Result",  result);

		applyMoves(game, moveList, numOfPlies, parseMoves);		
	}
	

	/**
	 * Uses the thread pool executor so that a poll and single-game refetches can run at the same
	 * time.
	 */
	private void startFetchTask(List<List> params) {		
		LoadGamesTask task = new LoadGamesTask(this, params);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	/**
	 * Stores the list as Gson JSON under "user_live_games"; a null list leaves the stored value
	 * untouched.
	 */
	public static void persistGames(List<PgnVO> games,Context context) {			
		Gson gson = new Gson();
		String json = gson.toJson(games);
		if(games != null){
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
			edit.putString("user_live_games", json);
			PrefsCompat.applyOrCommit(edit);
		}
	}

	@SuppressWarnings("boxing")
	private void saveGameState() {
		syncBoardsToGames();
		persistGames(gameAdapter.games,getContext());
	}

	/**
	 * Board i writes into games entry i, so boards must be no longer than games. Each parsed board
	 * gets its clocks annotated, is turned into PGN text and parsed back into that entry's PGN
	 * object, and then J() is called on the game.
	 */
	private void syncBoardsToGames() {
		BoardData[] boards = gameAdapter.boards;
		if(boards == null || gameAdapter.games == null || gameAdapter.games.isEmpty()) return;
		for (int i = 0; i < boards.length; i++) {
			BoardData boardData = boards[i];
			if(boardData == null || boardData.game == null) continue;
			chesspresso.a.a game = boardData.game;
			String[] clocks = boardData.clocks;
			AppUtils.annotateClockTimes(clocks, game);
			String pgnxml = PgnBoardController.toPgn(game);
			PGN parsedPGN = LivePGNController.parsePgn(pgnxml);
			gameAdapter.games.get(i).pgn = parsedPGN;
			game.J();
		}
	}

	ActionMode openActionMode() {
		actionMode = getActivity().startActionMode(actionModeCallback);
		return actionMode;
	}

	/**
	 * Drives multi-select removal: selected grid positions are collected in the adapter while the
	 * mode is open, and the mode's single menu removes them.
	 */
	ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			gameAdapter.selectedPositions.clear();
			gameAdapter.notifyDataSetChanged();
			actionMode = null;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_remove_game, menu);
			return true;
		}

		@SuppressWarnings("boxing")
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Boards are synced before removal because setGames below discards all of them.
			syncBoardsToGames();
			// Sorting ascending and subtracting the number already removed keeps indexes right.
			// For example, selecting 5 and 2 removes index 2, then index 5-1=4, which held the
			// item originally at 5.
			Collections.sort(gameAdapter.selectedPositions);
			for(int i = 0; i< gameAdapter.selectedPositions.size();i++)
			{
				int position = gameAdapter.selectedPositions.get(i)-i;
				gameAdapter.games.remove(position);
			}			
			setGames(gameAdapter.games);				
			actionMode.finish();

			return true;
		}
	};

	/**
	 * Maps each tourney id to its name from TourneyListFragment.tourneys. Returns an empty map
	 * when that array is null, and skips entries that lack either field.
	 */
	private HashMap<String, String> getCountryNames() {
		HashMap<String, String> countrys = new HashMap<String, String>();
		JSONArray jArray = TourneyListFragment.tourneys;
		if (jArray != null) {
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject obj;
				try {

					obj = (JSONObject) jArray.get(i);
					String id = obj.getString("id");
					String series = obj.getString("name");
					countrys.put(id, series);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return countrys;
	}

	/**
	 * Returns four parallel lists in which the same index always refers to the same game, holding
	 * only games worth polling.
	 */
	private List<List> buildFetchParams() {
		List<List> params = new ArrayList<List>();
		List<String> trnCodes = new ArrayList<>();
		List<Long> fcGameIds = new ArrayList<>();
		List<Long> lastModifieds = new ArrayList<>();
		List<Integer> numOfPliesList = new ArrayList<>();
		
		List<PgnVO> pgns = gameAdapter.games;
		
		int j = pgns.size();
		for (int i = 0; i < j; i++) {
			PgnVO pgnvo = pgns.get(i);
			String result = pgnvo.pgn.result;
			
			long lastModified = pgnvo.lastModified;

			long now = System.currentTimeMillis();
			// For example, a game last modified six minutes ago with result "1-0" is skipped,
			// while with result "*" it is still polled.
			boolean tooOldNow = (now - lastModified) > (5 * 60 * 1000);

			// Only poll games still in progress or changed within the last five minutes.
			boolean currentGame = "*".equals(result) || !(tooOldNow);
			if(!currentGame) continue;
						
			int plies = 0;
			if(gameAdapter.boards != null && gameAdapter.boards.length > 0){
				if(gameAdapter.boards[i] != null){
					BoardData boardData = gameAdapter.boards[i];
					chesspresso.a.a game = boardData.game;
					int gameStatus = game.p();
					// A parsed board is polled only when p() returns 3, and the plies value sent
					// is then A() of its game.
					if (gameStatus != 3) continue;
					plies = game.A();
				} else {
					// Without a parsed board, the plies value comes from the stored PGN through
					// countMoves.
					plies = countMoves(pgnvo);
				}
			} else {
				plies = countMoves(pgnvo);
			}
			numOfPliesList.add(plies);
			
			lastModifieds.add(pgnvo.lastModified);
			trnCodes.add(pgnvo.trnCode);
			
			long fcgameid = pgnvo.pgn.fcGameId;
			fcGameIds.add(fcgameid);
		}
		params.add(trnCodes);
		params.add(fcGameIds);
		params.add(lastModifieds);
		params.add(numOfPliesList);
		return params;
	}

	/**
	 * Returns null for a null or empty string, which loadGamesFromPrefs treats as no saved games.
	 */
	public static ArrayList<PgnVO> parseGames(String json) {
		ArrayList<PgnVO> games = null;
		if(json != null && ! json.isEmpty()){
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<PgnVO>>() {}.getType();
			games  = gson.fromJson(json, listType);
		}	
		return games;
	}

	/**
	 * Same four-list shape as buildFetchParams for one game, with last-modified 0 and 0 plies.
	 */
	private List<List> buildSingleFetchParams(PgnVO vo) {
		List<List> params = new ArrayList<List>();
		List<String> trnCodes = new ArrayList<>();
		List<Long> fcGameIds = new ArrayList<>();
		List<Long> lastModifieds = new ArrayList<>();
		List<Integer> numOfPliesList = new ArrayList<>();
		
		trnCodes.add(vo.trnCode);
		fcGameIds.add((long) vo.pgn.fcGameId);
		lastModifieds.add(0L);
		numOfPliesList.add(0);
		
		params.add(trnCodes);
		params.add(fcGameIds);
		params.add(lastModifieds);
		params.add(numOfPliesList);
		
		return params;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Replaces the static handler, so messages posted after this point reach this fragment
		// instance.
		pollHandler = new PollHandler(this);

		final View v = inflater.inflate(R.layout.watch_list_grid, container,
				false);

		gameAdapter = new MultiBoardAdapter((AppCompatActivity) getActivity(), this, null, 1, pollInterval);

		recyclerView = (RecyclerView) v.findViewById(R.id.gridview);
		toolbar = (Toolbar) v.findViewById(R.id.toolbar);
		emptyView = (LinearLayout) v.findViewById(R.id.empty_include);		
		final ImageView im = (ImageView) v.findViewById(R.id.imgAddMoreGames);
		im.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onaddMoreClick(view);
			}
		});

		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("intent_color_changed");
		intentFilter
				.addAction("intent_sq_high_type_changed");		
		// Paired with unregisterReceiver in onDestroyView.
		localBroadcastManager.registerReceiver(changeReceiver, intentFilter);
		TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.dashboard_fragment));
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null extra becomes an empty list. An empty list also removes the saved key, so the
		// next load from preferences finds nothing.
		if (resultCode == Activity.RESULT_OK) {
			gameAdapter.games = (ArrayList<PgnVO>) data
					.getSerializableExtra("selectedLiveGames");
			if (gameAdapter.games == null) gameAdapter.games = new ArrayList<PgnVO>();

			if(gameAdapter.games != null && gameAdapter.games.isEmpty()){
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().remove("user_live_games").apply();
			} else{
				emptyView.setVisibility(View.GONE);
			}
			AppUtils.trackTourneyPage("WatchListFragment", "WatchList", "Count" , (MyApplication)getActivity().getApplication(), String.valueOf(gameAdapter.games.size()));
			// This makes the next onStart() call keep the list just returned instead of clearing it and
			// reloading from preferences.
			this.skipReload = true;
			setGames(gameAdapter.games);
		}
	}

	/**
	 * Clearing boards and preloadMask makes the adapter rebuild every board for the new list. This
	 * method only shows the empty view and never hides it.
	 */
	private void setGames(List<PgnVO> games){
		gameAdapter.games = games;
		gameAdapter.boards = null;
		gameAdapter.preloadMask = 0;
		gameAdapter.notifyDataSetChanged();

		if(games.isEmpty()){
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		tabActivity = (TabActivity) context;
		setHasOptionsMenu(true);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.pollInterval = getArguments().getInt("dopoll");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_watchlist, menu);		
	}

	/**
	 * Updates only the first games entry with that id.
	 */
	public void updateLastModified(Long id, Long lastModified, List<PgnVO> games) {
		for (int i = 0; i < games.size(); i++) {
			PgnVO pgn = games.get(i);
			if(id.compareTo((long) pgn.pgn.fcGameId) == 0){
				pgn.lastModified = lastModified;
				break;
			}
		}		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Clearing cancels queued polls and redraws through message 2; polling restarts only from
		// onStart or setUserVisibleHint.
		case R.id.clear_all:
			pollHandler.removeMessages(1);
			if(gameAdapter.games != null)
				gameAdapter.games.clear();
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
			edit.remove("user_live_games");
			edit.apply();
			pollHandler.sendEmptyMessage(2);
			AppUtils.trackTourneyPage("WatchListFragment", "WatchList", "ClearList", (MyApplication)getActivity().getApplication(), "");
			break;
		case R.id.add_more:
			onaddMoreClick(null);
			AppUtils.trackTourneyPage("WatchListFragment", "WatchList", "AddMore", (MyApplication)getActivity().getApplication(), "");
			break;
		}
		return true;		
	}

	@Override
	public void onBoardClick(View view) {
		String trnCode = getTrnCode(view);
		JSONArray tourneys = TourneyListFragment.tourneys;
		int poll = getPollInterval(tourneys, trnCode);
		gameAdapter.openBoard(view, poll, false);		
	}

	String getTrnCode(View v) {
		// Board views carry their games index as an Integer tag. An index out of range gives a
		// null trnCode, for which getPollInterval returns 120000.
		int games_index = (Integer) v.getTag();
		String trnCode = null;
		if(gameAdapter.games != null && games_index < gameAdapter.games.size())
			trnCode = gameAdapter.games.get(games_index).trnCode;
		return trnCode;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Uses the activity kept from onAttach and the columns resource for the grid width.
		layoutManager = new GridLayoutManager(tabActivity, getResources().getInteger(R.integer.columns));
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(gameAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Without the flag, the in-memory list is cleared so loadGamesFromPrefs reads the saved
		// JSON.
		if(!skipReload){
			if(gameAdapter.games != null)
				gameAdapter.games.clear();
			gameAdapter.notifyDataSetChanged();	
			loadGamesFromPrefs();
		}	
		skipReload = false;
		// Only a visible fragment starts polling here; setUserVisibleHint starts it if the
		// fragment becomes visible later.
		if(getUserVisibleHint())
			pollHandler.sendEmptyMessage(1);
	}

	/**
	 * Keeps a non-empty in-memory list. Otherwise it reads the JSON from preferences and shows the
	 * empty view when nothing is stored.
	 */
	private void loadGamesFromPrefs() {
		if(gameAdapter.games != null && ! gameAdapter.games.isEmpty()) {
			emptyView.setVisibility(View.GONE);
			setGames(gameAdapter.games);
		}
		else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			String json = prefs.getString("user_live_games", null);

			gameAdapter.games = parseGames(json);

			if(gameAdapter.games != null && ! gameAdapter.games.isEmpty()){
				emptyView.setVisibility(View.GONE);
				setGames(gameAdapter.games);
			}
			else{
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels queued polls, but a fetch already running still schedules one when it finishes,
		// unless the activity is finishing.
		pollHandler.removeMessages(1);
	}	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (changeReceiver != null)
			localBroadcastManager.unregisterReceiver(changeReceiver);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Polls at once, and removing any queued poll first leaves just this immediate one.
		if(isVisibleToUser && pollHandler != null){
			if(pollHandler.hasMessages(1)){
				pollHandler.removeMessages(1);
			}
			pollHandler.sendEmptyMessage(1);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Saving on every pause keeps the list and the applied moves when the screen is left.
		saveGameState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
		
	/**
	 * Opens the game picker with request code 0, passing the tourney id-to-name map and the
	 * session id.
	 */
	public void onaddMoreClick(View view) {
		HashMap<String, String> countryNames = getCountryNames();
		Intent intent = new Intent(getActivity(), LiveGamesListActivity.class);
		intent.putExtra("name", countryNames);
		intent.putExtra("country", MyApplication.sessionId);
		// The result arrives in onActivityResult, which checks only the result code.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.trackScreen(getApp(),"WatchListFragment");
	}
}
