package com.velvoza.android.advertisement.cache;

import android.graphics.Bitmap;

/**
 * Receives the asynchronous result or failure of a load, keyed by the requester's id.
 */
public interface BitmapCacheAsyncCallback {
	public abstract void onData(Integer id, Bitmap bitmap);
	public abstract void onError(Integer id, Exception exception);
}
