package com.dorvinex.gift.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;


public class AppUtil {
    public static final String TAG = AppUtil.class.getSimpleName();
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    public static int CHUNK_CORE = 4, CHUNK_MARGIN = 2;

    /**
     * Generates a random number between the two bounds.
     */
    public static int randomInRange(int greater, int less) {
        int rand = greater - less + 1;
        int value = (int) (Math.random() * rand);
        return value + less;
    }

    public static int httpPost(String urlStr, String postDataStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        con.setRequestMethod("POST");

        con.setRequestProperty("User-Agent", "Mozilla/5.0");
        con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

        con.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        wr.writeBytes(postDataStr);
        wr.flush();
        wr.close();

        return con.getResponseCode();
    }

    public static String readSecurePref(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String value = pref.getString(key, null);
        if (value != null) {
            String decryptedValue = CUtil.decryptAes(value, key, context);
            if (decryptedValue != null) {
                return decryptedValue.trim();
            }
        }
        return null;
    }

    public static String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String readUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        return readStream(url.openStream());
    }

    public static void writeSecurePref(String value, Context context, String key) {
        String encryptedValue = CUtil.encryptAes(value, key, context);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, encryptedValue);
        editor.apply();
    }

    public static boolean isRandomlySelected(){
        int number = randomInRange(10,1);
        return number%3 == 0;
    }

    public static String encryptWithFixedKey(String data) {
        String pass = new String(new char[]{'c','h','a','n','g','e','m','e'});
        PbeCipher pbeCipher = new PbeCipher(pass);
        return pbeCipher.encrypt(data);
    }

    public static boolean isValidEmail(String val){
        return EMAIL_PATTERN.matcher(val).find();
    }

    // Keeps the middle part of each chunk, dropping CHUNK_MARGIN characters on both sides.
    public static String stripPadding(String inputValue){
        int step = CHUNK_CORE + (2 * CHUNK_MARGIN);
        String foo = "";
        for(int i=0;i<inputValue.length();i+=step){
            String subString = inputValue.substring(
                    i, (i + step > inputValue.length()) ? inputValue.length() : i + step);
            foo += subString.substring(CHUNK_MARGIN,subString.length() - CHUNK_MARGIN);

        }
        return foo;
    }

}
