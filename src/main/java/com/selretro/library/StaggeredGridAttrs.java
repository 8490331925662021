/*
 * Pairs an array of attribute ids with constants giving each attribute's position in that array.
 */
package com.selretro.library;

public final class StaggeredGridAttrs {

    public static final class Styleable {
        // Attribute ids, indexed by the constants below.
        public static final int[] StaggeredGridView;
        public static final int StaggeredGridView_drawSelectorOnTop = 0;
        public static final int StaggeredGridView_numColumns = 1;

        static {
            // The order must match the index constants: drawSelectorOnTop first, numColumns
            // second.
            StaggeredGridView = new int[]{2130772245, 2130772246};
        }
    }
}
