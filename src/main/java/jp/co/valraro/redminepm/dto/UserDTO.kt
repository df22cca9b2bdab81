/*
 * Holds one user's fields as a Serializable data class that Gson can fill from JSON, with five
 * JSON keys such as id and login mapped onto differently named properties.
 */
package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

/**
 * Properties without SerializedName, such as pkID and createdOn, are matched by Gson under their
 * own names.
 */
data class UserDTO (
    var pkID : Int,
    var accountID : Int,
    var projectID : Int,

    @SerializedName("id")
    var userID : Int,

    @SerializedName("login")
    var loginID : String? = null,

    @SerializedName("firstname")
    var firstName : String,

    @SerializedName("lastname")
    var lastName : String? = null,

    @SerializedName("mail")
    var email : String? = null,

    var createdOn : Date? = null,
    var lastLoginOn : Date? = null,
    var status : UserStatus? = null,
    var authSourceID : Int? = null,
    var isGroup : Boolean = false
) : Serializable {}
