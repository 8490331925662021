/*
 * Counts how many caches hold this drawable and recycles its bitmap once no cache or display count
 * remains, it was displayed, and the bitmap is still valid.
 */
package com.dorvinex.common.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {
	private int cacheRefCount = 0;

	private int displayRefCount = 0;

	private boolean hasBeenDisplayed;

	private void checkAndRecycle() {
		synchronized (this) {
			if (cacheRefCount <= 0 && displayRefCount <= 0 && hasBeenDisplayed && hasValidBitmap()) {
				getBitmap().recycle();
			}
		}
	}

	private synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}

	/**
	 * Each true must be matched by a false; the check follows every change.
	 */
	public void setIsCached(boolean isCached) {
		synchronized (this) {
			if (isCached) {
				cacheRefCount++;
			} else {
				cacheRefCount--;
			}
		}
		checkAndRecycle();
	}
}
