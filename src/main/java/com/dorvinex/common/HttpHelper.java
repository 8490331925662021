/*
 * Fetches text from URLs over HttpURLConnection, returning the body as one string and giving null
 * or a thrown IOException when a request fails. fetchIfModified sends no-cache headers plus
 * If-Modified-Since, sets 40-second timeouts and wraps the body with the server's Last-Modified
 * value in an HttpResponse. fetch reads any URL with no status check or timeouts.
 * openAuthenticatedConnection builds a GET connection with optional Basic authorization, and
 * fetchWithAuth runs it and reads the body through readStream. The methods share no state; each
 * call opens its own connection.
 */
package com.dorvinex.common;

import com.dorvinex.common.billing.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public class HttpHelper
{

    private static final String TAG = HttpHelper.class.getSimpleName();

    private static final Charset UTF_8 = Charset.forName("utf-8");
    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

    /**
     * Pairs the body text with the Last-Modified time the server reported, so a caller can pass
     * that time back on its next fetchIfModified call.
     */
    public static class HttpResponse
    {
        public String content;
        public long lastModified;

        public HttpResponse(String content, long lastModified)
        {
            this.content = content;
            this.lastModified = lastModified;
        }
    }

    public static HttpResponse fetchIfModified(String urlString, long lastModified) throws IOException
    {
        // Only spaces are percent-escaped; every other character reaches the URL constructor as
        // given, and a malformed result throws MalformedURLException.
        urlString = urlString.replace(" ", "%20");
        StringBuilder stringBuilder = new StringBuilder();
        URL updateURL = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) updateURL.openConnection();
        connection.setConnectTimeout(40000);
        connection.setReadTimeout(40000);
        connection.addRequestProperty("Cache-Control", "no-cache,max-age=0");
        connection.addRequestProperty("Pragma", "no-cache");
        connection.setIfModifiedSince(lastModified);

        // Store the updated last modified date.
        lastModified = connection.getLastModified();

        // Reading Last-Modified on the line above has already connected. Any status other than
        // 200, such as a 304 reply to If-Modified-Since, disconnects and returns null. A missing
        // Last-Modified header gives 0.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

            // The Content-Encoding header value is used as the charset name. When it is absent, or
            // when Charset.forName rejects it as unsupported, the body is decoded as UTF-8.
            String encoding = connection.getContentEncoding();

            if (encoding == null) {
                // If no encoding given we choose utf-8, even if others might be possible
                encoding = "utf-8";
            }

            BufferedReader br;
            Charset charSet;
            try {
                charSet = Charset.forName(encoding);
            } catch (UnsupportedCharsetException e) {
                // Given content encoding is not supported, try utf-8 instead
                charSet = UTF_8;
            }
            br = new BufferedReader(new InputStreamReader(connection.getInputStream(), charSet));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    // Each line is trimmed and ends with '\n', so indentation is lost and a
                    // non-empty body always ends in a newline; an empty body gives "".
                    stringBuilder.append(line.trim()).append('\n');
                }
            } finally {
                br.close();
            }

            return new HttpResponse(stringBuilder.toString(), lastModified);
        }
        else {
            connection.disconnect();
            return null;
        }
    }
    /**
     * Decodes with the platform default charset and keeps lines untrimmed. An IOException is
     * printed and the text read so far is returned. Closing the reader also closes the caller's
     * stream.
     */
    public static String readStream(InputStream in)
    {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
    /**
     * Unlike fetchIfModified, this sets no timeouts and checks no status. It decodes as ISO-8859-1
     * unless Content-Encoding names a supported charset, and a failed request surfaces as an
     * IOException from getInputStream.
     */
    public static String fetch(String urlString) throws IOException
    {
        urlString = urlString.replace(" ", "%20");
        StringBuilder stringBuilder = new StringBuilder();
        URL updateURL = new URL(urlString);
        URLConnection connection = updateURL.openConnection();

        connection.addRequestProperty("Cache-Control", "no-cache,max-age=0");
        connection.addRequestProperty("Pragma", "no-cache");

        String encoding = connection.getContentEncoding();
        Charset charSet = ISO_8859_1;

        if (encoding != null && Charset.isSupported(encoding)) {
            charSet = Charset.forName(encoding);
        }

        BufferedReader br;
        String line;
        br = new BufferedReader(new InputStreamReader(connection.getInputStream(), charSet));
        try {
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line.trim()).append('\n');
            }
        } finally {
            br.close();
        }

        return stringBuilder.toString();
    }

    /**
     * Returns the connection unconnected; the request is sent on the caller's first status or
     * stream call. With user null, no authorization header is added.
     */
    public static HttpURLConnection openAuthenticatedConnection(String urlString, String user, String pass) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET"); // OPTIONAL, default is GET
        urlConnection.setDoOutput(false); // OPTIONAL, default = false

        // With a user name given, send "user:pass" as HTTP Basic authorization
        if(user != null)
        {
            // A null pass becomes the text "null" through string concatenation, and getBytes uses
            // the platform default charset.
            String text = user + ":" + pass;
            byte[] data = text.getBytes();
            String base64 = Base64.encode(data);

            urlConnection.setRequestProperty("User-Agent", "");
            urlConnection.setRequestProperty("Authorization", "Basic " + base64);
        }
        return urlConnection;
    }

    /**
     * Returns the body only on status 200. Other statuses and any exception, including a malformed
     * URL, give null.
     */
    public static String fetchWithAuth(String urlString, String user, String pass) {
        try {
            HttpURLConnection urlConnection = openAuthenticatedConnection(urlString, user, pass);
            int statusCode = urlConnection.getResponseCode();
            if(statusCode == HttpURLConnection.HTTP_OK)
            {
                InputStream it = urlConnection.getInputStream();
                String content = readStream(it);
                it.close();
                return content;
            }
            else
            {
                urlConnection.disconnect();
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


}
