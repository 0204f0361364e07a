/*
 * Loads advertisement images by name, first from a shared two-level memory cache and otherwise
 * from a URL. Each load runs on its own new thread. A successful download is stored in the cache
 * and then reported through the callback. The caller's thread only receives whether the thread was
 * started.
 */
package com.velvoza.android.advertisement.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

//
// メモリキャッシュの管理
//
public class BitmapCacheAsync {

	private static final String TAG = BitmapCacheAsync.class.getSimpleName();

	//
	// メンバ変数
	//
	private BitmapMemoryCache	mMemoryCache = new BitmapMemoryCache();

	//
	// コンストラクタ
	//
	public BitmapCacheAsync( Context context ) {
		Log.d(TAG, "BitmapCacheAsync() start");

		//
		// メモリキャッシュの起動
		//

		// デバイスのメモリークラスの取得
		ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
		int memoryClass = activityManager.getMemoryClass();

		// メモリサイズ計算
		//   メモリークラス[MB]の 1/8 をキャッシュサイズとする
		final int cacheSize = 1024 * 1024 * memoryClass / 8;
		// The cache budget is one eighth of the per-app memory class; for example, a memory class
		// of 64 gives 1024*1024*64/8 = 8,388,608 bytes.
		mMemoryCache.start(cacheSize);

		Log.d(TAG, "BitmapCacheAsync() end");
	}

	//
	// キャッシュ取得メソッド
	//
	public Bitmap loadImageFromCache(final String name) {
		// The lock on mMemoryCache serialises cache access between callers and the loader threads
		// started by loadImage.
		synchronized(mMemoryCache) {
			return mMemoryCache.getBitmap(name);
		}
	}

	//
	// 「メモリキャッシュ→サーバ」の順番に検索して取得するメソッド
	//
	public boolean loadImage(final Integer id, final String url, final String name, final BitmapCacheAsyncCallback callback) {
		Log.d(TAG, "loadImage() start");

		boolean result = false;
		// This do/while(false) only gives break a way to skip to the common exit and logging; the
		// same pattern recurs in the other methods.
		do {
			try {
				// 入力値のチェック
				if (id == null || url == null || url.length() <= 0) {
					Log.d(TAG, "loadImage(): id or url or callback is null!");
					break;
				}

				// マルチタスク起動
				// The lookup runs on a new thread, so both callbacks are invoked off the caller's
				// thread.
				Thread thread = new Thread() {
					public void run() {
						do {
							// メモリキャッシュの読み込み
							Bitmap bitmap;
							synchronized(mMemoryCache) {
								bitmap = mMemoryCache.getBitmap(name);
							}
							// A cache miss goes to the network; a hit is reported at once without
							// any download.
							if (bitmap == null) {

								// サーバから読み込み
								try {
									bitmap = _getImage(url);

									// メモリキャッシュに保存
									synchronized(mMemoryCache) {
										// If decoding produced null, putBitmap refuses it, so
										// nothing is cached, but onData is still called with a
										// null bitmap.
										mMemoryCache.putBitmap(name, bitmap);
									}

									// callback
									if (callback != null) {
										callback.onData(id, bitmap);
									}
								} catch (Exception ex) {
									// Network and URL failures from _getImage arrive here and go
									// to onError instead of onData.
									if (callback != null) {
										callback.onError(id, ex);
									}
								}
							}
							else {
								// callback
								if (callback != null) {
									callback.onData(id, bitmap);
								}
							}
						} while (false);
					}
				};
				thread.start();

				// true means only that the loader thread was started, not that an image was
				// obtained; the outcome arrives later through the callback.
				result = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} while (false);

		Log.d(TAG, "loadImage() end");
		return result;
	}

	//
	// URLから画像を取得するメソッド
	//
	private Bitmap _getImage(final String path) throws MalformedURLException, IOException, Exception {
		Log.d(TAG, "_getImage() start");

		Bitmap bitmap = null;
		do {
			// イメージデータ取得
			if (path != null && path.length() > 0) {
				try {
					URL url = new URL(path);
					if (url == null)
						break;
					// openStream performs the network request on the loader thread.
					InputStream stream = url.openStream();
					if (stream == null) {
						Log.e(TAG, "_getImage(): stream is null!");
						break;
					}
					try {
						bitmap = BitmapFactory.decodeStream(stream);
					} catch (Exception ex) {
						try {
							// ロードに失敗した時はビットマップの縮小を試みる
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inPurgeable = true;
							opt.inInputShareable = true;
							// The retry decodes each dimension at roughly one fifteenth of its
							// size, trading quality for memory when the full decode failed.
							opt.inSampleSize = 15;		// length / sampleSize でデータの長さを縮小
							// The first decode consumed the stream, so the retry reads a new one.
							stream.close();
							stream = url.openStream();
							bitmap = BitmapFactory.decodeStream(stream, null, opt);
						} catch (Exception ex1) {
							ex1.printStackTrace();
						}
					} finally {
						// This finally closes whichever stream is current, including the second
						// one opened for the retry.
						stream.close();
					}
				} catch (MalformedURLException ex) {
					throw ex;
				} catch (IOException ex) {
					throw ex;
				} catch (Exception ex) {
					throw ex;
				}
			}
			else {
				// An empty or null path is not an error to the caller; the method simply returns
				// null.
				Log.e(TAG, "_getImage(): path is null!");
			}
		} while (false);

		Log.d(TAG, "_getImage() end");
		return bitmap;
	}
}
