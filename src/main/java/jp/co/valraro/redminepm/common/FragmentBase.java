package jp.co.valraro.redminepm.common;

import android.app.Fragment;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.LinkedHashMap;

import jp.co.valraro.pmfw.util.Dialog;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.redminepm.R;

/**
 * Fragmentの基底クラス
 *
 * Helpers the screens share: filling and reading views, the error dialog and the shared labels.
 */
public class FragmentBase extends Fragment {

	/**
	 * TextViewに値を設定する (null は空文字)
	 *
	 * @param view 親ビュー
	 * @param id TextViewのID
	 * @param value 値
	 */
	public void setTextViewValue(View view, int id, Object value) {
		TextView textView = (TextView) view.findViewById(id);
		textView.setText(value == null ? "" : value.toString());
	}

	/**
	 * TextViewにHTMLの値を設定する (リンクはタップで開く)
	 *
	 * @param view 親ビュー
	 * @param id TextViewのID
	 * @param value 値
	 */
	public void setTextViewHtmlValue(View view, int id, Spanned value) {
		TextView textView = (TextView) view.findViewById(id);
		textView.setText(value);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * EditTextに値を設定する (null は空文字)
	 *
	 * @param view 親ビュー
	 * @param id EditTextのID
	 * @param value 値
	 */
	public void setEditTextValue(View view, int id, Object value) {
		EditText editText = (EditText) view.findViewById(id);
		editText.setText(value == null ? "" : value.toString());
	}

	/**
	 * EditTextの値を取得する
	 *
	 * @param view 親ビュー
	 * @param id EditTextのID
	 * @return 入力値
	 */
	public String getEditTextValue(View view, int id) {
		EditText editText = (EditText) view.findViewById(id);
		return editText.getText().toString();
	}

	/**
	 * ProgressBarに値を設定する
	 *
	 * @param view 親ビュー
	 * @param id ProgressBarのID
	 * @param progress 値 (0-100)
	 */
	public void setProgressBar(View view, int id, int progress) {
		ProgressBar progressBar = (ProgressBar) view.findViewById(id);
		progressBar.setProgress(progress);
	}

	/**
	 * 文字列配列リソースを取得する
	 *
	 * @param id 配列のID
	 * @return 文字列配列
	 */
	public String[] getStrings(int id) {
		return getResources().getStringArray(id);
	}

	/**
	 * 通信エラーのダイアログを表示する
	 *
	 * @param response レスポンス
	 */
	public void showErrorDialog(HttpRequest.Response response) {
		StringBuilder message = new StringBuilder();
		message.append("SERVER(").append(response.getStatusCode()).append(") ERROR\n");
		message.append(getString(R.string.err_msg_redmine_response));
		Dialog dialog = new Dialog(getActivity());
		dialog.showOk(getString(R.string.dialog_title_error), message.toString(), getString(R.string.dialog_ok));
	}

	/**
	 * 真偽値の表示文字列を用意する
	 */
	public void initBooleanString() {
		CommonInfo info = CommonInfo.getInstance();
		info.getBooleanString().put(true, getString(R.string.common_yes));
		info.getBooleanString().put(false, getString(R.string.common_no));
	}

	/**
	 * 関連の種類の表示文字列を用意する (Constant.RELATION_TYPE の順)
	 */
	public void initRelationString() {
		String[] labels = getStrings(R.array.relation_types);
		LinkedHashMap<Integer, String> relationString = CommonInfo.getInstance().getRelationString();
		for (int i = 0; i < Constant.RELATION_TYPE.length; i++) {
			relationString.put(i, labels[i]);
		}
	}
}
