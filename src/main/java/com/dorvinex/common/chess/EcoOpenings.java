/*
 * Holds a table of opening records read once from the raw eco resource, and finds the record for a
 * game. getInstance creates the single instance on first use through create, and the constructor
 * deserializes the table. findOpening then searches the table with keys built from an object
 * constructed from the game.
 */
package com.dorvinex.common.chess;

import android.content.Context;

import chesspresso.a.a;

import com.dorvinex.common.AppResources;
import com.dorvinex.eco.ECOVO;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Handles eco codes
 */
public class EcoOpenings {

    private static EcoOpenings instance;
    private static final Logger logger =
            Logger.getLogger(EcoOpenings.class.getName());
    private static final Charset utf8Charset = Charset.forName("utf-8");
    /**
     * Stays null when loading fails, and findOpening then returns null for every game.
     */
    private Hashtable<String, ECOVO> ecoTable;

    private EcoOpenings(Context application) {
        loadDatabase(application, "/WEB-INF/eco.dat");
    }

    /**
     * Get EcoOpenings instance
     *
     * @return EcoOpenings instance
     */
    public static EcoOpenings getInstance(Context application) {
        // Only the first caller's context is used; once the instance exists, later contexts are
        // ignored.
        if (instance == null) {
            instance = create(application);
        }
        return instance;
    }

    /**
     * Load the eco data from the raw eco resource.
     *
     * @param file not used
     */
    private void loadDatabase(Context context, String file) {
        InputStream inputStream = context.getResources().openRawResource(AppResources.RawRes.eco);
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
            // The resource must hold a serialized Hashtable whose classes, ECOVO included, are on
            // the class path; read errors are only logged.
            ecoTable = (Hashtable<String, ECOVO>) objectInputStream.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Create the instance.
     *
     * @return the instance
     */
    private static EcoOpenings create(Context context) {
        instance = new EcoOpenings(context);

        return instance;
    }

    /**
     * Get the opening for given game
     */
    public ECOVO findOpening(a game) {
        ECOVO result = null;
        if (ecoTable != null && game != null) {
            // Lookups work on clone rather than on game itself.
            a clone = new a(game.a());
            if (clone.A() <= 3 && clone.p() == 3) {
                return result;
            }

            clone.J();
            do {
                // Keys are the decimal text of a hash code, so -12345 becomes "-12345". The loop
                // stops at the first match, or returns null once G() returns false.
                result = ecoTable.get(String.valueOf(clone.b().hashCode()));
            } while (clone.G() && result == null); //look up positions until an opening is found
        }
        return result;
    }

}
