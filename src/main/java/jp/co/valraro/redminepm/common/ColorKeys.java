/*
 * Three color keys, each holding its own constant name as its raw string value.
 */
package jp.co.valraro.redminepm.common;

/**
 * カラーキー
 */
public enum ColorKeys {
  // ベース
  BASE("BASE"),
  // ポップ
  POP("POP"),
  // インパクト
  IMPACT("IMPACT");

  public final String rawValue;

  ColorKeys(String rawValue) {
    this.rawValue = rawValue;
  }

  public final String getRawValue() {
    return rawValue;
  }
}
