/*
 * Nine relation types whose Gson SerializedName equals the raw value, so JSON and rawValue use the
 * same string. Every type except relates forms an opposite pair, such as blocks with blocked or
 * copied_to with copied_from. No Companion lookup from a raw string exists here.
 */
package jp.co.valraro.redminepm.dto;

import com.google.gson.annotations.SerializedName;

/**
 * 関係タイプの列挙
 */
public enum RelationType {

    /**
     * 関連チケット
     */
    @SerializedName("relates")
    RELATES("relates"),

    /**
     * 重複チケット
     */
    @SerializedName("duplicates")
    DUPLICATES("duplicates"),

    /**
     * 重複されているチケット
     */
    @SerializedName("duplicated")
    DUPLICATED("duplicated"),

    /**
     * 前提チケット
     */
    @SerializedName("blocks")
    BLOCKS("blocks"),

    /**
     * ブロックされているチケット
     */
    @SerializedName("blocked")
    BLOCKED("blocked"),

    /**
     * 先行チケット
     */
    @SerializedName("precedes")
    PRECEDES("precedes"),

    /**
     * 後続チケット
     */
    @SerializedName("follows")
    FOLLOWS("follows"),

    /**
     * 派生先チケット
     */
    @SerializedName("copied_to")
    COPIED_TO("copied_to"),

    /**
     * コピー元チケット
     */
    @SerializedName("copied_from")
    COPIED_FROM("copied_from");

    public final String rawValue;

    RelationType(String rawValue) {
        this.rawValue = rawValue;
    }

    public final String getRawValue() {
        return rawValue;
    }
}
