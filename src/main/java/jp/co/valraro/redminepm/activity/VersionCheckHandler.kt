package jp.co.valraro.redminepm.activity

import app.account.InitPlanCheckCallback
import app.network.BillingManager
import kotlinx.coroutines.CancellableContinuation

internal class VersionCheckHandler(
    val billing: BillingManager,
    val continuation: CancellableContinuation<Unit>
) : (Boolean) -> Unit {
    /**
     * The product is queried whatever the value of success, and this handler is passed along so the
     * callback can reach the continuation.
     */
    override fun invoke(success: Boolean) {
        val callback = InitPlanCheckCallback(this)
        billing.querySkuDetails(callback)
    }
}
