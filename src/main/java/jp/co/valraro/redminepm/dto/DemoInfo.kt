/*
 * Holds a server address, user name and password as one immutable value.
 */
package jp.co.valraro.redminepm.dto

data class DemoInfo(
    val server: String,
    val user: String,
    val password: String
)
