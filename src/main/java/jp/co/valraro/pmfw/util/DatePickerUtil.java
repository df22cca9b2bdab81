/*
 * Keeps an initial date, and each showDatePicker call builds a fresh DatePickerDialog from it with
 * custom button labels. The getters read the date currently set in that dialog's picker, so
 * showDatePicker must run before any getter; until then pickerDialog is null.
 */
package jp.co.valraro.pmfw.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DatePickerUtil {

	private DatePickerDialog pickerDialog;
	private Context context;
	private  int year;
	private int month;
	private  int day;

	/**
	 * 選択した年を取得する
	 */
	public int getYear(){
		return this.pickerDialog.getDatePicker().getYear();
	}

	/**
	 * 選択した月を取得する
	 */
	public int getMonth(){
		return this.pickerDialog.getDatePicker().getMonth();
	}

	/**
	 * 選択した日を取得する
	 */
	public int getDayOfMonth(){
		return this.pickerDialog.getDatePicker().getDayOfMonth();
	}

	/**
	 * Constructor
	 */
	public DatePickerUtil(Context context, int year , int monthOfYear, int dayOfMonth){

		this.context = context;
		this.year = year;
		this.month = monthOfYear;
		this.day = dayOfMonth;

	}

	/**
	 * 日付選択ダイアログを表示する処理
	 */
	public void showDatePicker(String title,String btnPositive,String btnNegative,DialogInterface.OnClickListener positiveListener){

		this.showDatePicker(title, btnPositive, null, btnNegative, positiveListener, null);
	}

	/**
	 * 日付選択ダイアログを表示する処理
	 */
	public void showDatePicker(String title, String btnPositive, String btnNeutral, String btnNegative, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener neutralListener){

		// No date-set listener is given, so the chosen date is available only through the getters.
		// The month is zero-based, as DatePickerDialog expects.
		pickerDialog = new DatePickerDialog(this.context, null, year, month , day );

		if (positiveListener != null) {
			pickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, btnPositive, positiveListener);
		}

		if (neutralListener != null) {
			pickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, btnNeutral, neutralListener);
		}

		// The negative button has no listener and only dismisses. The positive and neutral buttons
		// appear only with non-null listeners, so the four-argument overload shows no neutral
		// button.
		pickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, btnNegative, (DialogInterface.OnClickListener) null);
		pickerDialog.setCancelable(true);
		pickerDialog.setCanceledOnTouchOutside(true);
		pickerDialog.setTitle(title);
		pickerDialog.show();

	}

}
