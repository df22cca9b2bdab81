// Stand-in (stubs/): Google Mobile Ads is not served by the registries here, and no ad service is
// rebuilt. Only the members the app calls; no ad is ever fetched or shown.
package com.google.android.gms.ads;

/** An ad request. */
public final class AdRequest {
  private AdRequest() {
  }

  /** Builds a request. */
  public static final class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
