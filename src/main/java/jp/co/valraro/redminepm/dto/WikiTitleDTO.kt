/*
 * Holds just a page title, and is Serializable so WikiDTO's parent field can be serialized too.
 */
package jp.co.valraro.redminepm.dto

import java.io.Serializable

data class WikiTitleDTO(
        val title: String
) : Serializable
