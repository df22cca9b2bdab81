/*
 * Hosts the search filter form fragment and gives it a Save item and Up navigation. Save asks
 * SearchFilterSetupFragment to show the issue list for the filter and then sets RESULT_OK. Up sets
 * RESULT_CANCELED and finishes, so a caller that started this screen for a result can tell whether
 * the filter was applied.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;
import jp.co.valraro.redminepm.view.fragment.issue.SearchFilterSetupFragment;

/**
 * 検索フィルタ作成・編集画面Activity
 */
public class SearchFilterSetupActivity extends ActivityBase {
    /** メニュー： 保存 */
    private static final int MENU_DONE = Menu.FIRST;

    /**
     * アクティビティが起動された時に実行されるイベント.
     *
     * @param savedInstanceState 状態のバンドル
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // アクションバータイトル
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.title_search_filter));
        setContentView(R.layout.activity_search_filter_setup);
    }

    /**
     * オプションメニュー表示時に実行されるイベント.
     *
     * @param menu オプションメニュー
     * @return true=オプションメニューを表示可能、false=オプションメニューを表示不可能
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // ホームボタンを押せるようにする
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // メニュー項目を設定
        MenuItem actionItem = menu.add(Menu.NONE, MENU_DONE, Menu.NONE, getString(R.string.btn_save));
        actionItem.setIcon(android.R.drawable.ic_menu_save);
        // IF_ROOM combined with WITH_TEXT puts Save in the bar with its label when space allows,
        // and otherwise in the overflow menu.
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    /**
     * オプションメニュー選択時に実行されるイベント.
     *
     * @param item 選択されたメニュー項目
     * @return true=オプションメニューを表示可能、false=オプションメニューを表示不可能
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Save branch looks the fragment up; Up does not touch it.
        SearchFilterSetupFragment fragment = null;
        switch (item.getItemId()) {
            case MENU_DONE:
                //	リストフラグメント取得
                fragment = (SearchFilterSetupFragment) getFragmentManager().findFragmentById(R.id.fragment);
                // 課題一覧表示
                fragment.showSearchFilterIssueList();
                // RESULT_OK is set after the list has been requested; unlike Up, this branch does
                // not call finish.
                this.setResult(RESULT_OK);
                break;
            case android.R.id.home:
                // 戻るボタンが押された場合
                this.setResult(RESULT_CANCELED);
                // RESULT_CANCELED is set before finish, so it is the result the caller receives.
                finish();
                break;
        }
        return true;
    }
}
