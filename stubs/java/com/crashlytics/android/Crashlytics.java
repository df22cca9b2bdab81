// Stand-in (stubs/): the earlier Crashlytics SDK (before Fabric) is served only from its vendor's
// discontinued repository, not by the registries here. Only the member the older
// view.activity.account.AccountListActivity calls; nothing is reported anywhere.
package com.crashlytics.android;

import android.content.Context;

/** The crash reporter. */
public final class Crashlytics {
  private Crashlytics() {
  }

  /** Starts nothing: there is no crash-report service. */
  public static void start(Context context) {
  }
}
