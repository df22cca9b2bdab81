package app.main.common.base;

import jp.co.valraro.redminepm.R;

/**
 * The attribute sets of the app's own views.
 */
public final class Styleables {
  public static final int[] MultiTitleLabelClickableItemView = R.styleable.MultiTitleLabelClickableItemView;
  public static final int[] IssueDetailItemView = R.styleable.IssueDetailItemView;

  private Styleables() {
  }
}
