// Stand-in for the Google Mobile Ads SDK, which no registry serves: see stubs/README.md.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
  /**
   * Only logs, where the SDK sets itself up.
   */
  public static void initialize(Context context, String applicationId) {
    Log.i("Ads", "initialized for " + applicationId);
  }
}
