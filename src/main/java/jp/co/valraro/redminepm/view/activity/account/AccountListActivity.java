/*
 * The first account screen. Before its layout loads, it starts crash reporting and stores the
 * display density and the app's file directory in the shared CommonInfo singleton.
 */
package jp.co.valraro.redminepm.view.activity.account;

import android.app.ActionBar;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import jp.co.valraro.pmfw.util.FileManager;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;
import jp.co.valraro.redminepm.common.CommonInfo;

/**
 * アカウント一覧Activity
 */
public class AccountListActivity extends ActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Crash report
        Crashlytics.start(this);

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.title_account_list));
        
        // 画像のdensity取得
        float density = getResources().getDisplayMetrics().density;
        // These values are stored before setContentView, so they are already in CommonInfo when
        // the layout's fragments are created.
        CommonInfo commonInfo = CommonInfo.getInstance();
        commonInfo.setDensity(density);
        
        // ファイル保存先取得
        commonInfo.setFilesDir(FileManager.getFilesDir(this));
        
        // The account list itself comes from this layout.
        setContentView(R.layout.legacy_activity_account_list);
    }
}
