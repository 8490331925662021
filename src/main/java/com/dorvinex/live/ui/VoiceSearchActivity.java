/*
 * Handles a voice search intent. It reads the query, shows a searching message, and finds the
 * first tourney in the loaded list whose name contains the query, ignoring case. On a match it
 * opens that tourney's web page in a viewer and closes itself; otherwise it shows a not-found
 * message and hides the progress bar.
 */
package com.dorvinex.live.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;

import com.dorvinex.live.R;
import com.dorvinex.live.util.TourneyListLoader;
import com.dorvinex.live.util.UrlConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceSearchActivity extends AppCompatActivity {

  /**
   * Formats the joined base URL and path pattern with the tourney's slug. A missing slug throws
   * JSONException, which the caller turns into the not-found message.
   */
  private void openTourneyPage(JSONObject tourneyObj) throws JSONException {
    String slug = tourneyObj.getString("slug");
    String turl = String.format(new String(UrlConstants.BASE_URL) + new String(UrlConstants.TOURNEY_PATH_FORMAT), slug);
    Intent gm = new Intent(android.content.Intent.ACTION_VIEW);
    gm.setData(Uri.parse(turl));
    startActivity(gm);
  }
  /**
   * Returns the first match in list order, or null. Entries that fail to read as objects with a
   * name are skipped.
   */
  JSONObject findTourneyByName(String trnSearchName) {
    JSONArray tourneyList = TourneyListLoader.loadTourneys(this);
    int cnt = tourneyList.length();

    for (int i = 0; i < cnt; i++) {
      JSONObject tourneyObject = null;
      try {
        tourneyObject = (JSONObject) tourneyList.get(i);
        String tname = tourneyObject.getString("name");

        if (tname.toLowerCase().contains(trnSearchName.toLowerCase())) {

          return tourneyObject;
        }
      } catch (JSONException e) {

      }
    }

    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_voice_search);

    TextView tvQueryStr = (TextView) findViewById(R.id.tvSearchQuery);
    final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    Intent intent = getIntent();
    String action = intent.getAction();

    // Figure out what to do based on the intent type
    if ("com.google.android.gms.actions.SEARCH_ACTION".equals(action)) {
      String query = intent.getExtras().getString("query");
      String searchingMsg = getString(R.string.searching_for, query);
      tvQueryStr.setText(searchingMsg);
      JSONObject tourneyObject = findTourneyByName(query);

      if (null != tourneyObject) {
        try {
          openTourneyPage(tourneyObject);
          // Finishes right after launching, so going back does not return to this screen.
          finish();
        } catch (JSONException e) {
          tvQueryStr.setText(getString(R.string.msg_no_tourney, query));
        }

        progressBar.setVisibility(View.INVISIBLE);
      } else {
        tvQueryStr.setText(getString(R.string.msg_no_tourney, query));
        progressBar.setVisibility(View.INVISIBLE);
      }
    }
  }
}
