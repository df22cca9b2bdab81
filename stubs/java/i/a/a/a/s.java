// Stand-in (stubs/): Google Play Billing is not served by the registries here. It keeps the obfuscated
// names that app.network.BillingManager uses, and only the members it calls. There is no store on this
// machine, so no billing service ever connects and every answer is "not ready / unavailable" (unpaid).
package i.a.a.a;

import java.util.concurrent.Callable;

/** Task: query purchases. Without a billing service there are none. */
public final class s implements Callable<x.a> {
  public s(o client, String skuType) {
  }

  @Override
  public x.a call() {
    return new x.a(w.c, null);
  }
}
