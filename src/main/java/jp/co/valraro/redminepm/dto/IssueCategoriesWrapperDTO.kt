/*
 * Wraps a nullable list of IssueCategoryDTO entries under issueCategories.
 */
package jp.co.valraro.redminepm.dto

data class IssueCategoriesWrapperDTO(
    val issueCategories: ArrayList<IssueCategoryDTO>?
)
