package app.network

import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.common.AppApplication

/**
 * A failed step of the login, API-key or sync jobs: [errorCode] tells the step, [detail] is the server's text if any.
 */
class ApiException @JvmOverloads constructor(
    val errorCode: ErrorCode,
    val detail: String? = null
) : Exception(detail ?: errorCode.name) {

    /** The codes, each with its message resource (strings_sync.xml). */
    enum class ErrorCode(val messageID: Int) {
        E001001(R.string.E001001),
        E001002(R.string.E001002),
        E001003(R.string.E001003),
        E001004(R.string.E001004),
        E001005(R.string.E001005),
        E002001(R.string.E002001),
        E002002(R.string.E002002),
        E002003(R.string.E002003),
        E002004(R.string.E002004),
        E002005(R.string.E002005),
        E002006(R.string.E002006),
        E002007(R.string.E002007),
        E003001(R.string.E003001),
        E003002(R.string.E003002),
        E003003(R.string.E003003),
        E401001(R.string.E401001),
        E401002(R.string.E401002),
        E401003(R.string.E401003)
    }

    /** The message to show: the code's text, then the server's text on a new line when there is one. */
    val displayMessage: String
        get() {
            val text = AppApplication.appContext?.getString(errorCode.messageID) ?: errorCode.name
            return if (detail.isNullOrBlank()) text else "$text\n$detail"
        }
}
