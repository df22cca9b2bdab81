package jp.co.valraro.redminepm.common;

import android.app.Activity;
import android.os.Bundle;

import jp.co.valraro.pmfw.util.DatabaseHelper;
import jp.co.valraro.pmfw.util.DatabaseManager;
import jp.co.valraro.pmfw.util.GoogleAnalytics;

/**
 * Activityの基底クラス
 *
 * Opens the app's database for DatabaseManager and starts the analytics session of each screen.
 */
public class ActivityBase extends Activity {

	/** データベース名 */
	private static final String DATABASE_NAME = "redminepm.db";

	/** データベースバージョン */
	private static final int DATABASE_VERSION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is set once; its schema comes from res/xml/db_*.xml.
		DatabaseManager dm = DatabaseManager.getInstance();
		if (dm.getHelper() == null) {
			dm.setHelper(new DatabaseHelper(getApplicationContext(), DATABASE_NAME, DATABASE_VERSION, getResources()));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.startActivityGA(this);
	}
}
