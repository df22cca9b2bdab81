// Stand-in (stubs/): Google Play Billing is not served by the registries here. It keeps the obfuscated
// names that app.network.BillingManager uses, and only the members it calls. There is no store on this
// machine, so no billing service ever connects and every answer is "not ready / unavailable" (unpaid).
package i.a.a.a;

/** Billing result constants, by response code. */
public final class w {
  public static final v b = new v(-2); // feature not supported
  public static final v c = new v(3); // billing unavailable
  public static final v d = new v(5); // developer error: already connecting
  public static final v f = new v(5); // developer error: bad sku type
  public static final v i_4 = new v(5); // developer error: bad token
  public static final v j = new v(6); // error
  public static final v m = new v(0); // ok
  public static final v n = new v(-1); // service disconnected
  public static final v o = new v(-3); // service timeout
}
