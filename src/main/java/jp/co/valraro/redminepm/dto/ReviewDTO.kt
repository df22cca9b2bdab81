package jp.co.valraro.redminepm.dto

import java.util.Date

/**
 * pkID is null for a review not yet read from the database.
 */
data class ReviewDTO(
		//region Field for DB
		var pkID: Int? = null,
		//endregion Field for DB

		var showDate: Date

)
