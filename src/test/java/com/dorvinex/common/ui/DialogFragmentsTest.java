package com.dorvinex.common.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dorvinex.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {

    /** The fragment that asked for a promotion piece. */
    public static class Asker extends Fragment {
        int piece = -1;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                piece = data.getIntExtra("wh", -1);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMessageDialogOpensTheWebsiteOrMailsFeedback() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageDialogFragment.newInstance("New boards are out", R.string.ok, R.string.share, R.string.cancel,
                "Live Chess", "http://127.0.0.1/boards").show(activity.getSupportFragmentManager(), "msg");
        idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New boards are out", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/boards", view.getDataString());

        MessageDialogFragment.newInstance("Tell us", R.string.ok, -1, -1, "Live Chess", null)
                .show(activity.getSupportFragmentManager(), "msg2");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Feedback on Live Chess", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void thePromotionDialogReportsThePickedPieceToItsFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Asker asker = new Asker();
        activity.getSupportFragmentManager().beginTransaction().add(asker, "asker").commitNow();
        PromoteDialogFragment promote = PromoteDialogFragment.newInstance();
        promote.setTargetFragment(asker, 1);
        promote.show(activity.getSupportFragmentManager(), "promote");
        idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) promote.getDialog();
        assertEquals(4, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals(2, asker.piece);
    }
}
