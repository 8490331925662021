/*
 * Saves SharedPreferences edits with the non-blocking apply when the Editor exposes it, otherwise
 * with the blocking commit. The apply Method is looked up once by reflection at class load and
 * reused for every call.
 */
package com.dorvinex.common.chess;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsCompat {

    /**
     * Null when Editor has no public apply method, which sends every save to commit.
     */
    private static final Method applyMethod = lookupApplyMethod();

        private static Method lookupApplyMethod() {
                Method applyMethod = null;
                try {
                        applyMethod = SharedPreferences.Editor.class.getMethod( "apply" );
                } catch (NoSuchMethodException e) {
                }
                return applyMethod;
        }

        public static void applyOrCommit( SharedPreferences.Editor editor ) {
                // Attempt calling apply on editor.
                if( applyMethod != null ) {
                        try {                                
                                // Returning here keeps commit from also running; if the reflective
                                // call throws, execution falls through to commit.
                                applyMethod.invoke(editor);
                                return;
                        } catch (InvocationTargetException e) {
                        } catch (IllegalAccessException e) {
                        }
                }
                // apply is unavailable or failed. Fall through to blocking commit.
                editor.commit();
        }

}
