// Stand-in for the Google Mobile Ads SDK, which no registry serves: see stubs/README.md.
// A loaded banner is a plain coloured strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Ignores the request and loads nothing from the network, unlike the SDK.
   */
  public void loadAd(AdRequest request) {
    setMinimumWidth((int) (320 * getResources().getDisplayMetrics().density));
    setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
    setBackgroundColor(0xFF9E9D24);
  }
}
