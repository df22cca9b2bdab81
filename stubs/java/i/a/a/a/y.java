// Stand-in (stubs/): Google Play Billing is not served by the registries here. It keeps the obfuscated
// names that app.network.BillingManager uses, and only the members it calls. There is no store on this
// machine, so no billing service ever connects and every answer is "not ready / unavailable" (unpaid).
package i.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase-history record, read from its JSON. */
public final class y {
  public final JSONObject c;

  public y(String json) throws JSONException {
    this.c = new JSONObject(json);
  }
}
