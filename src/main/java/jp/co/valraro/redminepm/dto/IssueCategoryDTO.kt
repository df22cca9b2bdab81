/*
 * Serializable issue category row; Gson maps the JSON key "id" to issueCategoryID, and
 * assignedToID may be null.
 */
package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class IssueCategoryDTO(
    var pkID: Int,
    var accountID: Int,
    @SerializedName("id") var issueCategoryID: Int,
    var projectID: Int,
    var name: String,
    var assignedToID: Int?
) : Serializable
