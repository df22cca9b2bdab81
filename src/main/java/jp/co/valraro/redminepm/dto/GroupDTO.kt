/*
 * Group record; Gson maps the JSON key "id" to groupID.
 */
package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName

data class GroupDTO(
    var pkID: Int,
    @SerializedName("id") var groupID: Int,
    var name: String
)
