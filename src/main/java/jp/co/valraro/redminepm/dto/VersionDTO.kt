package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * バージョンDTO
 */
data class VersionDTO(
    val pkID: Int,
    var accountID: Int,
    var projectID: Int,
    @SerializedName("id") var versionID: Int,
    var name: String,
    var status: VersionStatus?,
    var description: String?,
    var dueDate: Date?,
    var sharing: String?,
    var createdOn: Date,
    var updatedOn: Date
): Serializable
