/*
 * Keeps BitmapDrawables in a string-keyed in-memory LRU cache that survives activity recreation by
 * living in a retained, headless fragment tagged "ImageCache". getInstance returns the retained
 * cache or builds one from CacheParams. Entry sizes are measured in kilobytes, so memCacheSize is
 * a kilobyte budget. put marks RecyclingBitmapDrawable values as cached and removal unmarks them,
 * while other removed bitmaps are kept as soft references on Honeycomb and later.
 */
package com.dorvinex.common.imagecache;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BitmapCache {

	/**
	 * Null when memoryCacheEnabled is false; get then returns null and put stores nothing.
	 */
	private LruCache<String, BitmapDrawable> memoryCache;

	private Set<SoftReference<Bitmap>> reusableBitmaps;

	private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

	private CacheParams params;

	public static class CacheParams {
		public int memCacheSize = 1024 * 5; // 5MB default
		public int diskCacheSize = 1024 * 1024 * 10; // 10MB default
		public Bitmap.CompressFormat compressFormat = COMPRESS_FORMAT;
		public int compressQuality = 70;
		public boolean memoryCacheEnabled = true;

		public CacheParams(Context context) {
		}

		/**
		 * Turns a share of the heap limit into kilobytes: 0.25 with a 67,108,864-byte maxMemory
		 * gives 16,384.
		 */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.01f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
						+ "between 0.01 and 0.8 (inclusive)");
			}
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	/**
	 * Return an {@link com.dorvinex.common.imagecache.BitmapCache} instance. If
	 * a retaining fragment created with
	 * {@link #findOrCreateRetainFragment(android.support.v4.app.FragmentManager)} that
	 * contains an {@link com.dorvinex.common.imagecache.BitmapCache} exists, the
	 * retained cache will be returned, otherwise a new
	 * {@link com.dorvinex.common.imagecache.BitmapCache} will be created.
	 */
	public static BitmapCache getInstance(FragmentManager fragmentManager, CacheParams cacheParams) {
		// cacheParams is used only when no cache is retained yet; a retained cache keeps its first
		// settings.
		final RetainFragment mRetainFragment = findOrCreateRetainFragment(fragmentManager);
		BitmapCache imageCache = (BitmapCache) mRetainFragment.getRetainedObject();
		if (imageCache == null) {
			imageCache = new BitmapCache(cacheParams);
			mRetainFragment.setRetainedObject(imageCache);
		}
		return imageCache;
	}

	private BitmapCache(CacheParams cacheParams) {
		init(cacheParams);
	}

	private void init(CacheParams cacheParams) {
		params = cacheParams;
		if (params.memoryCacheEnabled) {
			if (Utils.hasHoneycomb()) {
				reusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
			}

			memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {

				@Override
				protected int sizeOf(String key, BitmapDrawable value) {
					// Kilobytes, at least 1 so tiny bitmaps still count: a 40,000-byte bitmap
					// counts as 39.
					final int bitmapSize = getBitmapSize(value) / 1024;
					return bitmapSize == 0 ? 1 : bitmapSize;
				}

				@Override
				protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
					// Runs on eviction and on replacement; the Honeycomb test matches init, so the
					// reusable set exists whenever it is added to.
					if (RecyclingBitmapDrawable.class.isInstance(oldValue)) {
						((RecyclingBitmapDrawable) oldValue).setIsCached(false);
					} else {
						if (Utils.hasHoneycomb()) {
							reusableBitmaps.add(new SoftReference<Bitmap>(oldValue.getBitmap()));
						}
					}
				}
			};
		}
	}

	public BitmapDrawable get(String data) {
		BitmapDrawable memValue = null;

		if (memoryCache != null) {
			memValue = memoryCache.get(data);
		}

		return memValue;
	}

	/**
	 * Prefers the allocation size on KitKat, then getByteCount on Honeycomb MR1, else row bytes
	 * times height.
	 */
	@TargetApi(19)
	public static int getBitmapSize(BitmapDrawable value) {
		Bitmap bitmap = value.getBitmap();

		if (Utils.hasKitKat()) {
			return bitmap.getAllocationByteCount();
		}

		if (Utils.hasHoneycombMR1()) {
			return bitmap.getByteCount();
		}

		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * setRetainInstance(true) keeps this fragment, and the object it holds, across activity
	 * recreation.
	 */
	public static class RetainFragment extends Fragment {
		private Object retainedObject;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		public Object getRetainedObject() {
			return retainedObject;
		}

		public void setRetainedObject(Object object) {
			retainedObject = object;
		}
	}

	/**
	 * Locate an existing instance of this Fragment or if not found, create and
	 * add it using FragmentManager.
	 *
	 * @param fm The FragmentManager manager to use.
	 * @return The existing instance of the Fragment or the new instance if just
	 * created.
	 */
	private static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
		RetainFragment fragment = (RetainFragment) fm.findFragmentByTag("ImageCache");
		if (fragment == null) {
			fragment = new RetainFragment();
			// commitAllowingStateLoss lets the fragment be added even after the activity state was
			// saved.
			fm.beginTransaction().add(fragment, "ImageCache").commitAllowingStateLoss();
		}
		return fragment;
	}

	public void put(String key, BitmapDrawable value) {
		if (key != null && value != null) {
			// Add to memory cache
			if (memoryCache != null) {
				// The count rises before insertion; replacing a key then lowers the old value's
				// count in entryRemoved.
				if (RecyclingBitmapDrawable.class.isInstance(value)) {
					((RecyclingBitmapDrawable) value).setIsCached(true);
				}
				memoryCache.put(key, value);
			}
		}
	}
}
