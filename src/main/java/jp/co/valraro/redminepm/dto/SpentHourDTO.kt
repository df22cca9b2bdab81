/*
 * Holds one time entry logged against an issue; Gson maps the JSON key id to spentHourID, and
 * user, activity, spentOn and comments may be null.
 */
package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

data class SpentHourDTO(
        @SerializedName("id")
        val spentHourID: Int,
        val issueID: Int,
        val hours: Double,
        val createdOn: Date,
        val updatedOn: Date,
        val user: NameDTO?,
        val activity: NameDTO?,
        val spentOn: Date?,
        val comments: String?
) : Serializable
