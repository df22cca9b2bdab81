/*
 * Project states coded 1, 5 and 9. The SerializedName strings let Gson map those codes to
 * constants, and Companion.init does the same from an int.
 */
package jp.co.valraro.redminepm.dto;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * プロジェクトの状態を定義
 */
public enum ProjectStatus {
  @SerializedName("1")
  VALID(1),
  @SerializedName("5")
  END(5),
  @SerializedName("9")
  ARCHIVED(9);

  public static final Companion Companion = new Companion();

  public final int rawValue;

  ProjectStatus(int rawValue) {
    this.rawValue = rawValue;
  }

  public final int getRawValue() {
    return rawValue;
  }

  public static final class Companion {

    public Companion() {}

    public static ProjectStatus init(int status) {
      // Static, so it is called on the Companion class: 5 returns END, and 2 throws
      // NoSuchElementException.
      for (ProjectStatus value : ProjectStatus.values()) {
        if (value.getRawValue() == status) {
          return value;
        }
      }
      throw new NoSuchElementException("Array contains no element matching the predicate.");
    }
  }
}
