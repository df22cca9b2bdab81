/*
 * Holds one page of issues, with the total count, the page limit and the starting offset.
 */
package jp.co.valraro.redminepm.dto

data class IssuesWrapperDTO(
    var issues: ArrayList<IssueDTO>,
    var totalCount: Int,
    var limit: Int,
    var offset: Int
)
