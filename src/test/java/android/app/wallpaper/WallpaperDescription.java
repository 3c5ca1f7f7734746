// Test-only stand-in: Robolectric 4.18.1's ShadowWallpaperManager refers to this SDK 36 class,
// which the SDK 35 android-all jar lacks.
package android.app.wallpaper;

public final class WallpaperDescription {
}
