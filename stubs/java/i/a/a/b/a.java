// Stand-in (stubs/): Google Play Billing is not served by the registries here. It keeps the obfuscated
// names that app.network.BillingManager uses, and only the members it calls. There is no store on this
// machine, so no billing service ever connects and every answer is "not ready / unavailable" (unpaid).
package i.a.a.b;

import android.util.Log;

/** Billing log helper. */
public final class a {
  public static void b(String tag, String message) {
    Log.v(tag, message);
  }

  public static void c(String tag, String message) {
    Log.w(tag, message);
  }
}
