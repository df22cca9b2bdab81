/*
 * Runs a keyword search for a submitted query inside a LoadingView, doing the network and parsing
 * work in doBackground and the view updates in finish. A plain number or "#number" is first tried
 * as an issue ID, and a found issue opens the detail screen directly. Otherwise the search results
 * page is parsed into project name, link text and issue ID for each hit. finish then adds a
 * clickable row per hit, or warns when there are none, and clears the activity's searching flag
 * set at the start.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.valraro.pmfw.util.Dialog;
import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.pmfw.util.HtmlParser;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.LoadingView;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.IssueModel;
import jp.co.valraro.redminepm.view.activity.issue.IssueDetailActivity;
import jp.co.valraro.redminepm.view.activity.issue.SearchKeywordListActivity;

/**
 * キーワード検索一覧
 */
public class SearchKeywordListFragment extends FragmentBase {

	/**
	 * Request code for both ways of opening the detail screen: the direct ID hit and a tap on a
	 * result row.
	 */
	static final int REQUEST_CODE_ISSUE_DETAIL = 3;

	/**
	 * The inflater, container and layout are kept from onCreateView because finish inflates result
	 * rows into them later.
	 */
	ViewGroup container;

	LayoutInflater inflater;

	View view;

	LinearLayout layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		view = this.inflater.inflate(R.layout.fragment_search_keyword_list, this.container, false);

		layout = (LinearLayout) view.findViewById(R.id.listSearchKeyword);
		layout.removeAllViews();
		return view;
	}

	/**
	 * 送信ボタンクリック時処理
	 * @param query
	 */
	public void onQueryTextSubmit(String query) {
		// Old results are cleared on every submit, including an empty one.
		layout.removeAllViews();

		final SearchKeywordListActivity activity = (SearchKeywordListActivity) getActivity();

		final String searchKeyword = query;

		// A null or empty query starts no loading and no request, and leaves the searching flag off.
		if (query != null && !query.equals("")) {
			activity.setNowSearching(true);

			final LoadingView lv = new LoadingView(getActivity(), "", getString(R.string.processing)) {

				// Filled in doBackground and read in finish; each hit is a map with "projectName",
				// "aValue" and "issueID".
				private ArrayList<HashMap<String, String>> searchResult = new ArrayList<HashMap<String, String>>();
				// Non-null only when an ID lookup found an issue; it decides whether the keyword
				// search runs and whether result rows are built.
				private HashMap<String, Object> issue;

				@Override
				public void doBackground() {
					IssueModel model = new IssueModel();
					HttpRequest request = new HttpRequest();

					// 数字の場合、チケットIDとみなす
					if (isNumber(searchKeyword)) {
						// For example, "123" is looked up as issue 123. "#123" fails the isNumber
						// check and is handled by the next block instead.
						Integer issueID = Integer.parseInt(searchKeyword);
						model.setProjectMasters(true);
						issue = model.getIssueSyncInBackground(issueID, request);
						if (issue != null) {
							Intent intent = new Intent(getActivity(), IssueDetailActivity.class);
							intent.putExtra("issue", issue);
							startActivityForResult(intent, REQUEST_CODE_ISSUE_DETAIL);
						}
					}

					// #数字の場合も、チケットIDとみなす
					if (isIssueNoFormat(searchKeyword)) {
						// substring(1) drops the leading '#', so "#45" becomes issue 45.
						Integer issueID = Integer.parseInt(searchKeyword.substring(1));
						model.setProjectMasters(true);
						issue = model.getIssueSyncInBackground(issueID, request);
						if (issue != null) {
							Intent intent = new Intent(getActivity(), IssueDetailActivity.class);
							intent.putExtra("issue", issue);
							startActivityForResult(intent, REQUEST_CODE_ISSUE_DETAIL);
						}
					}

					// 上記で該当チケットが見つからなかった場合のみ、キーワード検索する
					if (issue == null) {
						HttpRequest.Response response = model.getKeywordSearchList(searchKeyword, request);

						// html解析をする
						if (response != null) {
							HtmlParser parser = new HtmlParser();
							parser.setHtml(response.getMessage());
							// Only the results list is searched: the page's menu also has a link
							// of class "issues", which is no hit.
							parser.setHtml(parser.getFromID("search-results").getValue());
							// Every element with class "issue" inside the results block counts as
							// one hit.
							ArrayList<HtmlParser.HtmlParserResult> results = parser.getFromClass("issue");

							// 該当するリストタグが存在するかチェック
							if (results.size() > 0) {
								for (HtmlParser.HtmlParserResult result : results) {
									// 変数の初期化
									HashMap<String, String> lineData = new HashMap<String, String>();

									// プロジェクト取得
									parser.setHtml(result.getValue());
									ArrayList<HtmlParser.HtmlParserResult> detailResults = parser.getFromClass("project");
									String projectName = "";
									if (detailResults.size() > 0) {
										projectName = detailResults.get(0).getValue();
									}

									// document取得
									parser.setHtml(result.getValue());
									detailResults = parser.getFromTag("a");
									String aValue = "";
									if (detailResults.size() > 0) {
										aValue = detailResults.get(0).getValue();
										aValue = parser.escapeHtmlTag(aValue);
									}

									// issueID取得
									// とりあえず、"/issues/(数字)"までだろ
									String issueID = "";
									// The lazy digit group stops at the closing quote, so href
									// "/issues/123" yields "123". When nothing matches, issueID
									// stays empty.
									String regex = "/issues/([0-9]*?)\"";
									Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE);
									Matcher matcher = pattern.matcher(result.getValue());
									if (matcher.find()) {
										issueID = matcher.group(1);
									}

									// 検索結果格納
									lineData.put("projectName", projectName);
									lineData.put("aValue", aValue);
									lineData.put("issueID", issueID);
									searchResult.add(lineData);
								}
							}
						}
					}
				}

				@Override
				public void finish() {
					IssueModel model = new IssueModel();
					super.finish();

					// Google Analytics
					GoogleAnalytics.sendEvent("SearchKeywordList", "a_SearchKeywordList", "Android", getActivity());
					// Rows or the warning appear only when no issue was opened directly.
					if (issue == null) {
						if (searchResult.size() > 0) {
							model.setProjectMasters(true);
							// 検索結果を表示する
							for (HashMap<String, String> result : searchResult) {
								LinearLayout resultLine = (LinearLayout) inflater.inflate(R.layout.view_row_keyword_result_line, container, false);

								// A final copy is needed because the click listener captures it.
								final Integer issueID = Integer.parseInt(result.get("issueID"));
								// For example, "Sample - Login fails" for project "Sample" and
								// link text "Login fails".
								String lineMsg = (String) result.get("projectName") + " - " + (String) result.get("aValue");

								setTextViewValue(resultLine, R.id.keyword_search_issueID, "#" + issueID);
								setTextViewValue(resultLine, R.id.keyword_search_result, lineMsg);

								resultLine.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Intent intent = new Intent(getActivity(), IssueDetailActivity.class);
										// Rows pass only the "id", while the direct hit passes the
										// whole fetched issue under "issue".
										intent.putExtra("id", issueID);
										startActivityForResult(intent, REQUEST_CODE_ISSUE_DETAIL);
									}
								});

								layout.addView(resultLine);
							}
						}
						else if (getActivity() != null) {
							Dialog dialog = new Dialog(getActivity());
							dialog.showOk(getString(R.string.dialog_title_warning),
									getString(R.string.search_keyword_empty), getString(R.string.dialog_ok));
						}
					}
					// Cleared on every path, including the direct detail open, so the activity no
					// longer counts as searching.
					activity.setNowSearching(false);
				}
			};

			// 処理開始
			lv.execute();
		}
	}


	/**
	 * 数字かどうかを判定する
	 */
	private boolean isNumber(String val) {
		// True whenever Integer.parseInt accepts the text, which includes "-5" and "+7".
		// Out-of-range text such as "3000000000" gives false.
		boolean result = false;
		try {
			Integer.parseInt(val);
			result = true;
		}
		catch (NumberFormatException e) {
			result = false;
		}

		return result;
	}

	/**
	 * #に数字項目のフォーマットかを判定する
	 */
	private boolean isIssueNoFormat(String val) {
		// "#12" gives true. "#" gives false because parsing the empty rest throws, and "12" gives
		// false because it lacks the '#'.
		boolean result = true;
		if (val.startsWith("#")) {
			String tmp = val.substring(1);
			try {
				Integer.parseInt(tmp);
			}
			catch (NumberFormatException e) {
				result = false;
			}
		}
		else {
			result = false;
		}

		return result;
	}
}
