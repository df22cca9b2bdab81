// Stand-in (stubs/): Google Play Billing is not served by the registries here. It keeps the obfuscated
// names that app.network.BillingManager uses, and only the members it calls. There is no store on this
// machine, so no billing service ever connects and every answer is "not ready / unavailable" (unpaid).
package i.a.a.a;

import java.util.List;

/** Purchase-history listener. */
public interface z {
  void a(v billingResult, List<y> records);
}
