/*
 * Wraps a list of UserDTO values, matching a JSON object whose users key holds an array.
 */
package jp.co.valraro.redminepm.dto

data class UserWrapperDTO(
    var users : ArrayList<UserDTO>
) {}
