/*
 * Base for fragments that show a paged, pull-to-refresh list of issues. A subclass inflates view,
 * then calls createLoadingView, which must come first because it finds listView, and then
 * createListClickEvent and createScrollEvent. Paging state lives in pageNumber, nowLoading and
 * noData: scrolling to the bottom asks the subclass's getIssueList for the next page, and
 * refreshIssueList resets that state and loads from the start. A result from the detail or search
 * screen always rebuilds the project masters and reloads the list when it is RESULT_OK.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.IssueModel;
import jp.co.valraro.redminepm.view.activity.issue.IssueDetailActivity;

/**
 * 課題リストフラグメント.(継承元基底クラス)
 */
public abstract class IssueListCommonFragment extends FragmentBase {

    /**
     * 課題リスト取得モデル.
     */
    protected IssueModel model = new IssueModel();

    /**
     * 表示されている課題リスト.
     */
    protected ArrayList<HashMap<String, Object>> issueList =
            new ArrayList<HashMap<String, Object>>();

    /**
     * 次のページ番号.
     */
    protected int pageNumber = 0;

    /**
     * ローディングViewオブジェクト.
     */
    protected View loadingView;

    /**
     * 課題リストView.
     */
    protected PullToRefreshListView listView;

    /**
     * 画面ビュー.
     */
    protected View view;

    /**
     * ロード中かどうかのフラグ.
     * 続けて取得処理されないためのもの.
     */
    protected boolean nowLoading = false;

    /**
     * データなしフラグ.
     */
    protected boolean noData = false;

    /**
     * 課題詳細画面遷移requestCode.
     */
    protected static final int REQUEST_CODE_ISSUE_DETAIL = 3;

    /**
     * 課題検索画面遷移requestCode.
     */
    protected static final int REQUEST_CODE_ISSUE_SEARCH_SETUP = 1;

    /**
     * ローディング部分の作成.
     */
    protected void createLoadingView() {
        // リスト作成
        listView = (PullToRefreshListView) view.findViewById(R.id.listIssue);

        // ローディング部分は最終にセットされる
        loadingView =
                View.inflate(getActivity(), R.layout.view_row_loading, null);
        // When noData is already true the loading footer is left off this list; the flag is
        // cleared at the end of the method either way.
        if (!noData) {
            listView.getRefreshableView()
                    .addFooterView(loadingView, null, false);
        }

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull gesture reloads from page 0 through refreshIssueList.
                refreshIssueList();
            }
        });

        // Clearing noData here lets the first getIssueList call go through even when the footer
        // was skipped above.
        noData = false;
    }

    /**
     * 課題マスタデータセット.
     *
     * @param orgIssues 課題リスト.
     */
    protected void setIssueMasterData(ArrayList<HashMap<String, Object>> orgIssues) {
        // ループ内で値が変更されるため、issuesを新規作成する
        ArrayList<HashMap<String, Object>> issues =
                new ArrayList<HashMap<String, Object>>(orgIssues);
        // The project masters are set up once, before master data is set on each issue of the
        // copied list.
        model.setProjectMasters(true);
        for (HashMap<String, Object> issue : issues) {
            model.setMasterData(issue);
        }
    }

    /**
     * プロジェクトマスタを再作成.
     *
     * @param includeChildren 子プロジェクトを含めるかどうか.
     */
    public void resetProjectMasters(boolean includeChildren) {
        model.resetProjectMasters(includeChildren);
    }

    /**
     * ローディング部分Viewの削除.
     */
    public void removeLoadingView() {
        listView.getRefreshableView().removeFooterView(loadingView);
    }

    /**
     * リストアイテムクリック処理の作成.
     */
    protected void createListClickEvent() {
        // リストアイテムクリック時
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView,
                                    View view,
                                    int i,
                                    long l) {

                // 課題詳細へ
                Intent intent = new Intent(getActivity(), IssueDetailActivity.class);

                // The pull-to-refresh header takes position 0, so position 1 maps to issueList
                // index 0 and position 5 to index 4; position 0 itself stays 0.
                if (i > 0) {
                    // PullToRefreshでヘッダーが追加されるため
                    i -= 1;
                }
                intent.putExtra("issue", issueList.get(i));

                // Activity起動
                startActivityForResult(intent, REQUEST_CODE_ISSUE_DETAIL);
            }
        });
    }

    /**
     * リストスクロール処理の作成.
     */
    protected void createScrollEvent() {
        // リストスクロールで次ページを読む
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView,
                                             int i) {
            }

            public void onScroll(AbsListView absListView,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {

                // Fires when the last visible row is the last item, e.g. first 15 plus visible 5
                // equals total 20; IssueListFragment's getIssueList ignores calls while loading or
                // after the last page, so repeated scroll events start no extra requests.
                if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
                    getIssueList(false);
                }
            }
        });
    }

    /**
     * Activityの課題再取得を行う.
     */
    public void refreshIssueList() {
        pageNumber = 0;
        nowLoading = false;
        noData = false;
        // Adds the loading row back only when the list view reports at most one footer, and only
        // then loads page 0 with isRefresh set.
        if (listView.getRefreshableView().getFooterViewsCount() <= 1) {
            listView.getRefreshableView()
                    .addFooterView(loadingView, null, false);
        }

        getIssueList(true);
    }

    /**
     * 課題取得.
     *
     * @param isRefresh 先頭から取得するかどうか.
     */
    protected abstract void getIssueList(boolean isRefresh);

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // マスタデータを再作成
        resetProjectMasters(true);

        // 再取得
        if ((requestCode == REQUEST_CODE_ISSUE_SEARCH_SETUP) ||
                (requestCode == REQUEST_CODE_ISSUE_DETAIL)) {
            // Only RESULT_OK from these two screens reloads; other request codes or results keep
            // the current list and page.
            if (resultCode == Activity.RESULT_OK) {
                // 更新されている場合
                refreshIssueList();
            }
        }
    }
}
