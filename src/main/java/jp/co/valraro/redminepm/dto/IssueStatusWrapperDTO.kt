/*
 * Wraps IssueStatusDTO values in one read-only issueStatuses property holding a mutable list.
 */
package jp.co.valraro.redminepm.dto

data class IssueStatusWrapperDTO(val issueStatuses: ArrayList<IssueStatusDTO>)
