/*
 * Lists custom field formats, each with a lowercase name as its raw value, plus a Companion that
 * maps a raw value back to its constant.
 */
package jp.co.valraro.redminepm.dto;

import java.util.NoSuchElementException;

/**
 * カスタムフィールドのフォーマット種別を定義
 */
public enum CustomFieldFormat {

  // バージョン
  VERSION("version"),

  // ユーザー
  USER("user"),

  // 行テキスト
  TEXT("text"),

  // 文字列
  STRING("string"),

  // リスト
  LIST("list"),

  // リンク
  LINK("link"),

  // 数値
  INT("int"),

  // 浮動小数点
  FLOAT("float"),

  // 日付
  DATE("date"),

  // ブーリアン
  BOOL("bool");

  public static final Companion Companion = new Companion();

  public final String rawValue;

  CustomFieldFormat(String rawValue) {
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
     * @return CustomFieldFormat
     */
    public final CustomFieldFormat init(String findValue) {
      // Compares in declaration order with equals called on the constant's side, so the match is
      // case-sensitive: "int" gives INT, while "Int" or null reaches the exception.
      for (CustomFieldFormat format : CustomFieldFormat.values()) {
        if (format.getRawValue().equals(findValue)) {
          return format;
        }
      }
      throw new NoSuchElementException("Array contains no element matching the predicate.");
    }
  }
}
