/*
 * Wraps one account under the key user, as in {"user": {...}}.
 */
package jp.co.valraro.redminepm.dto

data class AccountWrapperDTO(
    var user: AccountDTO
)
