/*
 * Shows a dialog of selectable label tags built from a comma-separated string resource, plays a
 * short sound on each tag tap, and reports the user's choice back to its target fragment.
 * newInstance stores the favourite flag and the current labels in the arguments; onCreate reads
 * them and prepares the sound, and onCreateDialog builds the tag view, preselects the stored
 * labels and wires the buttons. Results go to the target fragment's onActivityResult with request
 * code 23 and an "action" extra of 2, 3 or 4, the same numbers DbTask uses for save, remove and
 * label update.
 */
package com.dorvinex.live.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvinex.common.CommonUtils;
import com.dorvinex.live.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GameLabelDialogFragment extends android.support.v4.app.DialogFragment implements TagFlowLayout.OnTagClickListener {

    private static final String LABELS = "glabels";
    private static final String IS_FAVOURITE = "isfav";
    private AudioManager audioManager;
    private int popSoundId;
    private SoundPool soundPool;
    private LayoutInflater inflater;
    private boolean isFavorite;
    private String labels;

    public static GameLabelDialogFragment newInstance(boolean favorite, String labels) {

        GameLabelDialogFragment gameLabelDialogFragment = new GameLabelDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_FAVOURITE, favorite);
        args.putString(LABELS, labels);
        gameLabelDialogFragment.setArguments(args);
        return gameLabelDialogFragment;
    }

    /**
     * Plays only when the ringer is in normal mode, so silent and vibrate modes stay quiet; both
     * channels play at full volume, with no loop and at normal rate.
     */
    private void playPopSound(int soundId) {
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            float currentVolume = 1.0f;
            float leftVolume = currentVolume;
            float rightVolume = currentVolume;
            int priority = 0;
            int loop = 0;
            float rate = 1.0f;
            soundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFavorite = getArguments().getBoolean(IS_FAVOURITE);
            labels = getArguments().getString(LABELS);
        }
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Only one stream is allowed, so a new tap cuts off a sound still playing; load is
        // asynchronous, so a tap before loading finishes may stay silent.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        popSoundId = soundPool.load(getContext(), R.raw.pop, 1);
    }

    @Override
    public void onDestroy() {
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        playPopSound(popSoundId);
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.layout_dialog_gamelabel, null);
        builder.setView(v);

        final TagFlowLayout flowLayout = (TagFlowLayout) v.findViewById(R.id.flowlayout);
        flowLayout.setOnTagClickListener(this);
        String labelNames = getString(R.string.game_labels);
        // Each item becomes one tag, and its index in this array is the integer stored in the
        // labels string.
        String[] labelItems = labelNames.split(",");
        com.zhy.view.flowlayout.TagAdapter<String> adapter = new com.zhy.view.flowlayout.TagAdapter<String>(labelItems) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) inflater.inflate(R.layout.row_game_label, flowLayout, false);
                tv.setText(s);
                return tv;
            }
        };
        flowLayout.setAdapter(adapter);
        //preselect items
        if (!TextUtils.isEmpty(labels)) {
            // The stored labels are parsed back into tag indexes and selected, so reopening the
            // dialog shows the earlier choice.
            Integer[] numbers = CommonUtils.parseIntegers(labels);
            Set<Integer> integerSet = new HashSet<>();
            Collections.addAll(integerSet, numbers);
            adapter.setSelectedList(integerSet);
        }
        // When the game is already a favourite this button removes it (action 3); otherwise it
        // adds it (action 2). The labels extra is attached only if at least one tag is selected.
        builder.setPositiveButton(isFavorite ? R.string.remove_favorite : R.string.add_favorite, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean update = isFavorite;
                Intent i = new Intent();
                if (update) {
                    i.putExtra("action", 3);
                } else {
                    i.putExtra("action", 2);
                }

                Set<Integer> selected = flowLayout.getSelectedList();
                if (selected.size() > 0) {
                    i.putExtra(LABELS, CommonUtils.joinIntegers(selected));
                }
                // The caller must have set a target fragment, or getTargetFragment returns null
                // here.
                getTargetFragment().onActivityResult(23, Activity.RESULT_OK, i);
            }
        });

        // For a favourite this button sends a label update (action 4), always with the labels
        // extra even when nothing is selected; for a non-favourite it just closes the dialog.
        builder.setNegativeButton(isFavorite ? R.string.favorite_update : R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isFavorite) {
                    Intent i = new Intent();
                    i.putExtra("action", 4);
                    i.putExtra(LABELS, CommonUtils.joinIntegers(flowLayout.getSelectedList()));
                    getTargetFragment().onActivityResult(23, Activity.RESULT_OK, i);
                } else {
                    dismiss();
                }
            }
        });
        return builder.create();
    }

}
