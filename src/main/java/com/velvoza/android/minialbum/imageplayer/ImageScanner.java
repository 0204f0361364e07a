/*
 * Lists and deletes images through the MediaStore content provider. Both scans query every column
 * of the external or internal images table sorted by bucket display name, copy the DATA column of
 * each row into an ImageInfo, and close the cursor. A null context, resolver or cursor yields an
 * empty list rather than null. Deletion targets external images whose DATA equals the given path
 * exactly.
 */
package com.velvoza.android.minialbum.imageplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

/*
 * ImageScanner : Scan image list in local storage
 */
public class ImageScanner
{
	private static final String TAG = ImageScanner.class.getSimpleName();

	// Scan image list in External Storage
	public static ArrayList<ImageInfo> getExternalImages(Context context)
	{
		ArrayList<ImageInfo> externalImages = new ArrayList<ImageInfo>();

		if (context != null)
		{
			ContentResolver cr = context.getContentResolver();

			if (cr != null)
			{
				// A null projection returns all columns; only DATA is read below.
				Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

				if (cursor != null)
				{
					// With zero rows count is 0 and the loop body never runs.
					cursor.moveToFirst();

					int count = cursor.getCount();

					for (int i = 0; i < count; i++)
					{
						ImageInfo imageInfo = new ImageInfo(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));

						externalImages.add(imageInfo);

						cursor.moveToNext();
					}

					cursor.close();

				}
			}
		}
		else
		{
			Log.e(TAG, "getExternalImages(): context is null!");
		}

		return externalImages;
	}

	// Delete Image in External Storage
	public static int deleteExternalImage(Context context, String path)
	{
		int result = 0;

		if (context != null && path != null)
		{
			ContentResolver cr = context.getContentResolver();

			if (cr != null)
			{
				// Returns the number of rows removed, so 0 means nothing matched the path; 0 is
				// also returned when context or path is null.
				result = cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[] { path });
			}
		}
		else
		{
			Log.e(TAG, "deleteExternalImage(): context is null!");
		}

		return result;
	}
	
	// Scan image list in Internal Storage
	public static ArrayList<ImageInfo> getInternalImages(Context context)
	{
		ArrayList<ImageInfo> internalImages = new ArrayList<ImageInfo>();

		if (context != null)
		{
			ContentResolver cr = context.getContentResolver();

			if (cr != null)
			{
				// Same walk as the external scan, against the internal storage table.
				Cursor cursor = cr.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

				if (cursor != null)
				{
					cursor.moveToFirst();

					int count = cursor.getCount();

					for (int i = 0; i < count; i++)
					{
						ImageInfo imageInfo = new ImageInfo(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));

						internalImages.add(imageInfo);

						cursor.moveToNext();
					}

					cursor.close();

				}
			}
		}
		else
		{
			Log.e(TAG, "getInternalImages(): context is null!");
		}

		return internalImages;
	}
}
