/*
 * Wraps a project list together with its totalCount, offset and limit values.
 */
package jp.co.valraro.redminepm.dto

import java.util.ArrayList

data class ProjectsWrapperDTO(
		val projects: ArrayList<ProjectDTO>,
		val totalCount: Int,
		val offset: Int,
		val limit: Int
)
