/*
 * Carries one page of saved queries with totalCount, limit and offset for paging.
 */
package jp.co.valraro.redminepm.dto

data class CustomQueryWrapperDTO(
        var queries : ArrayList<CustomQueryDTO>,
        var totalCount : Int,
        var limit : Int,
        var offset : Int
)
