/*
 * execute(url, directory) runs download on a worker thread. download has downloadFile stream the
 * URL into a file in that directory and returns the file's path. onPostExecute hands that path, or
 * null, to deliverResult, which passes it to the listener.
 */
package com.dorvinex.common.chess;

import android.os.AsyncTask;

import com.dorvinex.common.controller.PathListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a file into a directory and passes its local path, or null when the download fails,
 * to the listener.
 */
public class DownloadTask extends AsyncTask<Object, Integer, String> {

    private final PathListener listener;

    public DownloadTask(PathListener listener) {
        this.listener = listener;
    }

    private File downloadFile(String fileUrl, String directory) {

        // The file name is everything after the last '/', so .../games/a.pgn saves as a.pgn; an
        // existing file of that name is overwritten.
        String fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
        File saveFile = new File(directory + File.separator + fileName);
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        FileOutputStream fos = null;
        try {
            // Only spaces are escaped; every other character goes into the URL as given.
            URL url = new URL(fileUrl.replaceAll(" ", "%20"));
            URLConnection urlconn = url.openConnection();

            input = new BufferedInputStream(urlconn.getInputStream());
            fos = new FileOutputStream(saveFile);
            output = new BufferedOutputStream(fos, 1024);

            byte data[] = new byte[1024];
            int count;
            // read returns -1 at the end of the stream, so the loop copies 1024-byte chunks until
            // then.
            while ((count = input.read(data, 0, data.length)) >= 0) {
                // Cancellation is checked once per chunk; the early return still runs the finally
                // block, which closes the streams.
                if (isCancelled()) {
                    return null;
                }
                output.write(data, 0, count);
            }
            // Flushing writes out the last buffered chunk before the path is returned.
            output.flush();
            return saveFile;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A URL or I/O error gives no file, so a missing or partial file is never opened.
        return null;
    }

    /**
     * Args are fileUrl and directory
     */
    protected String download(Object... args) {
        // Turns the File into its path so the listener gets a String, or null when downloadFile
        // failed or was cancelled.
        File file = downloadFile((String) args[0], (String) args[1]);
        return file != null ? file.getPath() : null;
    }

    protected void deliverResult(String path) {
        // Runs on the UI thread with the path produced by download, or null when it failed.
        super.onPostExecute(path);
        listener.onPathSelected(path);
    }

    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected String doInBackground(Object... objects) {
        return this.download(objects);
    }

    @Override
    protected void onPostExecute(String path) {
        this.deliverResult(path);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }
}
