/*
 * A Serializable holder nesting one AttachmentDTO under an upload field.
 */
package jp.co.valraro.redminepm.dto

import java.io.Serializable

data class UploadDTO (
    var upload: AttachmentDTO
) : Serializable
