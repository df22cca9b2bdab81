/*
 * Shows the issues of the project passed in the activity's "project" extra, page by page, in a
 * pull-to-refresh list. getIssueList requests page pageNumber for that project, appends the
 * results or replaces them on refresh, and puts the project name and total count in the header. A
 * page with fewer than 20 issues, or a failed request, marks the end of the data until
 * refreshIssueList clears it.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.JsonUtil;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.adapter.issue.IssueListAdapter;

/**
 * 課題リストフラグメント.
 */
public class IssueListFragment extends IssueListCommonFragment {

    /**
     * 課題リストアダプタ.
     */
    private IssueListAdapter adapter;

    /**
     * ヘッダータイトル.
     */
    private String headerTitle;

    /**
     * プロジェクトID.
     */
    private Integer projectID;

    /**
     * プロジェクト名.
     */
    private String projectName;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.legacy_fragment_issue_list,
                                container,
                                false);

        createLoadingView();

        HashMap<String, Object> project =
                (HashMap<String, Object>) (getActivity().getIntent()
                        .getSerializableExtra("project"));
        // The "project" extra must be present with an Integer "id"; its name is kept for the
        // header text.
        projectID = (Integer) project.get("id");
        projectName = (String) project.get("name");

        // A title set by an earlier load of this fragment instance is shown right away on the new
        // view.
        if (headerTitle != null) {
            TextView headerView =
                    (TextView) view.findViewById(R.id.textIssueListHeader);
            headerView.setText(headerTitle);
        }

        adapter = new IssueListAdapter(getActivity(),
                                       R.layout.view_row_issue_2line,
                                       issueList);
        listView.getRefreshableView().setAdapter(adapter);

        createListClickEvent();
        createScrollEvent();

        return view;
    }

    /**
     * 課題取得.
     *
     * @param isRefresh 先頭から取得するかどうか.
     */
    protected synchronized void getIssueList(boolean isRefresh) {

        // nowLoading blocks a second request while one is in flight; noData blocks every request
        // after the last page or a failure until refreshIssueList clears it.
        if ((!nowLoading) && (!noData)) {
            nowLoading = true;

            // サーバから取得 (プロジェクトID選択)
            model.getIssueList(new HttpRequest.HttpHandler() {
                public void onSuccess(HttpRequest.Response response) {
                    // 正常
                    HashMap<String, Object> map =
                            JsonUtil.convertJson(response.getMessage());
                    ArrayList<HashMap<String, Object>> issues = null;

                    if (map != null) {
                        issues = (ArrayList<HashMap<String, Object>>)
                                map.get("issues");

                        if (issues == null) {
                            issues = new ArrayList<HashMap<String, Object>>();
                        }
                    } else {
                        // 課題なし
                        issues = new ArrayList<HashMap<String, Object>>();
                    }

                    // A page smaller than 20 is taken as the last: pages of 20, 20 and 7 issues
                    // load three times, and the 7 sets noData and drops the loading footer.
                    if (issues.size() < 20) {
                        // 全件取得終了の判断
                        noData = true;
                        // ReadMoreなし
                        listView.getRefreshableView().removeFooterView(loadingView);
                    }

                    // マスタデータセットと形式設定
                    setIssueMasterData(issues);

                    // 課題リストを設定 リフレッシュの場合クリアしてから追加
                    if (isRefresh) {
                        // 先頭からの読み込みの場合
                        issueList.clear();
                    }
                    issueList.addAll(issues);

                    // タイトルセット
                    headerTitle = projectName + " (" +
                            CommonUtil.getSafeMap(map, "total_count") + ")";
                        // With projectName "Alpha" and a total_count of 42 the header reads "Alpha
                        // (42)".
                        TextView headerView = (TextView)
                                view.findViewById(R.id.textIssueListHeader);
                        headerView.setText(headerTitle);

                    // 再描画
                    adapter.notifyDataSetChanged();

                    // 更新完了
                    listView.onRefreshComplete();

                    // pageNumber advances only after a successful page; refreshIssueList resets it
                    // to 0.
                    nowLoading = false;
                    pageNumber++;
                }

                public void onFailed(HttpRequest.Response response) {
                    // 失敗
                    // ReadMoreなし
                    listView.getRefreshableView().removeFooterView(loadingView);
                    // A failure also sets noData, so scrolling stops requesting pages until a pull
                    // or another refresh.
                    nowLoading = false;
                    noData = true;
                    listView.onRefreshComplete();
                    showErrorDialog(response);
                }
            }, projectID, pageNumber);
        }
    }

    public boolean isGuestUser() {
        // Trackerが取れない場合ゲストユーザとする
        ArrayList<HashMap<String, Object>> trackers = model.getTrackerMaster();
        return trackers.size() <= 0;
    }
}
