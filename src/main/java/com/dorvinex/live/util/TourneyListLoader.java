package com.dorvinex.live.util;

import android.content.Context;
import android.text.TextUtils;

import com.dorvinex.live.ui.TourneyListFragment;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tournament list as the live list last cached it (the "fctrn" file).
 */
public class TourneyListLoader {

    /**
     * The cached "trns" array; empty when nothing is cached or the cache does not parse.
     */
    public static JSONArray loadTourneys(Context context) {
        boolean exists = new File(context.getExternalCacheDir(), "fctrn").exists();
        String json = TourneyListFragment.loadCachedJson(context, exists);
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json).getJSONArray("trns");
            } catch (JSONException e) {
            }
        }
        return new JSONArray();
    }
}
