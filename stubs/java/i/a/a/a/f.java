// Stand-in (stubs/): Google Play Billing is not served by the registries here. It keeps the obfuscated
// names that app.network.BillingManager uses, and only the members it calls. There is no store on this
// machine, so no billing service ever connects and every answer is "not ready / unavailable" (unpaid).
package i.a.a.a;

import java.util.List;
import java.util.concurrent.Callable;

/** Task: query SKU details. Without a billing service none are found. */
public final class f implements Callable<Object> {
  private final c0 listener;

  public f(o client, String skuType, List<String> skus, c0 listener) {
    this.listener = listener;
  }

  @Override
  public Object call() {
    listener.a(w.c, null);
    return null;
  }
}
