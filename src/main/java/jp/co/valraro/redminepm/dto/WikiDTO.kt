/*
 * Holds one wiki page decoded by Gson, where the JSON key text fills originalContents.
 */
package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

data class WikiDTO(
        val title: String,
        val updatedOn: Date,
        val createdOn: Date,
        val version: Int,
        val parent: WikiTitleDTO?,
        @SerializedName("text")
        val originalContents: String?,
        val convertedContents: String?,
        var indent: Int,
) : Serializable {
    /**
     * Null when the page has no parent, otherwise the parent's title.
     */
    val parentTitle: String?
        get() = parent?.title
}
