/*
 * Holds the list of time entry activities as one deserialised container.
 */
package jp.co.valraro.redminepm.dto

import java.util.ArrayList

data class TimeEntryActivityWrapperDTO(
    var timeEntryActivities: ArrayList<TimeEntryActivityDTO>
)
