/*
 * Describes one saved query, where JSON "id" fills customQueryID and "project_id" fills projectID,
 * which may be null.
 */
package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName

data class CustomQueryDTO(

        @SerializedName("project_id")
        var projectID : Int? = null,

        @SerializedName("id")
        var customQueryID : Int,

        var name : String,
        var isPublic : Boolean
)
