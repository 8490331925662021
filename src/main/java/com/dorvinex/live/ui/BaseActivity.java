/*
 * Base activity that switches to square picture-in-picture when the user leaves it. This happens
 * only on API 26 or later, on devices reporting the picture-in-picture feature, and only while
 * content_frame holds an AnalysisBoardFragment whose canShowNavigation returns true.
 */
package com.dorvinex.live.ui;

import android.app.PictureInPictureParams;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Rational;

import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.Fragment;

import com.dorvinex.common.CommonUtils;
import com.dorvinex.live.R;

public class BaseActivity extends AppCompatActivity {

    public boolean isAnalysisBoardShown() {
        Fragment currFrag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (currFrag instanceof AnalysisBoardFragment) {
            return true;
        }
        return false;
    }

    boolean supportsPictureInPicture() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    @Override
    protected void onUserLeaveHint() {
        boolean isPip = supportsPictureInPicture();
        CommonUtils.log("BA pip " + isPip);
        // The params-based enterPictureInPictureMode exists from API 26 (O), so the version check
        // guards the call as well as the feature flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                && isPip) {
            if (!isAnalysisBoardShown()) {
                return;
            }
            AnalysisBoardFragment bf = (AnalysisBoardFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (bf != null) {
                if (bf.canShowNavigation()) {
                    // A 1:1 Rational keeps the window square, and any exception from entering the
                    // mode is swallowed.
                    PictureInPictureParams mParams = new PictureInPictureParams.Builder()
                            .setAspectRatio(new Rational(1, 1))
                            .build();
                    try {
                        enterPictureInPictureMode(mParams);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }
}
