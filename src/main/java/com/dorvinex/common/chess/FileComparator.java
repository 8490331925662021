package com.dorvinex.common.chess;

import java.io.File;
import java.util.Comparator;

/**
 * Orders directories before files, then by name ignoring case
 * */

public class FileComparator implements Comparator {

    /**
     * Compare two files
     */
    public int compareFiles(File f1, File f2){
        // Directory-versus-file pairs are ordered first. All other pairs compare lower-cased names
        // using the default locale.
        if (f1.isDirectory() && f2.isFile()) {
            return -1; //directories before files
        }
         if (f2.isDirectory() && f1.isFile()) {
             return 1; //files after directories
         }
         return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase()); //alphabetize
     }


    /**
     * This is a raw Comparator, so an element that is not a File throws ClassCastException.
     */
    public int compare(Object f1, Object f2) {
        return compareFiles((File)f1, (File)f2);
    }
}
