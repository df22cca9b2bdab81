/*
 * Adapts users to the filter screen's option mapper for the assignee filter. Identity, value key
 * and both stored filter fields use the user ID, while the label joins first and last name in an
 * order chosen by the device language. A null item, or a null filter in applyToFilter, throws
 * IllegalArgumentException, while a null option clears both filter fields.
 */
package app.account;

import app.network.Constants;
import jp.co.valraro.redminepm.activity.IssueFilterActivity;
import jp.co.valraro.redminepm.dto.IssueFilterDTO;
import jp.co.valraro.redminepm.dto.UserDTO;

/**
 * Assigned user option
 */
public final class UserFilterBinder implements IssueFilterActivity.FilterOptionMapper {

  @Override
  public boolean isSameOption(Object item, Object another) {
    if (item == null) {
      throw new IllegalArgumentException("item");
    }
    // Users match by ID alone; a null second option never matches.
    return another != null && ((UserDTO) item).getUserID() == ((UserDTO) another).getUserID();
  }

  @Override
  public void applyToFilter(IssueFilterDTO filter, Object option) {
    if (filter == null) {
      throw new IllegalArgumentException("filter");
    }
    final UserDTO user = (UserDTO) option;
    // Key and value both hold the user ID as text. A null option stores null.
    filter.setFilterValueKey(
        user != null ? String.valueOf(user.getUserID()) : null);
    filter.setFilterValue(
        user != null ? String.valueOf(user.getUserID()) : null);
  }

  @Override
  public String toLabel(Object item) {
    if (item == null) {
      throw new IllegalArgumentException("item");
    }
    // Only the language code is compared, e.g. "ja" from a ja_JP default locale.
    final String locale = java.util.Locale.getDefault().getLanguage();
    String first = ((UserDTO) item).getFirstName();
    String last = ((UserDTO) item).getLastName();
    // in these locales the last name is shown first
    if (Constants.Companion.getFamilyNameFirstLanguages().contains(locale)) {
      first = ((UserDTO) item).getLastName();
      last = ((UserDTO) item).getFirstName();
    }
    final String name;
    // Null parts drop out instead of printing: first "A" and last "B" give "A B", or "B A" in a
    // family-name-first language; only "A" gives "A"; both null give "".
    if (first != null && last != null) {
      name = first + ' ' + last;
    } else if (first != null) {
      name = first;
    } else if (last != null) {
      name = last;
    } else {
      name = null;
    }
    return name != null ? name : "";
  }

  @Override
  public String toValueKey(Object item) {
    if (item == null) {
      throw new IllegalArgumentException("item");
    }
    // Same text as the key that applyToFilter stores, so a saved key maps back to its user.
    return String.valueOf(((UserDTO) item).getUserID());
  }
}
