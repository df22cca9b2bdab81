package jp.co.valraro.redminepm.dto

/**
 * バージョンリストラッパー
 */
data class VersionsWrapperDTO(
    val versions: ArrayList<VersionDTO>?,
    val totalCount: Int
)
