/*
 * Wraps a list of trackers under a single trackers field.
 */
package jp.co.valraro.redminepm.dto

data class TrackerWrapperDTO(
    var trackers: ArrayList<TrackerDTO>
)
