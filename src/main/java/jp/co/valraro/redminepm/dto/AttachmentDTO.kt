package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * Attachments
 */
data class AttachmentDTO(

        /** PK */
        var pkID: Int,

        /** ID */
        @SerializedName("id") var fileID: Int,

        /** Contents Url */
        var contentUrl: String? = null,

        /** Thumbnail Url */
        var thumbnailUrl: String? = null,

        /** Author */
        var author: NameDTO? = null,

        /** File size */
        @SerializedName("filesize") var fileSize: Int,

        /** File name */
        @SerializedName("filename") var fileName: String,

        /** Description */
        var description: String?,

        /** Created on */
        var createdOn: Date,

        /** Content type */
        var contentType: String,

        /** Token */
        var token: String?

) : Serializable {


    /**
     * True while a token is set.
     */
    val isProvisional: Boolean
        /**
         * isProvisional depends on token alone. fileID, fileName and the other fields play no
         * part, so setting token to null is the only way to end the provisional state.
         */
        get () = token != null


}
