// Stand-in (stubs/): Google Mobile Ads is not served by the registries here, and no ad service is
// rebuilt. Only the members the app calls; no ad is ever fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The banner view of a layout; it stays empty. */
public final class AdView extends FrameLayout {
  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Loads nothing: there is no ad service. */
  public void loadAd(AdRequest request) {
  }
}
