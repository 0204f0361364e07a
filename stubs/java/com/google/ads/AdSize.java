/*
 * Stand-in for the AdMob SDK's AdSize (an ad service, not rebuilt here): only the banner size.
 */
package com.google.ads;

public final class AdSize {
    /** The standard banner, 320 x 50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int mWidth;
    final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
