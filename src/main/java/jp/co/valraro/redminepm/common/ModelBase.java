package jp.co.valraro.redminepm.common;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.DateUtil;
import jp.co.valraro.pmfw.util.HtmlParser;
import jp.co.valraro.pmfw.util.HttpRequest;

/**
 * Shared helpers for the models: form login, Redmine REST URL building, decryption of stored
 * account fields and display formatting. Account maps are read through the keys "url", "api_key",
 * "account", "password", "basic_user_id" and "basic_password".
 */
public class ModelBase {

	/**
	 * ログイン情報を設定
	 *
	 * @param request リクエスト
	 * @return レスポンス
	 */
	protected HttpRequest.Response loginScraping(HashMap<String, Object> account, HttpRequest request) {
		// ログインチェック
		String url = account.get("url") + "login/";
		// This sends two requests on the same HttpRequest. A GET of the login page reads the
		// form's authenticity_token, then a POST sends the credentials to the same URL. The
		// account "url" is joined with no separator, so it must end with a slash.
		request.setUrl(url);
		this.setBasicAuthentication(request, account);
		request.setMethodType(HttpRequest.MethodType.GET);
		// バックグラウンドで同期的にリクエストを実行
		HttpRequest.Response response = request.executeSyncInBackground();
		String message = response.getMessage();

		// authenticity_tokenの値を取得
		HtmlParser parser = new HtmlParser();
		parser.setHtml(message);
		// If the page has no authenticity_token field, no POST is sent and the GET response is
		// returned unchanged.
		ArrayList<HtmlParser.HtmlParserResult> authenticityToken = parser.getFromName("authenticity_token");
		if (authenticityToken != null && authenticityToken.size() > 0) {
			HtmlParser.HtmlParserResult result = authenticityToken.get(0);
			String token = (String) result.getAttributes().get("value");

			// Scraping
			url = account.get("url") + "login/";
			request.setUrl(url);
			// Basic credentials are set again on the reused request before the POST.
			this.setBasicAuthentication(request, account);
			request.setMethodType(HttpRequest.MethodType.POST);
			request.addParam("username", (String) account.get("account"));
			request.setContentType(HttpRequest.ContentType.XWWWFormUrlencoded);
			String password = null;
			
			try {
				// Token and password are percent-encoded here before they go into the form body.
				// Java always supports UTF-8, so the catch block does not run in practice.
				token = URLEncoder.encode(token, "UTF-8");
				password = URLEncoder.encode((String) account.get("password"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// NOP.
			}
			request.addParam("password", password);
			request.addParam("authenticity_token", token);
			request.addParam("autologin", "0");
			request.addParam("login", null);
			request.addParam("back_url", null);

			// バックグラウンドで同期的にリクエストを実行
			response = request.executeSyncInBackground();
		}

		return response;
	}
	
	/**
	 * ユーザ認証情報を設定
	 *
	 * @param request リクエスト
	 */
	protected void setBasicAuthentication(HttpRequest request, HashMap<String, Object> account) {
		// Both values are stored encrypted. decrypt turns null or empty into "", so an unset user
		// ID skips Basic auth, while an unset password is sent as "".
		String basicUserID = this.decrypt(account.get("basic_user_id"));
		String basicPassword = this.decrypt(account.get("basic_password"));

		// ユーザーIDが指定されていたら認証情報を設定
		if (basicUserID != null && !"".equals(basicUserID)) {
			request.setBasicAuthInfo(basicUserID, basicPassword);
		}
	}
	
	/**
	 * Redmine REST API用のURLを作成
	 *
	 * @param restKey APIのキー
	 * @return URL
	 */
	protected String getRestUrl(HashMap<String, Object> account, RedmineRestKey restKey) {
		return this.getRestUrl(account, restKey, null, null);
	}

	/**
	 * Redmine REST API用のURLを作成
	 *
	 * @param restKey APIのキー
	 * @param includeId 含むID
	 * @return URL
	 */
	protected String getRestUrl(HashMap<String, Object> account, RedmineRestKey restKey, Object includeId) {
		// A single ID is wrapped in a list. A null ID gives a one-element list that the builder
		// skips, so the URL is the same as with no ID.
		ArrayList<Object> includeIds = new ArrayList<Object>();
		includeIds.add(includeId);
		return this.getRestUrl(account, restKey, includeIds, null);
	}
	
	/**
	 * Redmine REST API用のURLを作成
	 *
	 * @param restKey APIのキー
	 * @param includeId 含むID
	 * @return URL
	 */
	protected String getRestUrl(HashMap<String, Object> account, RedmineRestKey restKey, Object includeId, HashMap<String, String> params) {
		ArrayList<Object> includeIds = new ArrayList<Object>();
		includeIds.add(includeId);
		return this.getRestUrl(account, restKey, includeIds, params);
	}

	/**
	 * Redmine REST API用のURLを作成
	 *
	 * @param restKey APIのキー
	 * @param includeIds 含むIDの配列
	 * @return URL
	 */
	protected String getRestUrl(HashMap<String, Object> account, RedmineRestKey restKey, ArrayList<Object> includeIds) {
		return this.getRestUrl(account, restKey, includeIds, null);
	}

	/**
	 * Redmine REST API用のURLを作成
	 *
	 * @param restKey APIのキー
	 * @return URL
	 */
	protected String getRestUrl(HashMap<String, Object> account, RedmineRestKey restKey, HashMap<String, String> params) {
		return this.getRestUrl(account, restKey, null, params);
	}

	/**
	 * Redmine REST API用のURLを作成
	 *
	 * @param restKey APIのキー
	 * @param includeIds 含むIDの配列
	 * @return URL
	 */
	protected String getRestUrl(HashMap<String, Object> account, RedmineRestKey restKey, ArrayList<Object> includeIds, HashMap<String, String> params) {

		// Rest用のキーを取得
		String rest = this.getRestKeyString(restKey);

		// URLを作成
		StringBuilder url = new StringBuilder();
		url.append(account.get("url")).append(rest);

		// IDが指定されていたら文字列に付加
		if (includeIds != null) {
			// Each non-empty ID fills the first "?" left in the path, in list order. Once no "?"
			// remains, the ID is appended as "/ID". Example: WikiContents with IDs [3, "Top"]
			// gives url + "projects/3/wiki/Top.json", and Projects with ID 5 gives url +
			// "projects/5.json".
			for (Object includeId : includeIds) {
				if (includeId != null && !"".equals(includeId.toString())) {
					// パラメータがある場合
					int replacementPlace = url.indexOf("?");
					if (replacementPlace > 0) {
						// 指定した箇所を置換
						url.replace(replacementPlace, replacementPlace + 1, includeId.toString());
					} else {
						// スラッシュ追加
						url.append("/").append(includeId.toString());
					}
				}
			}
		}
		// jsonを付加
		url.append(".json");

		// The query is added only after ID substitution, so its "?" is never filled with an ID.
		if (account.get("api_key") != null) {
			url.append("?key=").append(account.get("api_key"));
		}

		// パラメータを付加
		if (params != null) {
			Set<String> keys = params.keySet();
			String separator = account.get("api_key") != null ? "&" : "?";
			for (String key : keys) {
				// Each parameter gets a leading "?" or "&" and is not URL-encoded. HashMap order is
				// unspecified, so parameter order in the URL is not fixed.
				url.append(separator).append(key).append("=").append(params.get(key));
				separator = "&";
			}
		}
		return url.toString();
	}
	
	/**
	 * Redmine REST API用のキーを取得
	 *
	 * @param restKey APIのキー
	 * @return URL
	 */
	private String getRestKeyString(RedmineRestKey restKey) {
		String ret;
		// Each "?" marks an ID slot that getRestUrl fills, so callers pass as many IDs as the path
		// has slots. A key with no case maps to "", which leaves only the base URL plus ".json".
		switch (restKey) {
		case RedmineRestKeyProjects: // プロジェクト一覧
			ret = "projects";
			break;
		case RedmineRestKeyUsersCurrent: // 現在ログインしているユーザ
			ret = "users/current";
			break;
		case RedmineRestKeyUsers: // ユーザ一覧
			ret = "users";
			break;
		case RedmineRestKeyQueries: // クエリ一覧取得
			ret = "queries";
			break;
		case RedmineRestKeyIssues: // チケット一覧
			ret = "issues";
			break;
		case RedmineRestKeyIssueStatus: // 状態一覧
			ret = "issue_statuses";
			break;
		case RedmineRestKeyTrackers: // トラッカー
			ret = "trackers";
			break;
		case RedmineRestKeyVersions: // バージョン一覧（機能）
			ret = "projects/?/versions";
			break;
		case RedmineRestKeyIssueCategories: // カテゴリ一覧
			ret = "projects/?/issue_categories";
			break;
		case RedmineRestKeyPriorities: // 優先度一覧
			ret = "enumerations/issue_priorities";
			break;
		case RedmineRestKeyIssueRelations: // チケットの関連チケット一覧
			ret = "issues/?/relations";
			break;
		case RedmineRestKeyRelations: // 関連のリスト
			ret = "relations";
			break;
		case RedmineRestKeyRelation: // 関連
			ret = "relations/?";
			break;
		case RedmineRestKeyWikiList: // Wikiページ一覧(ページ名のみ)
			ret = "projects/?/wiki/index";
			break;
		case RedmineRestKeyWikiContents: // Wikiの内容
			ret = "projects/?/wiki/?";
			break;
		case RedmineRestKeySpentHours: // 工数一覧
			ret = "issues/?/time_entries";
			break;
		case RedmineRestKeySpentHour: // 工数
			ret = "time_entries";
			break;
		case RedmineRestKeyUploads: // アップロード
			ret = "uploads";
			break;
		case RedmineRestKeyJsonKeyTimeEntriesActivities: // 作業分類リスト
			ret = "enumerations/time_entry_activities";
			break;
		default:
			ret = "";
			break;
		}
		return ret;
	}

	/**
	 * ユーザのフルネームを取得
	 *
	 * @param firstName 名
	 * @param lastName 姓
	 * @return
	 */
	protected String getUserFullName(String firstName, String lastName) {
		String fullName, lang;
		// A Japanese locale puts the family name first. A null name becomes the text "null"
		// through concatenation.
		lang = Locale.getDefault().getLanguage();
		if (Locale.JAPANESE.getLanguage().equals(lang)) {
			fullName = lastName + " " + firstName;
		} else {
			fullName = firstName + " " + lastName;
		}
		return this.escapeSpecialCharacters(fullName);
	}

	/**
	 * データを暗号化
	 *
	 * @param data 暗号化するデータ
	 *
	 * @return 暗号化されたデータ
	 */
	public String encrypt(String data) {
		// Null and empty input return "" without calling CommonUtil, so empty values come back as
		// "" after encrypt and decrypt.
		return (data != null && !("".equals(data))) ?
				CommonUtil.encrypt(data, "ENCRYPTION_KEY_PLACEHOLDER") :
					"";
	}

	/**
	 * データを復号化
	 *
	 * @param data 暗号化されたデータ
	 *
	 * @return 復号化されたデータ
	 */
	public String decrypt(Object data) {
		String s;
		if (data != null && !"".equals(data)) {
			// A non-null value must be a String or the cast throws. The bytes are turned into text
			// with the platform default charset.
			byte[] b = CommonUtil.decrypt((String) data, "ENCRYPTION_KEY_PLACEHOLDER");
			s = new String(b);
		} else {
			s = "";
		}
		return s;
	}

	/**
	 * Keeps only keys equal to the value of a field whose name starts with "COL_" and is longer
	 * than that prefix. All other keys are removed from data in place. Example: with TableBase's
	 * fields, "project_id" stays and "list_name" is dropped.
	 */
	protected void removeNotTableColumns(HashMap<String, Object> data, Field[] fields) {
		try {
			// DBにないキーを抽出
			ArrayList<String> removeKey = new ArrayList<String>();
			for (String key : data.keySet()) {
				boolean isCol = false;
				for (Field field : fields) {
					// Field.get ignores its argument for static fields. An instance field makes
					// get throw, and that is rethrown as RuntimeException.
					if (key.equals(field.get(field.getName()))) {
						if (field.getName().length() > "COL_".length() && "COL_".equals(field.getName().substring(0, "COL_".length()))) {
							isCol = true;
							break;
						}
					}
				}
				if (!isCol) {
					removeKey.add(key);
				}
			}
			// 削除対象のキーをもとに削除
			for (String key : removeKey) {
				data.remove(key);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Redmineのチケット画面の特殊文字を置換
	 *
	 * @param s 対象文字列
	 * @return
	 */
	public String escapeSpecialCharacters(String s) {
		String ret = s;
		// Replacements run in this order, so "&amp;lt;" ends up as "&lt;". Newlines are dropped, not
		// turned into spaces. A null argument throws.
		return ret.replaceAll("\\&lt;", "<")
				.replaceAll("\\&gt;", ">")
				.replaceAll("\\&amp;", "&")
				.replaceAll("\n", "");
	}

	/**
	 * リストの項目を復号化
	 *
	 * @param list リスト
	 * @param columnName 復号化をするカラム名
	 */
	public void decryptList(ArrayList<HashMap<String, Object>> list, String columnName) {
		// A null list is ignored here. The array overload below needs a non-null list.
		if (list != null) {
			for (HashMap<String, Object> map : list) {
				map.put(columnName, this.decrypt(map.get(columnName)));
			}
		}
	}

	/**
	 * リストの複数の項目を復号化
	 *
	 * @param list リスト
	 * @param columnNames 復号化をするカラム名の配列
	 */
	public void decryptList(ArrayList<HashMap<String, Object>> list, String[] columnNames) {
		for (HashMap<String, Object> map : list) {
			for (String columnName : columnNames) {
				map.put(columnName, this.decrypt(map.get(columnName)));
			}
		}
	}
	
	/**
	 * Object内を復号化
	 *
	 * @param obj オブジェクト
	 * @param columnName カラム名
	 */
	public void decryptObject(HashMap<String, Object> obj, String columnName) {
		obj.put(columnName, this.decrypt(obj.get(columnName)));
	}

	/**
	 * Object内の複数の項目を復号化
	 *
	 * @param obj オブジェクト
	 * @param columnNames カラム名の配列
	 */
	public void decryptObject(HashMap<String, Object> obj, String[] columnNames) {
		for (String columnName : columnNames) {
			obj.put(columnName, this.decrypt(obj.get(columnName)));
		}
	}

	/**
	 * 表示用の日付文字列取得
	 *
	 * @param context 画面
	 * @param date 日付文字列
	 * @return
	 */
	public static String parseDisplayDate(Context context, String date) {
		DateUtil du = DateUtil.getInstance(context);
		return parseDisplayDate(du, date);
	}

	/**
	 * 表示用の日付文字列取得
	 *
	 * @param du DateUtilクラス
	 * @param date 日付文字列
	 * @return
	 */
	public static String parseDisplayDate(DateUtil du, String date) {
		String ret = "";
		// Null or empty input returns "" without parsing.
		if (date != null && !"".equals(date)) {
			Date d = du.parseToDate(date);
			ret = du.getDate(d);
		}
		return ret;
	}

	/**
	 * 表示用の時刻文字列取得
	 *
	 * @param context 画面
	 * @param datetime 日付文字列
	 * @return
	 */
	public static String parseDisplayDatetimeMinute(Context context, String datetime) {
		DateUtil du = DateUtil.getInstance(context);
		return parseDisplayDatetimeMinute(du, datetime);
	}

	/**
	 * 表示用の時刻文字列取得
	 *
	 * @param du DateUtilクラス
	 * @param datetime 日付文字列
	 * @return
	 */
	public static String parseDisplayDatetimeMinute(DateUtil du, String datetime) {
		String ret = "";
		if (datetime != null && !"".equals(datetime)) {
			// 分まで表記
			Date d = du.parseToDate(datetime);
			ret = du.getDateTimeMinute(d);
		}
		return ret;
	}

	/**
	 * Booleanに応じた文字列を返す
	 *
	 * @param o Booleanとして使える値
	 * @return
	 */
	public String getBooleanString(Object o) {
		String ret = null;
		// Null returns null. Any other value is mapped to true or false and looked up in the
		// shared label table.
		if (o != null) {
			boolean b = CommonUtil.getBooleanValue(o);
			CommonInfo info = CommonInfo.getInstance();
			HashMap<Boolean, String> booleanString = info.getBooleanString();
			ret = booleanString.get(b);
		}

		return ret;
	}

	/**
	 * リレーションタイプに応じた文字列を返す
	 *
	 * @return リレーションタイプの文字列
	 */
	public LinkedHashMap<Integer, String> getRelationString() {
		CommonInfo info = CommonInfo.getInstance();
		return info.getRelationString();
	}

	/**
	 * Every constant needs a case in getRestKeyString, or it yields an empty path.
	 */
	public static enum RedmineRestKey {
		RedmineRestKeyProjects,
		RedmineRestKeyUsersCurrent,
		RedmineRestKeyUsers,
		RedmineRestKeyQueries,
		RedmineRestKeyIssues,
		RedmineRestKeyIssueStatus,
		RedmineRestKeyTrackers,
		RedmineRestKeyVersions,
		RedmineRestKeyIssueCategories,
		RedmineRestKeyPriorities,
		RedmineRestKeyIssueRelations,
		RedmineRestKeyRelations,
		RedmineRestKeyRelation,
		RedmineRestKeyWikiList,
		RedmineRestKeyWikiContents,
		RedmineRestKeySpentHours,
		RedmineRestKeySpentHour,
		RedmineRestKeyUploads,
		RedmineRestKeyJsonKeyTimeEntriesActivities,
	}
}
