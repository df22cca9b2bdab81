/*
 * User states coded 0 to 3, with SerializedName strings so that Gson maps those codes to
 * constants; Companion.init maps an int in the same way.
 */
package jp.co.valraro.redminepm.dto;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * ユーザーステータス
 */
public enum UserStatus {

  @SerializedName("0")
  ANONYMOUS(0),

  @SerializedName("1")
  ACTIVE(1),

  @SerializedName("2")
  REGISTERED(2),

  @SerializedName("3")
  LOCKED(3);

  public static final Companion Companion = new Companion();

  public final int rawValue;

  UserStatus(int rawValue) {
    this.rawValue = rawValue;
  }

  public final int getRawValue() {
    return rawValue;
  }

  public static final class Companion {

    public Companion() {}

    /**
     * 対応する種別を返す
     * @param status ステータス
     * @return ステータス
     */
    public static UserStatus init(int status) {
      // Static lookup in declaration order: 3 returns LOCKED, and any code outside 0 to 3, such as
      // 4, throws NoSuchElementException.
      for (UserStatus value : UserStatus.values()) {
        if (value.getRawValue() == status) {
          return value;
        }
      }
      throw new NoSuchElementException("Array contains no element matching the predicate.");
    }
  }
}
