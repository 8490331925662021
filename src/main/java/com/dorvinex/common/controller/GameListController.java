/*
 * Counts the games in a PGN file, opens it into the shared static currentPgnFile, then reads games
 * one by one and hands each, as a GameListObject, to GamesBrowserActivity.uiHandler. Handler
 * messages use what 4 after open, 3 for each item and 2 for list refreshes. open must run before
 * loadGames, since readGames reads from currentPgnFile. reset clears the shared games list and the
 * cancel flag and drops the file handle.
 */
package com.dorvinex.common.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import chesspresso.pgn.PGNSyntaxError;

import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.pgn.GameListObject;
import com.dorvinex.common.ui.GamesBrowserActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class GameListController {

	public static final Charset UTF8 = Charset.forName("utf-8");
	public static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

	/**
	 * Static and volatile so every thread sees the current list reference; this class only reads,
	 * shifts and clears it, while newly read games leave through postGameItem.
	 */
	public static volatile List<GameListObject> games = new ArrayList<GameListObject>();
	public static List<GameListObject> pendingGames = new ArrayList<GameListObject>();
	/**
	 * Index of the next posted game; open and reset set it back to 0.
	 */
	public static int loadedCount = 0;
	private static SearchCache[] searchCaches;

	public String currentPath;
	public int gameCount = 0;
	public boolean cancelled;
	public Parcelable savedState;
	public static chesspresso.pgn.c currentPgnFile;
	private int lastLoadedIndex = -1;
	private final int bufferSize = 1024 * 1000;

	public static void adjustGameList(int offset, int delta, long delta2, boolean adjustGameNo) {
		List<GameListObject> activeGames = games;
		if (activeGames != null && activeGames.size() > 0) {
			if (activeGames.size() == 1) {
				GameListObject game = activeGames.get(0);
				if (game != null) {
					if (adjustGameNo)
						game.gameNo = 0;
					game.mark = 0;
					game.startLineNumber = 1;
					return;
				}
			}

			for (int i = 0; i < activeGames.size(); i++) {
				if (i >= offset && i >= offset) {
					GameListObject game = activeGames.get(i);
					if (game != null) {
						if (adjustGameNo)
							game.gameNo--;
						game.mark = game.mark + delta2;
						game.startLineNumber = game.startLineNumber + delta;
					}
				}
			}
		}
	}

	/**
	 * Skips mark - 1 characters when mark is positive (501 skips 500, 0 skips 0), then reads whole
	 * lines until a() is no longer below startLine.
	 */
	private static void skipToGame(long offset, int startLine, chesspresso.pgn.c pgnFile) throws IOException {
		LineNumberReader fi = pgnFile.e();
		fi.skip(offset > 0 ? (offset - 1) : offset);
		while (startLine > pgnFile.a())
			fi.readLine();
	}

	public static void setSearchCaches(SearchCache[] caches) {
		searchCaches = caches;
	}

	/**
	 * Any exception from the grep path, including grep being unavailable, falls back to counting
	 * inside the app.
	 */
	private int countGames(String path) {
		long startMillis = System.currentTimeMillis();
		int counted = 1;
		try {
			counted = (int) countMatchesWithGrep(path);
		} catch (Exception e) {
			counted = countGamesInFile(path);
		}
		return counted;
	}

	public static SearchCache[] getOrCreateSearchCaches() {
		if (searchCaches == null)
			searchCaches = new SearchCache[3];
		return searchCaches;
	}

	public static SearchCache[] getSearchCaches() {
		return searchCaches;
	}

	/**
	 * Uses the cached startLineNumber when the position is already in games (-1 for a null entry);
	 * otherwise scans the file synchronously on the calling thread.
	 */
	public int getStartLine(int position, String path, int startLine, long mark) {
		int ret = -1;
		if (games == null || position >= games.size()) {
			// games not loaded yet
			// do synchronous load
			ret = findGameStartLine(position, path, startLine, mark);
		} else {
			GameListObject game = games.get(position);
			if (game != null) {
				ret = game.startLineNumber;
			}
		}
		return ret;

	}

	/**
	 * Returns null on IOException; open turns that into FileNotFoundException and
	 * findGameStartLine into -1.
	 */
	public chesspresso.pgn.c openPgnFile(String path) {
		chesspresso.pgn.c pgnFile = null;
		try {
			pgnFile = new chesspresso.pgn.c(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pgnFile;
	}

	GameListObject toGameListObject(chesspresso.a.a game) {
		return new GameListObject(game.j(), game.k(),
				game.o(), game.l(), game.f(), game.m(), game.n(), game.h(),
				game.a("Annotator"), game.a, game.b, game.c);
	}

	public void notifyListUpdated() {
		Handler h = GamesBrowserActivity.uiHandler;
		if (h != null) {
			h.sendEmptyMessage(2);
		}

	}

	/**
	 * Needs a positive gameCount; when open got an Activity, that value is assigned on the UI
	 * thread and shows here only after that runnable has run.
	 */
	public void loadGames(int startOffset) {
		if (gameCount > 0)
			readGames(startOffset);
	}

	/**
	 * With no handler the item is dropped.
	 */
	public void postGameItem(int index, GameListObject gameListObject) {
		Handler h = GamesBrowserActivity.uiHandler;
		if (h != null) {
			Message m = Message.obtain(h);
			m.obj = gameListObject;
			m.arg1 = index;
			m.what = 3;
			h.sendMessage(m);
		}

	}

	public void open(final String path, int count, Activity activity) throws FileNotFoundException {
		currentPath = path;
		currentPgnFile = openPgnFile(path);
		if (currentPgnFile == null)
			throw new FileNotFoundException(path);

		if (count == -1)
			count = countGames(path);

		if (activity != null) {
			final int finalCount = count;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					gameCount = finalCount;
				}
			});
		} else
			gameCount = count;

		loadedCount = 0;
		notifyLoadFinished();
	}

	/**
	 * Works on its own newly opened handle, leaving currentPgnFile where it is, and calls d() on
	 * it in finally. Returns a() only when c() yields non-null; caught exceptions are logged and
	 * give -1.
	 */
	public int findGameStartLine(int position, String path, int startLine, long mark) {
		chesspresso.pgn.c pgnFile = null;
		int ret = -1;
		try {
			pgnFile = openPgnFile(path);
			if (pgnFile == null)
				return ret;
			skipToGame(mark, startLine, pgnFile);
			if (pgnFile.c() != null) {
				ret = pgnFile.a();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (PGNSyntaxError e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (pgnFile != null)
				pgnFile.d();
		}
		return ret;
	}

	public int countGamesInFile(String path) {
		int count = 0;
		try {
			count = CommonUtils.countGames(path);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return count;
	}

	public void notifyLoadFinished() {
		Handler h = GamesBrowserActivity.uiHandler;
		if (h != null) {
			h.sendEmptyMessage(4);
		}
	}

	public void readGames(int fromIndex) {
		long startMillis = System.currentTimeMillis();
		int len = 0;
		try {
			// cancelled is checked once per game, so setting it stops reading after the current
			// game; an IOException ends the loop but keeps items already posted.
			while (!cancelled) {
				chesspresso.a.a nextGame;
				try {
					nextGame = currentPgnFile.b();
				} catch (PGNSyntaxError e1) {
					// A game that does not parse is left out, and the games after it still load.
					e1.printStackTrace();
					continue;
				}
				if (nextGame == null)
					break;
				postGameItem(loadedCount, toGameListObject(nextGame));
				len++;
				loadedCount++;
				// 250 games give refreshes at 100, 200 and, after the loop, 250.
				if (loadedCount % 100 == 0)
					notifyListUpdated();
			}

			notifyListUpdated();
			long timeTaken = System.currentTimeMillis() - startMillis;
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (PGNSyntaxError e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * grep -c prints the number of lines containing [White ". Output is read after the process
	 * ends, and the last line that parses as a long is kept, so empty output gives 0.
	 */
	public long countMatchesWithGrep(String dataPath) throws IOException, InterruptedException {
		long result = 0;

		long startMillis = System.currentTimeMillis();
		String grepCommand = "grep";

		String[] command = new String[] { grepCommand, "-c", "\\[White \"", dataPath };
		Process process = Runtime.getRuntime().exec(command);
		BufferedReader grepResult = null;
		String resultString;
		try {
			process.waitFor();

			grepResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
			while ((resultString = grepResult.readLine()) != null) {
				try {
					result = Long.parseLong(resultString);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} finally {
			process.getInputStream().close();
			process.getOutputStream().close();
			process.getErrorStream().close();
		}

		return result;
	}

	public void closePgnFile() {
		if (currentPgnFile != null) {
			currentPgnFile.d();
			currentPgnFile = null;
		}
	}

	/**
	 * Clearing cancelled here lets the next readGames run.
	 */
	public void reset() {
		loadedCount = 0;
		games.clear();
		GamesBrowserActivity ui = GamesBrowserActivity.getInstance();
		if (ui != null) {
			if (ui.adapter != null)
				ui.adapter.notifyDataSetChanged();
		}

		cancelled = false;
		closePgnFile();
	}
}
