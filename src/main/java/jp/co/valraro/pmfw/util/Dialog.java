package jp.co.valraro.pmfw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;

public class Dialog {

	/**
	 * Every show method reconfigures this one builder, so the title, message and buttons from
	 * earlier calls carry into later dialogs from the same instance.
	 */
	private AlertDialog.Builder alertDialogBuilder;
	
	public Dialog(Context context) {

		this.alertDialogBuilder = new AlertDialog.Builder(context);
	}
	
	/**
	 * タイトルを設定する
	 * @param title タイトル
	 */
	public void setTitle(String title) {

		this.alertDialogBuilder.setTitle(title);
	}

	/**
	 * ＜ボタン無し＞表のデータからシングルチョイスアイテムを表示
	 * @param objects データ
	 * @param selectIndex	初期選択インデックス
	 * @param labelColumn	表示するカラム名（objects[n].get(カラム名)を表示する）
	 * @param listener リスナー
	 */
	public void showSingleChoiceItems(ArrayList<HashMap<String, Object>> objects, int selectIndex, String labelColumn,
									  DialogInterface.OnClickListener listener) {
		this.showSingleChoiceItems(objects, selectIndex, labelColumn, null, null, listener, null);
	}

	/**
	 * ＜キャンセルボタン有り＞表のデータからシングルチョイスアイテムを表示
	 * @param objects データ
	 * @param selectIndex	初期選択インデックス
	 * @param labelColumn	表示するカラム名（objects[n].get(カラム名)を表示する）
	 * @param listener リスナー
	 * @param cancelButtonName 「取消」ボタン表示名
	 */
	public void showSingleChoiceItems(ArrayList<HashMap<String, Object>> objects, int selectIndex, String labelColumn,
									  DialogInterface.OnClickListener listener, String cancelButtonName) {
		this.showSingleChoiceItems(objects, selectIndex, labelColumn, null, null, listener, cancelButtonName);
	}

	/**
	 * ＜ボタン無し＞表のデータからシングルチョイスアイテムを表示
	 * @param objects データ
	 * @param labelColumn	表示するカラム名（objects[n].get(カラム名)を表示する）
	 * @param selectKey 初期選択キー
	 * @param selectKeyColumn 初期選択キーカラム名（objects[n].get(カラム名)がselectKeyと等しければselectIndexより優先する）
	 * @param listener リスナー
	 */
	public void showSingleChoiceItems(ArrayList<HashMap<String, Object>> objects, String labelColumn, Object selectKey,
								  String selectKeyColumn, DialogInterface.OnClickListener listener) {
		// Index 0 is the fallback selection when no row matches selectKey.
		this.showSingleChoiceItems(objects, 0, labelColumn, selectKey, selectKeyColumn, listener, null);
	}

	/**
	 * ＜キャンセルボタン有り＞表のデータからシングルチョイスアイテムを表示
	 * @param objects データ
	 * @param labelColumn	表示するカラム名（objects[n].get(カラム名)を表示する）
	 * @param selectKey 初期選択キー
	 * @param selectKeyColumn 初期選択キーカラム名（objects[n].get(カラム名)がselectKeyと等しければselectIndexより優先する）
	 * @param listener リスナー
	 * @param cancelButtonName 「取消」ボタン表示名
	 */
	public void showSingleChoiceItems(ArrayList<HashMap<String, Object>> objects, String labelColumn, Object selectKey,
									  String selectKeyColumn, DialogInterface.OnClickListener listener, String cancelButtonName) {
		this.showSingleChoiceItems(objects, 0, labelColumn, selectKey, selectKeyColumn, listener, cancelButtonName);
	}

	private void showSingleChoiceItems(ArrayList<HashMap<String, Object>> objects, int selectIndex, String labelColumn,
										 Object selectKey, String selectKeyColumn, DialogInterface.OnClickListener listener, String cancelButtonName) {

		String[] values = new String[objects.size()];
		int i = 0;
		int select = selectIndex;
		for(HashMap<String, Object> map : objects){
			// Label cells must be Strings. INTEGER columns loaded by DatabaseManager hold Integer,
			// and this cast then throws ClassCastException.
			values[i] = (String) map.get(labelColumn);

			// 優先選択
			if(selectKeyColumn!=null && !"".equals(selectKeyColumn) && selectKey!=null && !"".equals(selectKey) && selectKey.equals(map.get(selectKeyColumn))){
				select = i;
			}
			i++;
		}

		this.showSingleChoiceItems(values, select, listener ,cancelButtonName);
	}
	
	/**
	 * シングルチョイスアイテムを表示
	 * @param objects データ
	 * @param listener リスナー
	 */
	public void showSingleChoiceItems(String[] objects, int selectIndex, DialogInterface.OnClickListener listener, String cancelButtonName) {

		// A selectIndex of -1 leaves no item checked.
		alertDialogBuilder.setSingleChoiceItems(objects, selectIndex, listener);
		alertDialogBuilder.setInverseBackgroundForced(true);
		if (cancelButtonName != null && !"".equals(cancelButtonName)) {
			// With a null listener, the button only dismisses.
			alertDialogBuilder.setNegativeButton(cancelButtonName, null); // nullなら「No」と同じ
		}
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(true);	// 背景クリックで閉じる
		alertDialog.show();
	}

	
	/**
	 * 表のデータから複数選択肢を表示
	 * @param objects データ
	 * @param selectKey 初期選択キー
	 * @param selectKeyColumn 初期選択キーカラム名（objects[n].get(カラム名)がselectKeyのいずれかと等しければ選択状態にする）
	 * @param listener OnMultiChoiceClickListener
	 * @param buttonListener ボタンリスナー
	 * @param buttonName ボタン名（完了）
	 * @param cancelButtonName 「取消」ボタン表示名
	 */
	public void showMultiChoiceItems(ArrayList<HashMap<String, Object>> objects, String labelColumn, Object[] selectKey,
					String selectKeyColumn, DialogInterface.OnMultiChoiceClickListener listener, DialogInterface.OnClickListener buttonListener, String buttonName, String cancelButtonName) {

		String[] values = new String[objects.size()];
		boolean[] selects = new boolean[objects.size()];
		int i = 0;
		for(HashMap<String, Object> map : objects){

			values[i] = (String) map.get(labelColumn);

			// 初期未選択
			selects[i] = false;

			// 初期選択
			if(selectKeyColumn!=null && !"".equals(selectKeyColumn) && selectKey!=null){
				for(Object key : selectKey){
					// Entries of selectKey must not be null, since equals is called on each one.
					if(key.equals(map.get(selectKeyColumn))){
						selects[i] = true;
						break;
					}
				}
			}
			i++;
		}

		this.showMultiChoiceItems(values, selects, listener, buttonListener, buttonName, cancelButtonName);
	}
	
	/**
	 * 複数選択肢を表示
	 * @param objects データ
	 * @param selectIndexes 初期選択インデックス
	 * @param listener OnMultiChoiceClickListener
	 * @param buttonListener ボタンリスナー
	 * @param buttonName ボタン名（完了）
	 * @param cancelButtonName 「取消」ボタン表示名
	 */
	public void showMultiChoiceItems(String[] objects, boolean[] selectIndexes,
			DialogInterface.OnMultiChoiceClickListener listener, DialogInterface.OnClickListener buttonListener, String buttonName, String cancelButtonName) {

		alertDialogBuilder.setMultiChoiceItems(objects, selectIndexes, listener);
		alertDialogBuilder.setInverseBackgroundForced(true);
		// The positive button is always set, even when buttonName is null.
		alertDialogBuilder.setPositiveButton(buttonName, buttonListener);
		if (cancelButtonName != null && !"".equals(cancelButtonName)) {
			alertDialogBuilder.setNegativeButton(cancelButtonName, null);
		}

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(true);	// 背景クリックで閉じる
		alertDialog.show();
	}
		
	/**
	 * OK CANCEL ダイアログを表示
	 * @param title タイトル
	 * @param message メッセージ
	 * @param buttonOkName ボタン名（OK）
	 * @param buttonCancelName ボタン名（取り消し）
	 * @param listener ボタンリスナー
	 */
	public void showOkCancel(String title, String message, String buttonOkName, String buttonCancelName, DialogInterface.OnClickListener listener) {

		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(buttonOkName, listener);
		alertDialogBuilder.setInverseBackgroundForced(true);
		alertDialogBuilder.setNegativeButton(buttonCancelName, new DialogInterface.OnClickListener() {	// ボタンリスナーをnullにするとNO扱いで閉じられる
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// do nothing.
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	
	/**
	 * OK ダイアログ
	 * @param title タイトル
	 * @param message メッセージ
	 * @param buttonOkName ボタン名
	 */
	public void showOk(String title, String message, String buttonOkName){
		this.showOk(title, message, buttonOkName, null);
	}
		
	
	/**
	 * OK ダイアログ
	 * @param title タイトル
	 * @param message メッセージ
	 * @param buttonOkName ボタン名
	 * @param listener  ボタンリスナー
	 */
	public void showOk(String title, String message, String buttonOkName, DialogInterface.OnClickListener listener) {

		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		// A null listener just closes the dialog.
		alertDialogBuilder.setPositiveButton(buttonOkName, listener);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	
	/**
	 * OKナチュラルダイアログ
	 * @param title タイトル
	 * @param message メッセージ
	 * @param buttonOkName ボタン名
	 * @param buttonNaturalName ボタン名（ナチュラル）
	 * @param naturalListener  NaturalListener
	 */
	public void showOkNatural(String title, String message, String buttonOkName, String buttonNaturalName, DialogInterface.OnClickListener naturalListener){
		this.showOkNatural(title, message, buttonOkName, buttonNaturalName, null, naturalListener);
	}

	
	/**
	 * OKナチュラルダイアログ
	 * @param title タイトル
	 * @param message メッセージ
	 * @param buttonOkName ボタン名
	 * @param buttonNaturalName ボタン名（ナチュラル）
	 * @param okListener OKリスナー
	 * @param naturalListener  NaturalListener
	 */
	public void showOkNatural(String title, String message, String buttonOkName, String buttonNaturalName, 
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener naturalListener) {

		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(buttonOkName, okListener);
		// The neutral button sits between the positive and negative slots; naturalListener may be
		// null, and the button then only dismisses.
		alertDialogBuilder.setNeutralButton(buttonNaturalName, naturalListener);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
