// Stand-in (stubs/): Fabric/Crashlytics is discontinued and not served by the registries here. It keeps
// the obfuscated names InitActivity uses; nothing is reported anywhere.
package j.a.a.a;

import android.content.Context;

/** Fabric: starts its kits. */
public final class f {
  /** Starts nothing: there is no crash-report service. */
  public static void a(Context context, Object... kits) {
  }
}
