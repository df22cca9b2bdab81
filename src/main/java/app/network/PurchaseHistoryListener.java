/*
 * Receives a purchase history list and sets history when any record's productId equals the
 * product's a() value. It then calls onSuccess or onFailure on the BillingManager's listener, and
 * skips the call when that listener is null.
 */
package app.network;

import i.a.a.a.b0;

import java.util.Iterator;
import java.util.List;

public final class PurchaseHistoryListener implements i.a.a.a.z {
   public final b0 purchase;
   /**
    * BillingManager passes a new BooleanRef for each query, so the flag starts false; nothing here
    * resets it once it is set.
    */
   public final kotlin.jvm.internal.Ref.BooleanRef history;
   public final BillingManager billing;

   public final void a(i.a.a.a.v billingResult, List<i.a.a.a.y> purchaseHistoryRecordList) {
      // A null list fails this check before any callback runs; the result code is never read, so
      // only the records decide the outcome.
      kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(purchaseHistoryRecordList, "purchaseHistoryRecordList");

      Iterator<i.a.a.a.y> iterator = purchaseHistoryRecordList.iterator();

      while (iterator.hasNext()) {
         i.a.a.a.y record = iterator.next();
         kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(record, "p");
         if (kotlin.jvm.internal.Intrinsics.areEqual((Object) record.c.optString("productId"), (Object) this.purchase.a())) {
            this.history.element = true;
         }
      }

      BillingManager.PurchaseListener listener;
      if (this.history.element) {
         listener = this.billing.listener;
         if (listener != null) {
            listener.onSuccess();
         }
      } else {
         listener = this.billing.listener;
         if (listener != null) {
            listener.onFailure();
         }
      }

   }

   public PurchaseHistoryListener(BillingManager billing, b0 purchase, kotlin.jvm.internal.Ref.BooleanRef history) {
      this.billing = billing;
      this.purchase = purchase;
      this.history = history;
   }
}
