/*
 * Wraps a single IssueDTO in one mutable issue property.
 */
package jp.co.valraro.redminepm.dto

data class IssueWrapperDTO(var issue: IssueDTO)
