/*
 * Serializable record of one journal entry: its creation time and id, plus optional notes, change
 * details and user, each of which may be null.
 */
package jp.co.valraro.redminepm.dto

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

data class JournalDTO (
    var pkID: Int,
    var journalID: Int,
    var createdOn: Date,
    var notes: String?,
    var details: ArrayList<JournalDetailDTO>?,
    var user: NameDTO?
) : Serializable
