/*
 * Holds one project, with Gson mapping the JSON key id onto projectID, plus pkID and accountID for
 * the local database.
 */
package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

/**
 * Serializable and an IProjectListItem; indent defaults to 0 and the three lists to null when
 * omitted.
 */
data class ProjectDTO (
		//region Field for DB
		var pkID: Int,
		var accountID: Int,
		//endregion Field for DB

		@SerializedName("id") val projectID: Int,
		override val name: String,
		val identifier: String,
		val description: String?,
		val createdOn: Date?,
		val updatedOn: Date?,
		val parent: NameDTO?,
		val isPublic: Boolean?,
		val status: ProjectStatus?,
		var issueNewHtml: String?,
		var indent: Int = 0,
		var versions: ArrayList<VersionDTO>? = null,
		var issueCategories: ArrayList<IssueCategoryDTO>? = null,
		var trackers: ArrayList<TrackerDTO>? = null

) : Serializable, IProjectListItem
