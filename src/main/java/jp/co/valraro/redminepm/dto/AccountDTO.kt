/*
 * Holds one Redmine account as Java-serializable data: user fields read from JSON through Gson,
 * plus settings kept by the app, such as Basic authentication credentials, color key, sort order
 * and the current-account flag.
 */
package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date
import jp.co.valraro.redminepm.common.ColorKeys

/**
 * Only pkID, userID, domain and apiKey lack defaults and must be passed to the constructor, though
 * pkID may be null. Gson reads the JSON keys id, login, firstname and lastname into the renamed
 * properties.
 */
data class AccountDTO
(
    var pkID: Int?,

    @SerializedName("id")
    var userID: Int,

    /**
     * アカウントのタイトル（アプリ上での表示用名称）
     */
    var title: String? = null,

    /**
     * ログインするドメイン
     */
    var domain: String,

    /**
     * RedmineのログインID
     */
    @SerializedName("login")
    var loginID: String? = null,

    /**
     * Redmineログインパスワード
     */
    var password: String? = null,

    /**
     * APIキー
     **/
    var apiKey: String,

    /**
     * ユーザの名前
     */
    @SerializedName("firstname")
    var firstName: String? = null,

    /**
     * ユーザの苗字
     */
    @SerializedName("lastname")
    var lastName: String? = null,

    /**
     * RedmineのバージョンInfo
     */
    var redmineVersion: String? = null,

    /**
     * 現在選択中のレコードかどうか
     */
    var isCurrent: Boolean = false,

    /**
     * マスタ情報の最終更新日
     */
    var masterUpdated: Date? = null,

    /**
     * Basic認証のログインID
     */
    var basicID: String? = null,


    /**
     * Basic認証のログインPassword
     */
    var basicPassword: String? = null,

    /**
     * ログインユーザ識別用のカラーキー
     */

    var colorKey: ColorKeys = ColorKeys.BASE,

    /**
     * 終了済みプロジェクトも表示するかどうか
     */
    var showEndProject: Boolean = false,

    /**
     * 並び順
     */
    var sortOrder: Int? = null

) : Serializable
