// Stand-in for the Google Mobile Ads SDK, which no registry serves: see stubs/README.md.
package com.google.android.gms.ads;

public class AdRequest {
  public static class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
