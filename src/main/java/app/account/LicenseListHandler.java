/*
 * Receives the product-details list queried by LicenseLoadHandler. It sets the session license
 * type from the first entry, stores that entry on LicenseActivity, and then runs the callback that
 * LicenseLoadHandler was given.
 */
package app.account;

import java.util.List;

import app.network.LicenseType;
import app.network.Session;
import jp.co.valraro.redminepm.activity.LicenseActivity;

public final class LicenseListHandler extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<List<? extends i.a.a.a.b0>, kotlin.Unit> {
    public final LicenseLoadHandler parent;

    public LicenseListHandler(LicenseLoadHandler licenseLoadHandler) {
        super(1);
        this.parent = licenseLoadHandler;
    }

    @Override // kotlin.jvm.functions.Function1
    public kotlin.Unit invoke(List<? extends i.a.a.a.b0> list) {
        // A null or empty list leaves the license type and skuDetails unchanged, but the callback
        // below still runs.
        if (list != null) {
            i.a.a.a.b0 details = (i.a.a.a.b0) kotlin.collections.CollectionsKt.firstOrNull(list);
            if (details != null) {
                // The type is PRO if the purchase manager reports this product as purchased, and
                // FREE otherwise.
                if (LicenseActivity.getPurchaseManager(this.parent.activity).isProductPurchased(details)) {
                    Session.INSTANCE.setLicenseType(LicenseType.PRO);
                } else {
                    Session.INSTANCE.setLicenseType(LicenseType.FREE);
                }
                this.parent.activity.skuDetails = details;
            }
        }
        this.parent.callback.invoke();
        return kotlin.Unit.INSTANCE;
    }
}
