/*
 * AsyncTask that gets one tournament's standings behind a progress dialog. When the last-modified
 * stamp passed as the first parameter matches the stored copy's stamp, the stored copy is used;
 * otherwise the tournament endpoint is called and the answer saved through LocalTourneyDao. On the
 * UI thread, a non-empty result opens the standings screen in the TabActivity, an empty standings
 * string shows a no-standings toast, and null shows a server-error toast. fetchStandings is static
 * and takes its context and DAO as arguments.
 */
package com.dorvinex.live.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.dorvinex.live.R;
import com.dorvinex.live.db.LocalTourneyDao;
import com.dorvinex.live.db.LocalTourneyVO;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.pgnfetcher.tournament.endpoint.TournamentEndpoint;
import com.dorvinex.pgnfetcher.tournament.model2.StandingsGroup;
import com.dorvinex.pgnfetcher.tournament.model2.StringValue;

import java.io.IOException;

public class StandingsTask extends
        AsyncTask<String, Void, LocalTourneyVO> {

    public ProgressDialog progressDialog;
    private final TabActivity activity;
    private final Context context;

    private String tournamentId;
    private String groupName;
    private int eventPosition;

    public StandingsTask(TabActivity activity, String tournamentId,
                         String groupName,
                         int eventPosition) {
        super();
        this.activity = activity;
        context = activity;
        this.tournamentId = tournamentId;
        this.groupName = groupName;
        this.eventPosition = eventPosition;
    }


    /**
     * Three outcomes. A null record returns null. A record without standings returns a new
     * LocalTourneyVO whose standings are "", unsaved, and the passed-in tourneyVO is discarded.
     * Otherwise the passed tourneyVO, or a new one, gets the id, standings, stamp and group fields
     * and is saved when saveTourney is true.
     */
    public static LocalTourneyVO fetchStandings(final Context context, LocalTourneyDao localTourneyDao, String tourneyId, LocalTourneyVO tourneyVO, boolean saveTourney) throws IOException {
        TournamentEndpoint.Builder builder = new TournamentEndpoint.Builder(
                AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null);
        // configureEndpoint prepares the builder from the context before build is called.
        AppUtils.configureEndpoint(context, builder);

        TournamentEndpoint endpoint = builder.build();
        final StandingsGroup record = endpoint.standings(tourneyId, AppUtils.deriveKey(context,
                new char[]{'g', 'e', 't', 'S', 't', 'a', 'n', 'd', 'i', 'n', 'g', 's'})).execute();
        if (record == null) {
            tourneyVO = null;
        } else {
            System.currentTimeMillis();
            StringValue standings = record.getStandings();
            if (standings != null) {
                boolean isNew = false;
                if (tourneyVO == null) {
                    // isNew is true only when no stored copy was passed in, and it is handed on to
                    // saveTourney.
                    isNew = true;
                    tourneyVO = new LocalTourneyVO();
                }
                tourneyVO.id = tourneyId;
                tourneyVO.standings = standings.getValue();
                tourneyVO.lastModifiedStandings = record.getLastModifiedStandings();


                String groupNameBuffer = record.getGroupName();
                String linkedTrnBuffer = record.getLinkedTrns();
                String linkedGroupNameBuffer = record.getLinkedGroupNames();
                tourneyVO.groupName = groupNameBuffer;
                tourneyVO.linkedTrns = linkedTrnBuffer;
                tourneyVO.linkedGroupNames = linkedGroupNameBuffer;
                if (saveTourney) {
                    localTourneyDao.saveTourney(context, tourneyVO, isNew);
                }
            } else {
                tourneyVO = new LocalTourneyVO();
                tourneyVO.standings = "";
            }
        }
        return tourneyVO;
    }

    protected LocalTourneyVO loadStandings(String... params) {
        LocalTourneyVO tourneyVO = null;
        LocalTourneyDao localTourneyDao = new LocalTourneyDao();
        // params[0] is the caller's last-modified stamp. Null or the text "null" always forces a
        // fetch; any other value must parse as a long. Example: "1500" against a stored stamp of
        // 1500 returns the stored copy without a network call.
        String currentLastModified = params[0];

        tourneyVO = localTourneyDao.getTourney(tournamentId, context);
        boolean standingsChanged = true;
        if (currentLastModified != null && !"null".equalsIgnoreCase(currentLastModified)) {
            long current = Long.parseLong(currentLastModified);
            if (tourneyVO != null && current == tourneyVO.lastModifiedStandings.longValue())
                standingsChanged = false;
        }
        if (!standingsChanged) {
            return tourneyVO;
        }


        try {
            tourneyVO = fetchStandings(context, localTourneyDao, tournamentId, tourneyVO, true);
            if (tourneyVO == null)
                tourneyVO = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tourneyVO == null)
            tourneyVO = null;
        return tourneyVO;
    }

    protected void showStandings(LocalTourneyVO result) {
        super.onPostExecute(result);
        // The dialog is cancelled before the finishing check, so it is dismissed even when the
        // activity is going away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }


        if (result != null) {
            if ("".equals(result.standings)) {
                Toast.makeText(context, R.string.no_standings, Toast.LENGTH_LONG).show();
            } else {
                activity.openTournamentStandings(tournamentId, groupName, eventPosition, result.standings, result.groupName, result.linkedTrns, result.linkedGroupNames);
            }
            return;
        }
        Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show();

    }

    @Override
    protected LocalTourneyVO doInBackground(String... params) {
        return loadStandings(params);

    }

    @Override
    protected void onPostExecute(LocalTourneyVO result) {
        showStandings(result);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created from the task's context and cancelled again in showStandings.
        progressDialog = ProgressDialog.show(context, context.getString(R.string.action_standings), context.getString(R.string.wait_all_games));

    }

}
