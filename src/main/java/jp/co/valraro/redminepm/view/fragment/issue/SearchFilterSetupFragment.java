/*
 * Builds an issue search form in which each filter or sort criterion from the model becomes a
 * tappable row. Tapping a row opens a single-choice dialog, and the chosen entry is stored in
 * filterCondition under that criterion's type. Choosing a project reloads the criteria for that
 * project and rebuilds both row areas, while the stored conditions are kept.
 * showSearchFilterIssueList hands the collected map to the filtered issue list screen.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.Dialog;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.IssueModel;
import jp.co.valraro.redminepm.view.activity.issue.SearchFilterIssueListActivity;

public class SearchFilterSetupFragment extends FragmentBase {

	/** モデル */
	private IssueModel model = new IssueModel();

	/** 選択フィルタ条件 */
	private HashMap<SearchFilterType, HashMap<String, Object>> filterCondition = new HashMap<SearchFilterType, HashMap<String, Object>>();

	/** 絞込み領域 */
	LinearLayout filters;

	/** 並び替え領域 */
	LinearLayout sorts;

	/** フィルター条件 */
	ArrayList<IssueModel.SearchFilterMaster> filterList;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_filter_setup, container, false);
		filters = (LinearLayout) view.findViewById(R.id.filters);
		sorts = (LinearLayout) view.findViewById(R.id.sorts);

		// The first load passes no project; the project-specific reload happens in the dialog
		// handler once a project is chosen.
		filterList = model.getFilters(getActivity());

		// 各項目の設定を行う
		setFilterItem(inflater, container);

		return view;
	}

	/**
	 * 検索項目を設定する
	 * @param inflater
	 * @param container
	 */
	private void setFilterItem(final LayoutInflater inflater, final ViewGroup container) {

		// This loop also runs again after a project change, and filterCondition survives that
		// rebuild, so values already chosen reappear on the new rows. Callers must empty both
		// areas first, or the rows are added twice.
		for (final IssueModel.SearchFilterMaster filter : filterList) {
			// フィルタ条件を追加
			final LinearLayout inputLayout = (LinearLayout) inflater.inflate(R.layout.view_row_input, container, false);
			setTextViewValue(inputLayout, R.id.textTitle, getString(filter.getTitleID()));

			LinearLayout button = (LinearLayout) inputLayout.findViewById(R.id.btnAction);

			// 初回アクセス時の項目値をセット
			if (filter.getType() == SearchFilterType.FilterStatus
					|| filter.getType() == SearchFilterType.SortItem
					|| filter.getType() == SearchFilterType.SortOrder) {
				// Status, sort item and sort order get their default only when the stored entry
				// has no "id" value, as on the first build when nothing is stored yet. These three
				// rows therefore start with a value instead of blank.
				if (CommonUtil.getSafeMap(filterCondition.get(filter.getType()), "id") == null) {
					filterCondition.put(filter.getType(), filter.getDefaultValue());
				}
			}
			// Shows the stored "name", or an empty string when the criterion has no condition yet.
			setTextViewValue(inputLayout, R.id.textValue,
					CommonUtil.nullToEmpty(CommonUtil.getSafeMap(filterCondition.get(filter.getType()), "name")));

			// ボタンクリック時の処理
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// ダイアログを開く
					Dialog dialog = new Dialog(getActivity());

					// A category can only be picked once a project entry is stored whose "value"
					// is not empty; otherwise a warning is shown and no choice dialog opens.
					if (filter.getType() == SearchFilterType.FilterCategory) {
						// カテゴリは、プロジェクトを選択していないと、選択させない
						HashMap<String, Object> project = filterCondition.get(SearchFilterType.FilterProject);
						if (project == null || "".equals(project.get("value"))) {
							dialog.showOk(
									getString(R.string.dialog_title_warning),
									getString(R.string.issue_list_select_require_project),
									getString(R.string.dialog_cancel));
							return;
						}
					}

					dialog.setTitle(getString(filter.getTitleID()));
					// The current "value" preselects the matching item; items are labelled by
					// "name" and matched by "value".
					Object selectID = CommonUtil.getSafeMap(filterCondition.get(filter.getType()), "value");
					dialog.showSingleChoiceItems(filter.getList(), "name", selectID, "value",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							// テキストボックスに反映
							TextView tv = (TextView) inputLayout.findViewById(R.id.textValue);
							// Index i refers to the same filter.getList() that was given to the
							// dialog, so the position picks the tapped entry.
							HashMap<String, Object> map = filter.getList().get(i);
							tv.setText((String) map.get("name"));

							// 設定したフィルタ条件を保存
							Object id = map.get("value");
							// The whole entry is stored so that its "name" can be shown and its
							// "value" can preselect the dialog and be sent in the intent.
							filterCondition.put(filter.getType(), map);

							if (filter.getType() == SearchFilterType.FilterProject) {
								// プロジェクトを変更した場合、他の項目を再設定する
								filterList = model.getFilters(getActivity(), id);
								filters.removeAllViews();
								sorts.removeAllViews();
								setFilterItem(inflater, container);
							}

							dialogInterface.dismiss();
						}
					}, getString(R.string.dialog_cancel));
				}
			});

			// 絞込みまたは並び替えに分けて追加
			if (filter.getType() == SearchFilterType.SortItem
					|| filter.getType() == SearchFilterType.SortOrder) {
				// Sort item and sort order rows go to the sort area; every other type is shown
				// among the filters.
				sorts.addView(inputLayout);
			} else {
				filters.addView(inputLayout);
			}
		}
	}

	/**
	 * 検索条件を指定しての一覧を表示する
	 */
	public void showSearchFilterIssueList() {
		Intent intent = new Intent(getActivity(), SearchFilterIssueListActivity.class);
		// Sends the whole condition map, keyed by SearchFilterType, as a serialized extra named
		// "filter".
		intent.putExtra("filter", filterCondition);
		startActivity(intent);
	}

	// フィルタ種類
	public enum SearchFilterType {
		FilterProject,	// プロジェクト
		FilterStatus,	// ステータス
		FilterTracker,	// トラッカー
		FilterAssignTo,	// 担当者
		FilterPriority,	// 優先度
		FilterVersion,	// バージョン
		FilterCategory,	// カテゴリ
		SortItem,		// 並び替え項目
		SortOrder;		// 並び順
	}

}
