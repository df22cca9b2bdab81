/*
 * Holds a field's value as either one string or a list of strings.
 */
package jp.co.valraro.redminepm.dto

import java.io.Serializable

data class CustomFieldValueType(
        var value: String? = null,
        var values: ArrayList<String>? = null
) : Serializable
