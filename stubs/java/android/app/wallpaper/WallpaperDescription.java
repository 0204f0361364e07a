/*
 * Stand-in: Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which SDK 35's
 * android-all lacks. Empty; it only lets WallpaperManager load.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
