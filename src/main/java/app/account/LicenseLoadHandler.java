/*
 * Runs when it is given a Boolean. It stores the current purchases on LicenseActivity, then
 * queries product details, which LicenseListHandler turns into the license type before it calls
 * callback.
 */
package app.account;

import jp.co.valraro.redminepm.activity.LicenseActivity;

public final class LicenseLoadHandler extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> {
    public final kotlin.jvm.functions.Function0 callback;
    public final LicenseActivity activity;

    public LicenseLoadHandler(LicenseActivity licenseActivity, kotlin.jvm.functions.Function0 callback) {
        super(1);
        this.activity = licenseActivity;
        this.callback = callback;
    }

    @Override // kotlin.jvm.functions.Function1
    public kotlin.Unit invoke(Boolean bool) {
        // The Boolean is unboxed and discarded, so a null argument throws, and false proceeds the
        // same as true.
        bool.booleanValue();
        LicenseActivity licenseActivity = this.activity;
        licenseActivity.purchases = LicenseActivity.getPurchaseManager(licenseActivity).queryPurchases();
        LicenseActivity.getPurchaseManager(this.activity).querySkuDetails(new LicenseListHandler(this));
        return kotlin.Unit.INSTANCE;
    }
}
