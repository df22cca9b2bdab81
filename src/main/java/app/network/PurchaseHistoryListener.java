package app.network;

import i.a.a.a.b0;

import java.util.Iterator;
import java.util.List;

/**
 * Tells billing.listener whether any history record has the productId of purchase.
 */
public final class PurchaseHistoryListener implements i.a.a.a.z {
   public final b0 purchase;
   public final k.q.c.n_2 history;
   public final BillingManager billing;

   public final void a(i.a.a.a.v billingResult, List<i.a.a.a.y> purchaseHistoryRecordList) {
      k.q.c.i_2.a(purchaseHistoryRecordList, "purchaseHistoryRecordList");

      Iterator<i.a.a.a.y> iterator = purchaseHistoryRecordList.iterator();

      while (iterator.hasNext()) {
         i.a.a.a.y record = iterator.next();
         k.q.c.i_2.a(record, "p");
         if (k.q.c.i_2.a((Object) record.c.optString("productId"), (Object) this.purchase.a())) {
            // The flag is only ever set here, so a true left in the shared holder from earlier
            // stays true.
            this.history.e = true;
         }
      }

      BillingManager.PurchaseListener listener;
      if (this.history.e) {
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

   public PurchaseHistoryListener(BillingManager billing, b0 purchase, k.q.c.n_2 history) {
      this.billing = billing;
      this.purchase = purchase;
      this.history = history;
   }
}
