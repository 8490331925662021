/*
 * Standalone activity that shows one tournament fragment chosen by the "iefrty" extra. A value of
 * 1 puts a PairingsFragment in content_frame and 2 a StandingsFragment, both built from the
 * TourneyVO in "tvo". It gives fragments the toolbar and title views through its host interfaces
 * and opens tournaments or the all-games list when they ask. Up returns to TabActivity. The views
 * are bound in onCreate, so the host callbacks must not be used before it.
 */
package com.dorvinex.live.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dorvinex.live.R;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.vo.TourneyVO;

import lib.chess.data.TourneyCache;

public class DummyActivity extends BaseActivity implements TitleHost, ToolbarHost, TourneyOpener {
    private Toolbar toolbar;
    private ShimmerTypefacedTextView titleView;
    private TextView titleRoundView;

    private void showBoardFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        TourneyVO targetVo = getIntent().getParcelableExtra("tvo");
        // A missing "tvo" passes null on. The favourite country preference is passed too, or null
        // when unset.
        PairingsFragment frag = PairingsFragment.newInstance(null, targetVo,
                PreferenceManager.getDefaultSharedPreferences(this)
                        .getString("key_fav_country", null), 0);
        // Using replace with no back stack entry makes this the activity's base content, so Back
        // leaves the activity.
        ft.replace(R.id.content_frame, frag, "frapmb");
        ft.commit();
    }

    private void showStandingsFragment() {
        TourneyVO targetVo = getIntent().getParcelableExtra("tvo");
        // The "stand" extra gives the initial round and is passed unchanged, or null if absent.
        String initialRnd = getIntent().getStringExtra("stand");
        PreferenceManager.getDefaultSharedPreferences(
                this).getString("key_fav_country", null);
        Fragment frag = StandingsFragment.newInstance(targetVo, initialRnd, null, null, null);
        ((StandingsFragment) frag).standalone = true;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // standalone is set on the new instance before the transaction commits, so it is already
        // in place when the fragment is attached.
        ft.replace(R.id.content_frame, frag, "standparfrag");
        ft.commit();
    }

    @Override
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    public TextView getTitleRoundView() {
        return titleRoundView;
    }

    @Override
    public ShimmerTypefacedTextView getTitleView() {
        return titleView;
    }

    @Override
    public void openTourneyById(final String title, String tid, String lastGames, int flag) {
        // Only tournaments already held in TourneyCache open, and an unknown tid does nothing. The
        // games' last-modified value goes to TourneyLoadHelper, or null when the VO has no games.
        // This activity is passed as both context and opener.
        TourneyVO targetVo = TourneyCache.getInstance().getTourney(tid);
        if (targetVo != null) {
            Long curr = null;
            TourneyVO.GamesVO gvo = targetVo.games;
            if (gvo != null) {
                curr = gvo.getLastMod();
            }
            TourneyLoadHelper.open(targetVo, curr, this, title, this);
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public ActionBar getActionBarCompat() {
        return getSupportActionBar();
    }

    @Override
    public void setTitles(String title, String subtitle, int flag) {
        // Flag 1 hands the title to MultiBoardFragment.setTitle, and any other flag sets it as
        // plain text. A null or empty subtitle hides the round line.
        if (flag == 1) {
            MultiBoardFragment.setTitle(titleView, title);
        } else {
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(subtitle)) {
            titleRoundView.setVisibility(View.GONE);
        } else {
            titleRoundView.setText(subtitle);
            titleRoundView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAllGames(TourneyVO vo, String round) {
        // Skipped once the activity is finishing. Unlike the initial fragments, this one goes on
        // the back stack, so Back returns to the fragment it replaced.
        if (!isFinishing()) {
            Fragment frag = AllGamesFragment.newInstance(vo, round);
            ((AllGamesFragment) frag).standalone = true;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, frag, "allgfrag");
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_empty_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = (ShimmerTypefacedTextView) findViewById(R.id.txtTitle);
        titleRoundView = (TextView) findViewById(R.id.txtTitleRound);

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // fragment already shown. Any iefrty other than 1 or 2 leaves content_frame empty.
        if (savedInstanceState == null) {
            int iefrty = getIntent().getIntExtra("iefrty", 0);
            if (iefrty == 1) {
                showBoardFragment();
            } else {
                if (iefrty == 2) {
                    // for standings fragment
                    showStandingsFragment();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up starts TabActivity and finishes this screen with the exit animation. The event is
            // still passed to super afterwards.
            startActivity(new Intent(this, TabActivity.class));
            finish();
            AppUtils.applyExitAnimation(this);
        }
        return super.onOptionsItemSelected(item);
    }

}
