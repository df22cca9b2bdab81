/*
 * Serializable pair of an id and an optional name; the name defaults to null when only the id is
 * known.
 */
package jp.co.valraro.redminepm.dto

import java.io.Serializable

data class NameDTO (val id: Int, val name: String? = null) : Serializable
