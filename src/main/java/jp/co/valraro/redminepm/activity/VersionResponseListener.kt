/*
 * Converts the version response into the continuation's three-way result: null for any error,
 * otherwise whether the server's build number is at most 55. Each resume is guarded by isActive,
 * so a cancelled continuation is left alone.
 */
package jp.co.valraro.redminepm.activity

import app.network.HttpResponse
import app.network.ResponseListener
import jp.co.valraro.redminepm.dto.AppVersionDTO
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class VersionResponseListener(
    private val continuation: CancellableContinuation<Boolean?>
) : ResponseListener<AppVersionDTO> {
    override fun onError(code: Int, message: String?) {
        if (continuation.isActive) {
            continuation.resume(null)
        }
    }

    override fun onSuccess(response: HttpResponse<AppVersionDTO>?) {
        val build = response?.body?.androidBuildVersion
        if (continuation.isActive) {
            // サーバーが示すビルド番号が 55 以下ならこのバージョンで利用可能
            val isSupported = build != null && build <= 55
            continuation.resume(isSupported)
        }
    }
}
