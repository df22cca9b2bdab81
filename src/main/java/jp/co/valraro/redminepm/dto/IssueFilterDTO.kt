/*
 * One row of the issue_filters table, where pkID is null until the row is inserted.
 */
package jp.co.valraro.redminepm.dto

data class IssueFilterDTO(
    var pkID: Int? = null,
    var filterKey: String,
    var filterValueKey: String? = null,
    var filterValue: String? = null
)
