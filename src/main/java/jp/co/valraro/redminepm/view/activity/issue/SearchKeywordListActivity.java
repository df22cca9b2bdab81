/*
 * Runs a keyword search from a SearchView placed in the action bar and hands each submitted query
 * to SearchKeywordListFragment, which shows the results. The SearchView is built in
 * onCreateOptionsMenu and kept in sv, which closeKeyboard later uses to hide the soft keyboard
 * after a submit and on every resume. The nowSearching flag, changed only through setNowSearching,
 * blocks any new submit while it is true.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;
import jp.co.valraro.redminepm.view.fragment.issue.SearchKeywordListFragment;

/**
 * キーワード検索結果画面Activity
 *
 */
public class SearchKeywordListActivity extends ActivityBase {
    /** メニュー: 検索 */
    private static final int MENU_SEARCH = Menu.FIRST;

    /** 検索ウィジェット */
    private SearchView sv;

    /** 検索中フラグ */
    private boolean nowSearching = false;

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
        actionBar.setTitle(getString(R.string.title_search_keyword));
        setContentView(R.layout.activity_search_keyword_list);
    }

    /**
     * アクティビティ開始時に実行されるイベント.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // closeKeyboard does nothing while sv is null, as it is before the menu has been built.
        closeKeyboard();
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
        // 検索メニュー
        MenuItem actionItem = menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, getString(R.string.btn_search));
        actionItem.setIcon(android.R.drawable.ic_menu_search);
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // 検索ウィジェットを生成
        sv = new SearchView(this);
        // 検索ウィジェット内のテキストフィールドの色を変更
        int id = sv.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) sv.findViewById(id);
        textView.setTextColor(Color.WHITE);
        // 検索アイコン
        id = sv.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchHintIcon = (ImageView) sv.findViewById(id);
        searchHintIcon.setImageResource(android.R.drawable.ic_menu_search);
        // 閉じるボタン
        id = sv.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeBtnIcon = (ImageView) sv.findViewById(id);
        closeBtnIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        //  サーチビューのリスナー設定
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            /**
             * 検索テキスト送信時のイベントリスナ.
             * @param s 検索テキスト
             * @return true=検索を実行、false=検索中のため未実行
             */
            @Override
            public boolean onQueryTextSubmit(String s) {
                // While nowSearching is true the submit returns false, which leaves the query to
                // the SearchView's own default handling instead of starting a second search.
                if (!nowSearching) {
                    // 一覧表示フラグメントの検索イベントを実行
                    SearchKeywordListFragment fragment = (SearchKeywordListFragment) getFragmentManager().findFragmentById(R.id.fragment);
                    fragment.onQueryTextSubmit(s);
                    // The keyboard is hidden once the query has been passed on, and the field
                    // loses focus.
                    closeKeyboard();
                    return true;
                }
                return false;
            }

            /**
             * 検索テキスト変更時のイベントリスナ.
             * @param s 検索テキスト
             * @return false
             */
            @Override
            public boolean onQueryTextChange(String s) {
                // 検索テキスト変更時は特に何もしない
                return false;
            }
        });
        // サーチビューの設定
        sv.setIconifiedByDefault(false);
        // ヒントメッセージ
        sv.setQueryHint(getString(R.string.search_keyword_placeholder));
        // メニュー項目にサーチビューを設定
        actionItem.setActionView(sv);
        return true;
    }

    /**
     * 検索バーからキーボードを閉じる処理.
     */
    private void closeKeyboard() {
        if (sv != null) {
            int id = sv.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView textView = (TextView) sv.findViewById(id);
            // キーボード非表示
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // hideSoftInputFromWindow needs the window token of a view in the window, taken here
            // from the inner text field; flag 0 sets no extra hide conditions.
            inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            // サーチビューのフォーカスを開放
            sv.clearFocus();
            // Clearing focus and making the view unfocusable keeps it from taking focus back and
            // bringing the keyboard up again by itself.
            sv.setFocusable(false);
        }
    }

    /**
     * オプションメニュー選択時に実行されるイベント.
     *
     * @param item 選択されたメニュー項目
     * @return true=オプションメニューを表示可能、false=オプションメニューを表示不可能
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up is handled here; queries from the search item arrive through the SearchView
        // listener, not through this method.
        switch (item.getItemId()) {
            case android.R.id.home:
                // 戻るボタンが押された場合
                finish();
                break;
        }
        return true;
    }

    /**
     * 検索中フラグ設定処理.
     *
     * @param nowSearching 検索中フラグ
     */
    public void setNowSearching(boolean nowSearching) {
        // While this is true, onQueryTextSubmit drops new queries, so it must be set back to false
        // before searching works again.
        this.nowSearching = nowSearching;
    }

}
