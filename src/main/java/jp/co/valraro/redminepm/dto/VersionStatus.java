/*
 * Version states open, locked and closed, whose SerializedName strings equal their raw values, so
 * Gson and Companion.init accept the same lowercase names.
 */
package jp.co.valraro.redminepm.dto;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * バージョンの状態を定義
 */
public enum VersionStatus {

  @SerializedName("open")
  OPEN("open"),

  @SerializedName("locked")
  LOCKED("locked"),

  @SerializedName("closed")
  CLOSED("closed");

  public static final Companion Companion = new Companion();

  public final String rawValue;

  VersionStatus(String rawValue) {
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
     * @return VersionStatus
     */
    public static VersionStatus init(String findValue) {
      // equals is called on each constant's raw value, so a null argument matches nothing: null or
      // "Open" throws NoSuchElementException, while "open" returns OPEN.
      for (VersionStatus status : VersionStatus.values()) {
        if (status.getRawValue().equals(findValue)) {
          return status;
        }
      }
      throw new NoSuchElementException("Array contains no element matching the predicate.");
    }
  }
}
