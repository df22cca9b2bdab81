/*
 * Holds one static map from IssueItem constants to upper-case key strings, read and replaced
 * through the INSTANCE singleton. Keys do not always follow the constant names: TRACKER_ID maps to
 * "ISSUE_TRACKER" and UPDATED_ON maps to "ISSUE_UPDATE_DATE".
 */
package jp.co.valraro.redminepm.dto;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * 課題情報から各項目の国際化対応言語を返します
 */
public final class IssueDAO extends BaseDAO {

  public static final IssueDAO INSTANCE = new IssueDAO();

  /**
   * All sixteen IssueItem constants have an entry, so a constant added to IssueItem needs one here
   * too, or a lookup for it returns null.
   */
  public static HashMap<IssueItem, String> issueLanguageMapping = MapsKt.hashMapOf(
    new Pair<>(IssueItem.ISSUE_ID, "ISSUE_ID"),
    new Pair<>(IssueItem.SUBJECT, "ISSUE_SUBJECT"),
    new Pair<>(IssueItem.TRACKER_ID, "ISSUE_TRACKER"),
    new Pair<>(IssueItem.DESCRIPTION, "ISSUE_DESCRIPTION"),
    new Pair<>(IssueItem.DUE_DATE, "ISSUE_DUEDATE"),
    new Pair<>(IssueItem.CATEGORY_ID, "ISSUE_CATEGORY"),
    new Pair<>(IssueItem.STATUS_ID, "ISSUE_STATUS"),
    new Pair<>(IssueItem.ASSIGNED_TO_ID, "ISSUE_ASSIGNED"),
    new Pair<>(IssueItem.FIXED_VERSION_ID, "ISSUE_VERSION"),
    new Pair<>(IssueItem.START_DATE, "ISSUE_START_DATE"),
    new Pair<>(IssueItem.DONE_RATIO, "ISSUE_DONE_RATIO"),
    new Pair<>(IssueItem.ISSUE_PARENT_ID, "ISSUE_PARENT"),
    new Pair<>(IssueItem.ESTIMATED_HOURS, "ISSUE_ESTIMATE_HOURS"),
    new Pair<>(IssueItem.PRIORITY_ID, "ISSUE_PRIORITY"),
    new Pair<>(IssueItem.PROJECT_ID, "ISSUE_PROJECT"),
    new Pair<>(IssueItem.UPDATED_ON, "ISSUE_UPDATE_DATE")
  );

  public final void setIssueLanguageMapping(HashMap<IssueItem, String> issueLanguageMapping) {
    // Replaces the static map, so every caller sees the new mapping, not only INSTANCE.
    IssueDAO.issueLanguageMapping = issueLanguageMapping;
  }

  public final HashMap<IssueItem, String> getIssueLanguageMapping() {
    return issueLanguageMapping;
  }

}
