// Stand-in (stubs/): Google Play Billing is not served by the registries here. It keeps the obfuscated
// names that app.network.BillingManager uses, and only the members it calls. There is no store on this
// machine, so no billing service ever connects and every answer is "not ready / unavailable" (unpaid).
package i.a.a.a;

import java.util.concurrent.Callable;

/** Task: acknowledge a purchase. Without a billing service it fails. */
public final class m_2 implements Callable<Object> {
  private final b listener;

  public m_2(o client, a params, b listener) {
    this.listener = listener;
  }

  @Override
  public Object call() {
    listener.a(w.c);
    return null;
  }
}
