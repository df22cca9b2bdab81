package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * pkID is the local database key; issueID and issueToID map from snake_case JSON keys.
 */
data class RelationDTO(
		//region Field for DB
		var pkID: Int,
		//endregion Field for DB

		@SerializedName("id") var relationID: Int,
		@SerializedName("issue_id") var issueID: Int,
		var relationType: RelationType,
		var delay: Int?,
		@SerializedName("issue_to_id") var issueToID: Int

) : Serializable
