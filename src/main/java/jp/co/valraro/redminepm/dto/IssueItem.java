/*
 * Names the issue fields, each holding the snake_case field name as its raw value; Companion.init
 * turns such a name back into its constant.
 */
package jp.co.valraro.redminepm.dto;

import java.util.NoSuchElementException;

/**
 * 課題の列挙
 */
public enum IssueItem {
  ISSUE_ID("id"),
  SUBJECT("subject"),
  TRACKER_ID("tracker_id"),
  DESCRIPTION("description"),
  DUE_DATE("due_date"),
  CATEGORY_ID("category_id"),
  STATUS_ID("status_id"),
  ASSIGNED_TO_ID("assigned_to_id"),
  FIXED_VERSION_ID("fixed_version_id"),
  START_DATE("start_date"),
  DONE_RATIO("done_ratio"),
  ISSUE_PARENT_ID("parent_id"),
  ESTIMATED_HOURS("estimated_hours"),
  PRIORITY_ID("priority_id"),
  PROJECT_ID("project_id"),
  UPDATED_ON("updated_on");

  public static final Companion Companion = new Companion();

  public final String rawValue;

  IssueItem(String rawValue) {
    this.rawValue = rawValue;
  }

  public final String getRawValue() {
    return rawValue;
  }

  public static final class Companion {

    public Companion() {}

    /**
     * 検索処理
     * @param findValue 検索対象の値
     * @return IssueItem
     */
    public final IssueItem init(String findValue) {
      // Scans values() in declaration order with equals: "parent_id" returns ISSUE_PARENT_ID and
      // "id" returns ISSUE_ID, while null or a name with no constant throws
      // NoSuchElementException.
      for (IssueItem item : IssueItem.values()) {
        if (item.getRawValue().equals(findValue)) {
          return item;
        }
      }
      throw new NoSuchElementException("Array contains no element matching the predicate.");
    }
  }
}
