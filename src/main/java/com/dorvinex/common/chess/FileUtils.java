/*
 * Static helpers for file work, with no shared state: each method opens and closes its own
 * streams. They rewrite a span of lines in a text file through a temporary file renamed over the
 * original, save a Bitmap as PNG, serialize objects, write, append or count lines of text, and
 * sort maps by their "line1" entry. Failures are caught inside each method rather than thrown, and
 * most report them through a return value such as Long.MAX_VALUE, null, false or a partial count.
 */
package com.dorvinex.common.chess;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Comparator;
import java.util.HashMap;

public class FileUtils {

    /**
     * Sorts HashMap entries case-insensitively by the toString of their "line1" value; a map
     * without that key makes get return null and toString throw.
     */
    public final static Comparator line1Comparator = new Comparator () {
        public int compare(Object arg0, Object arg1) {
            HashMap<String, Object> h0 = (HashMap<String, Object>) arg0;
            HashMap<String, Object> h1 = (HashMap<String, Object>) arg1;
            return h0.get("line1").toString().compareToIgnoreCase(h1.get("line1").toString());
        }
    };

    public final static long replaceLineRange(String replacement, long first, long last, String path) {
        LineNumberReader lnr = null;
        BufferedWriter out = null;
        // The temporary file sits beside the original so the final rename stays within one
        // directory.
        File tmpfile = new File(path + ".tmppgn");
        try {
            long t = System.currentTimeMillis();
            File file = new File(path);
            // Taken before rewriting so the result can be a size difference.
            long originalSize = file.length();
            FileReader reader = new FileReader(file);
            lnr = new LineNumberReader(reader);

            FileWriter fw = new FileWriter(tmpfile);
            out= new BufferedWriter(fw);

            String line;
            int lineNo = 1;
            // Recall lnr.getLineNumber() returns number of lines read
            if (first > 0) {
                while ((lineNo++) < first) {
                    line = lnr.readLine();
                    if (null == line) {
                        break;
                    }
                    out.write(line);
                    out.newLine();
                }
            }
            // Written verbatim with no newline added, so the caller must end replacement with its
            // own line break.
            out.write(replacement);
            // Read up to "last" line of original file
            while (lnr.getLineNumber()+1 < last) {
                line = lnr.readLine();
                if (null == line) {
                    break;
                }
            }
            // With last of zero or less nothing after the replacement is copied, so the rest of
            // the file is dropped.
            if (last > 0) {
                while ((line = lnr.readLine()) != null) {
                    out.write(line);
                    out.newLine();
                }
            }
            // Both streams are closed before renaming so all output is on disk and no handle holds
            // either file.
            out.flush();
            out.close();
            lnr.close();
            long tmpSize = tmpfile.length();
            boolean renamed = tmpfile.renameTo(file);
            if (!renamed) {
                throw new IOException();
            }
            // Positive when the file grew, negative when it shrank.
            return tmpSize - originalSize;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (lnr != null) lnr.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // After a successful rename nothing remains at this path; on failure this removes the
            // partial output and leaves the original untouched.
            tmpfile.delete();
        }
        return Long.MAX_VALUE;
    }
        
    @SuppressLint("NewApi")
    public static String saveBitmapToPictures(Bitmap bitmap, Context context, String filename) {
        // Targets the app-specific Pictures directory and removes any earlier file of the same
        // name first.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), filename);
        if (file.exists()) {
            file.delete();
        }
        return saveBitmap(bitmap, file);
    }

    /**
     * Returns the absolute path written, or null if opening, compressing or flushing throws; PNG
     * is lossless, so the quality argument has no effect.
     */
    public static String saveBitmap(Bitmap bitmap, File file) {
        String retval = "";
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            stream.flush();
            retval = file.getAbsolutePath();
        } catch (Exception e) {
            retval = null;
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Example: "a.b.pgn" gives "a.b", "game" is returned unchanged, and ".pgn" gives an empty
     * string.
     */
    public static String stripExtension(String str) {
        // Get position of last '.'
        int pos = str.lastIndexOf(".");
        // If there wasn't any '.' just return the string as is.
        if (pos == -1) return str;
        // Otherwise return the string, up to the dot.
        return str.substring(0, pos);
    }

    /**
     * Uses Java serialization, so obj must be Serializable; any failure is only printed and may
     * leave an empty or partial file.
     */
    public static void writeObject( Object obj, String filename) {
        try (FileOutputStream fos = new FileOutputStream(filename);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(obj);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns null, without logging, when the file is missing, unreadable or names an unknown
     * class, and also when the stored object was null.
     */
    public static Object readObject(String filename) {
        Object obj = null;
        try (FileInputStream fis = new FileInputStream(filename);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            obj = ois.readObject();
        } catch (FileNotFoundException e1) {
        } catch (IOException | ClassNotFoundException e2) {
        }
        return obj;
    }

    /**
     * Opens in append mode, creating the file if absent, and writes with the platform default
     * charset.
     */
    public static boolean appendText(String path, String text) {
        try (FileWriter writer = new FileWriter(new File(path), true)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } 
        return true;
     }
    
    /**
     * Case-insensitive, so "Game.PGN" matches; a null name throws.
     */
    public static boolean isPgnFile(String filename) {
        return filename.toLowerCase().endsWith(".pgn");
    }
     
     /**
      * Opens with append false, so any existing content is replaced.
      */
     public static boolean writeText(String path, String text) {
         boolean success = false;
         try (FileWriter writer = new FileWriter(new File(path), false)) {
             writer.write(text);
             success = true;
         } catch (IOException e) {
             e.printStackTrace();
         }
         return success;
      }

     /**
      * Counts '\n' bytes, so a last line without a trailing newline is not counted: "a\nb" gives
      * 1; this byte test also holds for UTF-8 text.
      */
     public static int countLines(String filename) {
         BufferedInputStream is = null;
         int lineno = 0;
         try {
             long t = System.currentTimeMillis();
             byte[] c = new byte[8192];
             is = new BufferedInputStream(new FileInputStream(filename), 8192);
             // read returns -1 at end of file, which ends the loop.
             for (int n = 0; (n = is.read(c)) > 0;) {
                 for (int i = 0; i < n; i++) {
                     if (c[i] == '\n') {
                         lineno++;
                     }
                 }
             }
         } catch (FileNotFoundException e1) {
             e1.printStackTrace();
         } catch (IOException e) {
             e.printStackTrace();
         } finally {
             if (is != null) {
                 try {
                     is.close();
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
             }
         }
         // After a read error this is the count reached so far, and 0 if the file could not be
         // opened.
         return lineno;
     }

}
