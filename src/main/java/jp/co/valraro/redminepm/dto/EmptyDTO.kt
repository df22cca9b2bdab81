/*
 * A value with one optional field of any type, null by default.
 */
package jp.co.valraro.redminepm.dto

data class EmptyDTO(
    val dummy: Any? = null
)
