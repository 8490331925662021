package com.dorvinex.live.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.dorvinex.live.vo.GamesVO.BasicGamesVO;
import com.dorvinex.live.vo.GamesVO.FavGamesVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamesContentProviderTest {

    @Test
    public void favoriteStoredByDaoIsListedAndReplacedAndRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        GamesDao dao = new GamesDao();
        assertTrue(dao.saveFavorite(context, new FavGamesVO("wch", "7", "1. e4 e5", "World Championship", "wch", "opening")));
        assertTrue(dao.saveFavorite(context, new FavGamesVO("wch", "7", "1. d4", "World Championship", "wch", "endgame")));

        try (Cursor c = context.getContentResolver().query(GamesContentProvider.favoritesUri, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("1. d4", c.getString(c.getColumnIndexOrThrow("pgn")));
            assertEquals("endgame", c.getString(c.getColumnIndexOrThrow("labels")));
        }
        assertTrue(dao.removeFavorite(context, "wch", "7"));
        assertFalse(dao.removeFavorite(context, "wch", "7"));
    }

    @Test
    public void recentGameIsListedApartFromFavorites() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new GamesDao().saveRecent(context, new BasicGamesVO("open", "3", "1. c4", "Open", "open")));

        try (Cursor recent = context.getContentResolver().query(GamesContentProvider.recentUri, null, "tid = ?", new String[] {"open"}, null);
             Cursor favorites = context.getContentResolver().query(GamesContentProvider.favoritesUri, null, null, null, null)) {
            assertEquals(1, recent.getCount());
            recent.moveToFirst();
            assertEquals("Open", recent.getString(recent.getColumnIndexOrThrow("tname")));
            assertEquals(0, favorites.getCount());
        }
    }
}
