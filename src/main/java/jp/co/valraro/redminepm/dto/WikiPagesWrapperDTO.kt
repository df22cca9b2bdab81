/*
 * Wraps a list of WikiDTO entries under the wikiPages field.
 */
package jp.co.valraro.redminepm.dto

data class WikiPagesWrapperDTO(
        val wikiPages: ArrayList<WikiDTO>
)
