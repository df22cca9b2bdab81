package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName

/**
 * 優先度
 */
data class IssuePriorityDTO(var pkID: Int, var accountID: Int, @SerializedName("id") var issuePropertyID: Int, var name: String, var isDefault: Boolean = false)
