/*
 * Holds app-wide constants: a Pictures subfolder for saved wallpapers, three marker strings
 * matched against ad-timing config values, and a notification channel id.
 */
package com.eltevel;

import android.os.Environment;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class Constants {
    public static final File SAVE_WALLPAPERS_DIRECTORY = new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WallpapersOneClick");

    public static final String PRE = "przed";
    public static final String POST = "po";
    public static final String NONE = "brak";

    @NotNull
    public static final String WALLPAPER_DOWNLOADED_CHANNEL_ID = "wallpaperDownloadedChannel";

    static {
      // Runs once when the class loads, and the boolean result is ignored.
      SAVE_WALLPAPERS_DIRECTORY.mkdirs();
    }
  }
