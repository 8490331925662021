package com.dorvinex.live.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvinex.common.pgn.PGN;
import com.dorvinex.live.R;
import com.dorvinex.live.controller.LiveGameManager;
import com.dorvinex.live.controller.LivePGNController;
import com.dorvinex.live.controller.LivePGNController.PGNComparatorEnum;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.pgnfetcher.gameendpoint.GameEndpoint;
import com.dorvinex.pgnfetcher.tournament.model.EntityKey;
import com.dorvinex.pgnfetcher.tournament.model.LiveGame;
import com.dorvinex.pgnfetcher.tournament.model.LiveGameCollectionResponse;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Picks the watch list's games from the games now live. Extras: "name", a map of tournament id to
 * name, and "country", the user's federation, which sorts its games up. A tap adds a game through
 * LiveGameManager, which keeps the list within its limit, or removes a chosen one. Back returns
 * the chosen games as "selectedLiveGames".
 */
public class LiveGamesListActivity extends AppCompatActivity {

    HashMap<String, String> nameMap;
    private ArrayList<PgnVO> selectedGames;
    private PgnListAdapter adapter;
    private ListView listView;
    private View progressBar;
    private TextView emptyView;
    private String country;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_games_list);
        nameMap = (HashMap<String, String>) getIntent().getSerializableExtra("name");
        country = getIntent().getStringExtra("country");
        selectedGames = loadSelected(this);
        listView = (ListView) findViewById(R.id.list);
        progressBar = findViewById(R.id.progress_bar);
        emptyView = (TextView) findViewById(R.id.textViewEmpty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleGame((PgnVO) adapter.getItem(position));
            }
        });
        ((EditText) findViewById(R.id.searchBox)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        new LiveGamesTask(this).execute();
    }

    private static ArrayList<PgnVO> loadSelected(Context context) {
        ArrayList<PgnVO> games = WatchListFragment.parseGames(PreferenceManager
                .getDefaultSharedPreferences(context).getString("user_live_games", null));
        return games != null ? games : new ArrayList<PgnVO>();
    }

    /**
     * Index in the chosen games of the game with this FCGameId, or -1.
     */
    public int indexOfSelected(int fcGameId) {
        for (int i = 0; i < selectedGames.size(); i++) {
            if (selectedGames.get(i).pgn.fcGameId == fcGameId) {
                return i;
            }
        }
        return -1;
    }

    private void toggleGame(PgnVO vo) {
        int index = indexOfSelected(vo.pgn.fcGameId);
        if (index != -1) {
            selectedGames.remove(index);
            WatchListFragment.persistGames(selectedGames, this);
        } else {
            int result = new LiveGameManager(this).addLiveGame(this, vo.pgn.toString(), vo.trnCode,
                    vo.lastModified);
            if (result == 1) {
                Toast.makeText(this, R.string.msg_watchlist_limit, Toast.LENGTH_LONG).show();
            } else if (result == 2) {
                Toast.makeText(this, R.string.msg_watchlist_limit_premium, Toast.LENGTH_LONG).show();
            }
            selectedGames = loadSelected(this);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("selectedLiveGames", selectedGames);
        setResult(Activity.RESULT_OK, data);
        super.onBackPressed();
    }

    void showGames(List<PgnVO> games) {
        progressBar.setVisibility(View.GONE);
        if (games == null) {
            emptyView.setText(R.string.server_error);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        if (games.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        for (PgnVO vo : games) {
            vo.isSelected = indexOfSelected(vo.pgn.fcGameId) != -1 ? 1 : 0;
        }
        // The controller keeps the federation that FED_SORT puts first.
        new LivePGNController(country);
        Collections.sort(games, PGNComparatorEnum.combine(PGNComparatorEnum.SEL_SORT,
                PGNComparatorEnum.FED_SORT, PGNComparatorEnum.AVG_ELO_SORT));
        adapter = new PgnListAdapter(this, games);
        listView.setAdapter(adapter);
    }

    /**
     * Reads the live games from the game endpoint. A LiveGame's key names its tournament as
     * parent and the game's FCGameId as id; its round id becomes the row's round.
     */
    static class LiveGamesTask extends AsyncTask<Void, Void, List<PgnVO>> {
        private final WeakReference<LiveGamesListActivity> activityRef;
        private final Context appContext;

        LiveGamesTask(LiveGamesListActivity activity) {
            activityRef = new WeakReference<LiveGamesListActivity>(activity);
            appContext = activity.getApplicationContext();
        }

        @Override
        protected List<PgnVO> doInBackground(Void... params) {
            GameEndpoint.Builder builder = new GameEndpoint.Builder(AndroidHttp.newCompatibleTransport(),
                    new AndroidJsonFactory(), null);
            AppUtils.configureEndpoint(appContext, builder);
            String key = AppUtils.deriveKey(appContext, new char[] {'l', 'i', 'v', 'e', 'G', 'a', 'm', 'e', 's'});
            List<PgnVO> games = new ArrayList<PgnVO>();
            try {
                LiveGameCollectionResponse resp = builder.build().liveGames(key).execute();
                if (resp == null || resp.getItems() == null) {
                    return games;
                }
                for (LiveGame game : resp.getItems()) {
                    PGN pgn = game.getPgn() != null ? LivePGNController.parsePgn(game.getPgn().getValue()) : null;
                    if (pgn == null) {
                        continue;
                    }
                    EntityKey id = game.getId();
                    if (pgn.fcGameId == 0 && id != null && id.getId() != null) {
                        pgn.fcGameId = id.getId().intValue();
                    }
                    String trnCode = id != null && id.getParent() != null ? id.getParent().getName() : null;
                    Object lastModified = game.get("lastModified");
                    games.add(new PgnVO(pgn, trnCode, lastModified instanceof Long ? (Long) lastModified : 0L,
                            0, game.getRoundId(), games.size()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return games;
        }

        @Override
        protected void onPostExecute(List<PgnVO> games) {
            LiveGamesListActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.showGames(games);
            }
        }
    }
}
