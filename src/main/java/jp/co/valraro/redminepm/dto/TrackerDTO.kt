/*
 * Holds one tracker; Gson fills trackerID from the JSON field id.
 */
package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TrackerDTO(
    var pkID: Int,
    var accountID: Int,
    var projectID: Int,
    @SerializedName("id")
    var trackerID: Int,
    var name: String,
    var color: String
) : Serializable
