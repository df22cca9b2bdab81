/*
 * Drives in-app purchases of a single product through the i.a.a.a client: connecting, fetching the
 * product's details, launching a purchase, and checking current purchases or purchase history.
 * startConnection must report success first, because querySkuDetails and queryPurchases do nothing
 * useful unless isReady sees both the connected flag and client.a() returning true. Purchase
 * results arrive in a(result, purchases) and go to handlePurchase, which acknowledges
 * unacknowledged purchases before reporting them to listener. History checks report to that same
 * listener through PurchaseHistoryListener.
 */
package app.network;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import i.a.a.a.b0;
import i.a.a.a.c0;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class BillingManager implements i.a.a.a.a0 {
   public i.a.a.a.d billingClient;
   /**
    * Set by callers and may stay null; every notification checks it for null first.
    */
   public BillingManager.PurchaseListener listener;
   public final Context context;
   /**
    * True only when the most recent connection callback carried code 0; isReady also requires
    * client.a() to return true.
    */
   public boolean connected;

   /**
    * Blocks the calling thread for up to 5000 ms inside queryPurchases, and returns false when the
    * client is not ready, because queryPurchases then returns null.
    */
   public final boolean isProductPurchased(b0 skuDetails) {
      if (skuDetails == null) {
         kotlin.jvm.internal.Intrinsics.throwJavaNpe("skuDetails");
         throw null;
      }
      List<i.a.a.a.x> purchases = queryPurchases();
      boolean isFound = false;

      if (purchases != null) {
         for (final Iterator<i.a.a.a.x> iterator = purchases.iterator(); iterator.hasNext();) {
            i.a.a.a.x purchase = iterator.next();
            // Compares the purchase JSON's productId with skuDetails.a(); the loop keeps going
            // after a match, which does not change the result.
            if (kotlin.jvm.internal.Intrinsics.areEqual((Object) purchase.c.optString("productId"), (Object) skuDetails.a())) {
               isFound = true;
            }
         }
      }

      return isFound;
   }

   public final void startConnection(final kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> handler) {
      if (handler == null) {
         kotlin.jvm.internal.Intrinsics.throwJavaNpe("handler");
         throw null;
      }
      i.a.a.a.d billingClient = this.billingClient;

      i.a.a.a.t listener = new i.a.a.a.t() {
         public void a(i.a.a.a.v billingResult) {
            BillingManager manager;
            kotlin.jvm.functions.Function1 so;
            // A null result counts as failure and only code 0 sets connected; the handler receives
            // the new flag in both cases.
            if (billingResult != null && billingResult.a == 0) {
               manager = BillingManager.this;
               manager.connected = true;
               so = handler;
            } else {
               manager = BillingManager.this;
               manager.connected = false;
               so = handler;
            }
            so.invoke(manager.connected);
         }
      };
      i.a.a.a.o serv = (i.a.a.a.o) billingClient;
      // There are four outcomes: already connected, connecting in progress (a_4 == 1), closed for
      // good (a_4 == 3), or a new bind attempt. The first three answer the listener at once.
      if (serv.a()) {
         i.a.a.b.a.b("BillingClient", "Service connection is valid. No need to re-initialize.");
         listener.a(i.a.a.a.w.m);
      } else if (serv.a_4 == 1) {
         i.a.a.b.a.c("BillingClient", "Client is already in the process of connecting to billing service.");
         listener.a(i.a.a.a.w.d);
      } else if (serv.a_4 == 3) {
         i.a.a.b.a.c("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
         listener.a(i.a.a.a.w.n);
      } else {
         // Marks the client as connecting before binding, so a second call made meanwhile takes
         // the a_4 == 1 branch instead of binding twice.
         serv.a_4 = 1;
         i.a.a.a.c brd = serv.d;
         i.a.a.a.c.b pcl = brd.b;
         Context cx = brd.a_4;
         IntentFilter intent = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
         // The b flag stops the receiver from being registered again when startConnection runs
         // after an earlier failed bind, because that failure resets a_4 but leaves b set.
         if (!pcl.b) {
            cx.registerReceiver(brd.b, intent);
            pcl.b = true;
         }

         i.a.a.b.a.b("BillingClient", "Starting in-app billing setup.");
         // The listener is handed to the connection object bound below; after a successful bind
         // this method returns without calling the listener itself.
         serv.i_4 = serv.new c(listener, null);
         Intent playIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
         playIntent.setPackage("com.android.vending");
         List resolveInfos = serv.e.getPackageManager().queryIntentServices(playIntent, 0);
         // Only the first resolved service is used, and only when it belongs to
         // com.android.vending and has a class name; every other case falls through to the failure
         // report.
         if (resolveInfos != null && true ^ resolveInfos.isEmpty()) {
            ResolveInfo info = (ResolveInfo) resolveInfos.get(0);
            if (info.serviceInfo != null) {
               String packageName = info.serviceInfo.packageName;
               String className = info.serviceInfo.name;
               if ("com.android.vending".equals(packageName) && className != null) {
                  ComponentName component = new ComponentName(packageName, className);
                  Intent explicitServiceIntent = new Intent(playIntent);
                  explicitServiceIntent.setComponent(component);
                  explicitServiceIntent.putExtra("playBillingLibraryVersion", serv.b);
                  if (serv.e.bindService(explicitServiceIntent, serv.i_4, 1)) {
                     i.a.a.b.a.b("BillingClient", "Service was bonded successfully.");
                     return;
                  }
                  i.a.a.b.a.c("BillingClient", "Connection to Billing service is blocked.");

               } else {
                  i.a.a.b.a.c("BillingClient", "The device doesn't have valid Play Store.");
               }
            }
         }

         // Resets the state to 0 so that a later call can try to bind again, then reports w.c to
         // the listener.
         serv.a_4 = 0;
         i.a.a.b.a.b("BillingClient", "Billing service unavailable on device.");
         listener.a(i.a.a.a.w.c);
      }

   }

   /**
    * Query for product(sku) list.
    */
   public final void querySkuDetails(final kotlin.jvm.functions.Function1<? super List<? extends b0>, kotlin.Unit> handler) {
      if (handler == null) {
         kotlin.jvm.internal.Intrinsics.throwJavaNpe("handler");
         throw null;
      } else if (!this.isReady()) {
         handler.invoke(null);
      } else {
         ArrayList skuList = new ArrayList();

         // Only this one product id is requested, always with the type inapp.
         skuList.add("jp.co.valraro.redminepm.pro.buying_up.001");
         final ArrayList skuList2 = new ArrayList(skuList);
         i.a.a.a.d client = this.billingClient;
         c0 listener = new c0() {
            public final void a(i.a.a.a.v billingResult, List<b0> skuDetailsList) {
               kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(billingResult, "billingResult");
               kotlin.jvm.functions.Function1 callhandler;
               List<b0> list;

               // The handler gets the list only for code 0 with a non-null list; every other
               // outcome becomes null.
               if (billingResult.a == 0 && skuDetailsList != null) {
                  callhandler = handler;
                  list = skuDetailsList;
               } else {
                  callhandler = handler;
                  list = null;
               }
               callhandler.invoke(list);
            }
         };
         i.a.a.a.o billingImpl = (i.a.a.a.o) client;
         i.a.a.a.v responseBody;
         // On every path that does not return early, the listener is called with a null list, so
         // the handler sees null whatever the result code is.
         if (!billingImpl.a()) {
            responseBody = i.a.a.a.w.n;
         } else if (TextUtils.isEmpty("inapp")) {
            i.a.a.b.a.c("BillingClient", "Please fix the input params. SKU type can't be empty.");
            responseBody = i.a.a.a.w.f;
         } else {
            // Returns early, without calling listener here, when the call gives back a non-null
            // future; otherwise b() supplies the result, which is reported with a null list.
            if (billingImpl.a(new i.a.a.a.f(billingImpl, "inapp", skuList2, listener), 30000L, new i.a.a.a.g_2(billingImpl, listener)) != null) {
               return;
            }
            responseBody = billingImpl.b();
         }
         listener.a(responseBody, null);
      }
   }

   /**
    * Starts buying the product; the result comes back to a(result, purchases).
    */
   public final void launchPurchaseFlow(Activity activity, b0 skuDetails) {
      ((i.a.a.a.o) this.billingClient).a(activity, skuDetails);
   }

   /**
    * Asks for the purchase history; PurchaseHistoryListener tells the listener whether the product
    * is in it.
    */
   public final void queryPurchaseHistory(b0 skuDetails) {
      ((i.a.a.a.o) this.billingClient).a("inapp", new PurchaseHistoryListener(this, skuDetails, new kotlin.jvm.internal.Ref.BooleanRef()));
   }

   /**
    * Query for purchases.
    */
   public final List<i.a.a.a.x> queryPurchases() {
      // Returns null rather than an empty list when not ready, so callers must handle both.
      if (!this.isReady()) {
         return null;
      }
      i.a.a.a.o client = (i.a.a.a.o) this.billingClient;
      i.a.a.a.x.a result;
      if (!client.a()) {
         result = new i.a.a.a.x.a(i.a.a.a.w.n, null);
      } else if (TextUtils.isEmpty("inapp")) {
         i.a.a.b.a.c("BillingClient", "Please provide a valid SKU type.");
         result = new i.a.a.a.x.a(i.a.a.a.w.f, null);
      } else {
         // Waits for up to 5000 ms on the calling thread. A timeout or cancellation becomes w.o
         // and any other failure becomes w.j, each with a null list.
         Future future = client.a(new i.a.a.a.s(client, "inapp"), 5000L, null);
         try {
            result = (i.a.a.a.x.a) future.get(5000L, TimeUnit.MILLISECONDS);
         } catch (TimeoutException | CancellationException e) {
            result = new i.a.a.a.x.a(i.a.a.a.w.o, null);
         } catch (Exception e) {
            result = new i.a.a.a.x.a(i.a.a.a.w.j, null);
         }
      }
      kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(result, "billingClient.queryPurch\u2026lingClient.SkuType.INAPP)");
      // This list is null on every failure path above.
      return result.a;
   }

   /**
    * Purchase has done, acknowledge it.
    */
   public final void handlePurchase(final i.a.a.a.x purchase) {
      int state;
      // purchaseState defaults to 1 when absent; purchases whose state is 4 are ignored, and all
      // others go on.
      if (purchase.c.optInt("purchaseState", 1) != 4) {
         state = 1;
      } else {
         state = 2;
      }

      if (state == 1) {
         // acknowledged defaults to true when missing, so such purchases skip acknowledgement and
         // are reported straight away.
         if (!purchase.c.optBoolean("acknowledged", true)) {
            JSONObject purchaseJson = purchase.c;
            // Prefers the token field and falls back to purchaseToken. When both are missing the
            // token is empty, and the request is refused below with w.i_4.
            String purchaseToken = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
            i.a.a.a.a params = new i.a.a.a.a(null);
            params.a = null;
            params.b = purchaseToken;
            i.a.a.a.d client = this.billingClient;
            i.a.a.a.b ackListener = new i.a.a.a.b() {
               public final void a(i.a.a.a.v it) {
                  kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(it, "it");
                  // The purchase is reported only after acknowledgement returns code 0; any other
                  // code drops it without notice.
                  if (it.a == 0) {
                     BillingManager.PurchaseListener current = BillingManager.this.listener;
                     if (current != null) {
                        current.onPurchaseFound(purchase);
                     }
                  }
               }
            };
            i.a.a.a.o billingImpl = (i.a.a.a.o) client;
            i.a.a.a.v result;
            if (!billingImpl.a()) {
               result = i.a.a.a.w.n;
            } else if (TextUtils.isEmpty(params.b)) {
               i.a.a.b.a.c("BillingClient", "Please provide a valid purchase token.");
               result = i.a.a.a.w.i_4;
            } else if (!billingImpl.n) {
               result = i.a.a.a.w.b;
            } else {
               // A non-null future means the acknowledgement answer arrives later through
               // ackListener; otherwise b()'s result is passed to it below.
               Future future = billingImpl.a(new i.a.a.a.m_2(billingImpl, params, ackListener), 30000L, new i.a.a.a.n_2(billingImpl, ackListener));
               if (future != null) {
                  return;
               }
               result = billingImpl.b();
            }

            // Every early result above also goes through ackListener, so it is handled exactly
            // like a later answer.
            ackListener.a(result);
         } else {
            BillingManager.PurchaseListener current = this.listener;
            if (current != null) {
               current.onPurchaseFound(purchase);
            }
         }
      }

   }

   /**
    * Codes 0 and 7 both pass every purchase to handlePurchase; any other code, or a null list, is
    * ignored.
    */
   public void a(i.a.a.a.v billingResult, List<i.a.a.a.x> purchases) {
      if (purchases != null) {
         if (billingResult != null && billingResult.a == 0) {
            Iterator<i.a.a.a.x> iterator = purchases.iterator();

            while (iterator.hasNext()) {
               this.handlePurchase(iterator.next());
            }
         } else if (billingResult != null && billingResult.a == 7) {
            Iterator<i.a.a.a.x> iterator = purchases.iterator();

            while (iterator.hasNext()) {
               this.handlePurchase(iterator.next());
            }
         }
      }

   }

   /**
    * client.a() is checked on every call, so a true connected flag on its own does not make the
    * manager ready.
    */
   public final boolean isReady() {
      if (this.connected) {
         i.a.a.a.d client = this.billingClient;
         kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(client, "billingClient");
         if (client.a()) {
            return true;
         }
      }

      return false;
   }

   public BillingManager(Context context) {
      if (context == null) {
         kotlin.jvm.internal.Intrinsics.throwJavaNpe("context");
         throw null;
      }
      this.context = context;
      Context clientContext = this.context;
      if (clientContext == null) {
         throw new IllegalArgumentException("Please provide a valid Context.");
      }
      // Passes this as the last argument, which is how purchase updates reach a(result,
      // purchases).
      this.billingClient = new i.a.a.a.o(clientContext, 0, 0, true, this);
   }

   /**
    * onPurchaseFound comes from handlePurchase; onSuccess and onFailure come only from
    * PurchaseHistoryListener after a history query.
    */
   public interface PurchaseListener {
      void onPurchaseFound(i.a.a.a.x purchase);

      void onSuccess();

      void onFailure();
   }
}
