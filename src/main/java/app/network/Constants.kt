package app.network

/**
 * Fixed lists the screens share.
 */
class Constants {
    companion object {
        /** Attachment content types shown as pictures. */
        val imageContentTypes = listOf("image/jpeg", "image/png", "image/gif", "image/bmp", "image/webp")

        /** UI languages that write the family name first. */
        val familyNameFirstLanguages = listOf("ja", "zh", "ko", "hu", "vi")
    }
}
