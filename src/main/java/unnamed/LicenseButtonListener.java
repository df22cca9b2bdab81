package unnamed;

import android.view.View;

import app.network.BillingManager;
import app.network.DialogHelper;

import i.a.a.a.b0;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.activity.LicenseActivity;

/**
 * Buy (action 0) and restore (action 1) buttons of the licence screen.
 */
public final class LicenseButtonListener implements View.OnClickListener {
    public final int action;
    public final LicenseActivity activity;

    @Override
    public final void onClick(View view) {
        b0 skuDetails = this.activity.skuDetails;
        // Without the product's details (no connection to the store) nothing can be bought or
        // restored, so the failure is reported at once.
        if (skuDetails == null) {
            if (this.action == 0) {
                new DialogHelper(this.activity).showErrorDialog(this.activity.getString(R.string.ERROR_LICENSE_PURCHASE_FAILED));
            } else {
                this.activity.onFailure();
            }
            return;
        }
        BillingManager billing = LicenseActivity.getPurchaseManager(this.activity);
        if (this.action == 0) {
            // The result comes back through BillingManager.a → handlePurchase → onPurchaseFound.
            billing.launchPurchaseFlow(this.activity, skuDetails);
        } else {
            // The result comes back through PurchaseHistoryListener → onSuccess or onFailure.
            billing.queryPurchaseHistory(skuDetails);
        }
    }

    public LicenseButtonListener(int action, LicenseActivity activity) {
        this.action = action;
        this.activity = activity;
    }
}
