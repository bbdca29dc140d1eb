// Stand-in for Crashlytics, which no registry serves: see stubs/README.md. Reports go to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
  private static final String TAG = "Crashlytics";

  public static void setInt(String key, int value) {
    Log.i(TAG, key + "=" + value);
  }

  public static void setString(String key, String value) {
    Log.i(TAG, key + "=" + value);
  }

  /**
   * Writes to the log only, where Crashlytics records a non-fatal report for upload.
   */
  public static void logException(Throwable throwable) {
    Log.e(TAG, "report", throwable);
  }
}
