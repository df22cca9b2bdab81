/*
 * Shows one issue, held as a string-keyed map, in a read-only detail mode or as an editable form
 * for editing or creating. setIssueInfo fills the views from the shared issue map. In detail mode
 * it also builds rows for custom fields, children, relations and journals, each linking to other
 * screens. In edit and create modes it binds tap handlers that open picker, date or text dialogs;
 * these write the chosen values back into the map and set the edit flag. The attachment, relation
 * and spent-hour screens return a whole new issue through onActivityResult, and saveIssue
 * validates and saves that map in the background. The issue map, view, display type, inflater and
 * container must be assigned before setIssueInfo runs, because it uses them without checks.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.DatePickerUtil;
import jp.co.valraro.pmfw.util.DateUtil;
import jp.co.valraro.pmfw.util.Dialog;
import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.pmfw.util.HtmlStringBuilder;
import jp.co.valraro.pmfw.util.HtmlStringBuilder.HtmlTag;
import jp.co.valraro.pmfw.util.LoadingView;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.common.ModelBase;
import jp.co.valraro.redminepm.model.IssueModel;
import jp.co.valraro.redminepm.view.activity.issue.AttachmentListActivity;
import jp.co.valraro.redminepm.view.activity.issue.IssueDetailActivity;
import jp.co.valraro.redminepm.view.activity.issue.RelationListActivity;
import jp.co.valraro.redminepm.view.activity.issue.SpentHourListActivity;

/**
 * 
 * チケット共通フラグメント
 * 
 */
public class IssueCommonFragment extends FragmentBase {

	/** チケット情報 */
	protected HashMap<String, Object> issue;

	/** 画面表示タイプ */
	protected DisplayType displayType;

	/** レイアウト */
	protected View view;

	/** コンテナ */
	protected ViewGroup container;

	/**
	 * モデル
	 */
	protected IssueModel model = new IssueModel();

	/** リクエストコード：添付ファイル */
	protected static final int REQUEST_CODE_ATTACHMENTS = 1;

	/** リクエストコード：関連 */
	protected static final int REQUEST_CODE_RELATIONS = 2;
	/** リクエストコード：作業時間 */
	protected static final int REQUEST_CODE_SPENT_HOUR = 3;

	/** レイアウトインフレーター */
	protected LayoutInflater inflater;

	/** 編集状態を保持 */
	private boolean isEdit = false;

	/**
	 * Returns the live map rather than a copy, so the caller sees every value the dialogs have
	 * written so far.
	 */
	public HashMap<String, Object> getIssue() {
		return issue;
	}

	/**
	 * 
	 * チケット情報の表示
	 * 
	 */
	@SuppressWarnings("unchecked")
	protected void setIssueInfo() {

		// Converts between stored date strings, Date objects and display text. It is used for the
		// default start date, the date rows and the journal timestamps.
		DateUtil du = DateUtil.getInstance(getActivity());
		CommonInfo info = CommonInfo.getInstance();
		HashMap<String, Object> currentAccount = info.getCurrentAccount();
		// The account and project ids are later passed to model.setCustomField, both for detail
		// rows and when a new issue's custom fields are initialised.
		Integer accountID = (Integer) currentAccount.get("id");
		HashMap<String, Object> project = (HashMap<String, Object>) issue
				.get("project");
		// A project id of 0 is treated as no project chosen. The project name and the custom field
		// editor are shown only when it is non-zero, and pickers that need a project show a
		// message instead of opening.
		Integer projectID = (Integer) CommonUtil.getSafeMap(project, "id");

		// 表示用文字列の初期化
		initBooleanString();
		initRelationString();

		// Create mode writes defaults into the map first, so the display code below, which runs in
		// every mode, finds values to show.
		if (displayType == DisplayType.Create) {
			// 新規チケットの場合、初期値をセットする

			// トラッカー
			HashMap<String, Object> tracker;
			// Takes the first tracker as the default. With no trackers an empty map is stored, so
			// the tracker name lookup below gives null and shows as empty text.
			if (info.getTrackers().size() > 0) {
				tracker = info.getTrackers().get(0);
			} else {
				tracker = new HashMap<String, Object>();
			}
			issue.put("tracker", tracker);

			// ステータス
			HashMap<String, Object> issueStatus = null;
			// Uses the first status whose is_default equals 1. If none matches, null is stored and
			// the status text is left unset.
			for (HashMap<String, Object> status : info.getIssueStatuses()) {
				Integer isDefault = (Integer) status.get("is_default");
				if (isDefault != null && isDefault == 1) {
					issueStatus = status;
					break;
				}
			}
			issue.put("status", issueStatus);

			// 優先度
			HashMap<String, Object> priority = null;
			// Uses the first priority whose is_default equals 1. If none matches, null is stored
			// and the priority row shows empty text.
			for (HashMap<String, Object> p : info.getPriorities()) {
				Integer isDefault = (Integer) p.get("is_default");
				if (isDefault != null && isDefault == 1) {
					priority = p;
					break;
				}
			}
			issue.put("priority", priority);

			// 完了率
			HashMap<String, Object> doneRatio = info.getDoneRatios().get(0);
			issue.put("done_ratio", doneRatio);

			// 開始日は本日
			issue.put("start_date", du.parseToString(new Date()));

		} else {

			// 編集・参照の場合
			setTextViewValue(view, R.id.textIssueID,
					"#" + String.valueOf(issue.get("id")));

		}

		// トラッカー
		HashMap<String, Object> tracker = (HashMap<String, Object>) issue
				.get("tracker");
		// Tracker must not be null here. Create mode always sets it above, and loaded issues are
		// expected to carry one.
		setTextViewValue(view, R.id.textTracker,
				CommonUtil.nullToEmpty(tracker.get("name")));

		// 件名
		setTextViewValue(view, R.id.textSubject,
				CommonUtil.nullToEmpty(issue.get("subject")));

		// 説明
		setTextViewValue(view, R.id.textDescription,
				CommonUtil.nullToEmpty(issue.get("description")));

		// プロジェクト
		if (projectID != 0) {
			// Shows the project name only when a project is set; with id 0 the view keeps its
			// previous text.
			setTextViewValue(view, R.id.textProject,
					CommonUtil.nullToEmpty(CommonUtil.getSafeMap(project,
							"name")));
		}

		// ステータス
		HashMap<String, Object> status = (HashMap<String, Object>) issue
				.get("status");
		// Status can be null after create mode found no default status, so the view is left as it
		// is in that case.
		if (status != null) {
			setTextViewValue(view, R.id.textStatus, status.get("name"));
		}

		// 優先度
		HashMap<String, Object> priority = (HashMap<String, Object>) issue
				.get("priority");
		setTextViewValue(view, R.id.textPriority,
				CommonUtil.nullToEmpty(CommonUtil.getSafeMap(priority, "name")));

		// 担当者
		HashMap<String, Object> assignedTo = (HashMap<String, Object>) CommonUtil
				.getSafeMap(issue, "assigned_to");
		String assignedName;
		// Prefers full_name and falls back to name. For example, an assignee map holding only name
		// "x" shows x, and a missing assignee shows empty text.
		if (CommonUtil.getSafeMap(assignedTo, "full_name") != null) {
			assignedName = (String) CommonUtil.getSafeMap(assignedTo,
					"full_name");
		} else {
			assignedName = (String) CommonUtil.getSafeMap(assignedTo, "name");
		}
		setTextViewValue(view, R.id.textAssignedTo,
				CommonUtil.nullToEmpty(assignedName));

		// 進捗率
		Object doneRatioObj = CommonUtil.getSafeMap(issue, "done_ratio");
		// A loaded issue carries done_ratio as an Integer, for example 30 gives "30". After a
		// picker choice it is a map, and its "value" entry is shown. Any other type shows empty
		// text.
		Object doneRatioText = "";
		if (doneRatioObj instanceof Integer) {
			doneRatioText = String.valueOf(doneRatioObj);
		} else if (doneRatioObj instanceof HashMap) {
			doneRatioObj = (HashMap<String, Object>) doneRatioObj;
			doneRatioText = CommonUtil.getSafeMap((HashMap<String, Object>)doneRatioObj, "value");
		}
		setTextViewValue(view, R.id.textDoneRatio, doneRatioText);

		// 開始日
		String startDate = (String) issue.get("start_date");
		// The stored date string is converted to display form; the issue keeps the stored format.
		String displayStartDate = ModelBase.parseDisplayDate(du, startDate);
		setTextViewValue(view, R.id.textStartDate, displayStartDate);

		// 期日
		String dueDate = (String) issue.get("due_date");
		String displayDueDate = ModelBase.parseDisplayDate(du, dueDate);
		setTextViewValue(view, R.id.textDueDate, displayDueDate);

		// 対象バージョン
		HashMap<String, Object> version = (HashMap<String, Object>) CommonUtil
				.getSafeMap(issue, "fixed_version");
		setTextViewValue(view, R.id.textFixedVersion,
				CommonUtil.nullToEmpty(CommonUtil.getSafeMap(version, "name")));

		// カテゴリ
		HashMap<String, Object> category = (HashMap<String, Object>) CommonUtil
				.getSafeMap(issue, "category");
		setTextViewValue(view, R.id.textCategory,
				CommonUtil.nullToEmpty(CommonUtil.getSafeMap(category, "name")));

		// 予定工数
		setTextViewValue(view, R.id.textEstimatedHours,
				CommonUtil.nullToEmpty(issue.get("estimated_hours")));

		// Everything in this branch is read-only: values are shown and the links only open other
		// screens.
		if (displayType == DisplayType.Detail) {

			// 参照モード
			// トラッカーカラー
			TextView textTracker = (TextView) view
					.findViewById(R.id.textTracker);
			HashMap<String, Object> detailTracker = (HashMap<String, Object>) issue
					.get("tracker");
			// mutate() gives this view its own copy of the drawable, so setting the tracker colour
			// does not recolour other views that share the same background resource.
			if (detailTracker.get("color") != null) {
				((GradientDrawable) textTracker.getBackground().mutate())
						.setColor((Integer) detailTracker.get("color"));
			}

			// アサイン先アイコン
			ImageView imageViewAssignee = (ImageView) view
					.findViewById(R.id.imageIconAssignee);
			// User icons are cached as files named by user id under files dir, current account id,
			// then icons. When no file exists the default person icon is used.
			File iconAssignee = new File(info.getFilesDir() + "/"
					+ info.getCurrentAccount().get("id") + "/icons/"
					+ CommonUtil.getSafeMap(assignedTo, "id"));
			if (iconAssignee.exists()) {
				Uri uri = Uri.fromFile(iconAssignee);
				imageViewAssignee.setImageURI(uri);
			} else {
				imageViewAssignee.setImageResource(R.drawable.icon_person);
			}

			// 作成者
			HashMap<String, Object> author = (HashMap<String, Object>) issue
					.get("author");
			// Same rule as the assignee: full_name if present, otherwise name.
			String authorName = (String) author.get("full_name");
			if (authorName == null) {
				authorName = (String) author.get("name"); // システム名
			}
			setTextViewValue(view, R.id.textAuthorName, authorName);

			// 作成日（経過時間）のアイコン
			ImageView imageViewCreate = (ImageView) view
					.findViewById(R.id.imageIconCreateDateFromNow);

			// 作成者アイコン
			ImageView imageViewAuthor = (ImageView) view
					.findViewById(R.id.imageIconAuthor);
			// The author's icon is used both beside the relative creation time and beside the
			// author name, so one file check serves both views.
			File iconAuthor = new File(info.getFilesDir() + "/"
					+ info.getCurrentAccount().get("id") + "/icons/"
					+ author.get("id"));
			if (iconAuthor.exists()) {
				Uri uri = Uri.fromFile(iconAuthor);
				imageViewCreate.setImageURI(uri);
				imageViewAuthor.setImageURI(uri);
			} else {
				imageViewCreate.setImageResource(R.drawable.icon_person);
				imageViewAuthor.setImageResource(R.drawable.icon_person);
			}

			String createdOn = (String) issue.get("created_on");
			// The Date is parsed before createdOn is overwritten with display text on the next
			// line, because the relative interval needs the raw value.
			Date createdOnDate = du.parseToDate(createdOn);
			createdOn = ModelBase.parseDisplayDatetimeMinute(du, createdOn);
			setTextViewValue(view, R.id.textCreateDate, createdOn);
			// The five format strings are passed in order: year, day, hour, minute, and under one
			// minute. getDisplayInterval picks among them from the age of createdOnDate.
			setTextViewValue(view, R.id.textCreateDateFromNow, model
					.getDisplayInterval(this.getActivity(), createdOnDate,
							new int[] {
							R.string.create_date_year_format,
							R.string.create_date_day_format,
							R.string.create_date_hour_format,
							R.string.create_date_min_format,
							R.string.create_date_onemin_format }));

			// 更新日
			String updatedOn = (String) issue.get("updated_on");
			updatedOn = ModelBase.parseDisplayDatetimeMinute(du, updatedOn);
			setTextViewValue(view, R.id.textUpdateDate, updatedOn);

			// カスタムフィールド
			ArrayList<HashMap<String, Object>> customFields = (ArrayList<HashMap<String, Object>>) issue
					.get("custom_fields");
			// Custom fields are built in code rather than inflated. The container is cleared first
			// so that running setIssueInfo again does not append duplicate rows.
			if (customFields != null) {

				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.layoutCustomFields);
				layout.removeAllViews();

				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				for (HashMap<String, Object> customField : customFields) {

					LinearLayout cfLayout = new LinearLayout(view.getContext());
					cfLayout.setOrientation(LinearLayout.HORIZONTAL);
					cfLayout.setLayoutParams(layoutParams);

					TextView cfTextLabel;
					TextView cfTextValue;

					// pxに変換
					final float density = info.getDensity();
					// Converts dp to px, rounding to nearest with +0.5. At density 1.5: label 120
					// gives 180, value 240 gives 360, bottom padding 5 gives 8, left padding 10
					// gives 15.
					int pxLabel = (int) (120 * density + 0.5f);
					int pxValue = (int) (240 * density + 0.5f);
					int pxPaddingBottom = (int) (5 * density + 0.5f);
					int pxPaddingLeft = (int) (10 * density + 0.5f);

					// ラベル部分
					cfTextLabel = new TextView(view.getContext());
					cfTextLabel.setTextAppearance(view.getContext()
							.getApplicationContext(),
							R.style.IssueDetailItemTitle);
					cfTextLabel.setText((String) customField.get("name"));
					cfTextLabel.setPadding(0, 0, 0, pxPaddingBottom);
					cfTextLabel.setGravity(Gravity.RIGHT);
					// Label and value get fixed widths plus weights 1 and 3, which split any spare
					// row width between them.
					cfLayout.addView(cfTextLabel, new LinearLayout.LayoutParams(
							pxLabel, LayoutParams.WRAP_CONTENT, 1));

					// 値部分
					cfTextValue = new TextView(view.getContext());
					cfTextValue.setTextAppearance(view.getContext()
							.getApplicationContext(),
							R.style.IssueDetailItemValue);

					// Must run before the display_value lookup on the next line, because the text
					// shown is read from the custom field map after this call has filled it.
					model.setCustomField(customField, accountID, projectID, du);
					cfTextValue.setText((String) customField.get("display_value"));
					cfTextValue.setPadding(pxPaddingLeft, 0, 0, 0);
					cfLayout.addView(cfTextValue,
							new LinearLayout.LayoutParams(pxValue,
									LayoutParams.WRAP_CONTENT, 3));
					layout.addView(cfLayout);

				}
			}



			// Read as a Double; the row is hidden when the value is missing or exactly zero.
			Double spentHours = (Double) CommonUtil.getSafeMap(issue,
					"spent_hours");
			LinearLayout layoutSpentHours = (LinearLayout) view
					.findViewById(R.id.layoutSpentHours);
			if (spentHours != null && spentHours != 0) {
				layoutSpentHours.setVisibility(View.VISIBLE);

				String label;
				// Values below 2 use the singular label. For example, 1.5 shows "1.50" with the
				// singular label, and 2.0 shows "2.00" with the plural one.
				if (spentHours < 2) {
					label = getString(R.string.issue_spent_hour_label);
				} else {
					label = getString(R.string.issue_spent_hours_label);
				}

				setTextViewValue(view, R.id.textSpentHours,
						String.format("%.2f", spentHours) + " " + label);

				// 時間
				layoutSpentHours.setClickable(true);
				// In detail mode the spent-hour list is opened without a display type and not for
				// a result, so nothing comes back to this screen.
				layoutSpentHours.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), SpentHourListActivity.class);
						// project is the map read at the start of setIssueInfo, captured by the
						// listener.
						intent.putExtra("project", project);
						intent.putExtra("issue", issue);
						startActivity(intent);
					}
				});


			} else {
				layoutSpentHours.setVisibility(View.GONE);
			}

			// 親チケット ---------------------------
			HashMap<String, Object> parent = (HashMap<String, Object>) CommonUtil.getSafeMap(issue, "parent");
			LinearLayout layoutParentID = (LinearLayout) view.findViewById(R.id.layoutParentID);
			// The parent row is a link to the parent issue's own detail screen.
			if (parent != null) {
				String strParentID = String.valueOf(parent.get("id"));
				if (!"".equals(strParentID)) {
					// String.valueOf followed by parseInt accepts both an Integer id from a loaded
					// issue and the String id that setTextAction stores for the parent.
					Integer parentID = Integer.parseInt(strParentID);
					layoutParentID.setVisibility(View.VISIBLE);

					// 編集・参照の場合、リンクにする
					setTextViewValue(view, R.id.textParentID,
							"#" + String.valueOf(parentID));
					layoutParentID.setClickable(true);
					layoutParentID
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											getActivity(),
											IssueDetailActivity.class);
									intent.putExtra("id", parentID);
									startActivity(intent);
								}
							});

				}
			} else {
				layoutParentID.setVisibility(View.GONE);
			}

			// 子チケット

			ArrayList<HashMap<String, Object>> children = (ArrayList<HashMap<String, Object>>) issue
					.get("children");
			// Each child row captures its own final id, so every click opens the matching child
			// issue.
			if (children != null) {
				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.layoutChildren);
				layout.removeAllViews();
	            for (HashMap<String, Object> child : children) {
	                final Integer viewIssueID = (Integer) child.get("id");
	                LinearLayout childLayout = (LinearLayout) inflater
	                    .inflate(jp.co.valraro.redminepm.R.layout.view_row_children, container, false);
	                setTextViewValue(childLayout, R.id.textChildren, " #" + viewIssueID.toString());
	                childLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									IssueDetailActivity.class);
							intent.putExtra("id", viewIssueID);
							startActivity(intent);
						}
					});
	                layout.addView(childLayout);
				}
			}

			// 関連
			ArrayList<HashMap<String, Object>> relations = (ArrayList<HashMap<String, Object>>) issue
					.get("relations");
			LinearLayout relationsLayout = (LinearLayout) view
					.findViewById(R.id.layoutRelations);
			// The relations container is cleared before the null check, so an issue with no
			// relations shows no rows left over from an earlier render.
			relationsLayout.removeAllViews();
			if (relations != null) {

				for (HashMap<String, Object> relation : relations) {
					Integer relationIssueID;
					// A relation may name this issue on either side, and the link goes to the
					// other end. For this issue 10, a relation 10 to 12 links to 12, and a
					// relation 7 to 10 links to 7.
					if (issue.get("id").equals(relation.get("issue_id"))) {
						relationIssueID = (Integer) relation.get("issue_to_id");
					} else {
						relationIssueID = (Integer) relation.get("issue_id");
					}
					final Integer viewIssueID = relationIssueID;
					String relationType = (String) relation
							.get("relation_type");
					LinearLayout relationLayout = (LinearLayout) inflater
							.inflate(
									jp.co.valraro.redminepm.R.layout.view_row_relation,
									container, false);
					setTextViewValue(relationLayout, R.id.textRelation,
							relationType + " #" + viewIssueID.toString());
					relationLayout
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											IssueDetailActivity.class);
									intent.putExtra("id", viewIssueID);
									startActivity(intent);
								}
							});

					relationsLayout.addView(relationLayout);
				}
			}

			// 添付ファイル
			this.setAttachmentsInfo();

			// 変更履歴
			ArrayList<HashMap<String, Object>> journals = (ArrayList<HashMap<String, Object>>) issue
					.get("journals");
			// Journals are shown as a stacked list. Only the first row gets the top title shape
			// and only the last row gets the bottom contents shape, so a single journal gets both.
			if (journals != null) {
				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.layoutJournals);
				layout.removeAllViews();
				int i = 0;

				// last is the index of the final journal. It is compared with the running counter
				// i, which is incremented at the end of each row.
				int last = journals.size() - 1;
				for (HashMap<String, Object> journal : journals) {

					// 作成者
					HashMap<String, Object> mapJournalAuthor = (HashMap<String, Object>) journal
							.get("user");
					String journalAuthor = (String) mapJournalAuthor.get("name");
					Integer journalAuthorID = (Integer) mapJournalAuthor
							.get("id");

					// 作成日
					String journalCreated = (String) journal
							.get("created_on");
					journalCreated = ModelBase.parseDisplayDatetimeMinute(du,
							journalCreated);

					// 変更履歴1行
					ArrayList<HashMap<String, Object>> journalDetails = (ArrayList<HashMap<String, Object>>) journal
							.get("details");
					HtmlStringBuilder detailLine = new HtmlStringBuilder();
					int idx = 1;
					// Detail lines are joined with one HTML break between them and none after the
					// last, so three details give two breaks.
					for (HashMap<String, Object> journalDetail : journalDetails) {

						detailLine.append(model.getJournalDetailLine(getActivity(),
								journalDetail, customFields, projectID, du));
						if (idx < journalDetails.size()) {
							// 最終行以外は改行
							detailLine.append(HtmlTag.LineBreak);
						}
						idx++;
					}
					// コメントが存在する場合、履歴、改行を１つ空けて表示
					String notes = (String) journal.get("notes");
					// Notes follow the detail lines after a blank line, but only when there are
					// detail lines. Notes are escaped while the model's detail lines are appended
					// as they are.
					if (notes != null && !"".equals(notes)) {
						if (detailLine.length() > 0) {
							// 履歴が存在する場合、一行あける
							detailLine.append(HtmlTag.LineBreak);
							detailLine.append(HtmlTag.LineBreak);
						}

						detailLine.appendWithEscape(notes);
					}

					// 行レイアウト
					LinearLayout journalLayout = (LinearLayout) inflater
							.inflate(R.layout.view_row_journal, container,
									false);

					// スタイル
					if (i == 0) {
						LinearLayout title = (LinearLayout) journalLayout
								.findViewById(R.id.journalTitle);
						title.setBackgroundResource(R.drawable.shape_history_title_top);
					}

					// 最終行
					if (i == last) {
						TextView contents = (TextView) journalLayout
								.findViewById(R.id.textJournalContents);
						contents.setBackgroundResource(R.drawable.shape_history_contents_bottom);
					}

					// アイコン
					ImageView imageView = (ImageView) journalLayout
							.findViewById(R.id.imageIcon);
					// Same icon cache layout as the assignee and author icons, keyed by the
					// journal user's id.
					String path = info.getFilesDir() + "/"
							+ info.getCurrentAccount().get("id") + "/icons/"
							+ journalAuthorID;
					File iconFile = new File(path);
					if (iconFile.exists()) {
						Uri uri = Uri.fromFile(iconFile);
						imageView.setImageURI(uri);
					} else {
						imageView.setImageResource(R.drawable.icon_person);
					}
					// 作成者
					setTextViewValue(journalLayout, R.id.textJournalAuthor,
							journalAuthor);

					// 作成日
					setTextViewValue(journalLayout, R.id.textJournalCreateDate,
							journalCreated);

					// 変更履歴
					setTextViewHtmlValue(journalLayout,
							R.id.textJournalContents, detailLine.toHtml());

					layout.addView(journalLayout);

					i += 1;

				}
			}

		} else if (displayType == DisplayType.Create
				|| displayType == DisplayType.Edit) {

			// Only existing issues get the parent id text, header subject, comment entry, spent
			// hours and relations. Create mode skips this block.
			if (displayType == DisplayType.Edit) {



				// 親チケット
				HashMap<String, Object> parent = (HashMap<String, Object>) CommonUtil.getSafeMap(issue, "parent");
				// Shows the parent id as typed or loaded, or empty text when there is no parent.
				Object parentIssueID = null;
				if (parent != null) {
					parentIssueID = parent.get("id");
				}
				setTextViewValue(view, R.id.textParentIssueID, CommonUtil.nullToEmpty(parentIssueID));

				// ヘッダーの件名
				setTextViewValue(view, R.id.textHeaderSubject, issue.get("subject"));

				// コメント
				setTextAction(R.id.btnComment, R.id.textComment,
						getString(R.string.issue_comment), "comment",
						InputTextType.Text);

				// 作業時間
				this.setSpentHourInfo();

				// 関連
				this.setRelationsInfo();

			}

			// 添付ファイル
			this.setAttachmentsInfo();

			// ステータス
			setPickerAction(R.id.btnStatus, R.id.textStatus,
					getString(R.string.issue_status),
					info.getIssueStatuses(), "status", "id", "name", true,
					false);

			// アサイン先
			setPickerAction(R.id.btnAssignedTo, R.id.textAssignedTo,
					getString(R.string.issue_assigned), info.getUsers(),
					"assigned_to", "id", "full_name", true, true);

			// 進捗率
			setPickerAction(R.id.btnDoneRatio, R.id.textDoneRatio,
					getString(R.string.issue_done_ratio),
					info.getDoneRatios(), "done_ratio", "id", "value", false, false);

			// トラッカー
			setPickerAction(R.id.btnTracker, R.id.textTracker,
					getString(R.string.issue_tracker), info.getTrackers(),
					"tracker", "id", "name", true, false);

			// プロジェクト
			setPickerAction(R.id.btnProject, R.id.textProject,
					getString(R.string.issue_project), info.getProjects(),
					"project", "id", "name", false, false);

			// 優先度
			setPickerAction(R.id.btnPriority, R.id.textPriority,
					getString(R.string.issue_priority),
					info.getPriorities(), "priority", "id", "name", false,
					false);

			// 対象バージョン(OPENものだけ)
			ArrayList<HashMap<String, Object>> versionList = new ArrayList<HashMap<String, Object>>();
			// Only versions whose status is exactly "open" are offered. The filtered list is a new
			// list, so the master list in CommonInfo is not changed.
			for (HashMap<String, Object> versionItem : info.getVersions()) {
				String versionStatus = (String) versionItem.get("status");
				if ("open".equals(versionStatus)) {
					versionList.add(versionItem);
				}
			}
			// The two flags are true here: a project is needed before the picker opens, and a
			// blank choice is offered for clearing the version.
			setPickerAction(R.id.btnFixedVersion, R.id.textFixedVersion,
					getString(R.string.issue_version), versionList,
					"fixed_version", "id", "name", true, true);

			// カテゴリ
			setPickerAction(R.id.btnCategory, R.id.textCategory,
					getString(R.string.issue_category),
					info.getIssueCategories(), "category", "id", "name", true,
					true);

			// 開始日
			setCalendarAction(R.id.btnStartDate, R.id.textStartDate,
					getString(R.string.issue_start_date), "start_date");

			// 期日
			setCalendarAction(R.id.btnDueDate, R.id.textDueDate,
					getString(R.string.issue_due_date), "due_date");

			// 件名
			setTextAction(R.id.btnSubject, R.id.textSubject,
					getString(R.string.issue_subject), "subject",
					InputTextType.Text);

			// 説明
			setTextAction(R.id.btnDescription, R.id.textDescription,
					getString(R.string.issue_description), "description",
					InputTextType.Text);

			// 予定工数
			setTextAction(R.id.btnEstimatedHours, R.id.textEstimatedHours,
					getString(R.string.issue_estimated_hours),
					"estimated_hours", InputTextType.Decimal);

			// 親チケット
			setTextAction(R.id.btnParentIssueID, R.id.textParentIssueID,
					getString(R.string.issue_parent),
					"parent", InputTextType.Integer);

			// カスタムフィールド
			if (projectID != 0) {
				// For a new issue, the custom field definitions from CommonInfo are initialised
				// and that same list object is stored in the issue. Values written into these maps
				// are therefore visible through CommonInfo as well.
				if (displayType == DisplayType.Create) {
					// 新規の場合、カスタムフィールドの初期化を行う
					ArrayList<HashMap<String, Object>> customFields = info
							.getCustomFields();
					if (customFields != null) {
						for (HashMap<String, Object> customField : customFields) {

							model.setCustomField(customField, accountID,
									projectID, du);
						}
					}
					// Stored even when null; the null check below then skips building the editor
					// rows.
					issue.put("custom_fields", customFields);
				}
				ArrayList<HashMap<String, Object>> customFields = (ArrayList<HashMap<String, Object>>) issue
						.get("custom_fields");
				// Each custom field gets an inflated editor row, and its tap action depends on the
				// field's class string.
				if (customFields != null) {
					LinearLayout layout = (LinearLayout) view
							.findViewById(R.id.layoutCustomFields);
					layout.removeAllViews();

					for (HashMap<String, Object> customField : customFields) {
						LinearLayout customFieldLayout = (LinearLayout) inflater
								.inflate(
										R.layout.view_row_edit_custom_field,
										container, false);
						TextView label = (TextView) customFieldLayout
								.findViewById(R.id.labelCustomField);
						String title = (String) customField.get("name");
						label.setText(title);
						TextView text = (TextView) customFieldLayout
								.findViewById(R.id.textCustomField);
						String customFieldClass = (String) customField
								.get("class");
						// The default value is applied only when the field has no value yet. This
						// way a value the user has already chosen survives when the screen is
						// rebuilt, for example after a project change.
						if (customField.get("value") == null
								&& customField.get("default_value") != null) {
							Object defaultValue = customField
									.get("default_value");
							Object displayValue = customField
									.get("default_value");
							// A date default is reformatted for display. A boolean default gets
							// its yes/no text. A multi-select list default is wrapped in a
							// one-element list, because the multi picker reads value as a list of
							// strings.
							if ("date_cf".equals(customFieldClass)) {

								Object dateString = (String) displayValue;
								displayValue = du
										.getDate(du
												.parseToDate((String) dateString));
							} else if ("bool_cf".equals(customFieldClass)) {
								displayValue = model.getBooleanString(defaultValue);
							} else if ("list_cf".equals(customFieldClass)
									&& CommonUtil.getBooleanValue(customField
											.get("is_multiple"))) {
								ArrayList<String> tmp = new ArrayList<String>();
								tmp.add((String) defaultValue);
								defaultValue = tmp;
							}
							customField.put("value", defaultValue);
							customField.put("display_value", displayValue);
						}

						// Any class not listed below gets no tap action; its row still shows the
						// display value.
						CustomFieldsAction cf = new CustomFieldsAction(
								customFieldLayout, customField);
						if ("list_cf".equals(customFieldClass)) {
							cf.setPickerAction("id", "value");
						} else if ("user_cf".equals(customFieldClass)) {
							cf.setPickerAction("id", "full_name");
						} else if ("version_cf".equals(customFieldClass)) {
							cf.setPickerAction("id", "name");
						} else if ("text_cf".equals(customFieldClass)) {
							cf.setTextAction(InputTextType.Text);
						} else if ("string_cf".equals(customFieldClass)) {
							cf.setTextAction(InputTextType.Text);
						} else if ("int_cf".equals(customFieldClass)) {
							cf.setTextAction(InputTextType.Integer);
						} else if ("float_cf".equals(customFieldClass)) {
							cf.setTextAction(InputTextType.Decimal);
						} else if ("bool_cf".equals(customFieldClass)) {
							cf.setBooleanAction();
						} else if ("date_cf".equals(customFieldClass)) {
							cf.setCalendarAction();
						}

						// display_value holds the initial text. Later picks overwrite the text
						// view directly and never update display_value.
						text.setText((String) customField.get("display_value"));

						layout.addView(customFieldLayout);

					}
				}
			}

		}

	}

	/**
	 * Only RESULT_OK results are handled, and each request code refreshes just the section it came
	 * from after the issue map has been replaced.
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_ATTACHMENTS
				&& resultCode == Activity.RESULT_OK) {

			// 添付ファイル一覧の変更
			replaceIssue(data);

			this.setAttachmentsInfo();

		} else if (requestCode == REQUEST_CODE_RELATIONS
				&& resultCode == Activity.RESULT_OK) {

			// 関連一覧の変更
			replaceIssue(data);
			this.setRelationsInfo();

		} else if (requestCode == REQUEST_CODE_SPENT_HOUR
				&& resultCode == Activity.RESULT_OK) {
			replaceIssue(data);
			this.setSpentHourInfo();
		}

	}

	/**
	 * Replaces the whole issue with the one returned by the sub-screen, but keeps the current
	 * custom_fields. Edits already made to custom fields on this screen are therefore not lost.
	 */
	@SuppressWarnings("unchecked")
	private void replaceIssue(Intent data) {
		Object customFields = issue.get("custom_fields");
		issue = (HashMap<String, Object>) data.getSerializableExtra("issue");
		if (customFields != null) {
			issue.put("custom_fields", customFields);
		}
	}

	/**
	 *
	 * 作業時間編集時
	 *
	 */
	@SuppressWarnings("unchecked")
	private void setSpentHourInfo() {

		// Read once when this method runs, so the listener always passes the project that was set
		// at that time.
		final HashMap<String, Object> project = (HashMap<String, Object>) issue.get("project");

		// 経過時間一覧
		Double spentHours = 0.0;
		// When spent_hours_temps exists, its entries are summed and entries without hours are
		// skipped. For example, 1.5, null and 0.5 give 2.0, which shows the plural label.
		// Otherwise the stored spent_hours is used.
		if (issue.get("spent_hours_temps") != null) {
			ArrayList<HashMap<String, Object>> spentHourTmpList = (ArrayList<HashMap<String, Object>>) issue
					.get("spent_hours_temps");
			for (HashMap<String, Object> entry : spentHourTmpList) {
				Double hours = (Double) entry.get("hours");
				if (hours != null) {
					spentHours = spentHours
							+ (Double) entry.get("hours");
				}
			}

		} else {
			spentHours = (Double) CommonUtil
					.getSafeMap(issue, "spent_hours");
		}

		LinearLayout layoutSpentHours = (LinearLayout) view
				.findViewById(R.id.layoutSpentHours);
		// Unlike detail mode, a total of 0 is still shown here so the list can be opened to add
		// time; only a missing value hides the row.
		if (spentHours != null) {

			layoutSpentHours.setVisibility(View.VISIBLE);

			String label;
			if (spentHours < 2) {
				label = getString(R.string.issue_spent_hour_label);
			} else {
				label = getString(R.string.issue_spent_hours_label);
			}

			setTextViewValue(view, R.id.textSpentHours,
					String.format("%.2f", spentHours) + " " + label);

			// 時間
			layoutSpentHours.setClickable(true);
			layoutSpentHours
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), SpentHourListActivity.class);
							intent.putExtra("project", project);
							intent.putExtra("issue", issue);
							intent.putExtra("display_type", DisplayType.Edit);
							// Opens the list in edit mode for a result. The returned issue arrives
							// in onActivityResult under REQUEST_CODE_SPENT_HOUR.
							startActivityForResult(intent, REQUEST_CODE_SPENT_HOUR);
							isEdit = true;
						}
					});

		} else {
			layoutSpentHours.setVisibility(View.GONE);
		}

	}

	/**
	 *
	 * 関連
	 *
	 */
	@SuppressWarnings("unchecked")
	private void setRelationsInfo() {

		// Shows a relation count. A missing list counts as 0.
		ArrayList<HashMap<String, Object>> relationList = (ArrayList<HashMap<String, Object>>) issue
				.get("relations");
		LinearLayout layoutRelation = (LinearLayout) view
				.findViewById(R.id.layoutRelation);

		int size = 0;
		if (relationList != null) {
			size = relationList.size();
		}

		// In detail mode the row appears only when there is at least one relation, and it opens
		// the list read-only without expecting a result.
		if (displayType == DisplayType.Detail) {
			// 参照モード
			if (size > 0) {
				setTextViewValue(view, R.id.textRelationCnt, size);
				layoutRelation.setVisibility(View.VISIBLE);
				layoutRelation.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), RelationListActivity.class);
						intent.putExtra("issue", issue);
						intent.putExtra("display_type", DisplayType.Detail);
						startActivity(intent);
					}
				});
			} else {
				layoutRelation.setVisibility(View.GONE);
			}

		} else {

			// 編集・新規モード
			setTextViewValue(view, R.id.textRelationCnt, size);
			// In edit and create modes the row is always visible, even with count 0, so relations
			// can be added. The returned issue is handled under REQUEST_CODE_RELATIONS.
			layoutRelation.setVisibility(View.VISIBLE);

			layoutRelation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), RelationListActivity.class);
					intent.putExtra("issue", issue);
					intent.putExtra("display_type", DisplayType.Edit);
					startActivityForResult(intent, REQUEST_CODE_RELATIONS);
					isEdit = true;
				}
			});
		}

	}

	/**
	 * 
	 * 添付ファイル
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void setAttachmentsInfo() {

		// Same pattern as relations: the count comes from the attachments list, and a missing list
		// counts as 0. This runs in both modes, both from setIssueInfo and after the attachment
		// screen returns.
		ArrayList<HashMap<String, Object>> attachmentList = (ArrayList<HashMap<String, Object>>) issue
				.get("attachments");
		LinearLayout layoutAttachment = (LinearLayout) view
				.findViewById(R.id.layoutAttachment);

		int size = 0;
		if (attachmentList != null) {
			size = attachmentList.size();
		}

		if (displayType == DisplayType.Detail) {
			// 参照モード
			if (size > 0) {
				setTextViewValue(view, R.id.textAttachmentCnt, size);
				layoutAttachment.setVisibility(View.VISIBLE);
				layoutAttachment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), AttachmentListActivity.class);
						intent.putExtra("issue", issue);
						intent.putExtra("display_type", DisplayType.Detail);
						startActivity(intent);
					}
				});
			} else {
				layoutAttachment.setVisibility(View.GONE);
			}

		} else {

			// 編集・新規モード
			setTextViewValue(view, R.id.textAttachmentCnt, size);
			// The attachment row is always shown while editing, and changes come back under
			// REQUEST_CODE_ATTACHMENTS.
			layoutAttachment.setVisibility(View.VISIBLE);

			layoutAttachment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), AttachmentListActivity.class);
					intent.putExtra("issue", issue);
					intent.putExtra("display_type", DisplayType.Edit);
					startActivityForResult(intent, REQUEST_CODE_ATTACHMENTS);
					isEdit = true;
				}
			});
		}

	}

	/**
	 * 
	 * ダイアログ（選択）の設定
	 * 
	 * @param btnViewID
	 *            ボタンのID
	 * @param textViewID
	 *            テキストビューのID
	 * @param title
	 *            タイトル
	 * @param lists
	 *            リスト
	 * @param issueHolderID
	 *            issueハッシュのID
	 * @param colID
	 *            IDのカラム名
	 * @param colName
	 *            名称のカラム名
	 * @param isProjectNotNull
	 *            プロジェクトの選択が必要か
	 * @param includeBlank
	 *            空白の選択肢を含むか
	 */
	private void setPickerAction(final int btnViewID, final int textViewID,
			final String title, final ArrayList<HashMap<String, Object>> lists,
			final String issueHolderID, final String colID,
			final String colName, final boolean isProjectNotNull,
			boolean includeBlank) {

		// Any exception while setting up the picker is rethrown unchecked, so a failure here stops
		// setIssueInfo rather than leaving a half-bound form.
		try {

			LinearLayout linear = (LinearLayout) view.findViewById(btnViewID);

			// The list is copied so that adding the "me" entry and the blank entry changes only
			// this picker's list and not the shared master list.
			ArrayList<HashMap<String, Object>> tmpList = new ArrayList<HashMap<String, Object>>(
					lists);

			// 担当者の場合、「自分」を追加
			if (btnViewID == R.id.btnAssignedTo) {
				// Only the assignee picker gets the extra entry that stands for the current user.
				model.insertMe(tmpList, getString(R.string.common_user_me));
			}

			// 空白を含む
			if (includeBlank) {
				// The blank choice is inserted at index 0 with empty strings for both id and name.
				// Choosing it stores that map, so the id becomes "".
				HashMap<String, Object> blankMap = new HashMap<String, Object>();
				blankMap.put(colID, "");
				blankMap.put(colName, "");
				tmpList.add(0, blankMap);
			}

			final ArrayList<HashMap<String, Object>> finalLists = tmpList;
			linear.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("unchecked")
				public void onClick(View v) {

					// The project is read at tap time, so a project chosen earlier in the same
					// session decides whether the message is shown.
					HashMap<String, Object> project = (HashMap<String, Object>) issue
							.get("project");
					Integer projectID = (Integer) project.get("id");
					// Pickers whose choices depend on a project show a short message instead of
					// opening while no project is chosen.
					if (projectID == 0 && isProjectNotNull) {
						// プロジェクト未選択の場合、メッセージを表示
						Toast.makeText(
								getActivity(),
								getActivity().getString(
										R.string.err_msg_project_notselected),
								Toast.LENGTH_SHORT).show();
					} else {
						jp.co.valraro.pmfw.util.Dialog dialog = new jp.co.valraro.pmfw.util.Dialog(
								getActivity());
						dialog.setTitle(title);

						// A preselection is found only when the current value is a map. A loaded
						// done_ratio is an Integer, so its picker opens with nothing checked.
						Object selectedValue = null;
						if (issue.get(issueHolderID) instanceof HashMap) {
							HashMap<String, Object> map = (HashMap<String, Object>) issue
									.get(issueHolderID);
							selectedValue = CommonUtil.getSafeMap(map, colID);
						}
						dialog.showSingleChoiceItems(finalLists, colName,
								selectedValue, colID,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {

										TextView tv = (TextView) view
												.findViewById(textViewID);
										HashMap<String, Object> map = (HashMap<String, Object>) finalLists
												.get(item);
										tv.setText((String) map.get(colName));
										// The whole chosen map is stored, not just its id. Display
										// and save code must therefore accept a map for these
										// keys.
										issue.put(issueHolderID, map);

										// プロジェクトを変更した場合
										if (btnViewID == R.id.btnProject) {

											// A project change rebuilds the whole form, so this
											// call must come after the new project map is stored
											// in the issue.
											changeProject(map);

										}

										dialog.dismiss();
									}
								}, getString(R.string.dialog_cancel));
					}
					// The edit flag is set on every tap, even when only the message was shown or
					// the dialog is later cancelled.
					isEdit = true;
				}
			});

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// プロジェクト変更
	private void changeProject(HashMap<String, Object> project) {
		// The chosen project becomes the current project before the masters are reloaded, so the
		// lists read by the next setIssueInfo come from CommonInfo after that reload.
		CommonInfo info = CommonInfo.getInstance();
		info.setCurrentProject(project);
		model.setProjectMasters(false);
		// カテゴリ・対象バージョンは初期化
		issue.put("fixed_version", null);
		issue.put("category", null);
		// Rebuilding rebinds every tap handler, so the pickers use the lists from after the
		// reload.
		setIssueInfo();

	}

	/**
	 * 
	 * 日付ダイアログ（選択）の設定
	 * 
	 * @param btnViewID
	 *            ボタンのID
	 * @param textViewID
	 *            テキストビューのID
	 * @param title
	 *            タイトル
	 * @param issueHolderID
	 *            issueハッシュ名
	 */
	private void setCalendarAction(final int btnViewID, final int textViewID,
			final String title, final String issueHolderID) {

		// Date fields are edited through a picker. The text view shows the display format, while
		// the issue stores the parseToString format.
		final DateUtil du = DateUtil.getInstance(getActivity());
		LinearLayout linear = (LinearLayout) view.findViewById(btnViewID);
		linear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String date = (String) issue.get(issueHolderID);
				Date d;
				// An empty or missing value opens the picker on today's date.
				if (date != null && !"".equals(date)) {
					d = du.parseToDate(date);
				} else {
					d = new Date();
				}

				final Calendar calendar = java.util.Calendar.getInstance();
				calendar.setTime(d);

				// The month is passed in Calendar's zero-based form, and the value read back goes
				// straight into calendar.set. The picker must therefore use the same form, for
				// example 2 for March.
				final DatePickerUtil dpu = new DatePickerUtil(getActivity(),
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE));

				android.content.DialogInterface.OnClickListener positiveListener;
				android.content.DialogInterface.OnClickListener neutralListener;
				// OK
				positiveListener = new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface,
							int i) {
						int year = dpu.getYear();
						int month = dpu.getMonth();
						int day = dpu.getDayOfMonth();
						calendar.set(year, month, day);

						// 選択した日付を設定
						String displayDate = du.getDate(calendar.getTime());
						TextView tv = (TextView) view.findViewById(textViewID);
						tv.setText(displayDate);
						// The view gets display text but the map gets the storage format, which is
						// what parseToDate reads back on the next tap.
						issue.put(issueHolderID,
								du.parseToString(calendar.getTime()));
						dialogInterface.dismiss();
					}
				};

				// クリア
				neutralListener = new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface,
							int i) {
						TextView tv = (TextView) view.findViewById(textViewID);
						tv.setText("");
						// Clear stores an empty string, not null. The tap handler above treats
						// both as no date.
						issue.put(issueHolderID, "");
						dialogInterface.dismiss();
					}
				};

				// ダイアログの表示
				dpu.showDatePicker(title, getString(R.string.dialog_ok),
						getString(R.string.btn_clear),
						getString(R.string.dialog_cancel), positiveListener,
						neutralListener);
				isEdit = true;
			}

		});

	}

	/**
	 * 
	 * テキスト編集ダイアログの設定
	 * 
	 * @param btnViewID
	 *            ボタン
	 * @param textViewID
	 *            テキストビューID
	 * @param title
	 *            表題
	 * @param issueHolderID
	 *            issueハッシュ名
	 * @param type
	 *            入力の種類
	 */
	private void setTextAction(final int btnViewID, final int textViewID,
			String title, final String issueHolderID, final InputTextType type) {

		// Opens a one-field text dialog for a plain issue value, or for the parent issue id.
		LinearLayout linear = (LinearLayout) view.findViewById(btnViewID);
		linear.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {

				// EditTextとして初期化し、現在の値を設定
				final EditText editView = new EditText(getActivity());

				String initialText = "";

				// 親チケットは一部異なる
				if (btnViewID == R.id.btnParentIssueID) {
					// The parent is a map, so the editor starts from its id. An absent parent
					// starts empty.
					HashMap<String, Object> parent = (HashMap<String, Object>) CommonUtil
							.getSafeMap(issue, issueHolderID);
					if (parent != null) {
						initialText = String.valueOf(parent.get("id"));
					}
				} else {
					// Non-string values become text. For example, estimated_hours 2.5 starts as
					// "2.5", and after OK it is stored back as the String "2.5", not a number.
					initialText = String.valueOf(CommonUtil
							.nullToEmpty(issue.get(issueHolderID)));
				}
				editView.setText(initialText);

				// 入力制限
				if (type == InputTextType.Integer) {
					// The input type only changes the keyboard. Whatever text is entered is stored
					// as typed, and checkInputValues deals with it at save time.
					editView.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else if (type == InputTextType.Decimal) {
					editView.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(title);
				builder.setView(editView);
				builder.setPositiveButton(getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int whichButton) {

								// テキストを挿入
								final String inputText = editView.getText()
										.toString();
								TextView tv = (TextView) view
										.findViewById(textViewID);
								tv.setText(inputText);

								// 親チケットだけはちょっと異なる
								if (btnViewID == R.id.btnParentIssueID) {
									HashMap<String, Object> parent = (HashMap<String, Object>) issue
											.get("parent");
									if (parent == null) {
										parent = new HashMap<String, Object>();
									}
									// The parent id is stored as a String inside the parent map,
									// either reusing the existing map or creating a new one.
									parent.put("id", inputText);
									issue.put(issueHolderID, parent);
								} else {
									issue.put(issueHolderID, inputText);
								}
							}
						});
				builder.setNegativeButton(getString(R.string.dialog_cancel),
						null);

				final AlertDialog dialog = builder.create();
				// When the field starts empty, the soft keyboard is shown straight away.
				if (initialText == null || "".equals(initialText)) {
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				}
				dialog.setCanceledOnTouchOutside(true);

				// ダイアログの表示
				dialog.show();

				isEdit = true;
			}
		});

	}

	/**
	 * True from the first tap on any editing action until a save succeeds. Cancelling a dialog
	 * does not reset it.
	 */
	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * 
	 * チケットの保存
	 * 
	 */
	public void saveIssue() {

		// A null id means the issue has not been saved yet, and this decides which analytics event
		// is sent after saving.
		final Integer issueID = (Integer) issue.get("id");
		// An empty message means the input is valid. Anything else is shown as an error and
		// nothing is saved.
		String msg = model.checkInputValues(issue, getActivity());
		if (!"".equals(msg)) {
			// 入力エラーを表示
			Dialog dialog = new jp.co.valraro.pmfw.util.Dialog(getActivity());
			dialog.showOk(getString(R.string.dialog_title_error), msg,
					getString(R.string.dialog_ok));
		} else {
			LoadingView lv = new LoadingView(getActivity(), "",
					getString(R.string.processing)) {
				// This field shadows the outer msg and holds the result of the background save.
				// finish reads it after doBackground has set it.
				private String msg;

				public void doBackground() {
					this.msg = model.saveIssue(issue);
				}

				public void finish() {
					super.finish();
					// Nothing is shown once the fragment is detached from its activity.
					if (getActivity() == null) {
						return;
					}
					if (!"".equals(this.msg)) {
						// 保存エラーを表示
						Dialog dialog = new jp.co.valraro.pmfw.util.Dialog(
								getActivity());
						dialog.showOk(getString(R.string.dialog_title_error),
								this.msg, getString(R.string.dialog_ok));
					} else {

						// 編集状態を解除
						isEdit = false;

						if (issueID == null) {
							// GoogleAnalytics（新規）
							GoogleAnalytics.sendEvent("IssueEdit",
									"a_IssueEditAdd", "Android", getActivity());
						} else {
							// GoogleAnalytics（更新）
							GoogleAnalytics.sendEvent("IssueEdit",
									"a_IssueEditUpdate", "Android",
									getActivity());
						}

						// The saved issue map goes back to the calling activity as the "issue"
						// extra with RESULT_OK, and the activity is then closed.
						Intent intent = new Intent();
						intent.putExtra("issue", issue);
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}

				}
			};
			lv.execute();

		}

	}

	/**
	 * 
	 * ブラウザからチケットを表示する
	 * 
	 */
	public void openWebView() {
		CommonInfo info = CommonInfo.getInstance();
		HashMap<String, Object> currentAccount = info.getCurrentAccount();
		// The account URL is used as the base and must end with a slash. For example, with issue
		// id 42 the result is that base followed by issues/42.
		String url = currentAccount.get("url") + "issues/" + issue.get("id");

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * 
	 * 
	 * カスタムフィールド設定用
	 * 
	 * 
	 */
	private class CustomFieldsAction {

		/**
		 * selectList holds the working selection while a picker is open, and
		 * issueCustomFieldValues holds the maps that match the field's current value.
		 */
		private ArrayList<HashMap<String, Object>> selectList = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> issueCustomFieldValues = new ArrayList<HashMap<String, Object>>();

		private LinearLayout customFieldLayout;
		private HashMap<String, Object> customField;

		/**
		 * One helper per editor row. It binds the row's button to a dialog that writes into this
		 * custom field's map.
		 */
		private CustomFieldsAction(LinearLayout customFieldLayout,
				HashMap<String, Object> customField) {

			this.customFieldLayout = customFieldLayout;
			this.customField = customField;

		}

		/**
		 * 
		 * テキスト編集ダイアログの設定
		 * 
		 * @param type
		 *            入力の種類
		 */
		private void setTextAction(final InputTextType type) {

			LinearLayout linear = (LinearLayout) customFieldLayout
					.findViewById(R.id.btnCustomField);
			linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// EditTextとして初期化し、現在の値を設定
					final EditText editView = new EditText(getActivity());
					Object s = customField.get("value");
					// The value is shown as text, so int and float fields are stored back as
					// Strings.
					editView.setText((String) CommonUtil.nullToEmpty(s));

					// 入力制限
					if (type == InputTextType.Integer) {
						editView.setInputType(InputType.TYPE_CLASS_NUMBER);
					} else if (type == InputTextType.Decimal) {
						editView.setInputType(InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle((String) customField.get("name"));
					builder.setView(editView);
					builder.setPositiveButton(
							getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										int whichButton) {

									// テキストを挿入
									final String inputText = editView.getText()
											.toString();
									TextView tv = (TextView) customFieldLayout
											.findViewById(R.id.textCustomField);
									tv.setText(inputText);

									customField.put("value", inputText);

								}
							});
					builder.setNegativeButton(getString(R.string.dialog_cancel),
							null);

					final AlertDialog dialog = builder.create();
					// The keyboard opens at once only when the field starts with no value.
					if (s == null || "".equals(s)) {
						dialog.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					}
					dialog.setCanceledOnTouchOutside(true);

					// ダイアログの表示
					dialog.show();

					isEdit = true;
				}

			});

		}

		/**
		 * 
		 * 日付ダイアログ（選択）の設定
		 * 
		 */
		private void setCalendarAction() {

			// Same flow as the issue-level calendar. Dates go into the custom field's value in
			// storage format, and clearing stores an empty string.
			final DateUtil du = DateUtil.getInstance(getActivity());
			LinearLayout linear = (LinearLayout) customFieldLayout
					.findViewById(R.id.btnCustomField);
			linear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					String date = (String) customField.get("value");
					Date d;
					if (date != null && !"".equals(date)) {
						d = du.parseToDate(date);
					} else {
						d = new Date();
					}

					final Calendar calendar = java.util.Calendar.getInstance();
					calendar.setTime(d);

					final DatePickerUtil dpu = new DatePickerUtil(getActivity(),
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DATE));

					android.content.DialogInterface.OnClickListener positiveListener;
					android.content.DialogInterface.OnClickListener neutralListener;
					// OK
					positiveListener = new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							int year = dpu.getYear();
							int month = dpu.getMonth();
							int day = dpu.getDayOfMonth();
							calendar.set(year, month, day);

							// 選択した日付を設定
							String displayDate = du.getDate(calendar.getTime());
							TextView tv = (TextView) customFieldLayout
									.findViewById(R.id.textCustomField);
							tv.setText(displayDate);
							customField.put("value",
									du.parseToString(calendar.getTime()));
							dialogInterface.dismiss();
						}
					};

					// クリア
					neutralListener = new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							TextView tv = (TextView) customFieldLayout
									.findViewById(R.id.textCustomField);
							tv.setText("");
							customField.put("value", "");
							dialogInterface.dismiss();
						}
					};

					// ダイアログの表示
					dpu.showDatePicker((String) customField.get("name"),
							getString(R.string.dialog_ok),
							getString(R.string.btn_clear),
							getString(R.string.dialog_cancel),
							positiveListener, neutralListener);
					isEdit = true;
				}

			});

		}

		/**
		 * 
		 * 真偽値の選択ダイアログの設定
		 * 
		 */
		private void setBooleanAction() {

			LinearLayout linear = (LinearLayout) customFieldLayout
					.findViewById(R.id.btnCustomField);

			// Yes has id 1 and no has id 0. The chosen Integer id becomes the field's value.
			ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> mapTrue = new HashMap<String, Object>();
			mapTrue.put("id", 1);
			mapTrue.put("value", getActivity().getString(R.string.common_yes));

			HashMap<String, Object> mapFalse = new HashMap<String, Object>();
			mapFalse.put("id", 0);
			mapFalse.put("value", getActivity().getString(R.string.common_no));

			lists.add(mapTrue);
			lists.add(mapFalse);

			linear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Dialog dialog = new Dialog(getActivity());
					dialog.setTitle((String) customField.get("name"));

					// Preselects yes only when the value reads as true; a missing value preselects
					// no.
					Integer selectID = 0;
					Object value = customField.get("value");
					if (CommonUtil.getBooleanValue(value)) {
						selectID = 1;
					}
					dialog.showSingleChoiceItems(lists, "value", selectID,
							"id", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {

									TextView tv = (TextView) customFieldLayout
											.findViewById(R.id.textCustomField);
									HashMap<String, Object> map = lists
											.get(item);
									tv.setText((String) map.get("value"));
									customField.put("value", map.get("id"));
									dialog.dismiss();
								}
							}, getString(R.string.dialog_cancel));
					isEdit = true;
				}
			});

		}

		/**
		 * 
		 * ダイアログ（選択）の設定
		 * 
		 * @param columnID
		 *            IDのカラム名
		 * @param columnName
		 *            名称のカラム名
		 */
		@SuppressWarnings("unchecked")
		private void setPickerAction(final String columnID,
				final String columnName) {

			LinearLayout linear = (LinearLayout) customFieldLayout
					.findViewById(R.id.btnCustomField);

			// The list is the one held by the custom field itself, so inserting the blank changes
			// the field's own list.
			final ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) customField
					.get("custom_field_list");

			// 必須じゃない場合、空白を含む
			if (lists != null) {
				// A blank is added only to optional single-select fields. The first-element check
				// stops a second blank from being added when the form is rebuilt.
				if (!CommonUtil.getBooleanValue(customField.get("is_not_null"))) {
					if (!CommonUtil
							.getBooleanValue(customField.get("is_multiple"))
							&& (lists.isEmpty() || !"".equals(lists.get(0).get(columnID)))) {
						HashMap<String, Object> blankMap = new HashMap<String, Object>();
						blankMap.put(columnID, "");
						blankMap.put(columnName, "");
						lists.add(0, blankMap);
					}
				}
			}

			// 選択ダイアログの場合
			android.view.View.OnClickListener listener = createPickerListener(
					columnID, columnName);
			linear.setOnClickListener(listener);
		}

		@SuppressWarnings("unchecked")
		private android.view.View.OnClickListener createPickerListener(
				final String columnID, final String columnName) {
			// The list is captured once, so it must be the same object that setPickerAction may
			// already have given a blank.
			final ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) customField
					.get("custom_field_list");
			return new View.OnClickListener() {
				public void onClick(View v) {

					Dialog dialog = new Dialog(getActivity());
					dialog.setTitle((String) customField.get("name"));

					// 初期化し、設定されている値のインデックスを取得する
					ArrayList<Integer> selectIDs = new ArrayList<Integer>();
					// The matches are rebuilt on every tap from the stored value, so the dialog
					// always opens on the saved selection.
					issueCustomFieldValues = new ArrayList<HashMap<String, Object>>();
					boolean isMultiple = CommonUtil
							.getBooleanValue(customField.get("is_multiple"));
					ArrayList<String> values;
					// A multi-select field stores a list of strings. A single field stores one
					// string, which is wrapped in a list so the same matching loop serves both.
					if (isMultiple) {
						values = (ArrayList<String>) customField.get("value");
					} else {
						String value = (String) customField.get("value");
						values = new ArrayList<String>();
						values.add(value);
					}
					if (values != null) {
						for (String value : values) {
							if (value != null) {
								for (HashMap<String, Object> map : lists) {

									String compareValue;
									// List fields match on the display column. Other fields match
									// on the id as text; for example, a user value "5" matches an
									// entry whose id is the Integer 5.
									if ("list_cf".equals(customField
											.get("class"))) {
										compareValue = (String) map
												.get(columnName);
									} else {
										compareValue = String.valueOf(map
												.get(columnID));
									}
									if (value.equals(compareValue)) {

										Integer id;
										// The blank entry has a String id, so it is recorded as a
										// null preselection.
										if (map.get(columnID) instanceof String) {
											id = null;
										} else {
											id = (Integer) map.get(columnID);
										}
										selectIDs.add(id);
										issueCustomFieldValues.add(map);
									}
								}
							}
						}
					}
					customField.put("custom_field_list_value",
							issueCustomFieldValues);
					// The working selection starts from the current matches, so multi-select
					// toggles add to or remove from what was already saved.
					selectList.clear();
					selectList.addAll(issueCustomFieldValues);

					if (!CommonUtil.getBooleanValue(customField.get("is_multiple"))) {
						// 通常
						Integer selectID = null;
						if (selectIDs != null && selectIDs.size() > 0) {
							selectID = selectIDs.get(0);
						}
						dialog.showSingleChoiceItems(lists, columnName,
								selectID, columnID,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {

										TextView tv = (TextView) customFieldLayout
												.findViewById(R.id.textCustomField);
										HashMap<String, Object> map = lists
												.get(item);
										tv.setText((String) map.get(columnName));
										selectList.clear();
										selectList.add(map);

										// 選択情報を格納
										issueCustomFieldValues.clear();
										issueCustomFieldValues.addAll(selectList);
										// After the single choice, the working list holds exactly
										// one map, so the loop sets value once. For example,
										// choosing the blank entry stores an empty string.
										String value = null;
										for (HashMap<String, Object> issueCustomFieldValue : issueCustomFieldValues) {
											if ("list_cf".equals(customField
													.get("class"))) {
												value = String
														.valueOf(issueCustomFieldValue
																.get(columnName));
											} else {
												value = String
														.valueOf(issueCustomFieldValue
																.get(columnID));
											}
										}
										customField.put("value", value);

										dialog.dismiss();
									}
								}, getString(R.string.dialog_cancel));
					} else {
						// マルチセレクト
						dialog.showMultiChoiceItems(lists, columnName,
								selectIDs.toArray(), columnID,
								new DialogInterface.OnMultiChoiceClickListener() {
									public void onClick(DialogInterface dialog,
											int item, boolean isChecked) {

										HashMap<String, Object> map = lists
												.get(item);
										// Toggles change only the working list. Entries are
										// removed by map equality, and nothing is stored until OK.
										if (isChecked) {
											selectList.add(map);
										} else {
											selectList.remove(map);
										}
									}
								},
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {

										TextView tv = (TextView) customFieldLayout
												.findViewById(R.id.textCustomField);
										// Names are joined in the order they were checked, and the
										// trailing comma is dropped. For example, A then B shows
										// "A,B".
										StringBuilder sb = new StringBuilder();
										for (HashMap<String, Object> selectMap : selectList) {
											String name = (String) selectMap
													.get(columnName);
											sb.append(name).append(",");
										}
										if (sb.length() > 0) {
											sb.deleteCharAt(sb.length() - 1);
										}
										tv.setText(sb.toString());

										// 選択した値を設定
										issueCustomFieldValues.clear();
										issueCustomFieldValues
												.addAll(selectList);

										ArrayList<String> values = new ArrayList<String>();
										for (HashMap<String, Object> issueCustomFieldValue : issueCustomFieldValues) {
											if ("list_cf".equals(customField
													.get("class"))) {
												values.add(String
														.valueOf(issueCustomFieldValue
																.get(columnName)));
											} else {
												values.add(String
														.valueOf(issueCustomFieldValue
																.get(columnID)));
											}
										}
										// The stored value is a new list of strings, using names
										// for list fields and ids as text for the others, which is
										// the form the matching loop reads back.
										customField.put("value", values);
									}

								}, getString(R.string.dialog_ok),
								getString(R.string.dialog_cancel));

					}
					// Marks the form as edited as soon as the picker opens.
					isEdit = true;
				}
			};
		}

	}

	// テキストの種類
	private enum InputTextType {
		/**
		 * Chooses the keyboard for text dialogs: Text leaves the default, Integer gives digits,
		 * and Decimal allows a decimal point.
		 */
		Text, Integer, Decimal,
	}

	// 画面表示タイプ
	public enum DisplayType {
		/**
		 * Detail is read-only, Edit changes an existing issue, and Create starts a new one with
		 * defaults. Edit and Detail are also sent to the list screens as the display_type extra.
		 */
		Detail, Edit, Create,
	}

}
