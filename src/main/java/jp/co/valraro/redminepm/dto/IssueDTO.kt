package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * 課題データクラス
 */
data class IssueDTO(
        var pkID: Int? = null,
        var project: NameDTO,
        @SerializedName("id")
        var issueID: Int,
        var tracker: NameDTO? = null,
        @SerializedName("status")
        var issueStatus: NameDTO? = null,
        var priority: NameDTO? = null,
        var author: NameDTO? = null,
        @SerializedName("category")
        var issueCategory: NameDTO? = null,
        @SerializedName("fixed_version")
        var version: NameDTO? = null,
        var subject: String,
        var description: String? = null,
        var startDate: Date? = null,
        var dueDate: Date? = null,
        var doneRatio: Int = 0,
        var estimatedHours: Double? = null,
        var parent: NameDTO? = null,
        var createdOn: Date = Date(),
        var updatedOn: Date = Date(),
        var assignedTo: NameDTO? = null,
        var spentHours: Double = 0.0,
        var totalSpentHours: Double = 0.0,
        var customFields: ArrayList<CustomFieldDTO>? = null,
        var relations: ArrayList<RelationDTO>? = null,
        var attachments: ArrayList<AttachmentDTO>? = null,
        var journals: ArrayList<JournalDTO>? = null,
        var watchers: ArrayList<UserDTO>? = null,
        var comment: String? = null
) : Serializable
