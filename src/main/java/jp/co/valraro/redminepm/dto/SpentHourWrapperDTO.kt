/*
 * Holds one page of time entries with total count, offset and limit.
 */
package jp.co.valraro.redminepm.dto

import java.util.ArrayList

data class SpentHourWrapperDTO(
    val timeEntries: ArrayList<SpentHourDTO>,
    val totalCount: Int,
    val offset: Int,
    val limit: Int
)
