/*
 * Validates a contact-form map and posts its fields through a request the caller supplies, so the
 * URL and response handler come from outside. sendMail does no checking of its own, so
 * checkInputContact is the only validation here.
 */
package jp.co.valraro.redminepm.model;

import java.util.HashMap;

import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.redminepm.common.ModelBase;

public class SettingsModel extends ModelBase {

	/**
	 * 問い合わせの入力チェック
	 *
	 * @param contact 問い合わせ内容の配列
	 * @param msgCategory 種類の入力チェック失敗時メッセージ
	 * @param msgContents 内容のチェック失敗時メッセージ
	 * @return エラーメッセージ
	 */
	public String checkInputContact(HashMap<String, Object> contact, String msgCategory, String msgContents) {
		// Returns an empty string when both fields are filled. With both missing it returns
		// msgCategory, a newline, then msgContents, with no trailing newline.
		StringBuilder errorMessage = new StringBuilder();
		String category = (String) contact.get("category");
		if (category == null || "".equals(category)) {
			errorMessage.append(msgCategory).append("\n");
		}

		String description  = (String) contact.get("description");
		if (description == null || "".equals(description)) {
			errorMessage.append(msgContents);
		}
		return errorMessage.toString();
	}

	/**
	 * メール送信
	 *
	 * @param contact 問い合わせ内容の配列
	 * @param request リクエスト
	 */
	public void sendMail(HashMap<String, Object> contact, HttpRequest request) {
		// Values go out as given, nulls included, and debugMode is always "false". No URL is set
		// here, so the request must already carry one.
		request.setMethodType(HttpRequest.MethodType.POST);
		request.addParam("category", (String) contact.get("category"));
		request.addParam("description", (String) contact.get("description"));
		request.addParam("deviceType", (String) contact.get("deviceType"));
		request.addParam("version", (String) contact.get("version"));
		request.addParam("applicationVersion", (String) contact.get("applicationVersion"));
		request.addParam("osVersion", (String) contact.get("osVersion"));
		request.addParam("lang", (String) contact.get("lang"));
		request.addParam("locale", (String) contact.get("locale"));
		request.addParam("debugMode", String.valueOf(false));

		request.execute();
	}
}
