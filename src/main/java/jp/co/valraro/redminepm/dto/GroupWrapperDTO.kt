/*
 * Wraps a mutable list of GroupDTO entries under a groups field.
 */
package jp.co.valraro.redminepm.dto

data class GroupWrapperDTO(
    var groups: ArrayList<GroupDTO>
)
