/*
 * Two-level bitmap cache. A size-limited LRU cache holds strong references. Entries leaving it
 * move into an access-ordered map of soft references, capped at 40 entries, which the garbage
 * collector may clear. Both levels are static and shared by every instance, and they stay null
 * until start() builds them. start() must therefore run before putBitmap or getBitmap, and calling
 * it again discards all cached images.
 */
package com.velvoza.android.advertisement.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapMemoryCache {

	private static final String TAG = BitmapMemoryCache.class.getSimpleName();

	private static final int SOFT_CACHE_CAPACITY = 40;

	//
	// LruCacheであるmHardBitmapCacheからあふれたBitmapをSoftReferenceとして持つ
	//
	private static LruCache<String, Bitmap>                       mHardBitmapCache = null;
	private static LinkedHashMap<String, SoftReference<Bitmap>>    mSoftBitmapCache = null;

	//
	// コンストラクタ
	//
	public BitmapMemoryCache() {
		Log.d(TAG, "BitmapMemoryCache() start");

		Log.d(TAG, "BitmapMemoryCache() end");
	}

	//
	// 起動
	//
	public boolean start(final int cachedSize) {
		Log.d(TAG, "start() start");

		boolean result = false;
		do {
			try {
				//
				// HardBitmapCache
				//  ・第一の階層のキャッシュ(ハードキャッシュ)。こいつはキャッシュの中でも利用頻度が高いものが格納されます。
				//
				mHardBitmapCache = new LruCache<String, Bitmap>(cachedSize) {
					// キャッシュデータのサイズ(バイト数)
					@Override
					public int sizeOf(String key, Bitmap value) {
						Log.d(TAG, "sizeOf() start");

						Log.d(TAG, "sizeOf() end");
						// The size is measured in bytes, so the LRU limit is a byte budget; for
						// example, a 100x50 bitmap with 400 row bytes counts as 20,000.
						return value.getRowBytes() * value.getHeight();
					}

					// LruCacheからエントリが削除されたときに呼ばれる
					@Override
					protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
						Log.d(TAG, "entryRemoved() start");

						synchronized(mSoftBitmapCache) {
							// This runs for evictions and also when a key is overwritten, so the
							// replaced bitmap is also kept as a soft reference.
							mSoftBitmapCache.put(key, new SoftReference<Bitmap>(oldValue));
						}

						Log.d(TAG, "entryRemoved() end");
					}
				};

				//
				//  SoftBitmapCache
				//   ・mHardBitmapCache から追い出された Bitmap は、SoftReference を利用して、mSoftBitmapCache へ格納
				//
				mSoftBitmapCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_CAPACITY, 0.75f, true) {
					@Override
					public SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value) {
						Log.d(TAG, "put() start");

						Log.d(TAG, "put() end");
						return super.put(key, value);
					}

					// LinkedHashMapからエントリを削除する時に使う
					@Override
					protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
						Log.d(TAG, "removeEldestEntry() start");

						// Once a put brings the map above 40 entries, the least recently used one
						// is dropped, keeping the size at 40.
						boolean check = (size() > SOFT_CACHE_CAPACITY)?true:false;

						Log.d(TAG, "removeEldestEntry() end");
						return check;
					}
				};

				result = true;

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} while (false);

		Log.d(TAG, "start() end");
		return result;
	}

	//
	// ビットマップの登録
	//
	public boolean putBitmap(final String key, final Bitmap bitmap) {
		Log.d(TAG, "putBitmap() start");

		boolean result = false;
		do {
			if (key == null || key.length() <= 0 || bitmap == null) {
				Log.e(TAG, "putBitmap(): key or bitmap is null!");
				break;
			}

			// LruCache.put may call entryRemoved while this lock is held, so the soft-cache lock
			// is taken inside the hard-cache lock.
			synchronized(mHardBitmapCache) {
				mHardBitmapCache.put(key, bitmap);
			}

			result = true;
		} while (false);

		Log.d(TAG, "putBitmap() end");
		return result;
	}

	//
	// ビットマップの取得
	//
	public Bitmap getBitmap(final String key) {
		Log.d(TAG, "getBitmap() start");

		Bitmap bitmap = null;
		do {
			if (key == null || key.length() <= 0) {
				Log.e(TAG, "getBitmap(): key or bitmap is null!");
				break;
			}

			synchronized(mHardBitmapCache) {
				//
				// HardBitmapCache からの検索
				//   ・mHardBitmapCache から画像の取得を試みます。
				//
				bitmap = mHardBitmapCache.get(key);
			}

			// A bitmap found in the soft level is returned but is not promoted back into the hard
			// cache.
			if (bitmap == null) {
				//
				// SoftBitmapCache からの検索
				//   ・mHardBitmapCache に画像が存在しない場合、mSoftBitmapCache の中から画像の取得を試みます。
				//
				synchronized(mSoftBitmapCache) {

					SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(key);
					if (bitmapReference != null) {
						bitmap = bitmapReference.get();
						// GarbageCollected にぶっ飛ばされたリソースについては、この辺で後始末しておきましょう。
						if (bitmap == null) {
							Log.d(TAG, "getBitmap(): soft reference is recover!");
							// A reference whose bitmap was collected is removed so it does not
							// keep occupying one of the 40 slots.
							mSoftBitmapCache.remove(key);
						}
					}

				}
			}

		} while (false);

		Log.d(TAG, "getBitmap() end");
		return bitmap;
	}


}
