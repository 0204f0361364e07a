/*
 * Keeps bitmaps in two process-wide tiers held in static fields, so all instances share them: a
 * byte-bounded LruCache of strong references, and an access-ordered map of at most 40 soft
 * references the garbage collector may clear. putBitmap writes to both tiers. getBitmap tries the
 * hard tier, then the soft one. Anything leaving the hard tier is re-filed into the soft tier.
 */
package com.velvoza.android.minialbum.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * BitmapMemoryCache : Manage Bitmap Memory Cache
 */
public class BitmapMemoryCache
{
	private static final String TAG = BitmapMemoryCache.class.getSimpleName();
	private static final int SOFT_CACHE_CAPACITY = 40;

	private static LruCache<String, Bitmap> mHardBitmapCache = null;
	private static LinkedHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = null;

	/**
	 * Builds both caches; until this returns true the other methods lock on null fields and fail,
	 * so call it first. cachedSize is a byte budget, measured by sizeOf below.
	 */
	public boolean start(int cachedSize)
	{
		boolean result = false;
		
		try
		{
			mHardBitmapCache = new LruCache<String, Bitmap>(cachedSize)
			{
				// Example: an ARGB_8888 bitmap 200 pixels wide has 800 row bytes; at 300 rows it
				// counts 240000 bytes against cachedSize.
				@Override
			    public int sizeOf(String key, Bitmap bitmap)
	            {
	                // The cache size will be measured in bytes rather than number of items
	                return bitmap.getRowBytes() * bitmap.getHeight();
	            }

	            @Override
	            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
	            {
	            	// Entries dropped from the hard cache move to the soft cache.
	            	synchronized (mSoftBitmapCache)
	            	{
	            		mSoftBitmapCache.put(key, new SoftReference<Bitmap>(oldValue));
	            	}
	            }
			};
			
			// The third argument selects access order, so each get moves a key to the newest end
			// and the eldest entry is the least recently used one.
			mSoftBitmapCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_CAPACITY, 0.75f, true)
			{
				@Override
				public SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value)
				{
					return super.put(key, value);
				}

				@Override
				protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest)
				{
					// Checked after each insert; the 41st distinct key drops the least recently
					// used entry.
					if (size() > SOFT_CACHE_CAPACITY)
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			};

			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}

	public boolean putBitmap(String key, Bitmap bitmap)
	{
		boolean result = false;

		if (key == null || key.length() <= 0 || bitmap == null)
		{
			Log.e(TAG, "putBitmap(): key or bitmap is null!");
		}
		else
		{
			// Replacing an existing key makes LruCache pass the old bitmap to entryRemoved, which
			// files it in the soft cache.
			synchronized (mHardBitmapCache)
			{
				mHardBitmapCache.put(key, bitmap);
			}
			
			synchronized (mSoftBitmapCache)
			{
				SoftReference<Bitmap> bitmapReference = new SoftReference<Bitmap>(bitmap);

				mSoftBitmapCache.put(key, bitmapReference);

				result = true;
			}

		}

		return result;
	}

	public Bitmap getBitmap(String key)
	{
		Bitmap bitmap = null;

		if (key == null || key.length() <= 0)
		{
			Log.e(TAG, "getBitmap(): key or bitmap is null!");
		}
		else
		{
			synchronized (mHardBitmapCache)
			{
				bitmap = mHardBitmapCache.get(key);
			}
			
			if (bitmap == null)
			{
				synchronized (mSoftBitmapCache)
				{
					SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(key);

					if (bitmapReference != null)
					{
						bitmap = bitmapReference.get();

						// A soft entry whose bitmap was collected is removed, so the stale key
						// stops holding one of the 40 slots.
						if (bitmap == null)
						{
							mSoftBitmapCache.remove(key);
						}
					}
				}
			}
		}
		
		return bitmap;
	}

	public void clear()
	{
		// evictAll sends every hard entry through entryRemoved into the soft cache, so the soft
		// cache must be cleared second for both tiers to end empty.
		synchronized (mHardBitmapCache)
		{
			mHardBitmapCache.evictAll();
		}
		
		synchronized (mSoftBitmapCache)
		{
			mSoftBitmapCache.clear();
		}
	}
}
