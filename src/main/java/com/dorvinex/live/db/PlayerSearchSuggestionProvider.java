/*
 * Backs recent-query suggestions for player search with the framework's
 * SearchRecentSuggestionsProvider, storing past query text only.
 */
package com.dorvinex.live.db;

import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;

public class PlayerSearchSuggestionProvider extends SearchRecentSuggestionsProvider {

    public PlayerSearchSuggestionProvider() {
        int mode = DATABASE_MODE_QUERIES;
        // This authority must equal the one declared for this provider in the manifest, or
        // suggestions cannot be saved or read.
        setupSuggestions("com.dorvinex.live.PlayerSearchSuggestionProvider", mode);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor results = super.query(uri, projection, selection, selectionArgs,
                sortOrder);
        return results;
    }
}
