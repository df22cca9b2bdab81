/*
 * Four property kinds, each with a lowercase raw value that Companion.init maps back to its
 * constant.
 */
package jp.co.valraro.redminepm.dto;

import java.util.NoSuchElementException;

/**
 * プロパティの列挙
 */
public enum JournalProperty {
  ATTR("attr"),
  ATTACHMENT("attachment"),
  CF("cf"),
  RELATION("relation");

  public static final Companion Companion = new Companion();

  public final String rawValue;

  JournalProperty(String rawValue) {
    this.rawValue = rawValue;
  }

  public final String getRawValue() {
    return rawValue;
  }

  public static final class Companion {

    public Companion() {}

    /**
     * 検索メソッド
     * @param findValue 検索対象の値
     * @return JournalProperty
     */
    public final JournalProperty init(String findValue) {
      // Exact, case-sensitive match in declaration order: "cf" gives CF, while "CF", null or any
      // unknown value throws NoSuchElementException.
      for (JournalProperty property : JournalProperty.values()) {
        if (property.getRawValue().equals(findValue)) {
          return property;
        }
      }
      throw new NoSuchElementException("Array contains no element matching the predicate.");
    }
  }
}
