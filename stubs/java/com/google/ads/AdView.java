/*
 * Stand-in for the AdMob SDK's AdView (an ad service, not rebuilt here): a plain view of the
 * banner's size in one solid colour. It fetches no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
    private static final String TAG = "AdView";

    private final AdSize mAdSize;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        mAdSize = adSize;
        setBackgroundColor(Color.rgb(255, 193, 7));
        Log.i(TAG, "banner for ad unit \"" + adUnitId + "\"");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (mAdSize.mWidth * density), (int) (mAdSize.mHeight * density));
    }

    /**
     * The request is ignored, but AdMob's AdView uses it to load an ad.
     */
    public void loadAd(AdRequest request) {
        setVisibility(View.VISIBLE);
    }

    /** Takes the banner off the screen. */
    public void destroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
