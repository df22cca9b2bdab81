/*
 * Wraps a list of IssuePriorityDTO values in one issuePriorities property.
 */
package jp.co.valraro.redminepm.dto

data class IssuePriorityWrapperDTO(var issuePriorities: ArrayList<IssuePriorityDTO>)
