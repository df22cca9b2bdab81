/*
 * Wraps a single WikiDTO under the wikiPage field of an enclosing object.
 */
package jp.co.valraro.redminepm.dto

data class WikiPageWrapperDTO(
        val wikiPage: WikiDTO
)
