// Stand-in (stubs/): Google Mobile Ads is not served by the registries here, and no ad service is
// rebuilt. Only the members the app calls; no ad is ever fetched or shown.
package i.d.b.a.h.a;

import android.content.Context;

/** Mobile Ads initialiser (the obfuscated name InitActivity uses). */
public final class w32 {
  private static final w32 INSTANCE = new w32();

  public static w32 a() {
    return INSTANCE;
  }

  /** Initialises nothing: there is no ad service. */
  public void a(Context context, String applicationCode, Object listener) {
  }
}
