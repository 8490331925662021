/*
 * Looks up entries in a cached JSON document whose "trns" array lists objects with id, slug and
 * name. The static finders scan a JSONArray in order. findTransactionById and
 * findTransactionBySlug load and parse the cache, and getSlug and getName read one field from the
 * entry found by id, so each call re-reads and re-parses the cache.
 */
package com.dorvinex.live.purchase;

import android.content.Context;
import android.text.TextUtils;

import com.dorvinex.live.ui.TourneyListFragment;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHelper {

    private static final String TAG = TransactionHelper.class.getSimpleName();

    /**
     * Returns the first element whose slug equals the argument, or null if none does; an element
     * without a slug throws JSONException and ends the scan.
     */
    public static JSONObject findBySlug(JSONArray orgs, String slug) throws JSONException {
        final int size = orgs.length();
        for(int i = 0; i < size; i++) {
            JSONObject org = (JSONObject) orgs.get(i);
            String someSlug = org.getString("slug");
            if(slug.equals(someSlug)) {
                return org;
            }
        }
        return null;
    }
    
    /**
     * Runs the same scan keyed on id but returns that entry's name instead of the object.
     */
    public static String getNameById(JSONArray trns, String id) throws JSONException {
    	final int trnSize = trns.length();
    	for(int i = 0; i < trnSize; i++) {
    		JSONObject trn = (JSONObject) trns.get(i);
    		if(trn.getString("id").equals(id)) {
    			return trn.getString("name");
    		}
    	}
    	return null;
    }

    public static JSONObject findById(JSONArray orgs, String id) throws JSONException {
        final int size = orgs.length();
        for(int i = 0; i < size; i++) {
            JSONObject org = (JSONObject) orgs.get(i);
            if(id.equals(org.getString("id"))) {
                return org;
            }
        }
        return null;
    }
   

    public static JSONObject findTransactionById(Context context, String id) {
        boolean external = true;
        // The cache is read only if a file named "fctrn" exists in the external cache directory;
        // loadCachedJson is then called with external set to true.
        boolean cacheExists = new File(context.getExternalCacheDir(), "fctrn").exists();
        if(cacheExists) {
            String trJson = TourneyListFragment.loadCachedJson(context, external);
            // Null, empty or whitespace-only text, a parse error, or an object without a "trns"
            // entry all give null.
            if(!TextUtils.isEmpty(trJson) && !TextUtils.isEmpty(trJson.trim())) {
                try {
                	return findById((JSONArray) new JSONObject(trJson).get("trns"), id);
                } catch (JSONException e) {
                }
            }
        }
        return null;
    }
    
    public JSONObject findTransactionBySlug(Context context, String slug) {
    	boolean external = true;
        boolean cacheExists = new File(context.getExternalCacheDir(), "fctrn").exists();
        if(cacheExists) {
            String trJson = TourneyListFragment.loadCachedJson(context, external);
            if(!TextUtils.isEmpty(trJson) && !TextUtils.isEmpty(trJson.trim())) {
                try {
                    JSONObject json = new JSONObject(trJson);
                    if(json != null) {
                    	return findBySlug((JSONArray) json.get("trns"), slug);
                    }
                } catch (JSONException e) {
                }
            }
        }
        return null;
    }

	public String getSlug(Context context, String id) {
		String slug = null;
		JSONObject trObject = findTransactionById(context, id);
		if(trObject != null) {
			// A found entry without a slug yields null, the same as when no entry is found.
			try {
				slug = trObject.getString("slug");
			} catch (JSONException ex) {
			}
		}
		return slug;
	}
	
	public String getName(Context context, String id) {
		String name = null;
		JSONObject trObject = findTransactionById(context, id);
		if(trObject != null) {
			try {
				name = trObject.getString("name");
			} catch (JSONException ex) {
			}
		}
		return name;
	}
}
