package com.dorvinex.common.controller;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.dorvinex.common.AppResources;

/**
 * Displaying an UndoBar.
 */
public class UndoBar {

    /**
     * Listener for managing clicks on "Undo"
     */
    public interface UndoListener {
        /**
         * Called when the user clicks on "Undo" before the bar disappears.
         *
         * @param undoToken Custom token that was passed to show() to start this UndoBar.
         */
        void onUndo(Parcelable undoToken);
    }

    /**
     * Handler for timing out the hiding of the UndoBar
     */
    private final Handler handler = new Handler();

    /**
     * View for storing the UndoBar
     */
    private final View bar;

    /**
     * Animator for showing and hiding the UndoBar
     */
    private final ViewPropertyAnimator animator;

    /**
     * Runnable for hiding the UndoBar after a few seconds
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide(false);
        }
    };

    /**
     * Listener for "Undo" callback
     */
    private final UndoListener listener;
    private final TextView messageView;

    private Parcelable undoToken;
    private CharSequence message;

    public UndoBar(View root, UndoListener listener) {
        this.bar = root;
        this.animator = ViewPropertyAnimator.animate(this.bar);
        this.listener = listener;

        // Undo button and click handler
        messageView = (TextView) bar.findViewById(AppResources.IdRes.undobar_message);
        View undoButton = bar.findViewById(AppResources.IdRes.undobar_button);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view /* ignored */) {
                // hide(false) clears the token only when the fade ends, so the listener still
                // receives the token set by show.
                hide(false);
                UndoBar.this.listener.onUndo(undoToken);
            }
        });

        // Hide the bar
        hide(true);
    }

    /**
     * Hide the UndoBar
     *
     * @param immediate True to hide it now.
     */
    public void hide(boolean immediate) {
        // Cancels a pending timed hide so it can't close a bar that was shown again.
        handler.removeCallbacks(hideRunnable);
        if (immediate) {
            bar.setVisibility(View.GONE);
            // Alpha is set to 0 so a later animated show fades in from invisible.
            ViewHelper.setAlpha(bar, 0.0f);
            message = null;
            undoToken = null;
        } else {
            animator.cancel();
            animator.alpha(0.0f).setDuration(bar.getResources().getInteger(
                    android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bar.setVisibility(View.GONE);
                    message = null;
                    undoToken = null;
                }
            });
        }
    }

    /**
     * @param immediate true to show it immediately.
     * @param message   Message to show
     * @param undoToken Undo token
     */
    @SuppressLint("NewApi")
    public void show(final boolean immediate, final CharSequence message,
                     final Parcelable undoToken) {
        // A new show replaces the previous token, and the old one gets no undo callback.
        this.undoToken = undoToken;
        this.message = message;
        messageView.setText(this.message);

        // Timer for hiding
        handler.removeCallbacks(hideRunnable);
        // Restarts the 5-second auto-hide on every show.
        handler.postDelayed(hideRunnable, 5 * 1000);

        // Show UndoBar
        animator.setListener(null);
        animator.cancel();
        bar.setVisibility(View.VISIBLE);
        if (immediate) {
            bar.setAlpha(1.0f);
        } else {
            animator.cancel();
            animator.alpha(1.0f).setDuration(bar.getResources().getInteger(
                    android.R.integer.config_shortAnimTime)).setListener(null);
        }
    }
}
