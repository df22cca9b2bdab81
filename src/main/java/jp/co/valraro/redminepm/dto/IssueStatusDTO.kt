package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName

/**
 * チケットステータス
 */
data class IssueStatusDTO(
    var pkID: Int,
    var accountID: Int,
    var projectID: Int,
    @SerializedName("id") var issueStatusID: Int,
    var name: String,
    var isDefault: Boolean,
    var isClosed: Boolean
)
