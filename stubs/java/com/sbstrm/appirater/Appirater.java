// Stand-in (stubs/): Appirater (sbstrm's app-rating prompt, an apklib never published to a registry) is
// not served by the registries here. Only the member view.activity.GlobalNavigationActivity calls;
// there is no store to rate the app in, so it never asks.
package com.sbstrm.appirater;

import android.content.Context;

/** Counts launches and asks for a rating. */
public final class Appirater {
  private Appirater() {
  }

  /** Counts nothing and shows no prompt. */
  public static void appLaunched(Context context) {
  }
}
