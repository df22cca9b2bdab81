package app.account;

import java.util.List;

import app.network.LicenseType;
import app.network.Session;
import jp.co.valraro.redminepm.activity.LicenseActivity;

public final class LicenseListHandler extends k.q.c.j_2 implements k.q.b.b<List<i.a.a.a.b0>, k.k_2> {
    public final LicenseLoadHandler parent;

    public LicenseListHandler(LicenseLoadHandler licenseLoadHandler) {
        super(1);
        this.parent = licenseLoadHandler;
    }

    @Override // k.q.b.b
    public k.k_2 a(List<i.a.a.a.b0> list) {
        // A null list or null details leaves the license type and skuDetails unchanged. The parent
        // callback still runs in every case.
        if (list != null) {
            i.a.a.a.b0 details = (i.a.a.a.b0) k.m.i_2.b(list);
            if (details != null) {
                // A purchased entry sets PRO. Anything else sets FREE.
                if (LicenseActivity.getPurchaseManager(this.parent.activity).isPurchased(details)) {
                    Session.INSTANCE.setLicenseType(LicenseType.PRO);
                } else {
                    Session.INSTANCE.setLicenseType(LicenseType.FREE);
                }
                this.parent.activity.skuDetails = details;
            }
        }
        this.parent.callback.invoke();
        return k.k_2.a;
    }
}
