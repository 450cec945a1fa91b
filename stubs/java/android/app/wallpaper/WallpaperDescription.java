// Stands for SDK 36's android.app.wallpaper.WallpaperDescription, which SDK 35 lacks: Robolectric
// 4.18.1's ShadowWallpaperManager names it, and WallpaperManager cannot load without it. Empty: the
// SDK 35 paths never use it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
