package app.network

import android.content.Context
import android.content.ContextWrapper
import jp.co.valraro.redminepm.common.AppApplication
import java.io.File

/**
 * Reads database values and finds the saved user icons.
 */
object IconFiles {
    @JvmField
    val instance: IconFiles = this

    /** An INTEGER column as Int; anything else is 0. */
    fun asInt(value: Any?): Int = (value as? Number)?.toInt() ?: 0

    /** Whether an INTEGER flag column is 1. */
    fun isValueOne(value: Any?): Boolean = asInt(value) == 1

    /** The icon the sync saved for a user of an account (images/icons/<accountID>/<userID>.jpg), or null. */
    fun getIconFile(accountID: Int, userID: Int?): File? {
        if (userID == null) return null
        val dir = ContextWrapper(AppApplication.appContext).getDir("images", Context.MODE_PRIVATE)
        val file = File(dir, String.format("icons/%d/%d.jpg", accountID, userID))
        return if (file.exists()) file else null
    }
}
