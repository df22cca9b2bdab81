package jp.co.valraro.redminepm.common;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一覧アダプターの基底クラス
 *
 * Each row is a map of column name to value; subclasses draw the rows in getView.
 */
public class AdapterBase extends ArrayAdapter<HashMap<String, Object>> {

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param textViewResourceId リソースID
	 * @param items アイテム
	 */
	public AdapterBase(Context context, int textViewResourceId, ArrayList<HashMap<String, Object>> items) {
		super(context, textViewResourceId, items);
	}
}
