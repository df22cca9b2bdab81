// Stand-in (stubs/): Google Play Billing is not served by the registries here. It keeps the obfuscated
// names that app.network.BillingManager uses, and only the members it calls. There is no store on this
// machine, so no billing service ever connects and every answer is "not ready / unavailable" (unpaid).
package i.a.a.a;

/** Timeout of a SKU details query. */
public final class g_2 implements Runnable {
  private final c0 listener;

  public g_2(o client, c0 listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    listener.a(w.o, null);
  }
}
