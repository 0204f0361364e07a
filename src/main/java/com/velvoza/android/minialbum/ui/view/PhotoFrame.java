/*
 * A LinearLayout that inflates R.layout.photo_frame into itself and shows a bitmap in one
 * ImageView, optionally with a shadow in a second one. setPhoto places the bitmap and, when asked,
 * builds the shadow from the bitmap's alpha channel blurred by an inner mask filter. Both
 * constructors run _initView, so both view references are set before setPhoto can be called.
 */
package com.velvoza.android.minialbum.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvoza.android.minialbum.R;

/*
 * Photo Frame
 */
public class PhotoFrame extends LinearLayout
{
	private static final String TAG = PhotoFrame.class.getSimpleName();

	private ImageView mViewPhoto = null;
	private ImageView mViewPhotoShadow = null;

	public PhotoFrame(Context context)
	{
		super(context);

		Log.d(TAG, "PhotoFrame() start");

		_initView(context);

		Log.d(TAG, "PhotoFrame() end");
	}

	public PhotoFrame(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		Log.d(TAG, "PhotoFrame() start");

		_initView(context);

		Log.d(TAG, "PhotoFrame() end");
	}

	protected void _initView(Context context)
	{
		Log.d(TAG, "_initView() start");

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Passing this as root attaches the inflated children directly, so findViewById below
		// finds both image views.
		inflater.inflate(R.layout.photo_frame, this);

		mViewPhoto = findViewById(R.id.imageViewPhoto);
		mViewPhotoShadow = findViewById(R.id.imageViewShadow);

		Log.d(TAG, "_initView() end");
	}

	public void setPhoto(Bitmap bitmap, boolean showShadow)
	{
		Log.d(TAG, "setPhoto() start");

		if (bitmap != null)
		{
			mViewPhoto.setImageBitmap(bitmap);

			// With showShadow false the shadow view keeps whatever it showed before.
			if (showShadow)
			{
				// Create Photo Shadow
				Bitmap bitmapShadow = _getBitmapShadow(bitmap, 5);

				if (bitmapShadow != null)
				{
					mViewPhotoShadow.setImageBitmap(bitmapShadow);
					// The int overload of setAlpha takes 0 to 255, so 80 is about a third opaque.
					mViewPhotoShadow.setAlpha(80);
				}
				else
				{
					Log.e(TAG, "setPhoto(): _getBitmapShadow failed!");
				}

			}
		}
		else
		{
			Log.e(TAG, "setPhoto(): bitmap is null!");
		}

		Log.d(TAG, "setPhoto() end");
	}

	private Bitmap _getBitmapShadow(Bitmap bitmap, int blurRadius)
	{
		Log.d(TAG, "_getBitmapShadow() start");

		Bitmap bitmapShadow = null;

		if (bitmap != null)
		{
			BlurMaskFilter blur = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER);
			Paint offsetShadowPaint = new Paint();
			offsetShadowPaint.setAntiAlias(true);
			offsetShadowPaint.setSubpixelText(true);
			offsetShadowPaint.setMaskFilter(blur);

			int[] offsetXY = new int[2];

			// extractAlpha yields an alpha-only bitmap of the blurred mask and writes into
			// offsetXY where it would sit relative to the source.
			bitmapShadow = bitmap.extractAlpha(offsetShadowPaint, offsetXY);

			// Copied into a mutable ARGB_8888 bitmap for display.
			bitmapShadow = bitmapShadow.copy(Bitmap.Config.ARGB_8888, true);
		}
		else
		{
			Log.e(TAG, "_getBitmapShadow(): bitmap is null!");
		}

		Log.d(TAG, "_getBitmapShadow() end");

		return bitmapShadow;
	}
}
