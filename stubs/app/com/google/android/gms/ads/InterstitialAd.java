// Stand-in for the Google Mobile Ads SDK, which no registry serves: see stubs/README.md.
// No ad comes from a network: loading marks the ad loaded at once; showing reports it opened,
// then closed on the next pass of the main loop, and leaves it to be loaded again.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
  private String adUnitId;
  private AdListener adListener = new AdListener() {};
  private boolean loaded;

  public InterstitialAd(Context context) {}

  public String getAdUnitId() {
    return adUnitId;
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public AdListener getAdListener() {
    return adListener;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void loadAd(AdRequest request) {
    loaded = true;
    // Calls back before loadAd returns, whereas the SDK calls back only after its network load.
    adListener.onAdLoaded();
  }

  public void show() {
    if (!loaded) {
      return;
    }
    loaded = false;
    adListener.onAdOpened();
    new Handler(Looper.getMainLooper()).post(() -> adListener.onAdClosed());
  }
}
