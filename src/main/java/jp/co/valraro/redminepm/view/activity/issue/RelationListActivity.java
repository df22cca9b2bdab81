/*
 * Shows the related-issue list held in the layout's fragment and adds an action bar Add item only
 * when the caller started the screen with display type Edit. onCreate reads the "display_type"
 * extra before the menu is built, so onCreateOptionsMenu can decide on the item. A selected Add is
 * passed on to RelationListFragment.relationAdd, and Up simply finishes without setting a result.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;
import jp.co.valraro.redminepm.view.fragment.issue.IssueCommonFragment;
import jp.co.valraro.redminepm.view.fragment.issue.RelationListFragment;

/**
 * 関連チケット編集画面Activity
 */
public class RelationListActivity extends ActivityBase {
    /** メニュー: 追加 */
    private static final int MENU_RELATION_ADD = Menu.FIRST;

    // 画面タイプ
    private IssueCommonFragment.DisplayType type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // アクションバータイトル
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.issue_relation));
        // インテント取得
        Intent i = getIntent();
        // A missing extra leaves type null, which matches no mode, so the screen then shows no Add
        // item.
        type = (IssueCommonFragment.DisplayType) i.getSerializableExtra("display_type");
        setContentView(R.layout.activity_relation_list);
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
        if(type == IssueCommonFragment.DisplayType.Edit) {
            // Menu.FIRST is used as the item ID so onOptionsItemSelected can tell this item apart
            // from android.R.id.home.
            MenuItem actionItem = menu.add(Menu.NONE, MENU_RELATION_ADD, Menu.NONE, getString(R.string.btn_add));
            actionItem.setIcon(android.R.drawable.ic_menu_add);
            actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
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
        // Every item, handled or not, returns true, so the selection is always treated as
        // consumed.
        switch (item.getItemId()) {
            case MENU_RELATION_ADD:
                // リストフラグメント取得
                RelationListFragment fragment = (RelationListFragment) getFragmentManager().findFragmentById(R.id.fragment);
                fragment.relationAdd();
                break;
            case android.R.id.home:
                // 戻るボタンが押された場合
                finish();
                break;
        }
        return true;
    }
}
