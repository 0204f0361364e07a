package com.velvoza.android.framework.utility.thirdpart.advertisement;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Advertisement banners, one nested class for each ad network.
 */
public class Banner {
    public static class GoogleAdmobSDK {
        /** The banner made last; destoryBanner destroys it. */
        private static AdView mAdView = null;

        /**
         * @param activity The activity whose content the banner is laid over.
         * @param adUnitId The AdMob unit id of the banner.
         * @param gravity Where the banner stands, e.g. Gravity.TOP | Gravity.CENTER_HORIZONTAL.
         */
        public static void createBanner(Activity activity, String adUnitId, int gravity) {
            // Each call overwrites mAdView, so destoryBanner reaches only the banner made last.
            mAdView = new AdView(activity, AdSize.BANNER, adUnitId);
            // addContentView lays the banner over the content in a FrameLayout, so gravity places
            // it; WRAP_CONTENT keeps it at its own size.
            activity.addContentView(mAdView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
            mAdView.loadAd(new AdRequest());
        }

        public static void destoryBanner() {
            // Calling this before createBanner, or twice, does nothing, because the field is
            // cleared after destroy.
            if (mAdView != null) {
                mAdView.destroy();
                mAdView = null;
            }
        }
    }
}
