/*
 * Carries separate Android and iOS build numbers as plain integers.
 */
package jp.co.valraro.redminepm.dto

data class AppVersionDTO(
    var androidBuildVersion: Int,
    var iosBuildVersion: Int
)
