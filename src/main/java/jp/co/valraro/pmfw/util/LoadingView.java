/*
 * Runs the subclass's doBackground on an AsyncTask worker thread while a modal spinner dialog is
 * shown, and locks the screen orientation for the duration. The constructor builds the dialog and
 * records the activity's requested orientation and its current orientation. onPreExecute locks the
 * orientation and shows the dialog on the UI thread. onPostExecute calls the finish hook, restores
 * the recorded orientation and dismisses the dialog. Subclasses implement doBackground and may
 * override finish.
 */
package jp.co.valraro.pmfw.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;

public abstract class LoadingView extends AsyncTask<Void, Void, Void> {
	private ProgressDialog dialog;
	private Activity context;
	private int originalOrientation;
	private int nowOrientation;

	public LoadingView(Activity context, String title, String message) {
		super();
		dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCanceledOnTouchOutside(false);

		this.context = context;
		originalOrientation = context.getRequestedOrientation();
		// Read once at construction, so rotation between construction and execute does not change
		// which branch onPreExecute takes.
		nowOrientation = CommonUtil.getScreenOrientation(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		/** 画面の向きを固定にする */
		if ( nowOrientation == 2 ) {
			if (Build.VERSION.SDK_INT < 8) {
				// APIレベル8未満(2.1以下)の場合
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				// getRotation yields the Surface values 0 to 3 for 0, 90, 180 and 270 degrees. In
				// landscape, 0 or 90 locks normal landscape, and 180 or 270 locks reverse
				// landscape.
				int displayRotation = context.getWindowManager().getDefaultDisplay().getRotation();
				// 現在の回転角に応じて横向きか逆横向きで固定する
				if (displayRotation == 0 || displayRotation == 1) {
					context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			}
		} else {
			if (Build.VERSION.SDK_INT < 8) {
				// APIレベル8未満(2.1以下)の場合
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				// In portrait, 90 or 180 degrees locks reverse portrait, and 0 or 270 locks normal
				// portrait.
				int displayRotation = context.getWindowManager().getDefaultDisplay().getRotation();
				// 現在の回転角に応じて縦向きか逆縦向きで固定する
				if (displayRotation == 1 || displayRotation == 2) {
					context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				} else {
					context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}
		dialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		doBackground();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// finish runs on the UI thread, before the orientation is restored and before the dialog
		// is closed.
		finish();
		/** 画面の向きを元に戻す */
		context.setRequestedOrientation(originalOrientation);
		// Any exception from dismiss is ignored.
		try {
			dialog.dismiss();
			dialog = null;
		} catch(Exception e) {}
	}

	public abstract void doBackground();
	public void finish() {}
}
