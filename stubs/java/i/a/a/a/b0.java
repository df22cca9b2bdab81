// Stand-in (stubs/): Google Play Billing is not served by the registries here. It keeps the obfuscated
// names that app.network.BillingManager uses, and only the members it calls. There is no store on this
// machine, so no billing service ever connects and every answer is "not ready / unavailable" (unpaid).
package i.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/** SKU details, read from their JSON. */
public final class b0 {
  public final String b;
  public final JSONObject c;

  public b0(String json) throws JSONException {
    this.b = json;
    this.c = new JSONObject(json);
  }

  /** The product id. */
  public String a() {
    return c.optString("productId");
  }
}
