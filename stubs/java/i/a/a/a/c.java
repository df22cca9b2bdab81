// Stand-in (stubs/): Google Play Billing is not served by the registries here. It keeps the obfuscated
// names that app.network.BillingManager uses, and only the members it calls. There is no store on this
// machine, so no billing service ever connects and every answer is "not ready / unavailable" (unpaid).
package i.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Billing broadcast manager: the receiver of purchase updates. */
public final class c {
  public final Context a_4;
  public final b b;

  public c(Context context, a0 listener) {
    this.a_4 = context;
    this.b = new b(listener);
  }

  /** Receiver of purchase updates; b tells whether it is registered. */
  public static final class b extends BroadcastReceiver {
    public final a0 a;
    public boolean b;

    public b(a0 listener) {
      this.a = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      a.a(w.j, null);
    }
  }
}
