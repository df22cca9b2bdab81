package jp.co.valraro.redminepm.dto;

/**
 * プロジェクト一覧の項目のIF
 */
public interface IProjectListItem {

  /**
   * プロジェクトの名前
   * @return プロジェクトの名前
   */
  String getName();
}
