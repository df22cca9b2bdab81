// Stand-in (stubs/): Google Play Billing is not served by the registries here. It keeps the obfuscated
// names that app.network.BillingManager uses, and only the members it calls. There is no store on this
// machine, so no billing service ever connects and every answer is "not ready / unavailable" (unpaid).
package i.a.a.a;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Billing client implementation. a_4 is the state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
public final class o extends d {
  public int a_4;
  public final String b = "2.0.3";
  public final i.a.a.a.c d;
  public final Context e;
  public ServiceConnection i_4;
  public boolean n;
  private ExecutorService executor;

  public o(Context context, int childDirected, int underAgeOfConsent, boolean pendingPurchases, a0 listener) {
    this.e = context.getApplicationContext();
    this.d = new i.a.a.a.c(this.e, listener);
  }

  @Override
  public boolean a() {
    return a_4 == 2 && i_4 != null;
  }

  /** Result to report when a task could not be started. */
  public v b() {
    return a_4 == 0 || a_4 == 3 ? w.n : w.j;
  }

  /** Runs the task in the background; the timeout task is not scheduled here. */
  public <T> Future<T> a(Callable<T> task, long timeoutMillis, Runnable onTimeout) {
    if (executor == null) {
      executor = Executors.newSingleThreadExecutor();
    }
    return executor.submit(task);
  }

  /** Starts buying a product; without a billing service it cannot start. */
  public v a(Activity activity, b0 skuDetails) {
    return w.n;
  }

  /** Asks for the purchase history; without a billing service there is none. */
  public void a(String skuType, z listener) {
    listener.a(w.n, new ArrayList<>());
  }

  /** Connection to the billing service; it reports the setup result to the listener. */
  public final class c implements ServiceConnection {
    private final t listener;

    public c(t listener, Object unused) {
      this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // No billing service exists here to talk to: report it unavailable.
      a_4 = 0;
      listener.a(w.c);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      a_4 = 0;
    }
  }
}
