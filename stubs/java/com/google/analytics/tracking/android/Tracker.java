// Stand-in (stubs/): Google Analytics for Android v2 (a retired SDK jar) is not served by the registries
// here. Only the members pmfw.util.GoogleAnalytics calls; nothing is tracked or reported anywhere.
package com.google.analytics.tracking.android;

/** A tracker; it sends nothing. */
public final class Tracker {
  Tracker() {
  }

  public void sendEvent(String category, String action, String label, Long value) {
  }

  public void sendView(String appScreen) {
  }
}
