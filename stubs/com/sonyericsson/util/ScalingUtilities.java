// Stand-in for Sony Ericsson's ScalingUtilities (sample code, in no registry): decodes a drawable close to
// a size and scales a bitmap to fit inside a size, keeping its proportions.
package com.sonyericsson.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class ScalingUtilities {
    public enum ScalingLogic {
        /** The whole image fits inside the size; one side may come out shorter. */
        FIT
    }

    private ScalingUtilities() {
    }

    /** Decodes a resource at the smallest subsampling that still covers the size. */
    public static Bitmap decodeResource(Resources res, int resId, int dstWidth, int dstHeight, ScalingLogic logic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight);
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** The bitmap scaled to fit inside the size; the same bitmap when it already has the fitted size. */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic logic, boolean filter) {
        Rect dst = fitRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight);
        if (dst.width() == src.getWidth() && dst.height() == src.getHeight()) {
            return src;
        }
        Bitmap scaled = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
        new Canvas(scaled).drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), dst,
                new Paint(filter ? Paint.FILTER_BITMAP_FLAG : 0));
        return scaled;
    }

    private static int sampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        if (srcWidth <= 0 || srcHeight <= 0) {
            return 1;
        }
        boolean widthBound = (float) srcWidth / srcHeight > (float) dstWidth / dstHeight;
        return Math.max(1, widthBound ? srcWidth / dstWidth : srcHeight / dstHeight);
    }

    private static Rect fitRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        if ((float) srcWidth / srcHeight > (float) dstWidth / dstHeight) {
            return new Rect(0, 0, dstWidth, Math.max(1, Math.round((float) dstWidth * srcHeight / srcWidth)));
        }
        return new Rect(0, 0, Math.max(1, Math.round((float) dstHeight * srcWidth / srcHeight)), dstHeight);
    }
}
