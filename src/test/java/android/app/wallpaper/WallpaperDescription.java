package android.app.wallpaper;

/**
 * Test code for the host: Robolectric 4.18.1's WallpaperManager shadow names this class of a later
 * Android, which SDK 35 lacks, so the shadow cannot load without it.
 */
public final class WallpaperDescription {
}
