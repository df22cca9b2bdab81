/*
 * Holds one activity of an account; Gson fills timeEntryActivityID from the JSON key id.
 */
package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName

data class TimeEntryActivityDTO(
        var pkID: Int,
        var accountID: Int,
        @SerializedName("id")
        var timeEntryActivityID: Int,
        var name: String,
        var isDefault: Boolean = false
)
