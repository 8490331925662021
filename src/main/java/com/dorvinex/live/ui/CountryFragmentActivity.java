package com.dorvinex.live.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.fed.FedVO;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.purchase.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The favourite country picker. Started as an activity it shows the picker at once; the chosen
 * country is stored under "key_fav_country" (its chess federation code, else its ISO3 code) and in
 * MyApplication.sessionId, and the activity that showed the picker finishes with RESULT_OK.
 * Cancelling the picker finishes this activity with RESULT_CANCELED.
 */
public class CountryFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showCountryPicker(getSupportFragmentManager(), (MyApplication) getApplication(), this);
        }
    }

    /**
     * Shows the picker over activity, whose fragmentManager is given.
     */
    public static void showCountryPicker(FragmentManager fragmentManager, MyApplication app, Activity activity) {
        if (!activity.isFinishing()) {
            new CountryPickerDialog().show(fragmentManager, "cntrypick");
            AppUtils.trackScreen(app, "Country Picker");
        }
    }

    /**
     * The countries of the federation table, by name.
     */
    public static class CountryPickerDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final List<FedVO> feds = new ArrayList<FedVO>(AppUtils.loadFederations(getActivity()).values());
            Collections.sort(feds, new Comparator<FedVO>() {
                @Override
                public int compare(FedVO a, FedVO b) {
                    return a.countryName.compareTo(b.countryName);
                }
            });
            String[] names = new String[feds.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = feds.get(i).countryName;
            }
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.choose_country)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveCountry(getActivity(), feds.get(which));
                        }
                    })
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (getActivity() instanceof CountryFragmentActivity) {
                getActivity().finish();
            }
        }

        private static void saveCountry(Activity activity, FedVO fed) {
            String countryCode = fed.chessFed3;
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = fed.ISO3;
            }
            MyApplication.sessionId = countryCode;
            PrefsCompat.applyOrCommit(PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("key_fav_country", countryCode));
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
