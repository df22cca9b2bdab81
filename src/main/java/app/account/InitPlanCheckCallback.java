/*
 * Sets the session licence type from a billing check, then resumes a coroutine waiting in the
 * version check handler. The first element of the received list goes to the handler's billing
 * object: purchased gives PRO, otherwise FREE.
 */
package app.account;

import java.util.List;

import app.network.LicenseType;
import app.network.Session;
import jp.co.valraro.redminepm.activity.VersionCheckHandler;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class InitPlanCheckCallback extends Lambda<Unit> implements Function1<List<?>, Unit> {

    public final VersionCheckHandler handler;

    public InitPlanCheckCallback(VersionCheckHandler handler) {
        // Arity 1 matches the single list argument of invoke.
        super(1);
        this.handler = handler;
    }

    @Override
    public Unit invoke(List<?> list) {
        // With a null or empty list the licence type is left unchanged, but the waiting coroutine
        // is still resumed below.
        if (list != null) {
            i.a.a.a.b0 proAccount = (i.a.a.a.b0) kotlin.collections.CollectionsKt.firstOrNull(list);
            if (proAccount != null) {
                if (this.handler.getBilling().isProductPurchased(proAccount)) {
                    Session.INSTANCE.setLicenseType(LicenseType.PRO);
                } else {
                    Session.INSTANCE.setLicenseType(LicenseType.FREE);
                }

            }
        }
        // Resume the waiting coroutine only while it is still active
        if (this.handler.getContinuation().isActive()) {
            Continuation continuation = this.handler.getContinuation();
            Unit result = Unit.INSTANCE;
            // Resuming with Unit completes the suspended call normally and carries no licence
            // result.
            continuation.resumeWith(result);
        }
        return Unit.INSTANCE;
    }
}
