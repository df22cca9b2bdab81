/*
 * Holds one search hit; Gson fills issueID from the JSON key id, next to datetime, type and title.
 */
package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

data class SearchDTO(
        @SerializedName("id")
        var issueID: Int,
        val datetime: Date,
        val type: String,
        val title: String
) : Serializable
