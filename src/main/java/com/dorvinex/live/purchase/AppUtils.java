/*
 * Static helpers shared by the app's screens: they cache text in the external cache folder, post
 * notifications on one channel, send analytics hits through the application's tracker, and open
 * links in a custom tab or browser. They also write clock comments into a game, point endpoints
 * and storage folders at a server setting, read serialised lookup tables from assets, format the
 * next scheduled game time, draw a board into a bitmap and fetch text over HTTP only when it has
 * changed. The char-array and string fields hold the names, product ids and URL bases these
 * methods and other classes read. configDir, pgnsDir, newsDir and liveBaseUrl are shared mutable
 * state that applyServerSetting rewrites, so it has to run before anything reads them.
 */
package com.dorvinex.live.purchase;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import chesspresso.position.j;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorvinex.common.AppConstants;
import com.dorvinex.common.chess.StringEncryptor;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.fed.EmojiVO;
import com.dorvinex.fed.FedVO;
import com.dorvinex.gift.util.Endpoints;
import com.dorvinex.gift.settings.SettingsLoader;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.R;
import com.dorvinex.live.common.ReportIssueTask;
import com.dorvinex.live.sync.SyncClient;
import com.google.api.client.googleapis.services.AbstractGoogleClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper functions used across different Activity's
 */
public class AppUtils
{
    /**
     * Used both as the id registered with the platform and as the id passed to each notification
     * builder, so the two always match.
     */
    private static final String NOTIFICATION_CHANNEL = "notifications";

    /**
     * Ignores the context and returns the same constant every time. deriveKey uses its decimal
     * text as the StringEncryptor key, so changing it changes every value derived through
     * deriveKey.
     */
    private static int getSeed(Context context)
    {
        return 1311007030;
    }

    /**
     * Builds a String from the given chars, encrypts it with an encryptor keyed on the seed's
     * decimal text, and trims leading and trailing whitespace from the result.
     */
    public static String deriveKey(Context context, char[] key)
    {
        int seed = getSeed(context);
        StringEncryptor obfuscator = new StringEncryptor(String.valueOf(seed));
        return obfuscator.encrypt(new String(key)).trim();
    }

    // Always ensure that length of productPrices == length of subscriptionProductIds
    public static String priceForProduct(String product)
    {
        // Stays empty when no id matches, including a null product, because equals(null) is false.
        // For example, the second subscription id gives productPrices[1], "$5.99". The
        // un-versioned ids in subscriptionIds are not in this list, so they also give "".
        String price = "";
        for (int i = 0; i < subscriptionProductIds.length; i++)
        {
            if (subscriptionProductIds[i].equals(product))
            {
                price = productPrices[i];
                // The first match wins if an id were listed twice.
                break;
            }
        }

        return price;
    }

    public static void saveToCache(Context context, String filename, String content)
    {
        // FileWriter opens without append, so any earlier file of the same name is replaced. The
        // text is written in the platform's default charset.
        File cacheFile = new File(context.getExternalCacheDir(), filename);
        try (FileWriter writer = new FileWriter(cacheFile))
        {
            writer.write(content);
        }
        catch (IOException e)
        {
            // The failure is only logged, so callers get no sign that nothing was cached.
            Log.e("CalendarUtil", "Error saving data to disk, " + e.getMessage());
        }
    }

    /**
     * Never returns null. A missing file or a read error gives whatever was read before the
     * failure, which is an empty string when the file is absent. Every line gets a '\n', so the
     * result ends with one even when the file does not.
     */
    public static String readCachedFile(Context context, String filename)
    {
        StringBuilder builder = new StringBuilder();

        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(new File(context.getExternalCacheDir(), filename)));
            String line = null;
            while ((line = reader.readLine()) != null)
                builder.append(line).append('\n');
        }
        catch (FileNotFoundException e)
        {
            Log.e("CalendarUtil", "filenotfound " + filename);
        }
        catch (IOException e)
        {
            Log.e("CalendarUtil", "IOException reading cached data");
        }
        finally
        {
            // Runs on every path, including after a failed read, so the file handle is released.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    /**
     * The id of the app's notification channel, made first where Android needs one: from 8.0 on,
     * a notification without a channel is dropped.
     */
    public static String notificationChannel(Context context) {
        // Channels exist only from API 26. Registering an id that already exists is accepted by
        // the platform, so this can run before every notification.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(NOTIFICATION_CHANNEL, context.getString(R.string.menu_notifications),
                            NotificationManager.IMPORTANCE_DEFAULT));
        }
        return NOTIFICATION_CHANNEL;
    }

    public static void showNotification(String title, String text, int notificationId, Context context)
    {
        // The small icon, accent colour and title/text are set here. Auto-cancel removes the
        // notification when the user taps it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, notificationChannel(context))
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(context.getResources().getColor(R.color.colorAccent))
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);

        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotifyMgr.notify(notificationId, mBuilder.build());
    }

    public static void trackScreen(MyApplication application, String view)
    {
        // A null application sends nothing, so callers without an application object can pass
        // null.
        if (application != null)
        {
            // Get tracker.
            Tracker t = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
            // Set screen name.
            t.setScreenName(view);

            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Sends one event hit with the given category, action and label. The first argument, when
     * non-null, becomes the tracker's screen name for this and later hits. When it is null, the
     * screen name already on the tracker is used.
     */
    public static void trackTourneyPage(String customDimension, String category, String action, MyApplication application,
                                        String label)
    {
        if (application != null)
        {
            // Get tracker.
            Tracker tracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);

            // Set screen name.
            if (customDimension != null)
            {
                tracker.setScreenName(customDimension);
            }

            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label);
            tracker.send(event.build());
        }
    }

    /**
     * Sends an app-view hit that carries only the custom dimension at the given index. A null or
     * empty value, or a null app, sends nothing.
     */
    public static void sendCustomDimension(MyApplication app, int dimension, String value)
    {
        if (!TextUtils.isEmpty(value) && app != null)
        {
            Tracker tracker = app.getTracker(MyApplication.TrackerName.APP_TRACKER);
            HitBuilders.AppViewBuilder event = new HitBuilders.AppViewBuilder();
            event.setCustomDimension(dimension, value);
            tracker.send(event.build());
        }
    }

    public static void applyEnterAnimation(Activity activity)
    {
        // The new screen slides in from the right while the old one fades. It takes effect only
        // when called right after startActivity or finish.
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
    }

    public static void applyExitAnimation(Activity activity)
    {
        // The reverse of applyEnterAnimation: the old screen fades back in while the closing one
        // slides out to the right.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out);
    }

    public static void openUrlInTab(final Activity activity, final String url)
    {
        // From API 16 the page opens in a styled custom tab, and CustomTabLauncher decides when
        // the fallback callback runs. Below that it goes straight to the browser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // open in customtab
            CustomTabsIntent.Builder customTabsBuilder = new CustomTabsIntent.Builder();
            customTabsBuilder.setToolbarColor(activity.getResources().getColor(R.color.dark_brown));
            customTabsBuilder.setStartAnimations(activity, R.anim.right_slide_in, R.anim.left_side_out);
            customTabsBuilder.setExitAnimations(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            try
            {
                CustomTabsIntent customTabsIntent = customTabsBuilder.build();
                CustomTabLauncher.openUrl(activity, customTabsIntent, Uri.parse(url), new CustomTabLauncher.FallbackCallback()
                {
                    @Override
                    public void onFallback(Activity activity, Uri uri)
                    {
                        try
                        {
                            // The fallback tries any app that can view the URI.
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Context context = activity.getApplicationContext();
                            Toast.makeText(context, R.string.error_website_open, Toast.LENGTH_LONG).show();
                            // When nothing can view it, a toast is shown and an event is logged
                            // with the original url string, not the parsed uri, as its label.
                            AppUtils.trackTourneyPage(null, "mayday", "Tourney webpage", (MyApplication) activity.getApplication(),
                                    url);
                        }
                    }
                });
            }
            catch (ActivityNotFoundException e)
            {
                Context context = activity.getApplicationContext();
                Toast.makeText(context, R.string.error_website_open, Toast.LENGTH_LONG).show();
            }
        }
        else
            openInBrowser(activity, url);
    }

    /**
     * FLAG_ACTIVITY_NEW_DOCUMENT gives the browser its own entry in recents. When no app can
     * handle the URL, only a stack trace is printed and the user sees nothing.
     */
    public static void openInBrowser(Context context, String url)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Always opens a chooser titled with R.string.share, so the user picks the target app even if
     * one is set as default.
     */
    public static void shareText(Context context, String text, String subject)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
    }

    public static String wrapClockComment(String clockTime)
    {
        // For example, "1:23:45" becomes "[%clk 1:23:45]". A value that already contains "clk" is
        // returned unchanged, and so is null.
        return (clockTime != null && !clockTime.contains("clk")) ? "[%clk " + clockTime + "]" : clockTime;
    }

    /**
     * Writes up to two wrapped clock texts into the game, one per pass. When currentNode.t()
     * returns 0 the second entry (clockTimes[1]) is written; when it returns 1 the first entry
     * (clockTimes[0]) is written.
     */
    public static void annotateClockTimes(String[] clockTimes, chesspresso.a.a game)
    {
        // Returns before touching the game unless exactly two entries are given.
        if (clockTimes == null || clockTimes.length != 2)
            return;
        game.J();
        // it assumes the clock has only two values
        for (int i = 0; i < 2; i ++)
        {
            j currentNode = game.b();
            if (currentNode != null && currentNode.x())
            {
                int nodeColor = currentNode.t();
                // The chosen entry must be non-null. Otherwise the pass writes nothing and the
                // next pass starts without game.G() having been called.
                if ((nodeColor == 0 && clockTimes[1] != null) || (nodeColor == 1 && clockTimes[0] != null))
                {
                    // Both entries are wrapped on every pass, but only the one matching the node's
                    // value is passed to game.d.
                    String blackTime = wrapClockComment(clockTimes[0]);
                    String whiteTime = wrapClockComment(clockTimes[1]);

                    game.d((nodeColor == 0) ? whiteTime : blackTime);
                    // Once game.G() returns false, the second pass is skipped.
                    if (!game.G())
                        break;
                }
            }
        }
    }

    /**
     * Points an endpoint client at the server setting (the base URL under KEY_SERVER_URL in the
     * default preferences); without the setting the client keeps its own root URL.
     */
    public static void configureEndpoint(Context context, AbstractGoogleClient.Builder builder)
    {
        // For a setting S, the root URL becomes S + "/_ah/api/". A setting that ends in '/'
        // therefore gives a double slash.
        String serverUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SERVER_URL, null);
        if (!TextUtils.isEmpty(serverUrl))
        {
            builder.setRootUrl(serverUrl + "/_ah/api/");
        }
    }

    /**
     * Where the server setting is given, the storage folders, the live host and the app's own
     * servers (purchase verification, gifts, issue reports, sync) come from it.
     */
    public static void applyServerSetting(Context context)
    {
        // Rewrites static fields here and in other classes, each as S plus a fixed suffix; for
        // example, the config folder becomes S + "/storage/config/". With no setting nothing
        // changes. An empty setting does not restore defaults already replaced, and values other
        // code copied earlier keep their old text.
        String serverUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SERVER_URL, null);
        if (!TextUtils.isEmpty(serverUrl))
        {
            configDir = serverUrl + "/storage/config/";
            pgnsDir = serverUrl + "/storage/pgns/";
            newsDir = serverUrl + "/storage/news/";
            liveBaseUrl = (serverUrl + "/legacy/").toCharArray();
            AppConstants.VERIFY_SERVER_URL = (serverUrl + "/verify").toCharArray();
            Endpoints.baseUrl = (serverUrl + "/gift/").toCharArray();
            ReportIssueTask.REPORT_URL = (serverUrl + "/reportissue").toCharArray();
            SettingsLoader.settingsUrl = serverUrl + "/settings/getsettings?";
            SyncClient.SYNC_URL = (serverUrl + "/sync/").toCharArray();
        }
    }

    /**
     * Deserialises a Java-serialised table from the asset named by emojiAssetFile. The cast is
     * unchecked, so a table of other types only fails where its entries are used.
     */
    public static Hashtable<String, EmojiVO> loadEmojis(Context context)
    {
        ObjectInputStream input = null;
        InputStream fileInputStream = null;
        try
        {
            fileInputStream = context.getAssets().open(new String(emojiAssetFile));
            input = new ObjectInputStream(fileInputStream);
            // The finally block still closes both streams after this return.
            return (Hashtable<String, EmojiVO>) input.readObject();
        } catch (IOException e)
        {
            // An unreadable asset or an unknown class yields null, so callers must handle a null
            // table.
            e.printStackTrace();
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        } finally
        {
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (input != null)
            {
                try
                {
                    input.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Same pattern as loadEmojis, applied to the asset named by fedAssetFile. Any read or class
     * failure returns null.
     */
    public static Hashtable<String, FedVO> loadFederations(Context context)
    {
        ObjectInputStream input = null;
        InputStream fileInputStream = null;
        try
        {
            fileInputStream = context.getAssets().open(new String(fedAssetFile));
            input = new ObjectInputStream(fileInputStream);
            return (Hashtable<String, FedVO>) input.readObject();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Walks the slots in order and formats the first one whose "time" is not in the past. It
     * returns null for an empty array or when every slot has passed.
     */
    public static String formatGameTime(JSONArray slots, Context context)
    {
        try
        {
            // Each "time" must carry a day, an hour:minute and a numeric zone offset such as
            // +0530. A slot that fails to parse is skipped.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mmZ");
            for (int i = 0; i < slots.length(); i++)
            {
                JSONObject slotInfo = (JSONObject) slots.get(i);
                try
                {
                    Date time = format.parse((String) slotInfo.get("time"));
                    // Allows up to 999 ms of lateness. A slot that started 500 ms ago gives -500 >
                    // -1000 and is still shown, while one 1000 ms old is not.
                    if (time.getTime() - new Date().getTime() > -1000)
                    {
                        Calendar timeCal = Calendar.getInstance();
                        timeCal.setTime(time);
                        Calendar thisCal = Calendar.getInstance();
                        SimpleDateFormat format2;
                        // The pattern follows the user's 12/24-hour setting, for example "18:30"
                        // or "06:30PM".
                        if (android.text.format.DateFormat.is24HourFormat(context))
                        {
                            format2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        }
                        else
                        {
                            format2 = new SimpleDateFormat("hh:mma", Locale.getDefault());
                        }
                        // The same-day test compares year and day-of-year in the device's default
                        // time zone.
                        if (timeCal.get(Calendar.YEAR) == thisCal.get(Calendar.YEAR) &&
                                timeCal.get(Calendar.DAY_OF_YEAR) == thisCal.get(Calendar.DAY_OF_YEAR))
                            return format2.format(time);
                        else
                        {
                            // For a slot on another day, the short weekday name is prefixed, for
                            // example "Tue, 18:30".
                            if (android.text.format.DateFormat.is24HourFormat(context))
                            {
                                format2 = new SimpleDateFormat("EEE, HH:mm", Locale.getDefault());
                            }
                            else
                            {
                                format2 = new SimpleDateFormat("EEE, hh:mma", Locale.getDefault());
                            }
                            return format2.format(time);
                        }
                    }
                } catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e1)
        {
            e1.printStackTrace();
        }


        return null;
    }

    /**
     * Returns null for a null or empty fen. The layout must contain a BaseBoardView with id
     * boardView.
     */
    public static Bitmap renderBoardImage(int boardLayoutId, Context context, String fen, short lastMove, int bottomColor)
    {
        if (!TextUtils.isEmpty(fen))
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View boardContainer = inflater.inflate(boardLayoutId, null);
            // Half the display width in pixels, for example 540 on a 1080-pixel-wide screen.
            int sizeSpec = (int) (context.getResources().getDisplayMetrics().widthPixels * .5);
            BaseBoardView boardView = (BaseBoardView) boardContainer.findViewById(R.id.boardView);
            boardView.setColor(bottomColor);
            // A lastMove of 0 means no highlight is drawn.
            if (lastMove != 0)
            {
                int fromIndex = chesspresso.move.a.a(lastMove);
                int toIndex = chesspresso.move.a.b(lastMove);
                // The flip state is passed so the highlighted cells match the board's orientation.
                int[] fromClick = PgnBoardController.squareToCoords(fromIndex, boardView.isFlipped());
                int[] toClick = PgnBoardController.squareToCoords(toIndex, boardView.isFlipped());
                boardView.setHighlights(fromClick[0], fromClick[1], toClick[0], toClick[1]);
            }
            boardView.setPieces(PgnBoardController.parseBoardFen(fen));
            boardContainer.measure(sizeSpec, sizeSpec);
            // The bitmap takes its size from these fixed 512×256 bounds, whatever the measured
            // size was.
            boardContainer.layout(0, 0, 512, 256);
            boardContainer.setDrawingCacheEnabled(true);
            boardContainer.buildDrawingCache();
            // The returned bitmap is the container's drawing cache, built from the laid-out view.
            return boardContainer.getDrawingCache();
        }
        return null;
    }

    public static CachedResponse fetchTextIfModified(String urlParam, long lastModifiedParam) throws IOException
    {
        // Only spaces are escaped; any other character in the URL is sent as given.
        String theUrl = urlParam.replace(" ","%20");
        StringBuilder result = new StringBuilder();
        HttpURLConnection connection = (HttpURLConnection) new URL(theUrl).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        // Asks caches not to serve a stored copy, so the If-Modified-Since check reaches the
        // server.
        connection.addRequestProperty("Cache-Control","no-cache,max-age=0");
        connection.addRequestProperty("Pragma","no-cache");
        connection.addRequestProperty("Accept-Encoding","gzip");
        connection.setIfModifiedSince(lastModifiedParam);
        // Reading a response header opens the connection, so every request property has to be set
        // before this line. The value is 0 when the server sends no Last-Modified.
        long lastModified = connection.getLastModified();
        // Any status other than 200 returns null, including 304 when the content has not changed
        // since lastModifiedParam.
        if (connection.getResponseCode() == 200)
        {
            InputStream is;
            String encodingName = connection.getContentEncoding();
            Charset encoding = utf8Charset;
            // A gzip-encoded body is unzipped before decoding.
            if (encodingName != null && "gzip".equals(encodingName))
            {
                is = new GZIPInputStream(connection.getInputStream());
            }
            else
            {
                if (encodingName != null)
                {
                    try
                    {
                        encoding = Charset.forName(encodingName);
                    }
                    catch (IllegalArgumentException e)
                    {
                        encoding = utf8Charset;
                    }
                }
                is = connection.getInputStream();
            }
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, encoding));
            String line;
            try
            {
                while ((line = rd.readLine()) != null)
                {
                    // Each line is trimmed and ends with '\n', so indentation and trailing spaces
                    // are lost and CRLF endings come out as '\n'.
                    result.append(line.trim());
                    result.append('\n');
                }
            }
            finally
            {
                rd.close();
            }
            return new CachedResponse(result.toString(), lastModified);
        }
        return null;
    }

    /**
     * The default charset for decoding fetched text.
     */
    private static final Charset utf8Charset = Charset.forName("utf-8");

    private static final char[] cheapoChars = {'C', 'h', 'e','a','p','o'};

    private static final char[] normalChars = {'N', 'o', 'r','m','a','l'};

    /**
     * Labels built once at class load from the char arrays above.
     */
    public static final String cheapoLabel = new String(cheapoChars);

    public static final String normalLabel = new String(normalChars);

    public static final char[] purchaseChars = {'P', 'u', 'r', 'c', 'h', 'a', 's', 'e'};

    public static final char[] giftPurchaseChars = {'G', 'i', 'f', 't', 'P', 'u', 'r', 'c', 'h', 'a', 's', 'e'};

    public static final char[] purchaseFailedChars = {'P', 'u', 'r', 'c', 'h', 'a', 's', 'e', 'F', 'a', 'i', 'l',
            'e', 'd'};

    public static final char[] giftPurchaseFailedChars = {'G', 'i', 'f', 't', 'P', 'u', 'r', 'c', 'h', 'a', 's', 'e', 'F', 'a', 'i', 'l',
            'e', 'd'};

    /**
     * Pairs fetched text with the server's Last-Modified time, so a caller can pass lastModified
     * back to fetchTextIfModified and get null while nothing has changed.
     */
    public static class CachedResponse
    {
        public String text;
        public long lastModified;

        public CachedResponse(String text, long lastModified)
        {
            this.text = text;
            this.lastModified = lastModified;
        }
    }

    /**
     * Asset name read by loadFederations. Renaming the asset requires changing this array.
     */
    private static final char[] fedAssetFile = {'f', 'e', 'd', 'v', '6', '.', 'd', 'a', 't'};

    /**
     * Asset name read by loadEmojis.
     */
    private static final char[] emojiAssetFile = {'e', 'm', 'o', 'j', 'i', 'v', '4', '.', 'd', 'a', 't'};

    public static final char[] cipherChars = new char[] {'Y', 'O', 'U', 'R', '_', 'C', 'I', 'P', 'H', 'E', 'R', '_',
            'K', 'E', 'Y'};

    public static final char[] chessDevName = new char[] {'c', 'h', 'e', 's', 's', 'd', 'e', 'v'};

    public static final char[] pinCode = new char[] {'Y', 'O', 'U', 'R', '_', 'P', 'I', 'N', '_', 'C', 'O', 'D', 'E'};

    public static final char[] videoListFile = new char[] {'v', 'i', 'd', 'e', 'o', 'u', 'r', 'l', 's'
            , '.', 'j', 's', 'o', 'n'};

    public static final char[] tourneyFile = new char[] {'t', 'o', 'u', 'r', 'n', 'e', 'y', '.'
            , 'j', 's', 'o', 'n'};

    public static final char[] tourneyDevFile = new char[] {'t', 'o', 'u', 'r', 'n', 'e', 'y', '-', 'd', 'e'
            , 'v', '.', 'j', 's', 'o', 'n'};

    /**
     * Not final, because applyServerSetting replaces it with S + "/legacy/".
     */
    public static char[] liveBaseUrl = new char[] {'h', 't', 't', 'p', ':', '/', '/', 'l', 'e', 'g', 'a', 'c', 'y'
            , '-', 'h', 'o', 's', 't', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', 'C', 'h', 'e', 's', 's', '/', 'l', 'i', 'v', 'e','/'
    };

    /**
     * Prefix of configDir, pgnsDir and newsDir, and it ends in '/'. Static fields initialise in
     * source order, so those three must stay declared below it.
     */
    public static final char[] storageBaseUrl = new char[] {'h', 't', 't', 'p', 's', ':', '/', '/', 's','t','o','r','a','g'
            ,'e','.','g','o','o','g','l','e','a','p','i','s','.','c','o','m','/', 'a','p','p'
            ,'-','b','a','c','k','e','n','d','.', 'e', 'x', 'a', 'm', 'p', 'l', 'e','/'
    };

    /** The default preferences key of the server setting: a base URL such as http://127.0.0.1:8080. */
    public static final String KEY_SERVER_URL = "server_url";

    /**
     * File.separator is "/" on Android, so the result reads as a URL folder.
     */
    public static String configDir = new String(storageBaseUrl)+"config" + File.separator;

    public static final char[] listApiBaseUrl = new char[] {
            'h', 't', 't', 'p', 's', ':', '/', '/', 'l', 'i', 's', 't', '-', 'b', 'a',
            'c', 'k', 'e', 'n', 'd', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', '_',
            'a', 'h', '/', 'a', 'p', 'i', '/'
    };

    /**
     * Rewritten by applyServerSetting as S + "/storage/pgns/".
     */
    public static String pgnsDir = new String(storageBaseUrl)+"pgns" + File.separator;

    /**
     * Rewritten by applyServerSetting as S + "/storage/news/".
     */
    public static String newsDir = new String(storageBaseUrl)+"news" + File.separator;

    /**
     * Suffixes for plain and gzip-compressed PGN names.
     */
    public static final char[] pgnExtension = new char[]{'.', 'p', 'g', 'n'};

    public static final char[] gzPgnExtension = new char[]{'.', 'p', 'g', 'n', '.', 'g', 'z'};

    private static final char[] goproPackage = new char[] {'c', 'o', 'm', '.', 'e', 'x', 'a', 'm', 'p',
            'l', 'e', '.', 'l', 'i', 'v', 'e', '.'
        , 'g', 'o', 'p', 'r', 'o'};
    private static final char[] monthSubSkuV1 = new char[] {'c', 'o', 'm', '.', 'e', 'x', 'a', 'm', 'p',
            'l', 'e', '.', 'l', 'i', 'v', 'e', '.'
            , 'g', 'o', 'p', 'r', 'o', '.', 's', 'u', 'b', '.', 'm', 'o', 'n', 't', 'h', '.', '1'};

    private static final char[] yearSubSkuV1 = new char[] {'c', 'o', 'm', '.', 'e', 'x', 'a', 'm', 'p',
            'l', 'e', '.', 'l', 'i', 'v', 'e', '.'
            , 'g', 'o', 'p', 'r', 'o', '.', 's', 'u', 'b', '.', 'y', 'e', 'a', 'r', '.', '1'};

    private static final char[] monthSubSku = new char[] {'c', 'o', 'm', '.', 'e', 'x', 'a', 'm', 'p',
            'l', 'e', '.', 'l', 'i', 'v', 'e', '.'
            , 'g', 'o', 'p', 'r', 'o', '.', 's', 'u', 'b', '.', 'm', 'o', 'n', 't', 'h'};

    private static final char[] yearSubSku = new char[] {'c', 'o', 'm', '.', 'e', 'x', 'a', 'm', 'p',
            'l', 'e', '.', 'l', 'i', 'v', 'e', '.'
            , 'g', 'o', 'p', 'r', 'o', '.', 's', 'u', 'b', '.', 'y', 'e', 'a', 'r'};

    public static final char[] giftSku = new char[] {'c', 'o', 'm', '.', 'e', 'x', 'a', 'm', 'p',
            'l', 'e', '.', 'l', 'i', 'v', 'e', '.'
            , 'g', 'o', 'p', 'r', 'o', '.', 'g', 'i', 'f', 't'};

    public static final char[] monthGiftSku = new char[] {'c', 'o', 'm', '.', 'e', 'x', 'a', 'm', 'p',
            'l', 'e', '.', 'l', 'i', 'v', 'e', '.'
            , 'g', 'o', 'p', 'r', 'o', '.', 'm', 'o', 'n', 't', 'h', '.', 'g', 'i', 'f', 't'};

    public static final char[] yearGiftSku = new char[] {'c', 'o', 'm', '.', 'e', 'x', 'a', 'm', 'p',
            'l', 'e', '.', 'l', 'i', 'v', 'e', '.'
            , 'g', 'o', 'p', 'r', 'o', '.', 'y', 'e', 'a', 'r', '.', 'g', 'i', 'f', 't'};

    /**
     * The order is month, year, then the one-off package, and it must line up with productPrices
     * for priceForProduct.
     */
    public static final String[] subscriptionProductIds =
            new String[] {new String(monthSubSkuV1), new String(yearSubSkuV1), new String(goproPackage)};

    /**
     * Gift ids in the same month, year, one-off order.
     */
    public static final String[] giftProductIds =
            new String[] {new String(monthGiftSku), new String(yearGiftSku), new String(giftSku)};

    /**
     * Index i is the price of subscriptionProductIds[i]: $0.99, $5.99 and $19.99.
     */
    public static final String[] productPrices = new String[] {"$0.99","$5.99","$19.99"};

    /**
     * The un-versioned month and year ids. They have no entry in productPrices.
     */
    public static final String[] subscriptionIds =
            new String[] {new String(monthSubSku), new String(yearSubSku)};

    public static final char[] paidChars = {'p', 'a', 'i', 'd'};

    public static final char[] freeChars = {'f', 'r', 'e', 'e'};

    public static final char[] propertyId = new char[] {'Y', 'O', 'U', 'R', '_', 'P', 'R', 'O', 'J', 'E', 'C', 'T', '_',
            'N', 'U', 'M', 'B', 'E', 'R'};

    public static final char[] apiKey = new char[] {'Y', 'O', 'U', 'R', '_', 'A', 'P', 'I', '_', 'K', 'E', 'Y'};

    /**
     * Format template with two positional string arguments, %1$s then %2$s, placed after "#!".
     */
    public static final char[] liveUrlTemplate = new char[] {
            'h', 't', 't', 'p', 's', ':', '/', '/', 'l', 'i', 'v', 'e', '-', 'v',
            'i', 'e', 'w', 'e', 'r', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e',
            '/', '#', '!', '%', '1', '$', 's', '/', '%', '2', '$', 's'
    };

    /**
     * Takes a string slug for %s and an integer id for %d. A non-integer second argument makes
     * String.format throw.
     */
    public static final char[] gameUrlTemplate = new char[] {
            'h', 't', 't', 'p', 's', ':', '/', '/', 'a', 'p', 'p', '-', 'b', 'a',
            'c', 'k', 'e', 'n', 'd', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e',
            '/', 'a', 'p', 'i', '/', 'g', 'a',
            'm', 'e', '?', 'a', 'c', 't', 'i', 'o', 'n', '=', 'p', 'g', 'n', '&',
            's', 'l', 'u', 'g', '=', '%', 's', '&', 'f', 'c', 'g', 'a', 'm', 'e',
            'i', 'd', '=', '%', 'd'
    };

    /**
     * Relative folder name; it ends in File.separator so a file name can be appended directly.
     */
    public static final String gamesDir = "games" + File.separator;

    /**
     * Realtime-database folder of the tournaments: a tournament's games change under
     * firebasePath + id + "/allg".
     */
    public static final String firebasePath = "tourneys/";

    public static final char[] firebaseAppId = new char[] {'Y', 'O', 'U', 'R', '_', 'F', 'I', 'R', 'E', 'B', 'A', 'S',
            'E', '_', 'A', 'P', 'P', '_', 'I', 'D'
    };

    public static final char[] firebaseApiKey = new char[] {'Y', 'O', 'U', 'R', '_', 'F', 'I', 'R', 'E', 'B', 'A', 'S',
            'E', '_', 'A', 'P', 'I', '_', 'K', 'E', 'Y'
    };

    public static final char[] firebaseDatabaseUrl = new char[] {'h', 't', 't', 'p', 's', ':',
            '/', '/', 'a', 'p', 'p', '-', 'b', 'a', 'c', 'k', 'e', 'n', 'd', '-', 'd', 'b',
            '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e'
    };
}
