package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that Robolectric 4.18's ShadowWallpaperManager names in its
 * method signatures; the SDK 35 runtime lacks it, and without it WallpaperManager cannot load.
 */
public final class WallpaperDescription {
}
