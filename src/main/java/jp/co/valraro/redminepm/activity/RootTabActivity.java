/*
 * Runs the root screen of bottom tabs. onCreate sets the layout and toolbar, builds one fragment
 * per tab in the fragments map keyed by menu item id, and gives the bottom navigation a
 * RootTabListener made from this activity. onResume then selects the issue tab once. Views are
 * fetched through findCachedView, which remembers each lookup by id. Any call to finish, including
 * the one from a back press, asks for confirmation before the activity closes.
 */
package jp.co.valraro.redminepm.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ui.ids.ViewIds;
import app.account.BaseActivity;
import app.account.RootTabListener;
import app.network.DialogHelper;
import app.issue.list.IssueListFragment;
import app.issue.list.ProjectListFragment;
import app.issue.list.SearchMenuFragment;
import app.issue.list.SettingsFragment;

import java.util.HashMap;

import jp.co.valraro.redminepm.R;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Root画面のアクティビティ
 */
public final class RootTabActivity extends BaseActivity {

  /**
   * IDごとに取得済みのビューをキャッシュ保持
   */
  public HashMap<Integer, View> viewCache;

  /**
   * 活性期間中のフラグ保持
   */
  public boolean initialized = false;

  /**
   * フラグメントをキャッシュ保持
   */
  public HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

  /**
   * Back goes through finish(), which asks before leaving; on Android 12 and later the system
   * would otherwise only move the task to the back for a root activity.
   */
  @Override
  public void onBackPressed() {
    finish();
  }

  /**
   * 処理を終了する
   */
  @Override
  public void finish() {
    // アプリケーションを終了します
    DialogHelper dialogHelper = new DialogHelper(this);
    // Only the OK action is set here, and its listener is the one place that actually closes the
    // activity.
    DialogHelper.DialogParams params = new DialogHelper.DialogParams(null, null, false, null, null, null, null, null, false, 511);
    params.setMessage(this.getString(R.string.INFO_APP_FINISH));
    params.setActionOK(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        // Uses the base finish, because calling this.finish() here would show the confirmation
        // dialog again instead of closing.
        RootTabActivity.super.finish();
      }
    });
    dialogHelper.showDialog(params);
  }

  /*
   * (non-Javadoc)
   * @see app.account.BaseActivity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Must come before any findCachedView call, since every view is looked up in this layout.
    setContentView(R.layout.activity_tabs);

    // ToolBar設定
    setSupportActionBar((Toolbar) findCachedView(ViewIds.commonToolbar));

    // The issue and wiki tabs share the ProjectListFragment class and differ only by the "isWiki"
    // argument, while the my-task tab is an IssueListFragment with "onlyMine" set to true.
    Fragment issueFragment = new ProjectListFragment();

    Fragment myTaskFragment = new IssueListFragment();
    Bundle myTaskArguments = new Bundle();
    myTaskArguments.putBoolean("onlyMine", true);
    myTaskFragment.setArguments(myTaskArguments);

    Fragment searchFragment = new SearchMenuFragment();

    Fragment wikiFragment = new ProjectListFragment();
    Bundle wikiArguments = new Bundle();
    wikiArguments.putBoolean("isWiki", true);
    wikiFragment.setArguments(wikiArguments);

    Fragment setupFragment = new SettingsFragment();

    fragments = MapsKt.hashMapOf(
      new Pair<Integer, Fragment>(R.id.tabsIssue, issueFragment),
      new Pair<Integer, Fragment>(R.id.tabsMyTask, myTaskFragment),
      new Pair<Integer, Fragment>(R.id.tabsSearch, searchFragment),
      new Pair<Integer, Fragment>(R.id.tabsWiki, wikiFragment),
      new Pair<Integer, Fragment>(R.id.tabsSetup, setupFragment)
    );

    ((BottomNavigationView) findCachedView(ViewIds.tabItems)).setOnNavigationItemSelectedListener(new RootTabListener(this));
  }

  /**
   * IDに対応するビューを返す。一度取得したビューはキャッシュから返す
   * @param id ビューのID
   * @return ビュー
   */
  public View findCachedView(int id) {
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = viewCache.get(id);
    // A null result is stored but reads back as null, so a missing view is searched again on every
    // call; a found one, such as the toolbar, is searched only once.
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }

  /**
   * 画面が活性になる度に呼び出される
   */
  @Override
  public void onResume() {

    super.onResume();

    // The flag belongs to this instance, so only its first resume forces the issue tab and later
    // resumes keep the tab the user chose; a recreated activity starts at the issue tab again.
    if (!initialized) {
      // 初回のみ、課題一覧を選択としておく
      BottomNavigationView tabItems = (BottomNavigationView) findCachedView(ViewIds.tabItems);
      tabItems.setSelectedItemId(R.id.tabsIssue);
      initialized = true;
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }

}
