// Stand-in for the ScalingUtilities sample helper the board view calls (not served by a registry):
// decodes a drawable resource near the wanted size and scales a bitmap to fit or crop.
package com.sonyericsson.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ScalingUtilities {

    public enum ScalingLogic {
        CROP, FIT
    }

    /** Decodes a resource, sampled down by a power of two while it stays above the wanted size. */
    public static Bitmap a(Resources res, int resId, int dstWidth, int dstHeight, ScalingLogic logic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= dstWidth
                && options.outHeight / (options.inSampleSize * 2) >= dstHeight) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** A new bitmap of the wanted size holding the source, fitted inside it or cropped to fill it. */
    public static Bitmap a(Bitmap src, int dstWidth, int dstHeight, ScalingLogic logic, boolean filter) {
        int w = src.getWidth();
        int h = src.getHeight();
        Rect srcRect = new Rect(0, 0, w, h);
        Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);
        if (logic == ScalingLogic.CROP) {
            if ((float) w / h > (float) dstWidth / dstHeight) {
                int cropWidth = h * dstWidth / dstHeight;
                srcRect = new Rect((w - cropWidth) / 2, 0, (w + cropWidth) / 2, h);
            } else {
                int cropHeight = w * dstHeight / dstWidth;
                srcRect = new Rect(0, (h - cropHeight) / 2, w, (h + cropHeight) / 2);
            }
        } else if ((float) w / h > (float) dstWidth / dstHeight) {
            dstRect = new Rect(0, 0, dstWidth, dstWidth * h / w);
        } else {
            dstRect = new Rect(0, 0, dstHeight * w / h, dstHeight);
        }
        Bitmap scaled = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        new Canvas(scaled).drawBitmap(src, srcRect, dstRect, new Paint(filter ? Paint.FILTER_BITMAP_FLAG : 0));
        return scaled;
    }
}
