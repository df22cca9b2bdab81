package app.account;

import jp.co.valraro.redminepm.activity.LicenseActivity;

public final class LicenseLoadHandler extends k.q.c.j_2 implements k.q.b.b<Boolean, k.k_2> {
    public final k.q.b.a callback;
    public final LicenseActivity activity;

    public LicenseLoadHandler(LicenseActivity licenseActivity, k.q.b.a callback) {
        super(1);
        this.activity = licenseActivity;
        this.callback = callback;
    }

    @Override // k.q.b.b
    public k.k_2 a(Boolean bool) {
        // The value is unboxed but otherwise ignored, so a null argument throws.
        bool.booleanValue();
        LicenseActivity licenseActivity = this.activity;
        licenseActivity.purchases = LicenseActivity.getPurchaseManager(licenseActivity).queryPurchases();
        // Processing continues in LicenseListHandler, which runs callback when it finishes.
        LicenseActivity.getPurchaseManager(this.activity).querySkuDetails(new LicenseListHandler(this));
        return k.k_2.a;
    }
}
