// Stand-in (stubs/): Google Play Billing is not served by the registries here. It keeps the obfuscated
// names that app.network.BillingManager uses, and only the members it calls. There is no store on this
// machine, so no billing service ever connects and every answer is "not ready / unavailable" (unpaid).
package i.a.a.a;

import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from its JSON. */
public final class x {
  public final JSONObject c;

  public x(String json) throws JSONException {
    this.c = new JSONObject(json);
  }

  /** Purchases result: the result and the purchases. */
  public static final class a {
    public final v b;
    public final List<x> a;

    public a(v result, List<x> purchases) {
      this.b = result;
      this.a = purchases;
    }
  }
}
