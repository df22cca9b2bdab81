package jp.co.valraro.redminepm.dto

/**
 * プロジェクト一覧の項目のIF
 */
interface IProjectListItem {

  /**
   * プロジェクトの名前
   * @return プロジェクトの名前
   */
  val name: String
}
