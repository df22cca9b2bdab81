/*
 * Groups a list of custom fields into one container object.
 */
package jp.co.valraro.redminepm.dto

data class CustomFieldWrapperDTO(
        var customFields : ArrayList<CustomFieldDTO>
)
