/*
 * Reads and writes whole UTF-8 text files under the app's external files directory, with
 * prefixDirectory appended to that path as text. A read returns null for a null context, a missing
 * directory or file, or an I/O error. A write replaces any existing file and prints I/O errors
 * instead of throwing them.
 */
package com.dorvinex.live.purchase;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class FileStorage {

    public static final String TAG = AppUtils.class.getSimpleName();
    private static final Charset UTF8 = Charset.forName("utf-8");

    @SuppressWarnings("resource")
    public static String readFile(String name, Context context, String prefixDirectory) {
        if(context == null) {
            return null;
        }

        String json = null;
        try {
            String extFile = context.getExternalFilesDir(null).getAbsolutePath();

            // The prefix is joined by string concatenation, so it must begin with a separator:
            // "/cache" gives the files directory path followed by /cache.
            File dir = new File (extFile + prefixDirectory);
            if(!dir.exists()) {
                Log.d(TAG, "Directory  Does not Exist: " + dir);
                // The missing directory is created for later writes, but the read still returns
                // null because no file can be in it yet.
                dir.mkdirs();
                return null;
            }
            File file = new File(dir,name);

            if (!file.exists()) {
                return null;
            }
            FileInputStream stream = new FileInputStream(file);
            try {

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(stream, UTF8));

                final int bufsz = 8192;
                char buf[] = new char[bufsz];
                int nch;
                StringBuilder builder = new StringBuilder();
                // Appends 8192-character chunks until read returns -1 at end of stream, so a file
                // of any length is read whole.
                while ((nch = reader.read(buf, 0, buf.length)) > 0) {
                    builder.append(buf, 0, nch);
                }
                json = builder.toString();
            } finally {
                stream.close();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    public static void writeFile(String data, String name, Context context, String prefixDirectory) {
        String extFile = context.getExternalFilesDir(null).getAbsolutePath();
        File dir = new File (extFile +  prefixDirectory);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir,name);

        if(file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            BufferedWriter bw = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            try {
                bw.write(data);
            } finally {
                // Closing in finally flushes the buffered text; an error while writing or closing
                // is printed, and the file may hold only part of the data.
                bw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
