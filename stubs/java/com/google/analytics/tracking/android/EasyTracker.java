// Stand-in (stubs/): Google Analytics for Android v2 (a retired SDK jar) is not served by the registries
// here. Only the members pmfw.util.GoogleAnalytics calls; nothing is tracked or reported anywhere.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/** The shared tracker of the app's activities. */
public final class EasyTracker {
  private static final EasyTracker INSTANCE = new EasyTracker();
  private static final Tracker TRACKER = new Tracker();

  private EasyTracker() {
  }

  public static EasyTracker getInstance() {
    return INSTANCE;
  }

  public static Tracker getTracker() {
    return TRACKER;
  }

  /** Keeps nothing: there is no analytics service. */
  public void setContext(Context context) {
  }

  /** Starts no session. */
  public void activityStart(Activity activity) {
  }

  /** Ends no session. */
  public void activityStop(Activity activity) {
  }
}
