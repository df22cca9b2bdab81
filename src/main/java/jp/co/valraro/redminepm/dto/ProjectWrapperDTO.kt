/*
 * Wraps a single project under a project field; it may be null.
 */
package jp.co.valraro.redminepm.dto

data class ProjectWrapperDTO(
		val project: ProjectDTO?
)
