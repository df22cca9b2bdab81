/*
 * Serializable list of error messages; its text form joins them by newline, or is empty when null.
 */
package jp.co.valraro.redminepm.dto

import java.io.Serializable

data class ErrorDTO(val errors: ArrayList<String>? = null) : Serializable {
    override fun toString() : String {
        return errors?.joinToString("\n") ?: ""
    }
}
