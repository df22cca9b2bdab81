/*
 * Holds one page of search hits with total count, limit and offset.
 */
package jp.co.valraro.redminepm.dto

import java.util.ArrayList

data class SearchWrapperDTO(
        val results: ArrayList<SearchDTO>,
        val totalCount: Int,
        val limit: Int,
        val offset: Int
)
