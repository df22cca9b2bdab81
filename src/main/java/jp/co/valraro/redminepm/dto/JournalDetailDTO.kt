/*
 * Serializable record of one changed property within a journal, holding old and new values, either
 * of which may be null.
 */
package jp.co.valraro.redminepm.dto

import java.io.Serializable

data class JournalDetailDTO(
    var pkID: Int,
    var journalID: Int,
    var property: String,
    var name: String,
    var oldValue: String?,
    var newValue: String?
) : Serializable
