// Stand-in for an Android 16 class that Robolectric 4.18.1's wallpaper shadow names in its method
// signatures and the SDK 35 android-all jar lacks; without it WallpaperManager can't load under
// Robolectric. Only the name is needed: nothing calls it.
package android.app.wallpaper;

public final class WallpaperDescription {}
