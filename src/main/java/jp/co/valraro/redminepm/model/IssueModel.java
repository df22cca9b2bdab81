/*
 * Turns the app's requests about Redmine issues into REST calls and local-database lookups, and
 * shapes the results for display. List methods build a query map, may fill status and sort from
 * the per-account issue_search_setup table, and pass it to getIssues, which adds paging and starts
 * a request whose result goes to the caller's handler. Other calls run synchronously on a given or
 * new HttpRequest and parse JSON into nested HashMaps. setProjectMasters caches master lists in
 * the CommonInfo singleton for setMasterData. The current account in CommonInfo supplies URLs,
 * account_id filters and basic-auth credentials throughout.
 */
package jp.co.valraro.redminepm.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.DatabaseManager;
import jp.co.valraro.pmfw.util.DateUtil;
import jp.co.valraro.pmfw.util.HtmlStringBuilder;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.ImageUtil;
import jp.co.valraro.pmfw.util.JsonUtil;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.ModelBase;
import jp.co.valraro.redminepm.view.fragment.issue.SearchFilterSetupFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * チケットに関するモデル
 *
 */
public class IssueModel extends ModelBase
{

    /**
     * 一覧取得時に選択されたリスト種類
     */
    public enum IssueListType
    {
        /**
         * チケット一覧
         */
        ISSUE_LIST,

        /**
         * マイタスク
         */
        MY_TASK,
    }

    /**
     * チケット一覧を取得する。
     * 
     * @param handler
     * @param projectID
     * @param pageNumber
     */
    public void getIssueList(HttpRequest.HttpHandler handler, Integer projectID, int pageNumber)
    {

        // A projectID of 0 means no particular project, so no project_id parameter is sent.
        // projectID must not be null, because it is unboxed for the comparison with 0. The saved
        // ISSUE_LIST setup then adds status_id and sort, and getIssues adds paging and sends the
        // request.
        HashMap<String, String> params = new HashMap<String, String>();
        if (projectID != 0) params.put("project_id", projectID.toString());
        setIssueSearchParams(params, IssueListType.ISSUE_LIST.toString());

        // チケット一覧を取得
        getIssues(handler, params, pageNumber);
    }

    /**
     * ウォッチ一覧を取得する。
     * 
     * @param handler
     * @param pageNumber
     */
    public void getWatchList(HttpRequest.HttpHandler handler, int pageNumber)
    {

        // The "me" placeholder limits the list to issues the logged-in user watches. Status and
        // sort still come from the ISSUE_LIST setup, so the watch list and the issue list share
        // one saved filter and ordering.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("watcher_id", "me");
        setIssueSearchParams(params, IssueListType.ISSUE_LIST.toString());

        getIssues(handler, params, pageNumber);
    }

    /**
     * カスタムクエリを取得する。
     * 
     * @param handler
     * @param queryID
     * @param projectID
     * @param pageNumber
     */
    public void getCustomQueryIssueList(HttpRequest.HttpHandler handler, Integer queryID, Integer projectID, int pageNumber)
    {
        // A saved query carries its own filter, so unlike the other list methods no status_id or
        // sort is taken from the local setup. queryID must not be null because toString is called
        // on it, and projectID must not be null because it is unboxed for the comparison with 0.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("query_id", queryID.toString());
        if (projectID != 0) params.put("project_id", projectID.toString());
        getIssues(handler, params, pageNumber);
    }

    /**
     * マイタスクの一覧を取得する。
     * 
     * @param handler
     * @param pageNumber
     */
    public void getMyTaskList(HttpRequest.HttpHandler handler, int pageNumber)
    {
        // Lists issues assigned to the logged-in user. The MY_TASK setup rows, stored apart from
        // the ISSUE_LIST rows, decide status_id and sort, so changing the task list's settings
        // leaves the issue list unchanged.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("assigned_to_id", "me");
        setIssueSearchParams(params, IssueListType.MY_TASK.toString());

        getIssues(handler, params, pageNumber);
    }

    /**
     * @param handler
     * @param filters
     * @param pageNumber
     */
    public void getFilterIssueList(HttpRequest.HttpHandler handler, HashMap<SearchFilterSetupFragment.SearchFilterType, HashMap<String, Object>> filters, int pageNumber)
    {

        // Each filter entry is a map holding the request parameter name under "id" and the chosen
        // value under "value". The sort item and sort order entries are taken out and combined.
        // Every other entry with a non-empty value becomes a parameter. The blank choice added by
        // insertBlank has the value "", so picking it drops that filter.
        HashMap<String, String> params = new HashMap<String, String>();
        String sortItem = "";
        String sortOrder = "";
        Set<SearchFilterSetupFragment.SearchFilterType> keySet = filters.keySet();
        for (SearchFilterSetupFragment.SearchFilterType key : keySet)
        {
            HashMap<String, Object> filter = filters.get(key);
            if (key == SearchFilterSetupFragment.SearchFilterType.SortItem)
            {
                sortItem = (String) filter.get("value");
            }
            else if (key == SearchFilterSetupFragment.SearchFilterType.SortOrder)
            {
                sortOrder = (String) filter.get("value");
            }
            else if (!"".equals(filter.get("value")))
            {
                // String.valueOf turns numeric ids into text, for example tracker 3 into "3". Only
                // the empty string is filtered out above, so a null value would be sent as the
                // text "null".
                params.put((String) filter.get("id"), String.valueOf(filter.get("value")));
            }
        }
        // Example: SortItem "due_date" and SortOrder "desc" give sort=due_date:desc. If either
        // filter is absent its half stays empty, so with neither present the parameter is just
        // ":".
        params.put("sort", sortItem + ":" + sortOrder);

        getIssues(handler, params, pageNumber);
    }

    /**
     * バージョン一覧を取得する。
     * 
     * @param projectID
     * @return
     */
    public ArrayList<HashMap<String, Object>> getVersionList(Integer projectID)
    {
        // Versions come from the local version table for the current account and the given
        // project, not from the server. The first order key groups rows by whether due_date is
        // missing. With SQL's default ascending order the false value sorts first, so dated
        // versions come first, ordered by due date, then undated ones, with ties in each group
        // ordered by name.
        CommonInfo info = CommonInfo.getInstance();
        HashMap<String, Object> account = info.getCurrentAccount();
        // ローカルDBのversionからデータ取得
        DatabaseManager dm = DatabaseManager.getInstance();
        DatabaseManager.SqlCondition versionCondition = new DatabaseManager.SqlCondition();
        versionCondition.setOrderCondition("due_date IS NULL");
        versionCondition.setOrderCondition("due_date");
        versionCondition.setOrderCondition("name");
        versionCondition.setWhereCondition("account_id", account.get("id"));
        versionCondition.setWhereCondition("project_id", projectID);

        return dm.selectRecords("version", versionCondition);
    }

    /**
     * Shared sender for every paged issue list. A page holds 20 issues, so offset is pageNumber
     * times 20 (page 0 gives offset 0, page 3 gives offset 60) and limit is always 20. The params
     * map passed in is changed in place. The request runs asynchronously and its outcome goes to
     * the caller's handler. Any exception raised while building or starting the request is
     * rethrown as a RuntimeException.
     */
    private void getIssues(HttpRequest.HttpHandler handler, HashMap<String, String> params, int pageNumber)
    {
        params.put("offset", String.valueOf((pageNumber * 20)));
        params.put("limit", String.valueOf(20));

        // イシューキー取得
        CommonInfo info = CommonInfo.getInstance();
        String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeyIssues, params);

        try
        {
            // イシュー一覧取得
            HttpRequest request = new HttpRequest(url, handler);
            request.setMethodType(HttpRequest.MethodType.GET);

            // ベーシック認証
            setBasicAuthentication(request, info.getCurrentAccount());
            request.execute();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * チケットの更新履歴（チケットの更新履歴リスト用）をHTMLのText形式で取得する。
     * 
     * @param context
     *            　コンテキスト
     * @param journalDetail
     *            　設定値
     * @param customFields
     *            　カスタムフィールド集合
     * @param projectID
     *            　プロジェクトID
     * @param du
     *            　日付の変換
     * @return　更新履歴のHTML文字列
     */
    public String getJournalDetailLine(Context context, HashMap<String, Object> journalDetail, ArrayList<HashMap<String, Object>> customFields, Integer projectID, DateUtil du)
    {
        // Builds one HTML line for a journal detail. The detail's property picks one of three
        // paths: attachment, core attribute ("attr") or custom field ("cf"). Ids are turned into
        // names from local tables, and one of the resource formats is filled with HTML fragments.
        // With no context no format string can be read, so an empty line is returned.
        if (context == null) return "";

        String detailLineFormat;
        Object[] detailLineValues;
        String property = (String) journalDetail.get("property");
        String oldValue = null, newValue = null;
        // old_value and new_value may be numbers or strings in the parsed JSON, and String.valueOf
        // turns both into text. A missing value stays null rather than becoming "null", and the
        // emptiness checks that pick the format later rely on that.
        if (journalDetail.get("old_value") != null) oldValue = String.valueOf(journalDetail.get("old_value"));
        if (journalDetail.get("new_value") != null) newValue = String.valueOf(journalDetail.get("new_value"));
        String detailName = (String) journalDetail.get("name");
        boolean isMultiple = false;
        // The space markup pads the bold values so they don't run into the text of the format
        // around them.
        String space = HtmlStringBuilder.getTag(HtmlStringBuilder.HtmlTag.Space);

        if ("attachment".equals(property))
        {
            // An attachment detail with a new value means a file was added, and its name is shown
            // bold. Otherwise the old file name is struck through to show a removal.
            if (newValue != null && !"".equals(newValue))
            {
                // 添付ファイル追加
                detailLineFormat = context.getString(R.string.issuejournal_detail_file_add_format);
                detailLineValues = new Object[]
                { space + HtmlStringBuilder.encloseTag(HtmlStringBuilder.HtmlTag.Bold, newValue) + space };
            }
            else
            {
                // 添付ファイル削除
                detailLineFormat = context.getString(R.string.issuejournal_detail_file_delete_format);
                detailLineValues = new Object[]
                { HtmlStringBuilder.encloseTag(HtmlStringBuilder.HtmlTag.Strike, oldValue) };
            }
        }
        else
        {

            String journalName = "";
            // 表示用の値（判定には元の値を使う）
            String oldValueName = oldValue;
            String newValueName = newValue;
            // For core attributes the detail name is the field name. Fields that hold ids (user,
            // category, version, status, tracker, priority, project) look up names. Date fields
            // are reformatted with du. The parent field gets a "#" prefix. Fields with no lookup
            // (description, done_ratio, subject, estimated_hours) keep the raw text and only get a
            // localized label.
            if ("attr".equals(property))
            {
                if ("assigned_to_id".equals(detailName))
                {
                    // ユーザー変更
                    String oldUserName = getAttrName("user", "full_name", oldValue, true);
                    String newUserName = getAttrName("user", "full_name", newValue, true);
                    // getAttrName is called with noDefaultValue set to true here, so an unknown
                    // user gives null and the raw id stays as the display value. A name that is
                    // found is read from the user table in its stored, encrypted form, and must be
                    // decrypted before it is shown.
                    if (oldUserName != null && !"".equals(oldUserName))
                    {
                        oldValueName = decrypt(oldUserName);
                    }
                    if (newUserName != null && !"".equals(newUserName))
                    {
                        newValueName = decrypt(newUserName);
                    }
                    journalName = context.getString(R.string.issue_assigned);
                }
                else if ("category_id".equals(detailName))
                {
                    // カテゴリ変更
                    oldValueName = getAttrName("issue_category", "name", oldValue);
                    // The three-argument getAttrName falls back to the id itself when no local row
                    // matches, so a category missing from the table is still shown by its number.
                    newValueName = getAttrName("issue_category", "name", newValue);
                    journalName = context.getString(R.string.issue_category);
                }
                else if ("description".equals(detailName))
                {
                    // 詳細変更
                    journalName = context.getString(R.string.issue_description);
                }
                else if ("done_ratio".equals(detailName))
                {
                    // 完了率
                    journalName = context.getString(R.string.issue_done_ratio);
                }
                else if ("due_date".equals(detailName))
                {
                    // 期限期日
                    oldValueName = parseDisplayDate(du, oldValue);
                    newValueName = parseDisplayDate(du, newValue);
                    journalName = context.getString(R.string.issue_due_date);
                }
                else if ("fixed_version_id".equals(detailName))
                {
                    // バージョン
                    oldValueName = getAttrName("version", "name", oldValue);
                    newValueName = getAttrName("version", "name", newValue);
                    journalName = context.getString(R.string.issue_version);
                }
                else if ("parent_id".equals(detailName))
                {
                    // 親チケット
                    oldValueName = "#" + oldValue;
                    // No lookup is done for parent issues. The id gets a "#" prefix, so parent 42
                    // is shown as "#42".
                    newValueName = "#" + newValue;
                    journalName = context.getString(R.string.issue_parent);
                }
                else if ("start_date".equals(detailName))
                {
                    // 開始日
                    oldValueName = parseDisplayDate(du, oldValue);
                    newValueName = parseDisplayDate(du, newValue);
                    journalName = context.getString(R.string.issue_start_date);
                }
                else if ("status_id".equals(detailName))
                {
                    // ステータス
                    oldValueName = getAttrName("issue_status", "name", oldValue);
                    newValueName = getAttrName("issue_status", "name", newValue);
                    journalName = context.getString(R.string.issue_status);
                }
                else if ("subject".equals(detailName))
                {
                    // チケット名
                    journalName = context.getString(R.string.issue_subject);
                }
                else if ("tracker_id".equals(detailName))
                {
                    // トラッカー
                    oldValueName = getAttrName("tracker", "name", oldValue);
                    newValueName = getAttrName("tracker", "name", newValue);
                    journalName = context.getString(R.string.issue_tracker);
                }
                else if ("estimated_hours".equals(detailName))
                {
                    // 予定時間
                    journalName = context.getString(R.string.issue_estimated_hours);
                }
                else if ("priority_id".equals(detailName))
                {
                    // 優先度
                    oldValueName = getAttrName("priority", "name", oldValue);
                    newValueName = getAttrName("priority", "name", newValue);
                    journalName = context.getString(R.string.issue_priority);
                }
                else if ("project_id".equals(detailName))
                {
                    // プロジェクト
                    CommonInfo info = CommonInfo.getInstance();
                    // Projects come from the in-memory list in CommonInfo rather than the
                    // database. Each project is checked against both values, so one pass resolves
                    // a move from project 1 to project 5 into both names. An id not in the list
                    // keeps its number.
                    ArrayList<HashMap<String, Object>> projects = info.getProjects();
                    for (HashMap<String, Object> project : projects)
                    {
                        if (String.valueOf(project.get("id")).equals(oldValue))
                        {
                            oldValueName = (String) project.get("name");
                        }
                        if (String.valueOf(project.get("id")).equals(newValue))
                        {
                            newValueName = (String) project.get("name");
                        }
                    }
                    journalName = context.getString(R.string.issue_project);
                }
            }
            else if ("cf".equals(property))
            {
                // カスタムフィールド

                if (customFields != null)
                {
                    // A custom field matches only when its id, as text, equals the detail name and
                    // it belongs to the given project. For "cf" details the detail name holds the
                    // field id. projectID must not be null here, because equals is called on it.
                    for (HashMap<String, Object> customField : customFields)
                    {
                        if (String.valueOf(customField.get("id")).equals(detailName)
                                && projectID.equals(customField.get("project_id")))
                        {

                            // 入力されたIDからカスタムフィールドのマスタを参照
                            @SuppressWarnings("unchecked")
                            ArrayList<HashMap<String, Object>> customFieldLists = (ArrayList<HashMap<String, Object>>) customField.get("custom_field_list");

                            String cfClass = (String) customField.get("class");
                            // Entries of a list_cf field hold the text itself. A match only
                            // confirms that the value is in the list, and the display value stays
                            // the same text.
                            if ("list_cf".equals(cfClass))
                            {
                                // リスト型カスタムフィールド

                                // マスタからIDに一致する設定値を取得して、表示
                                for (HashMap<String, Object> customFieldList : customFieldLists)
                                {
                                    if (oldValue != null)
                                    {
                                        if (oldValue.equals(customFieldList.get("value")))
                                        {
                                            oldValueName = (String) customFieldList.get("value");
                                        }
                                    }
                                    if (newValue != null)
                                    {
                                        if (newValue.equals(customFieldList.get("value")))
                                        {
                                            newValueName = (String) customFieldList.get("value");
                                        }
                                    }
                                }
                            }
                            else if ("version_cf".equals(cfClass))
                            {
                                // バージョン型カスタムフィールド

                                // マスタからIDに一致する設定値を取得して、表示
                                for (HashMap<String, Object> customFieldList : customFieldLists)
                                {
                                    // Version and user fields store an id. The list entry whose
                                    // id, as text, equals that value supplies the version name, or
                                    // for users below the full_name. The id is compared through
                                    // toString, so an integer id 7 matches the string "7".
                                    if (oldValue != null)
                                    {
                                        if (oldValue.equals(customFieldList.get("id").toString()))
                                        {
                                            oldValueName = (String) customFieldList.get("name");
                                        }
                                    }
                                    if (newValue != null)
                                    {
                                        if (newValue.equals(customFieldList.get("id").toString()))
                                        {
                                            newValueName = (String) customFieldList.get("name");
                                        }
                                    }
                                }
                            }
                            else if ("user_cf".equals(cfClass))
                            {
                                // ユーザー型カスタムフィールド

                                // マスタからIDに一致する設定値を取得して、表示
                                for (HashMap<String, Object> customFieldList : customFieldLists)
                                {
                                    if (oldValue != null)
                                    {
                                        if (oldValue.equals(customFieldList.get("id").toString()))
                                        {
                                            oldValueName = (String) customFieldList.get("full_name");
                                        }
                                    }
                                    if (newValue != null)
                                    {
                                        if (newValue.equals(customFieldList.get("id").toString()))
                                        {
                                            newValueName = (String) customFieldList.get("full_name");
                                        }
                                    }
                                }
                            }
                            else if ("bool_cf".equals(cfClass))
                            {
                                // Boolean custom fields store their flag as text, and
                                // getBooleanString turns each side into its display string.
                                oldValueName = getBooleanString(oldValue);
                                newValueName = getBooleanString(newValue);
                            }
                            else if ("date_cf".equals(cfClass))
                            {
                                oldValueName = parseDisplayDate(du, oldValue);
                                newValueName = parseDisplayDate(du, newValue);
                            }

                            // The field's own name becomes the label. is_multiple later decides
                            // whether an empty old value is shown as an addition rather than as a
                            // plain set. The break stops at the first matching field.
                            journalName = (String) customField.get("name");
                            isMultiple = CommonUtil.getBooleanValue(customField.get("is_multiple"));
                            break;
                        }
                    }
                }
            }

            // Values are HTML-escaped only after every lookup and before the markup is added.
            // Names that contain < or & therefore show literally, while the bold and strike tags
            // added here still render.
            journalName = HtmlStringBuilder.encloseTag(HtmlStringBuilder.HtmlTag.Bold, journalName);
            oldValueName = HtmlStringBuilder.escapeHtml(oldValueName);
            newValueName = HtmlStringBuilder.escapeHtml(newValueName);

            // The format is chosen like this. If old and new are both non-empty, the change format
            // shows the label, the old value in bold and the new value in bold, so a status change
            // from 1 to 2 shows both status names. If old is set and new is empty, the delete
            // format strikes through the old value. If old is empty on a multiple custom field,
            // the add format is used. Otherwise the set format shows only the new value.
            if (oldValue != null && !"".equals(oldValue))
            {
                if (newValue != null && !"".equals(newValue))
                {
                    // 属性変更(リンク設定)
                    detailLineFormat = context.getString(R.string.issuejournal_detail_attr_change_format);
                    detailLineValues = new Object[]
                    { journalName + space, space + HtmlStringBuilder.encloseTag(HtmlStringBuilder.HtmlTag.Bold, oldValueName) + space, space + HtmlStringBuilder.encloseTag(HtmlStringBuilder.HtmlTag.Bold, newValueName) };
                }
                else
                {
                    // 属性削除(リンク解除)
                    detailLineFormat = context.getString(R.string.issuejournal_detail_attr_delete_format);
                    detailLineValues = new Object[]
                    { journalName + space, HtmlStringBuilder.encloseTag(HtmlStringBuilder.HtmlTag.Strike, oldValueName) };
                }
            }
            else if (isMultiple)
            {
                // マルチカスタムフィールド追加 (ex.担当者, 〇〇)
                detailLineFormat = context.getString(R.string.issuejournal_detail_attr_add_format);
                detailLineValues = new Object[]
                { journalName + space, HtmlStringBuilder.encloseTag(HtmlStringBuilder.HtmlTag.Bold, newValueName) };
            }
            else
            {
                // 属性更新
                detailLineFormat = context.getString(R.string.issuejournal_detail_attr_set_format);
                detailLineValues = new Object[]
                { journalName + space, space + HtmlStringBuilder.encloseTag(HtmlStringBuilder.HtmlTag.Bold, newValueName) };
            }
        }
        // Each format resource gets as many arguments as its branch built: three for a change, two
        // for delete, add and set, and one for attachment lines.
        return String.format(detailLineFormat, detailLineValues);

    }

    /**
     * 日付系以外の属性名のIDから名称を取得する。
     * 
     * @param tableName
     * @param columnName
     * @param key
     * @return
     */
    private String getAttrName(String tableName, String columnName, String key)
    {
        // The form used for every field except users: an id with no matching row is shown as the
        // id itself.
        return getAttrName(tableName, columnName, key, false);
    }

    /**
     * 日付系以外の属性名のIDから名称を取得する。
     * 
     * @param tableName
     * @param columnName
     * @param key
     * @return
     */
    private String getAttrName(String tableName, String columnName, String key, boolean noDefaultValue)
    {
        // ret starts as the key unless noDefaultValue is set, so a missing row yields either the
        // raw id or null. The lookup is limited to the current account. If several rows share the
        // id, for example one tracker stored for several projects, the column of the first row
        // returned wins.
        String ret = null;
        if (!noDefaultValue) ret = key;
        CommonInfo info = CommonInfo.getInstance();

        HashMap<String, Object> account = info.getCurrentAccount();

        // ローカルDBのtableNameから名称取得
        DatabaseManager dm = DatabaseManager.getInstance();
        DatabaseManager.SqlCondition condition = new DatabaseManager.SqlCondition();
        condition.setWhereCondition("account_id", account.get("id"));
        condition.setWhereCondition("id", key);
        ArrayList<HashMap<String, Object>> result = dm.selectRecords(tableName, condition);
        if (result.size() > 0)
        {
            HashMap<String, Object> data = result.get(0);
            ret = (String) data.get(columnName);
        }
        return ret;
    }

    /**
     * 選択されたチケットを取得する。
     * 
     * @param issueID
     *            　チケットID
     * @param handler
     *            　画面情報のハンドラ
     */
    public void getIssue(Integer issueID, HttpRequest.HttpHandler handler)
    {
        // URL生成
        CommonInfo info = CommonInfo.getInstance();

        // チケットID
        HashMap<String, String> params = new HashMap<String, String>();
        // include asks the server to embed attachments, relations, journals and child issues, so
        // they arrive in the same response as the issue. The result goes to the handler
        // asynchronously, and exceptions raised while starting the request are rethrown unchecked.
        params.put("include", "attachments,relations,journals,children");
        String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeyIssues, issueID, params);

        try
        {
            HttpRequest request = new HttpRequest(url, handler);
            request.setMethodType(HttpRequest.MethodType.GET);

            // ベーシック認証
            setBasicAuthentication(request, info.getCurrentAccount());
            request.execute();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * 同期実行する。
     * @param issueID
     * @param request
     * @return
     */
    public HashMap<String, Object> getIssueSyncInBackground(Integer issueID, HttpRequest request)
    {
        // URL生成
        CommonInfo info = CommonInfo.getInstance();

        // チケットID
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("include", "attachments,relations,journals,children");
        String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeyIssues, issueID, params);

        request.setUrl(url);
        request.setMethodType(HttpRequest.MethodType.GET);
        // This uses the same URL as getIssue, but it runs on the caller's HttpRequest with
        // executeSyncInBackground and blocks until the response arrives.
        HttpRequest.Response response = request.executeSyncInBackground();

        // JSON解析
        HashMap<String, Object> map = JsonUtil.convertJson(response.getMessage());
        // Returns the embedded "issue" object. It returns null when the body can't be parsed as
        // JSON or has no such key, for example after an error reply.
        if (map != null && map.containsKey("issue"))
        {
            return (HashMap<String, Object>) map.get("issue");
        }
        else
        {
            return null;
        }
    }

    /**
     * RoadMapでのチケット一覧を取得する。
     * 
     * @param projectID
     * @param versionID
     * @param pageNumber
     * @param request
     * @return
     */
    public ArrayList<HashMap<String, Object>> getRoadmapIssueList(Integer projectID, Integer versionID, int pageNumber, HttpRequest request)
    {
        // URL生成
        CommonInfo info = CommonInfo.getInstance();

        // A roadmap page holds 100 issues, so page 1 starts at offset 100. status_id "*" takes
        // issues of every status, the value the filter screen uses for "all". A project or version
        // id of 0 drops that filter. Results are sorted by tracker, then by id.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("include", "attachments,relations,journals");

        // ステータスID
        params.put("status_id", "*");

        // プロジェクトID
        if (projectID != 0) params.put("project_id", projectID.toString());

        // バージョンID
        if (versionID != 0) params.put("fixed_version_id", versionID.toString());

        // 表示件数とオフセット
        params.put("offset", String.valueOf((pageNumber * 100)));
        params.put("limit", String.valueOf(100));

        // ソート順とソート項目
        params.put("sort", "tracker,id");
        String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeyIssues, params);
        request.setUrl(url);
        request.setMethodType(HttpRequest.MethodType.GET);

        // JSON解析
        HttpRequest.Response response = request.executeSyncInBackground();
        HashMap<String, Object> map = JsonUtil.convertJson(response.getMessage());
        // The issue list comes back under "issues". null means the body could not be parsed or the
        // key was missing.
        if (map != null && map.containsKey("issues"))
        {
            return (ArrayList<HashMap<String, Object>>) map.get("issues");
        }
        else
        {
            return null;
        }

    }

    /**
     * キーワード検索時にデータを取得する
     * 
     * @param keyword
     * @param request
     * @return
     */
    public HttpRequest.Response getKeywordSearchList(String keyword, HttpRequest request)
    {
        CommonInfo info = CommonInfo.getInstance();
        HashMap<String, Object> currentAccount = info.getCurrentAccount();
        // The shared account map is copied first, and only the copy is passed to decryptObject.
        // Whatever it writes for "password" therefore goes into the copy, which serves for the
        // login, while the account held by CommonInfo keeps its stored form.
        HashMap<String, Object> decryptAccount = new HashMap<String, Object>(currentAccount);
        decryptObject(decryptAccount, new String[]
        { "password" });
        try
        {
            // The keyword is percent-encoded as UTF-8 before it is added to q, so spaces and
            // non-ASCII text survive in the query string. The search goes to the web search page
            // rather than the REST API, after loginScraping has run on the same request object.
            String encodeStr = URLEncoder.encode(keyword, "utf-8");

            // redmineスクレイピング
            loginScraping(decryptAccount, request);

            // 検索URL
            String url = currentAccount.get("url") + "search";
            // The account url must end with a slash, because "search" is appended directly. The
            // fixed parameters ask for issue results with scope all, and the encoded keyword is
            // added last as the value of q.
            url += "?utf8=%E2%9C%93&scope=all&all_words=&all_words=1&titles_only=&issues=1&q=";
            url += encodeStr;

            request.setUrl(url);
            request.setMethodType(HttpRequest.MethodType.GET);

            return request.executeSyncInBackground();

        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * カスタムフィールド情報をセットする。
     * 
     * @param customField
     * @param accountID
     * @param projectID
     * @param du
     */
    public void setCustomField(HashMap<String, Object> customField, Integer accountID, Integer projectID, DateUtil du)
    {
        // Fills in one issue custom field in place. If the local custom_field table knows the
        // field for this account and project, its stored columns (such as class and is_multiple)
        // are merged in. For choice types the matching option list is attached as
        // custom_field_list. display_value is then built from the raw value according to the
        // class. Fields the table doesn't know fall back to joining or copying the raw value.
        Integer customFieldID = (Integer) customField.get("id");
        DatabaseManager dm = DatabaseManager.getInstance();
        DatabaseManager.SqlCondition condition = new DatabaseManager.SqlCondition();
        condition.setWhereCondition("account_id", accountID);
        condition.setWhereCondition("project_id", projectID);
        condition.setWhereCondition("id", customFieldID);
        ArrayList<HashMap<String, Object>> cfs = dm.selectRecords("custom_field", condition);
        if (cfs != null && cfs.size() > 0)
        {
            HashMap<String, Object> cf = cfs.get(0);

            // putAll lets stored columns overwrite keys of the same name in the server's field
            // map. display_value is first set to the raw value, so classes with no special
            // handling, such as plain text or numbers, show it unchanged.
            customField.putAll(cf);

            customField.put("display_value", customField.get("value"));

            boolean isMultiple = CommonUtil.getBooleanValue(customField.get("is_multiple"));
            String cfClass = (String) customField.get("class");

            if ("list_cf".equals(cfClass))
            {
                // The same condition object is reused for every query in this method, so the where
                // and order parts are cleared and rebuilt explicitly. Changing the order of these
                // calls changes which rows come back.
                condition.clearWhereCondition();
                condition.setWhereCondition("custom_field_id", customFieldID);
                condition.setWhereCondition("account_id", accountID);
                condition.setWhereCondition("project_id", projectID);
                ArrayList<HashMap<String, Object>> cfList = dm.selectRecords("custom_field_list", condition);
                customField.put("custom_field_list", cfList);

                // For multiple fields the values are joined with ", " and the trailing separator
                // is cut off, so ["High", "Low"] gives "High, Low". An empty or null list gives
                // "". A single value is shown as it is, or as "" when null.
                StringBuilder sb = new StringBuilder();
                if (isMultiple)
                {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> vales = (ArrayList<String>) customField.get("value");

                    if (vales != null)
                    {
                        for (String val : vales)
                        {
                            sb.append(val).append(", ");
                        }
                        if (sb.length() > 0)
                        {
                            sb.delete(sb.length() - ", ".length(), sb.length());
                        }
                    }
                }
                else
                {
                    String value = (String) customField.get("value");
                    if (value != null)
                    {
                        sb.append(value);
                    }
                }

                customField.put("display_value", sb.toString());
            }
            else if ("user_cf".equals(cfClass))
            {
                // Users are loaded for the account and project in sort_order. Adding
                // custom_field_id to the same condition then loads the field's allowed ids, still
                // ordered by sort_order. Only users whose id appears in that list are kept, in the
                // list's order, and their name and mail columns are decrypted before they are
                // attached.
                condition.clearWhereCondition();
                condition.setWhereCondition("account_id", accountID);
                condition.setWhereCondition("project_id", projectID);
                condition.setOrderCondition("sort_order");
                ArrayList<HashMap<String, Object>> cfu = new ArrayList<HashMap<String, Object>>();
                ArrayList<HashMap<String, Object>> cfUsers = dm.selectRecords("user", condition);

                condition.setWhereCondition("custom_field_id", customFieldID);
                ArrayList<HashMap<String, Object>> cfList = dm.selectRecords("custom_field_list", condition);
                for (HashMap<String, Object> cfMap : cfList)
                {
                    for (HashMap<String, Object> cfUser : cfUsers)
                    {
                        // The ids are compared with equals on the raw column objects, so both
                        // sides need the same boxed type to match.
                        if (cfUser.get("id").equals(cfMap.get("id")))
                        {
                            cfu.add(cfUser);
                            break;
                        }
                    }
                }

                decryptList(cfu, new String[]
                { "full_name", "firstname", "lastname", "mail" });

                customField.put("custom_field_list", cfu);

                StringBuilder sb = new StringBuilder();
                if (isMultiple)
                {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> vales = (ArrayList<String>) customField.get("value");

                    // Each stored id string, for example "12", is matched against String.valueOf
                    // of each user's id. The full names found are joined with ", ", and ids with
                    // no matching user are skipped.
                    if (vales != null)
                    {
                        for (String val : vales)
                        {
                            for (HashMap<String, Object> cfUser : cfUsers)
                            {
                                if (val.equals(String.valueOf(cfUser.get("id"))))
                                {
                                    sb.append(cfUser.get("full_name")).append(", ");
                                    break;
                                }
                            }
                        }

                        if (sb.length() > 0)
                        {
                            sb.delete(sb.length() - ", ".length(), sb.length());
                        }
                    }
                }
                else
                {
                    String value = (String) customField.get("value");
                    if (value != null)
                    {
                        for (HashMap<String, Object> cfUser : cfUsers)
                        {
                            if (value.equals(String.valueOf(cfUser.get("id"))))
                            {
                                sb.append(cfUser.get("full_name"));
                                break;
                            }
                        }
                    }
                }

                customField.put("display_value", sb.toString());
            }
            else if ("version_cf".equals(cfClass))
            {
                // Versions are loaded with the latest due date first, then by name. The order is
                // then cleared and set to sort_order before custom_field_id is added, so the
                // allowed-id list has its own ordering, and the kept versions follow the order of
                // that list.
                condition.clearWhereCondition();
                condition.setWhereCondition("account_id", accountID);
                condition.setWhereCondition("project_id", projectID);
                condition.setOrderCondition("due_date", DatabaseManager.SqlCondition.SortOrder.Desc);
                condition.setOrderCondition("name");
                ArrayList<HashMap<String, Object>> cfv = new ArrayList<HashMap<String, Object>>();
                ArrayList<HashMap<String, Object>> cfVersions = dm.selectRecords("version", condition);

                condition.clearOrderCondition();
                condition.setOrderCondition("sort_order");
                condition.setWhereCondition("custom_field_id", customFieldID);
                ArrayList<HashMap<String, Object>> cfList = dm.selectRecords("custom_field_list", condition);
                for (HashMap<String, Object> cfMap : cfList)
                {
                    for (HashMap<String, Object> cfVersion : cfVersions)
                    {
                        if (cfVersion.get("id").equals(cfMap.get("id")))
                        {
                            cfv.add(cfVersion);
                            break;
                        }
                    }
                }

                customField.put("custom_field_list", cfv);

                StringBuilder sb = new StringBuilder();
                if (isMultiple)
                {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> vales = (ArrayList<String>) customField.get("value");

                    if (vales != null)
                    {
                        for (String val : vales)
                        {
                            for (HashMap<String, Object> cfVersion : cfVersions)
                            {
                                if (val.equals(String.valueOf(cfVersion.get("id"))))
                                {
                                    sb.append(cfVersion.get("name")).append(", ");
                                    break;
                                }
                            }
                        }

                        if (sb.length() > 0)
                        {
                            sb.delete(sb.length() - ", ".length(), sb.length());
                        }
                    }
                }
                else
                {
                    String value = (String) customField.get("value");
                    if (value != null)
                    {
                        for (HashMap<String, Object> cfVersion : cfVersions)
                        {
                            if (value.equals(String.valueOf(cfVersion.get("id"))))
                            {
                                sb.append(cfVersion.get("name"));
                                break;
                            }
                        }
                    }
                }

                customField.put("display_value", sb.toString());
            }
            else if ("date_cf".equals(cfClass))
            {

                // A date custom field stores a date string, and the caller's DateUtil reformats it
                // for display.
                String val = (String) customField.get("value");
                customField.put("display_value", parseDisplayDate(du, val));
            }
            else if ("bool_cf".equals(cfClass))
            {
                Object val = customField.get("value");
                customField.put("display_value", getBooleanString(val));
            }
        }
        else
        {
            // With no local definition, the server map's own "multiple" flag decides the handling,
            // not is_multiple. Multiple values are joined with a bare comma, so ["a","b"] gives
            // "a,b", and deleteCharAt removes the last comma. A single value is copied as it is.
            boolean multiple = CommonUtil.getBooleanValue(customField.get("multiple"));
            String value;
            if (multiple)
            {
                @SuppressWarnings("unchecked")
                ArrayList<String> ary = (ArrayList<String>) customField.get("value");
                StringBuilder sb = new StringBuilder();
                for (String s : ary)
                {
                    sb.append(s).append(",");
                }
                if (sb.length() > 0)
                {
                    sb.deleteCharAt(sb.length() - 1);
                }
                value = sb.toString();
            }
            else
            {
                value = (String) customField.get("value");
            }
            customField.put("display_value", value);
        }
    }

    /**
     * イシュー検索時に設定するパラメータ（ステータスID・ソート順ソート条件）を設定する。
     * 
     * @param param
     * @param listType
     */
    public void setIssueSearchParams(HashMap<String, String> param, String listType)
    {
        // Every setup row writes status_id, so with several rows the last row's filter wins, while
        // all their sort parts are kept in order. Each row adds "sort:order,", and the last comma
        // is removed. The default row gives status_id=open and sort=id:desc.
        // getIssueSearchSetupList never returns an empty list, so there is always a trailing comma
        // to delete.
        StringBuilder sb = new StringBuilder();

        ArrayList<HashMap<String, Object>> issList = getIssueSearchSetupList(listType);
        for (HashMap<String, Object> iss : issList)
        {
            param.put("status_id", (String) iss.get("filter_condition"));
            sb.append((String) iss.get("sort_condition"));
            sb.append(":");
            sb.append((String) iss.get("order_condition"));
            sb.append(",");
        }

        sb.deleteCharAt(sb.length() - 1);
        param.put("sort", sb.toString());
    }

    /**
     * イシュー一覧設定マスタを取得する。
     * 
     * @param listType
     * @return
     */
    public ArrayList<HashMap<String, Object>> getIssueSearchSetupList(String listType)
    {
        // クエリ生成
        CommonInfo info = CommonInfo.getInstance();
        // Rows are looked up by account and list type, the enum name as text, for example
        // "ISSUE_LIST". When none exist yet, the single default row is built and saved, so later
        // calls find it in the table and return the same settings.
        HashMap<String, Object> account = info.getCurrentAccount();
        DatabaseManager dm = DatabaseManager.getInstance();
        DatabaseManager.SqlCondition condition = new DatabaseManager.SqlCondition();
        condition.setWhereCondition("account_id", account.get("id"));
        condition.setWhereCondition("list_type", listType);
        ArrayList<HashMap<String, Object>> result = dm.selectRecords("issue_search_setup", condition);
        // 見つからなかった場合
        if (result.size() == 0)
        {
            result = getIssueSearchSetupDefaultList(listType);
            saveIssueSearchSetup(result);
        }
        return result;

    }

    /**
     * イシュー検索設定のデフォルト配置の設定
     * 
     * @param listType
     * @return
     */
    public ArrayList<HashMap<String, Object>> getIssueSearchSetupDefaultList(String listType)
    {
        // イシュー検索設定にデフォルトを追加する
        ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
        // One row with sequence_number 1: open issues, sorted by id descending. account_id comes
        // from the current account and may be null, and in that case saveIssueSearchSetup does not
        // insert the row.
        HashMap<String, Object> iss = new HashMap<String, Object>();
        CommonInfo info = CommonInfo.getInstance();
        iss.put("account_id", info.getCurrentAccount().get("id"));
        iss.put("list_type", listType);
        iss.put("sequence_number", 1);
        iss.put("filter_condition", "open");
        iss.put("sort_condition", "id");
        iss.put("order_condition", "desc");
        ret.add(iss);
        return ret;
    }

    /**
     * イシュー一覧設定マスタ保存
     * 
     * @param issList
     */
    public void saveIssueSearchSetup(ArrayList<HashMap<String, Object>> issList)
    {
        DatabaseManager dm = DatabaseManager.getInstance();

        // Each row is matched on the key of account_id, list_type and sequence_number. An existing
        // row is updated with the whole map. Otherwise a new row is inserted, but only when the
        // map has an account_id.
        for (HashMap<String, Object> iss : issList)
        {
            // クエリ生成
            DatabaseManager.SqlCondition condition = new DatabaseManager.SqlCondition();
            condition.setWhereCondition("account_id", iss.get("account_id"));
            condition.setWhereCondition("list_type", iss.get("list_type"));
            condition.setWhereCondition("sequence_number", iss.get("sequence_number"));

            ArrayList<HashMap<String, Object>> result = dm.selectRecords("issue_search_setup", condition);
            // 既に登録済みの場合、更新する
            if (result.size() > 0)
            {
                dm.updateRecord("issue_search_setup", iss, condition);
            }
            else
            {
                // 未登録の場合で、アカウントIDが無い場合は登録しない
                if (iss.get("account_id") != null)
                {
                    dm.insertRecord("issue_search_setup", iss);
                }
            }
        }
    }

    /**
     * フィルタ状態シリアライズ
     * 
     * @return
     */
    public SparseArray<String> getFilterArray()
    {
        // Maps the filter radio buttons, keyed by view id, to the status_id values kept in
        // filter_condition: open, closed and "*" for all.
        SparseArray<String> arrayFilter = new SparseArray<String>();
        arrayFilter.put(R.id.radioFilterOpened, "open");
        arrayFilter.put(R.id.radioFilterClosed, "closed");
        arrayFilter.put(R.id.radioFilterAll, "*");
        return arrayFilter;
    }

    /**
     * ソート状態シリアライズ
     * @return
     */
    public SparseArray<String> getSortArray()
    {
        SparseArray<String> arraySort = new SparseArray<String>();
        // The values are the sort field names kept in sort_condition and sent as the part before
        // the colon in the sort parameter.
        arraySort.put(R.id.radioSortIssueId, "id");
        arraySort.put(R.id.radioSortDueDate, "due_date");
        arraySort.put(R.id.radioSortStartDate, "start_date");
        arraySort.put(R.id.radioSortUpdatedOn, "updated_on");
        arraySort.put(R.id.radioSortPriority, "priority");
        return arraySort;
    }

    /**
     * オーダー状態シリアライズ
     * @return
     */
    public SparseArray<String> getOrderArray()
    {
        SparseArray<String> arrayOrder = new SparseArray<String>();
        // asc and desc fill order_condition and become the part after the colon in sort, as in
        // id:desc.
        arrayOrder.put(R.id.radioOrderAsc, "asc");
        arrayOrder.put(R.id.radioOrderDesc, "desc");
        return arrayOrder;
    }

    /**
     * カスタムクエリの取得
     * 
     * @param handler
     */
    public void getCustomQueryList(HttpRequest.HttpHandler handler)
    {
        // クエリ一覧取得
        CommonInfo info = CommonInfo.getInstance();
        // Fetches the saved custom queries asynchronously with the current account's credentials.
        // The result goes to handler, and failures while starting the request are rethrown
        // unchecked.
        String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeyQueries);

        try
        {
            HttpRequest request = new HttpRequest(url, handler);
            request.setMethodType(HttpRequest.MethodType.GET);

            // ベーシック認証
            setBasicAuthentication(request, info.getCurrentAccount());
            request.execute();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * 日付の差分を表示する
     * @param context
     * @param createDate
     * @param strings
     * @return
     */
    public String getDisplayInterval(Context context, Date createDate, int[] strings)
    {

        // strings holds five resource ids, read by index: 0 for FIELD_TYPE_YEAR, 1 for
        // FIELD_TYPE_DATE, 2 for FIELD_TYPE_HOUR, 3 for more than one minute and 4 for one minute
        // or less. A negative interval also uses index 4. The chosen format receives the interval
        // count, so an interval of 3 in the hour field fills the strings[2] format with 3.
        if (context == null) return "";

        String displayFormat = null;
        DateUtil du = DateUtil.getInstance(context);
        DateUtil.DateIntervalResult res = du.getDateInterval(createDate);
        long interval = res.getTime();

        if (interval >= 0)
        {
            switch (res.getFieldType())
            {
                case FIELD_TYPE_YEAR:
                    displayFormat = context.getString(strings[0]);
                    break;
                case FIELD_TYPE_DATE:
                    displayFormat = context.getString(strings[1]);
                    break;
                case FIELD_TYPE_HOUR:
                    displayFormat = context.getString(strings[2]);
                    break;
                case FIELD_TYPE_MINUTE:
                    if (interval > 1)
                    {
                        displayFormat = context.getString(strings[3]);
                    }
                    else
                    {
                        displayFormat = context.getString(strings[4]);
                    }
                    break;
                default:
                    break;
            }
        }
        else
        {
            displayFormat = context.getString(strings[4]);
        }

        return String.format(displayFormat, interval);
    }

    /**
     * プロジェクトマスタ取得
     * 
     * @param isGetSubProject
     *            サブプロジェクトを取得対象に含める
     */
    public void setProjectMasters(boolean isGetSubProject)
    {

        // クエリ生成
        CommonInfo info = CommonInfo.getInstance();

        // ログイン情報のユーザーアカウントIDを取得
        HashMap<String, Object> account = info.getCurrentAccount();
        // Reloads the master lists in CommonInfo for the current project. Priorities and time
        // entry activities are read while the condition filters only by account, with sort_order
        // as the order, so those two lists cover the whole account. The project filter is added
        // afterwards and applies to trackers, statuses, users, categories, versions and custom
        // fields.
        DatabaseManager dm = DatabaseManager.getInstance();
        DatabaseManager.SqlCondition condition = new DatabaseManager.SqlCondition();
        condition.setOrderCondition("sort_order");
        condition.setWhereCondition("account_id", account.get("id"));

        DatabaseManager.SqlCondition versionCondition = new DatabaseManager.SqlCondition();
        versionCondition.setOrderCondition("due_date");
        versionCondition.setOrderCondition("name");
        versionCondition.setWhereCondition("account_id", account.get("id"));

        ArrayList<HashMap<String, Object>> priorities = dm.selectRecords("priority", condition);
        ArrayList<HashMap<String, Object>> timeEntryActivities = dm.selectRecords("time_entry_activity", condition);

        // Sub-projects first default to the whole project list. For an actual current project they
        // are replaced below by its descendants.
        if (isGetSubProject)
        {
            info.setSubProjects(info.getProjects());
        }

        // A null or 0 id means no particular project, so no project_id filter is added, and the
        // masters of every project in the account are loaded.
        Integer projectID = (Integer) CommonUtil.getSafeMap(info.getCurrentProject(), "id");

        if (!(projectID == null || projectID == 0))
        {
            condition.setWhereCondition("project_id", info.getCurrentProject().get("id"));
            versionCondition.setWhereCondition("project_id", info.getCurrentProject().get("id"));
            if (isGetSubProject)
            {
                ArrayList<HashMap<String, Object>> subProjects = getSubProjects(info.getProjects(), info.getCurrentProject());
                info.setSubProjects(subProjects);
                for (HashMap<String, Object> subProject : subProjects)
                {
                    // Each descendant's id is added with OR, so the lists cover the current
                    // project and every project below it. For project 1 with children 2 and 3, the
                    // filter asks for project_id 1, 2 or 3. Versions get the same filter through
                    // their own condition.
                    condition.setWhereCondition("project_id", subProject.get("id"), DatabaseManager.SqlCondition.AndOr.Or);
                    versionCondition.setWhereCondition("project_id", subProject.get("id"), DatabaseManager.SqlCondition.AndOr.Or);
                }
            }
        }

        ArrayList<HashMap<String, Object>> trackers = dm.selectRecords("tracker", condition);
        ArrayList<HashMap<String, Object>> issueStatuses = dm.selectRecords("issue_status", condition);
        ArrayList<HashMap<String, Object>> users = dm.selectRecords("user", condition);
        // The user name and mail columns are kept encrypted in the table and are decrypted before
        // they are cached.
        decryptList(users, new String[]
        { "full_name", "firstname", "lastname", "mail" });
        ArrayList<HashMap<String, Object>> issueCategories = dm.selectRecords("issue_category", condition);
        ArrayList<HashMap<String, Object>> versions = dm.selectRecords("version", versionCondition);
        ArrayList<HashMap<String, Object>> customFields = dm.selectRecords("custom_field", condition);

        // 完了率の値リスト作成
        ArrayList<HashMap<String, Object>> doneRatios = new ArrayList<HashMap<String, Object>>();
        // Done ratios are not stored anywhere. Eleven entries are built, with ids from 0 to 100 in
        // steps of 10, so i = 3 gives id 30 and value "30%". setMasterData matches issue
        // done_ratio values against these ids.
        for (int i = 0; i <= 10; i++)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", i * 10);
            map.put("value", (i * 10) + "%");
            doneRatios.add(map);
        }

        // Everything read above replaces the shared CommonInfo lists that setMasterData later
        // reads.
        info.setTrackers(trackers);
        info.setIssueStatuses(issueStatuses);
        info.setUsers(users);
        info.setIssueCategories(issueCategories);
        info.setVersions(versions);
        info.setPriorities(priorities);
        info.setCustomFields(customFields);
        info.setDoneRatios(doneRatios);
        info.setTimeEntryActivities(timeEntryActivities);
    }

    /**
     * マスタプロジェクトを復元して再取得する。
     * 
     * @param includeChildren
     */
    public void resetProjectMasters(boolean includeChildren)
    {
        // クエリ生成
        CommonInfo info = CommonInfo.getInstance();
        // The master project is restored as the current one first, so setProjectMasters filters by
        // it instead of the project that was selected last.
        info.setCurrentProject(info.getMasterProject());

        // マスター再取得
        setProjectMasters(includeChildren);

    }

    /**
     * マスタデータを設定する。
     * 
     * @param issue
     */
    public void setMasterData(HashMap<String, Object> issue)
    {
        CommonInfo info = CommonInfo.getInstance();
        HashMap<String, Object> json;
        // Replaces each reference in a server issue (tracker, status, assignee, author, category,
        // version, priority, done ratio, project) with the full master map cached by
        // setProjectMasters. The issue must hold a project map with an Integer id. Most lookups
        // need both the project and the id to match, because the same master id can be stored once
        // per project. A reference with no match keeps its server map.
        Integer projectID = (Integer) (((HashMap<String, Object>) issue.get("project")).get("id"));

        // チケット(trackers)のjsonに設定されたIDをもとにマスタを更新
        json = CommonUtil.nullToEmptyMap(issue, "tracker");
        for (HashMap<String, Object> master : info.getTrackers())
        {
            // マスタのIDとjsonのIDが一致した場合
            if (projectID.equals(master.get("project_id")) && master.get("id").equals(json.get("id")))
            {
                issue.put("tracker", master);
                break;
            }
        }

        // チケット(status)のjsonに設定されたIDをもとにマスタを更新
        json = CommonUtil.nullToEmptyMap(issue, "status");
        for (HashMap<String, Object> master : info.getIssueStatuses())
        {
            // マスタのIDとjsonのIDが一致した場合
            if (projectID.equals(master.get("project_id")) && master.get("id").equals(json.get("id")))
            {
                issue.put("status", master);
                break;
            }
        }

        // チケット(assigned_to)のjsonに設定されたIDをもとにマスタを更新
        json = CommonUtil.nullToEmptyMap(issue, "assigned_to");
        for (HashMap<String, Object> master : info.getUsers())
        {
            // マスタのIDとjsonのIDが一致した場合
            if (projectID.equals(master.get("project_id")) && master.get("id").equals(json.get("id")))
            {
                issue.put("assigned_to", master);
                break;
            }
        }

        // チケット(author)のjsonに設定されたIDをもとにマスタを更新
        json = CommonUtil.nullToEmptyMap(issue, "author");
        for (HashMap<String, Object> master : info.getUsers())
        {
            // マスタのIDとjsonのIDが一致した場合
            if (projectID.equals(master.get("project_id")) && master.get("id").equals(json.get("id")))
            {
                issue.put("author", master);
                break;
            }
        }

        // チケット(category)のjsonに設定されたIDをもとにマスタを更新
        json = CommonUtil.nullToEmptyMap(issue, "category");
        for (HashMap<String, Object> master : info.getIssueCategories())
        {
            // マスタのIDとjsonのIDが一致した場合
            if (projectID.equals(master.get("project_id")) && master.get("id").equals(json.get("id")))
            {
                issue.put("category", master);
                break;
            }
        }

        // チケット(fixed_version)のjsonに設定されたIDをもとにマスタを更新
        json = CommonUtil.nullToEmptyMap(issue, "fixed_version");
        for (HashMap<String, Object> master : info.getVersions())
        {
            // マスタのIDとjsonのIDが一致した場合
            if (projectID.equals(master.get("project_id")) && master.get("id").equals(json.get("id")))
            {
                issue.put("fixed_version", master);
                break;
            }
        }

        // チケット(priority)のjsonに設定されたIDをもとにマスタを更新
        json = CommonUtil.nullToEmptyMap(issue, "priority");
        // Priorities are loaded for the whole account in setProjectMasters, so only the id is
        // compared here.
        for (HashMap<String, Object> master : info.getPriorities())
        {
            // マスタのIDとjsonのIDが一致した場合
            if (master.get("id").equals(json.get("id")))
            {
                issue.put("priority", master);
                break;
            }
        }

        // チケット(done_ratio)のjsonに設定されたIDをもとにマスタを更新
        boolean isExist = false;
        // A done_ratio of 30 is replaced by the master map {id 30, value "30%"}. A value such as
        // 35, which is not a multiple of 10, matches nothing and the plain Integer is put back, so
        // later code must accept either form, as saveIssue does.
        Integer doneRatio = (Integer) issue.get("done_ratio");

        for (HashMap<String, Object> master : info.getDoneRatios())
        {
            // マスタのIDとjsonのIDが一致した場合
            if (master.get("id").equals(doneRatio))
            {
                issue.put("done_ratio", master);
                isExist = true;
                break;
            }
        }

        if (!isExist)
        {
            issue.put("done_ratio", doneRatio);
        }

        // プロジェクト(project)のjsonに設定されたIDをもとにマスタを更新
        json = CommonUtil.nullToEmptyMap(issue, "project");
        // Projects come from the CommonInfo list rather than the database, and they match by id
        // alone.
        for (HashMap<String, Object> master : info.getProjects())
        {
            // マスタのIDとjsonのIDが一致した場合
            if (master.get("id").equals(json.get("id")))
            {
                issue.put("project", master);
                break;
            }
        }

    }

    /**
     * 添付ファイルを取得する。
     * 
     * @param url
     * @return
     */
    public HttpRequest.Response getAttachment(String url)
    {
        CommonInfo info = CommonInfo.getInstance();
        HashMap<String, Object> account = info.getCurrentAccount();
        String s = url;
        // When an account exists, its API key is added as a key query parameter, in addition to
        // basic authentication. "?" is always used, so the url must not already carry a query
        // string. The download runs synchronously, and the whole response is returned.
        if (account != null) s += "?key=" + account.get("api_key");

        HttpRequest request = new HttpRequest();
        request.setUrl(s);

        setBasicAuthentication(request, account);
        request.setMethodType(HttpRequest.MethodType.GET);
        return request.executeSyncInBackground();
    }

    /**
     * ダウンロードしたファイルを保存する。
     * 
     * @param b
     * @param f
     * @param attachment
     * @throws Exception
     */
    public File downloadAttachment(byte[] b, File f, HashMap<String, Object> attachment) throws Exception
    {
        FileOutputStream outStream = null;
        InputStream inStream = new ByteArrayInputStream(b);
        BufferedInputStream bufIn = new BufferedInputStream(inStream, Math.max(b.length, 1));
        // The buffer is as large as the whole payload (at least one byte), so the copy loop
        // normally ends after one read. An empty array produces an empty file.
        byte[] buff = new byte[Math.max(b.length, 1)];
        File dlFile = null;
        // ファイル書き込み処理
        if (f == null)
        {
            // With no target directory nothing is written and null is returned. The streams are
            // closed first, and outStream is still null at this point.
            if (outStream != null) outStream.close();
            if (inStream != null) inStream.close();
            return null;
        }

        try
        {
            // The attachment's filename is resolved inside f. Both paths are made canonical, which
            // resolves ".." segments. The directory path gets a trailing separator, so for a
            // directory /dl a file that resolves to /dl2/x fails the prefix test. Any name that
            // lands outside f raises IOException before any file is opened.
            dlFile = new File(f, (String) attachment.get("filename"));
            String basePath = f.getCanonicalPath();
            if (!basePath.endsWith(File.separator))
            {
                basePath += File.separator;
            }
            if (!dlFile.getCanonicalPath().startsWith(basePath))
            {
                throw new IOException("Invalid attachment filename: " + attachment.get("filename"));
            }
            // Opening the FileOutputStream truncates an existing file of the same name. The
            // finally block closes both streams whether the write succeeded or threw.
            outStream = new FileOutputStream(dlFile);
            int size = 0;
            while (-1 != (size = bufIn.read(buff)))
            {
                outStream.write(buff, 0, size);
            }
            outStream.flush();
        }
        finally
        {
            if (outStream != null) outStream.close();
            if (inStream != null) inStream.close();
        }
        return dlFile;
    }

    /**
     * 明示的な入力チェックを行う。
     * 
     * @param issue
     * @param context
     * @return
     */
    public String checkInputValues(HashMap<String, Object> issue, Context context)
    {
        // エラー内容を記憶
        StringBuilder errorMessage = new StringBuilder();

        // プロジェクト未選択チェック
        HashMap<String, Object> project = (HashMap<String, Object>) issue.get("project");
        // The project counts as missing when the map or its id is absent, the id equals Integer 0,
        // or its text is empty. This is the only check, so an empty returned string means the
        // input passed.
        if (project == null || project.get("id") == null || project.get("id").equals(0) || "".equals(project.get("id").toString()))
        {
            errorMessage.append(context.getString(R.string.err_msg_project_notselected));
        }
        return errorMessage.toString();
    }

    /**
     * チケットを保存する。
     * 
     * @param issue
     *            　保存用のチケットデータ
     * @return　エラーメッセージ
     */
    public String saveIssue(HashMap<String, Object> issue)
    {
        try
        {
            // Sends a new or edited issue, and the lists attached to it, all synchronously.
            // Relation deletions and additions, then time entry deletions, creations and updates,
            // go out first through their own calls. After that the issue is posted when it has no
            // id, or put when it has one. Returns the server's error messages separated by
            // newlines. The string is empty on 200 or 201, and also when a failure gave neither
            // JSON nor an exception.
            Object doneRatio;
            StringBuilder results = new StringBuilder();
            HashMap<String, Object> projectdata;
            HashMap<String, Object> status;
            HashMap<String, Object> tracker;
            HashMap<String, Object> category;
            HashMap<String, Object> assignTo;
            HashMap<String, Object> priority;
            HashMap<String, Object> version;

            // プロジェクト
            projectdata = (HashMap<String, Object>) (issue.get("project"));

            // ステータス
            status = (HashMap<String, Object>) (issue.get("status"));

            // トラッカー
            tracker = (HashMap<String, Object>) (issue.get("tracker"));

            // カテゴリ
            category = (HashMap<String, Object>) (issue.get("category"));

            // 担当者
            assignTo = (HashMap<String, Object>) (issue.get("assigned_to"));

            // 優先度
            priority = (HashMap<String, Object>) (issue.get("priority"));

            // バージョン
            version = (HashMap<String, Object>) (issue.get("fixed_version"));

            // 終了率
            Object obj = issue.get("done_ratio");
            // done_ratio arrives as an Integer or a String, or as the master map that
            // setMasterData put in. All three forms become the ratio: Integer 30 becomes "30", and
            // {id 30, value "30%"} becomes 30. Any other type leaves it null.
            doneRatio = null;
            if (obj instanceof Integer)
            {
                doneRatio = String.valueOf(obj);
            }
            else if (obj instanceof String)
            {
                doneRatio = String.valueOf(obj);
            }
            else if (obj instanceof Map<?, ?>)
            {
                HashMap<String, Object> map = (HashMap<String, Object>) obj;
                doneRatio = CommonUtil.getSafeMap(map, "id");
            }

            // JSON形式に変換する
            JSONObject map = new JSONObject();
            // org.json's JSONObject.put removes the key when the value is null. Fields the issue
            // lacks, such as a missing category or version, are therefore left out of the request
            // body rather than sent as null.
            map.put("project_id", CommonUtil.getSafeMap(projectdata, "id"));
            map.put("tracker_id", CommonUtil.getSafeMap(tracker, "id"));
            map.put("status_id", CommonUtil.getSafeMap(status, "id"));
            map.put("subject", CommonUtil.getSafeMap(issue, "subject"));
            map.put("description", CommonUtil.getSafeMap(issue, "description"));
            map.put("category_id", CommonUtil.getSafeMap(category, "id"));
            map.put("assigned_to_id", CommonUtil.getSafeMap(assignTo, "id"));

            // 親チケットID
            HashMap<String, Object> parent = (HashMap<String, Object>) CommonUtil.getSafeMap(issue, "parent");
            Object parentID = CommonUtil.getSafeMap(parent, "id");
            map.put("parent_issue_id", parentID);

            map.put("priority_id", CommonUtil.getSafeMap(priority, "id"));

            map.put("fixed_version_id", CommonUtil.getSafeMap(version, "id"));
            map.put("done_ratio", doneRatio);
            map.put("start_date", CommonUtil.getSafeMap(issue, "start_date"));
            map.put("due_date", CommonUtil.getSafeMap(issue, "due_date"));
            map.put("estimated_hours", CommonUtil.getSafeMap(issue, "estimated_hours"));
            // The edit screen's comment is sent as notes, which the server records as the update's
            // journal text.
            map.put("notes", CommonUtil.getSafeMap(issue, "comment"));

            // リクエスト作成
            HttpRequest request = new HttpRequest();

            // 保存対象のリレーションのリスト
            ArrayList<HashMap<String, Object>> relationList = (ArrayList<HashMap<String, Object>>) issue.get("relations");

            // リレーションを削除する対象のみを抽出する
            ArrayList<HashMap<String, Object>> relationListTmp = (ArrayList<HashMap<String, Object>>) issue.get("relation_temps");
            // Every relation in relation_temps whose id no longer appears in relations is deleted
            // on the server. equals is called on each relation_temps id, so every entry there must
            // have one. New entries in relations may have a null id and simply never match.
            if (relationListTmp != null && relationList != null)
            {
                for (HashMap<String, Object> t : relationListTmp)
                {
                    boolean isExist = false;
                    for (HashMap<String, Object> l : relationList)
                    {

                        Integer relationT = (Integer) t.get("id");
                        Integer relationL = (Integer) l.get("id");
                        if (relationT.equals(relationL))
                        {
                            isExist = true;
                            break;
                        }

                    }
                    // 保存対象のリレーションのリストには含まれていない場合は、削除
                    if (!isExist)
                    {
                        // The same request object is passed to every relation call and is used
                        // again later for the issue save. Each call sets its own URL and method
                        // before it runs.
                        deleteRelation(request, (Integer) t.get("id"));
                    }
                }
            }

            // リレーションを追加する対象のみを抽出する
            if (relationList != null)
            {
                JSONObject jsonData = new JSONObject();
                JSONObject json = new JSONObject();
                for (HashMap<String, Object> l : relationList)
                {
                    // Relations without an id are new and are posted to the relations URL of the
                    // issue. jsonData and json are created once and overwritten for each new
                    // relation, so each post carries only the current entry's target issue and
                    // relation type.
                    if (l.get("id") == null)
                    {
                        jsonData.put("issue_to_id", l.get("issue_to_id"));
                        jsonData.put("relation_type", l.get("relation_type"));
                        json.put("relation", jsonData);
                        insertRelation(request, (Integer) issue.get("id"), json);
                    }
                }
            }

            // 保存対象の作業時間リスト
            ArrayList<HashMap<String, Object>> spentHourList = (ArrayList<HashMap<String, Object>>) issue.get("spent_hours_list");

            // 作業時間を削除する対象のみを抽出する
            ArrayList<HashMap<String, Object>> spentHourListTmp = (ArrayList<HashMap<String, Object>>) issue.get("spent_hours_temps");

            // Each entry of spent_hours_list whose id no longer appears in spent_hours_temps is
            // deleted on the server. spent_hours_temps is also the list sent below, so it holds
            // the time entries to keep.
            if (spentHourListTmp != null && spentHourList != null)
            {
                for (HashMap<String, Object> l : spentHourList)
                {
                    boolean isExist = false;
                    for (HashMap<String, Object> t : spentHourListTmp)
                    {
                        if (l.get("id").equals(t.get("id")))
                        {
                            isExist = true;
                            break;
                        }
                    }
                    // 保存対象の作業時間リストには含まれていない場合は、削除
                    if (!isExist)
                    {
                        deleteSpentHour((Integer) l.get("id"));
                    }
                }
            }

            // Each kept entry is rebuilt as a time_entry body tied to this issue. Entries without
            // an id are created. Existing entries are sent only when they carry an "edit" key, so
            // unchanged entries cause no request. activity_id is added only when an activity map
            // is present.
            if (spentHourListTmp != null)
            {
                JSONObject json = new JSONObject();

                for (HashMap<String, Object> l : spentHourListTmp)
                {
                    JSONObject jsonData = new JSONObject();
                    HashMap<String, Object> spentHourPostData = (HashMap<String, Object>) l.get("activity");

                    if (spentHourPostData != null)
                    {
                        jsonData.put("activity_id", spentHourPostData.get("id"));
                    }

                    jsonData.put("issue_id", issue.get("id"));
                    jsonData.put("spent_on", l.get("spent_on"));
                    jsonData.put("hours", l.get("hours"));
                    jsonData.put("comments", l.get("comments"));
                    json.put("time_entry", jsonData);
                    if (l.get("id") == null)
                    {
                        insertSpentHour(json);
                    }
                    else
                    {
                        if (l.get("edit") != null)
                        {
                            updateSpentHour((Integer) l.get("id"), json);
                        }
                    }
                }
            }

            // トークン
            ArrayList<HashMap<String, Object>> tokens = (ArrayList<HashMap<String, Object>>) issue.get("attachment_tokens");
            // Tokens from earlier uploadAttachment calls are listed under uploads, so the uploaded
            // files are attached to the issue as part of this save.
            if (tokens != null)
            {
                JSONArray uploads = new JSONArray();
                for (HashMap<String, Object> t : tokens)
                {
                    JSONObject upload = new JSONObject();
                    upload.put("token", t.get("token"));
                    upload.put("filename", t.get("filename"));
                    upload.put("content_type", t.get("content_type"));
                    uploads.put(upload);
                }
                map.put("uploads", uploads);
            }

            // カスタムフィールド
            JSONArray customFields = new JSONArray();
            ArrayList<HashMap<String, Object>> issueCustomFields = (ArrayList<HashMap<String, Object>>) issue.get("custom_fields");
            if (issueCustomFields != null)
            {
                for (HashMap<String, Object> issueCustomField : issueCustomFields)
                {
                    JSONObject customField = new JSONObject();
                    Object customFieldValue = issueCustomField.get("value");
                    String customFieldClass = (String) issueCustomField.get("class");
                    // bool_cf values are sent as text, so true becomes "true". List, user and
                    // version fields are rebuilt from their selected entries by
                    // getListCustomFieldValue. Other classes send value unchanged. A null result
                    // skips the field, and custom_fields is added only when at least one field
                    // remains.
                    if ("bool_cf".equals(customFieldClass))
                    {
                        customFieldValue = String.valueOf(customFieldValue);
                    }
                    else if ("list_cf".equals(customFieldClass))
                    {
                        // リスト型カスタムフィールド
                        customFieldValue = getListCustomFieldValue(issueCustomField);
                    }
                    else if ("user_cf".equals(customFieldClass))
                    {
                        // ユーザー型カスタムフィールド
                        customFieldValue = getListCustomFieldValue(issueCustomField);
                    }
                    else if ("version_cf".equals(customFieldClass))
                    {
                        // バージョン型カスタムフィールド
                        customFieldValue = getListCustomFieldValue(issueCustomField);
                    }

                    if (customFieldValue != null)
                    {
                        customField.put("value", customFieldValue);
                        customField.put("id", issueCustomField.get("id"));
                        customField.put("name", issueCustomField.get("name"));
                        customFields.put(customField);
                    }
                }
                if (customFields.length() > 0)
                {
                    map.put("custom_fields", customFields);
                }
            }

            // jsonの作成
            JSONObject json = new JSONObject();
            json.put("issue", map);

            CommonInfo info = CommonInfo.getInstance();
            HashMap<String, Object> account = info.getCurrentAccount();

            // A null id means a new issue, posted to the issues collection URL. Otherwise the
            // request is a PUT to that issue's own URL.
            Integer issueID = (Integer) issue.get("id");
            String url;
            if (issueID == null)
            {
                url = getRestUrl(account, RedmineRestKey.RedmineRestKeyIssues);
                request.setMethodType(HttpRequest.MethodType.POST);
            }
            else
            {
                url = getRestUrl(account, RedmineRestKey.RedmineRestKeyIssues, issueID);
                request.setMethodType(HttpRequest.MethodType.PUT);
            }

            // URLを設定
            request.setUrl(url);

            // JSONの設定
            request.setContentType(HttpRequest.ContentType.ApplicationJson);
            request.addParam(json);
            setBasicAuthentication(request, info.getCurrentAccount());

            // リクエスト実行
            HttpRequest.Response response = request.executeSyncInBackground();
            Integer statusCode = response.getStatusCode();
            // 200 and 201 count as success and return an empty string. On failure, each message in
            // a JSON body's errors array gets its own line, so two validation errors give two
            // lines. A failure without a JSON body reports the recorded exception's message, if
            // there is one.
            if (statusCode != 200 && statusCode != 201)
            {
                HashMap<String, Object> jsonObj = JsonUtil.convertJson(response.getMessage());
                if (jsonObj != null)
                {
                    // レスポンスがJSONの場合
                    for (Object errorMessage : (ArrayList<Object>) jsonObj.get("errors"))
                    {
                        results.append(errorMessage).append("\n");
                    }
                }
                else if (response.getError() != null)
                {
                    // 例外系
                    results.append(response.getError().getMessage());
                }
            }
            return results.toString();
        }
        catch (JSONException e)
        {
            // Only JSONException from building the bodies is rethrown, as a RuntimeException.
            // Failures of the requests themselves are read from the response above.
            throw new RuntimeException(e);
        }
    }

    /**
     * @param issueCustomField
     * @return
     */
    private Object getListCustomFieldValue(HashMap<String, Object> issueCustomField)
    {
        // Builds the value sent for list, user and version fields from custom_field_list_value,
        // the entries that were picked. A multiple field gives a JSONArray: list entries add their
        // value text, and user and version entries add their id as a string, so users 3 and 8 give
        // ["3","8"]. A single field takes the last entry's value, because the loop overwrites ret
        // each time. With no entry list the result is null, and saveIssue leaves the field out.
        ArrayList<HashMap<String, Object>> issueCustomFieldValues = (ArrayList<HashMap<String, Object>>) issueCustomField.get("custom_field_list_value");
        Object ret = null;
        if (issueCustomFieldValues != null)
        {
            boolean isMultiple = CommonUtil.getBooleanValue(issueCustomField.get("is_multiple"));
            if (isMultiple)
            {
                JSONArray ary = new JSONArray();
                String cfClass = (String) issueCustomField.get("class");

                for (HashMap<String, Object> issueCustomFieldValue : issueCustomFieldValues)
                {
                    Object cf = null;
                    if ("list_cf".equals(cfClass))
                    {
                        cf = issueCustomFieldValue.get("value");
                    }
                    else if ("user_cf".equals(cfClass))
                    {
                        cf = String.valueOf(issueCustomFieldValue.get("id"));
                    }
                    else if ("version_cf".equals(cfClass))
                    {
                        cf = String.valueOf(issueCustomFieldValue.get("id"));
                    }
                    if (cf != null)
                    {
                        ary.put(cf);
                    }
                }
                ret = ary;
            }
            else
            {
                String cfClass = (String) issueCustomField.get("class");
                for (HashMap<String, Object> issueCustomFieldValue : issueCustomFieldValues)
                {
                    Object cf = null;
                    if ("list_cf".equals(cfClass))
                    {
                        cf = issueCustomFieldValue.get("value");
                    }
                    else if ("user_cf".equals(cfClass))
                    {
                        cf = String.valueOf(issueCustomFieldValue.get("id"));
                    }
                    else if ("version_cf".equals(cfClass))
                    {
                        cf = String.valueOf(issueCustomFieldValue.get("id"));
                    }
                    ret = cf;
                }
            }
        }
        return ret;
    }

    /**
     * 再帰的に子のプロジェクト一覧を取得する。
     * 
     * @param projects
     *            各プロジェクトのList
     * @param parentProject
     *            親プロジェクトのMap
     * @return
     */
    private ArrayList<HashMap<String, Object>> getSubProjects(ArrayList<HashMap<String, Object>> projects, HashMap<String, Object> parentProject)
    {

        // Collects every descendant of parentProject, depth first: each direct child is followed
        // at once by its own descendants. For project 1 with children 2 and 3, and project 4 under
        // 2, the result is [2, 4, 3]. The parent_id links must not form a cycle, or the recursion
        // never ends.
        ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();

        for (HashMap<String, Object> project : projects)
        {
            Integer parentID = (Integer) project.get("parent_id");
            if (parentProject.get("id").equals(parentID))
            {
                ret.add(project);
                ArrayList<HashMap<String, Object>> subProjects = getSubProjects(projects, project);
                ret.addAll(subProjects);
            }
        }
        return ret;
    }

    /**
     * チケットを削除する。
     * 
     * @param issueID
     *            削除対象のID
     */
    public void deleteIssue(Integer issueID)
    {
        // クエリ生成
        CommonInfo info = CommonInfo.getInstance();
        // Deletes synchronously. The response is not read, and only exceptions raised while
        // sending reach the caller, as a RuntimeException.
        String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeyIssues, issueID);

        try
        {
            HttpRequest request = new HttpRequest();
            request.setUrl(url);
            request.setMethodType(HttpRequest.MethodType.DELETE);
            setBasicAuthentication(request, info.getCurrentAccount());
            request.executeSyncInBackground();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * 作業時間をバックグラウンドで取得する。
     * 
     * @param issueID
     * @param request
     * @param params
     * @return
     */
    public HashMap<String, Object> getSpentHoursSyncInBackground(Integer issueID, HttpRequest request, HashMap<String, String> params)
    {
        // URL生成
        CommonInfo info = CommonInfo.getInstance();
        // Builds the RedmineRestKeySpentHours URL for the issue with the caller's params and runs
        // it synchronously on the given request. It returns the reply's "issue" object, or null
        // when that key is missing or the body can't be parsed.
        String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeySpentHours, issueID, params);

        request.setUrl(url);
        request.setMethodType(HttpRequest.MethodType.GET);
        HttpRequest.Response response = request.executeSyncInBackground();
        // JSONの解析
        HashMap<String, Object> map = JsonUtil.convertJson(response.getMessage());
        if (map != null && map.containsKey("issue"))
        {
            return (HashMap<String, Object>) map.get("issue");
        }
        else
        {
            return null;
        }
    }

    /**
     * 作業時間（サブタスク）を更新する。
     * 
     * @param spentHourID
     *            対象作業時間ID
     * @param json
     *            作業時間のjsonデータ
     */
    public void updateSpentHour(Integer spentHourID, JSONObject json)
    {
        // URL生成
        CommonInfo info = CommonInfo.getInstance();
        // Sends the prepared time_entry body as JSON with PUT to that entry's URL and waits for
        // the reply, which is not read.
        String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeySpentHour, spentHourID);

        try
        {
            HttpRequest request = new HttpRequest();
            request.setUrl(url);
            request.setMethodType(HttpRequest.MethodType.PUT);

            // JSONの設定
            request.setContentType(HttpRequest.ContentType.ApplicationJson);
            request.addParam(json);

            // 認証
            setBasicAuthentication(request, info.getCurrentAccount());
            request.executeSyncInBackground();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * 作業時間（サブタスク）を挿入する。
     * 
     * @param json
     *            作業時間のjsonデータ
     */
    public void insertSpentHour(JSONObject json)
    {
        // URL生成
        CommonInfo info = CommonInfo.getInstance();
        // Posts to the collection URL. The body must already wrap its fields in time_entry, as
        // saveIssue builds it.
        String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeySpentHour);

        try
        {
            HttpRequest request = new HttpRequest();
            request.setUrl(url);
            request.setMethodType(HttpRequest.MethodType.POST);

            // JSONの設定
            request.setContentType(HttpRequest.ContentType.ApplicationJson);
            request.addParam(json);

            // 認証
            setBasicAuthentication(request, info.getCurrentAccount());
            request.executeSyncInBackground();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * 作業時間（サブタスク）を削除する。
     * 
     * @param spentHourID
     *            対象作業時間ID
     */
    public void deleteSpentHour(Integer spentHourID)
    {
        // URL生成
        CommonInfo info = CommonInfo.getInstance();
        // Deletes the time entry synchronously without reading the reply. Exceptions raised while
        // sending are rethrown unchecked.
        String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeySpentHour, spentHourID);

        try
        {
            HttpRequest request = new HttpRequest();
            request.setUrl(url);
            request.setMethodType(HttpRequest.MethodType.DELETE);
            setBasicAuthentication(request, info.getCurrentAccount());
            request.executeSyncInBackground();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * チケットのリレーションを削除する。
     * 
     * @param request
     *            リクエスト
     * @param relationID
     *            対象のリレーションのID
     */
    public void deleteRelation(HttpRequest request, Integer relationID)
    {
        // URL生成
        CommonInfo info = CommonInfo.getInstance();
        // Runs on the caller's request so that one object can serve a batch of relation changes.
        // The URL and method are replaced on each call.
        String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeyRelation, relationID);

        try
        {
            request.setUrl(url);
            request.setMethodType(HttpRequest.MethodType.DELETE);
            setBasicAuthentication(request, info.getCurrentAccount());
            request.executeSyncInBackground();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * チケットのリレーションを挿入する。
     * 
     * @param request
     *            リクエスト
     * @param issueID
     *            対象のチケットID
     * @param json
     *            追加するリレーションのJSONデータ
     */
    public void insertRelation(HttpRequest request, Integer issueID, JSONObject json)
    {
        // URL生成
        CommonInfo info = CommonInfo.getInstance();
        // Posts to the relations URL of issueID. json must hold a relation object with issue_to_id
        // and relation_type, as saveIssue builds it.
        String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeyIssueRelations, issueID);

        try
        {
            request.setUrl(url);
            request.setMethodType(HttpRequest.MethodType.POST);
            // JSONの設定
            request.setContentType(HttpRequest.ContentType.ApplicationJson);
            request.addParam(json);
            setBasicAuthentication(request, info.getCurrentAccount());
            request.executeSyncInBackground();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * 対象のチケットが期日を経過しているものかどうか調べる。
     * 
     * @param context
     * @param dueDate
     * @return　true 期日経過済み, false 期日未経過
     */
    public boolean isExpiredIssue(Context context, String dueDate)
    {
        // A null due date never counts as expired. The parsed date is moved forward one day and
        // then back one second. For a due date parsed as the start of its day, the deadline
        // becomes the last second of that day, and the issue is expired only once the current time
        // has passed it.
        boolean result = false;
        if (dueDate != null)
        {
            DateUtil du = DateUtil.getInstance(context);
            Date d = du.parseToDate(dueDate);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            // 期日の終了秒にする。
            c.add(Calendar.DATE, 1);
            c.add(Calendar.SECOND, -1);
            d = c.getTime();
            Date nowDate = new Date();
            result = d.getTime() < nowDate.getTime();
        }
        return result;
    }

    /**
     * 添付ファイルをアップロードする。
     * 
     * @param obj
     *            　バイト配列またはBitmap
     * @return　アップロード結果
     */
    public AttachmentResult uploadAttachment(Object obj)
    {
        // URL生成
        CommonInfo info = CommonInfo.getInstance();
        // Uploads raw bytes to the uploads endpoint as application/octet-stream. The token in the
        // reply can then be listed in attachment_tokens for saveIssue. A Bitmap, such as one from
        // the camera or gallery, is first turned into bytes by ImageUtil. Any other object must
        // already be a byte array, or the cast throws.
        String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeyUploads);
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        request.setMethodType(HttpRequest.MethodType.POST);
        request.setContentType(HttpRequest.ContentType.ApplicationOctetStream);

        if (obj instanceof Bitmap)
        {
            // カメラ・ギャラリーの場合
            byte[] b = ImageUtil.convertByte((Bitmap) obj);
            request.addParam(b);
        }
        else
        {
            // ファイルアップロードの場合
            request.addParam((byte[]) obj);
        }

        setBasicAuthentication(request, info.getCurrentAccount());

        HttpRequest.Response response = request.executeSyncInBackground();
        AttachmentResult result = new AttachmentResult();
        result.setStatusCode(response.getStatusCode());
        HashMap<String, Object> jsonObj = null;

        // The body is parsed only when there is one. A 201 reply carries upload.token, which
        // becomes the result's token.
        if (response.getMessage() != null)
        {
            jsonObj = JsonUtil.convertJson(response.getMessage());
        }

        if (response.getStatusCode() == 201)
        {
            result.setToken((String) ((HashMap<String, Object>) jsonObj.get("upload")).get("token"));
        }
        else
        {
            // On any other status, the first message in the JSON errors array becomes the error
            // text. A recorded exception message is then added on its own line, so both can appear
            // together.
            if (jsonObj != null)
            {
                result.setErrorMessage((String) ((ArrayList<Object>) jsonObj.get("errors")).get(0));
            }
            if (response.getError() != null)
            {
                StringBuilder msg = new StringBuilder();
                if (result.getErrorMessage() != null)
                {
                    msg.append(result.getErrorMessage()).append("\n");

                }
                msg.append(response.getError().getMessage());
                result.setErrorMessage(msg.toString());
            }
        }

        return result;
    }

    /**
     * 絞込条件の選択肢を取得する。プロジェクト未指定で呼び出す
     * 
     * @param context
     *            コンテキスト
     * @return　絞込条件の一覧
     */
    public ArrayList<SearchFilterMaster> getFilters(Context context)
    {
        // Calls the two-argument form with no project, so the trackers, users, versions and
        // categories of every project in the account are offered.
        return getFilters(context, null);
    }

    /**
     * 絞込条件の選択肢を取得する。
     * 
     * @param context
     *            コンテキスト
     * @param projectID
     * @return
     */
    public ArrayList<SearchFilterMaster> getFilters(Context context, Object projectID)
    {
        // Builds the choice lists for the search filter screen in a fixed order: project, status,
        // tracker, assignee, priority, version, category, sort item, sort order. Each choice map
        // holds the request parameter name under "id", the value to send under "value", the label
        // under "name", and the filter type. getFilterIssueList reads "id" and "value" back from
        // these maps.
        CommonInfo info = CommonInfo.getInstance();
        HashMap<String, Object> currentAccount = info.getCurrentAccount();

        // マスタの取得
        DatabaseManager dm = DatabaseManager.getInstance();
        DatabaseManager.SqlCondition condition = new DatabaseManager.SqlCondition();
        condition.setWhereCondition("account_id", currentAccount.get("id"));
        // Distinct selection of id and name merges an entry that is stored once per project into a
        // single choice.
        condition.setDoDistinct(true);

        // プロジェクトは一覧から取得
        ArrayList<HashMap<String, Object>> projectsMaster = info.getProjects();
        ArrayList<HashMap<String, Object>> prioritiesMaster = dm.selectRecords("priority", new String[]
        { "id", "name" }, condition);

        // Priorities were already read above, so they stay account-wide. Only the queries after
        // this point are limited to the project, and a null or empty projectID keeps every
        // project.
        if (projectID != null && !"".equals(projectID))
        {
            condition.setWhereCondition("project_id", projectID);
        }

        // 絞込条件のマスタを生成
        ArrayList<SearchFilterMaster> filterList = new ArrayList<SearchFilterMaster>();
        ArrayList<HashMap<String, Object>> trackersMaster = dm.selectRecords("tracker", new String[]
        { "id", "name" }, condition);

        ArrayList<HashMap<String, Object>> usersMaster = dm.selectRecords("user", new String[]
        { "id", "full_name" }, condition);

        ArrayList<HashMap<String, Object>> versionsMaster = dm.selectRecords("version", new String[]
        { "id", "name" }, condition);

        ArrayList<HashMap<String, Object>> categoriesMaster = dm.selectRecords("issue_category", new String[]
        { "id", "name" }, condition);

        // サービスから取得したプロジェクトを対象とする
        SearchFilterMaster filter = new SearchFilterMaster();
        filter.setTitleID(R.string.issue_project);
        filter.setType(SearchFilterSetupFragment.SearchFilterType.FilterProject);
        ArrayList<HashMap<String, Object>> projects = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> projectMaster : projectsMaster)
        {
            HashMap<String, Object> project = new HashMap<String, Object>();
            project.put("id", "project_id");
            project.put("value", projectMaster.get("id"));
            project.put("name", projectMaster.get("name"));
            project.put("type", filter.getType());
            projects.add(project);
        }
        // insertBlank puts an empty choice first in every list except the two sort lists, so the
        // user can leave that filter unset. getFilterIssueList drops its empty value.
        insertBlank(projects, "project_id");
        filter.setList(projects);
        filterList.add(filter);

        // 絞込条件の生成
        SearchFilterMaster filter1 = new SearchFilterMaster();
        filter1.setTitleID(R.string.issue_status);
        filter1.setType(SearchFilterSetupFragment.SearchFilterType.FilterStatus);
        ArrayList<HashMap<String, Object>> statuses = new ArrayList<HashMap<String, Object>>();

        // 状態はデフォルトで対象にする
        addFilterItem(statuses, "status_id", "o", context.getString(R.string.search_setup_filter_undone), filter1.getType());
        addFilterItem(statuses, "status_id", "c", context.getString(R.string.search_setup_filter_done), filter1.getType());
        addFilterItem(statuses, "status_id", "*", context.getString(R.string.search_setup_filter_all), filter1.getType());
        insertBlank(statuses, "status_id");
        filter1.setList(statuses);
        filter1.setDefaultValue(statuses.get(1));
        filterList.add(filter1);

        // サービスから取得したトラッカーを対象とする
        SearchFilterMaster filter2 = new SearchFilterMaster();
        filter2.setTitleID(R.string.issue_tracker);
        filter2.setType(SearchFilterSetupFragment.SearchFilterType.FilterTracker);
        ArrayList<HashMap<String, Object>> trackers = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> trackerMaster : trackersMaster)
        {
            HashMap<String, Object> tracker = new HashMap<String, Object>();
            tracker.put("id", "tracker_id");
            tracker.put("value", trackerMaster.get("id"));
            tracker.put("name", trackerMaster.get("name"));
            tracker.put("type", filter2.getType());
            trackers.add(tracker);
        }
        insertBlank(trackers, "tracker_id");
        filter2.setList(trackers);
        filterList.add(filter2);

        // 担当者の取得
        SearchFilterMaster filter3 = new SearchFilterMaster();
        filter3.setTitleID(R.string.issue_assigned);
        filter3.setType(SearchFilterSetupFragment.SearchFilterType.FilterAssignTo);

        // ユーザーの復号化
        decryptList(usersMaster, "full_name");

        // 設定値に「自分」を追加する。
        ArrayList<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> userMaster : usersMaster)
        {
            HashMap<String, Object> user = new HashMap<String, Object>();
            user.put("id", "assigned_to_id");
            user.put("value", userMaster.get("id"));
            user.put("name", userMaster.get("full_name"));
            user.put("type", filter3.getType());
            users.add(user);
        }
        // insertMe copies the current user's entry to the front under the localized "me" label. It
        // matches on "value", because these choice maps hold the user id there. insertBlank then
        // goes before it, so the order is blank, me, then all users, the current user's own entry
        // included.
        insertMe(users, context.getString(R.string.common_user_me), "value", "name");
        insertBlank(users, "assigned_to_id");

        filter3.setList(users);
        filterList.add(filter3);

        // サービスから取得した優先度を対象とする
        SearchFilterMaster filter4 = new SearchFilterMaster();
        filter4.setTitleID(R.string.issue_priority);
        filter4.setType(SearchFilterSetupFragment.SearchFilterType.FilterPriority);
        ArrayList<HashMap<String, Object>> priorities = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> priorityMaster : prioritiesMaster)
        {
            HashMap<String, Object> priority = new HashMap<String, Object>();
            priority.put("id", "priority_id");
            priority.put("value", priorityMaster.get("id"));
            priority.put("name", priorityMaster.get("name"));
            priority.put("type", filter4.getType());
            priorities.add(priority);
        }
        insertBlank(priorities, "priority_id");
        filter4.setList(priorities);
        filterList.add(filter4);

        // サービスから取得したバージョンを対象とする
        SearchFilterMaster filter5 = new SearchFilterMaster();
        filter5.setTitleID(R.string.issue_version);
        filter5.setType(SearchFilterSetupFragment.SearchFilterType.FilterVersion);
        ArrayList<HashMap<String, Object>> versions = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> versionMaster : versionsMaster)
        {
            HashMap<String, Object> version = new HashMap<String, Object>();
            version.put("id", "fixed_version_id");
            version.put("value", versionMaster.get("id"));
            version.put("name", versionMaster.get("name"));
            version.put("type", filter5.getType());
            versions.add(version);
        }
        insertBlank(versions, "fixed_version_id");
        filter5.setList(versions);
        filterList.add(filter5);

        // カテゴリ絞込みは場合によって取得値を替える
        SearchFilterMaster filter6 = new SearchFilterMaster();
        filter6.setTitleID(R.string.issue_category);
        filter6.setType(SearchFilterSetupFragment.SearchFilterType.FilterCategory);
        ArrayList<HashMap<String, Object>> categories = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> categoryMaster : categoriesMaster)
        {
            HashMap<String, Object> category = new HashMap<String, Object>();
            category.put("id", "category_id");
            category.put("value", categoryMaster.get("id"));
            category.put("name", categoryMaster.get("name"));
            category.put("type", filter6.getType());
            categories.add(category);
        }
        insertBlank(categories, "category_id");
        filter6.setList(categories);
        filterList.add(filter6);

        // ソート順のフィルタを追加
        SearchFilterMaster filter7 = new SearchFilterMaster();
        filter7.setTitleID(R.string.filter_sort);
        filter7.setType(SearchFilterSetupFragment.SearchFilterType.SortItem);
        ArrayList<HashMap<String, Object>> sortItems = new ArrayList<HashMap<String, Object>>();
        addFilterItem(sortItems, "sort_item", "id", context.getString(R.string.issue_id), filter7.getType());
        addFilterItem(sortItems, "sort_item", "project", context.getString(R.string.issue_project), filter7.getType());
        addFilterItem(sortItems, "sort_item", "status", context.getString(R.string.issue_status), filter7.getType());
        addFilterItem(sortItems, "sort_item", "tracker", context.getString(R.string.issue_tracker), filter7.getType());
        addFilterItem(sortItems, "sort_item", "assigned_to", context.getString(R.string.issue_assigned), filter7.getType());
        addFilterItem(sortItems, "sort_item", "priority", context.getString(R.string.issue_priority), filter7.getType());
        addFilterItem(sortItems, "sort_item", "category", context.getString(R.string.issue_category), filter7.getType());
        addFilterItem(sortItems, "sort_item", "fixed_version", context.getString(R.string.issue_version), filter7.getType());
        addFilterItem(sortItems, "sort_item", "due_date", context.getString(R.string.issue_due_date), filter7.getType());
        filter7.setList(sortItems);
        // The sort lists get no blank entry. Index 0 makes id the default sort item, and index 1
        // below makes desc the default order, the same id:desc as the saved default search setup.
        filter7.setDefaultValue(sortItems.get(0));
        filterList.add(filter7);

        // ソート順（asc,desc)を追加
        SearchFilterMaster filter8 = new SearchFilterMaster();
        filter8.setTitleID(R.string.filter_order);
        filter8.setType(SearchFilterSetupFragment.SearchFilterType.SortOrder);
        ArrayList<HashMap<String, Object>> sortOrders = new ArrayList<HashMap<String, Object>>();
        addFilterItem(sortOrders, "sort_order", "asc", context.getString(R.string.filter_order_asc), filter8.getType());
        addFilterItem(sortOrders, "sort_order", "desc", context.getString(R.string.filter_order_desc), filter8.getType());
        filter8.setList(sortOrders);
        filter8.setDefaultValue(sortOrders.get(1));
        filterList.add(filter8);

        return filterList;
    }

    /**
     * アイテムの追加を行う。
     * 
     * @param items
     * @param id
     * @param value
     * @param name
     * @param type
     */
    private void addFilterItem(ArrayList<HashMap<String, Object>> items, String id, String value, String name, SearchFilterSetupFragment.SearchFilterType type)
    {
        // Adds one choice in the same map shape as the ones built from the database, so fixed
        // choices and loaded choices are handled alike.
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("id", id);
        item.put("value", value);
        item.put("name", name);
        item.put("type", type);
        items.add(item);
    }

    /**
     * Wikiの一覧を取得する。
     * 
     * @param handler
     * @param projectIdentifier
     */
    public void getWikiList(HttpRequest.HttpHandler handler, String projectIdentifier)
    {
        // URL生成
        CommonInfo info = CommonInfo.getInstance();

        // Requests the wiki page index of the project named by projectIdentifier asynchronously,
        // and the result goes to handler.
        String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeyWikiList, projectIdentifier);

        try
        {
            HttpRequest request = new HttpRequest(url, handler);
            request.setMethodType(HttpRequest.MethodType.GET);

            // ベーシック認証
            setBasicAuthentication(request, info.getCurrentAccount());
            request.execute();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Wikiの内容を取得する。
     * 
     * @param handler
     * @param projectIdentifier
     * @param wikiTitle
     */
    public void getWikiContents(HttpRequest.HttpHandler handler, String projectIdentifier, String wikiTitle)
    {
        // URL生成
        CommonInfo info = CommonInfo.getInstance();

        ArrayList<Object> ids = new ArrayList<Object>();
        ids.add(projectIdentifier);
        try
        {
            // The URL takes two path values in order: the project identifier, then the page title.
            // The title is percent-encoded as UTF-8 so that titles with spaces or non-ASCII text
            // give a valid URL.
            ids.add(URLEncoder.encode(wikiTitle, "UTF-8"));
            String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeyWikiContents, ids);

            HttpRequest request = new HttpRequest(url, handler);
            request.setMethodType(HttpRequest.MethodType.GET);

            // ベーシック認証
            setBasicAuthentication(request, info.getCurrentAccount());
            request.execute();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Wikiを保存する。
     * 
     * @param handler
     * @param projectIdentifier
     * @param wikiTitle
     * @param contents
     */
    public void saveWiki(HttpRequest.HttpHandler handler, String projectIdentifier, String wikiTitle, String contents)
    {
        CommonInfo info = CommonInfo.getInstance();

        ArrayList<Object> ids = new ArrayList<Object>();
        ids.add(projectIdentifier);
        try
        {
            ids.add(URLEncoder.encode(wikiTitle, "UTF-8"));
            String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeyWikiContents, ids);

            // jsonの作成
            JSONObject wiki = new JSONObject();
            // The page text is sent as {"wiki_page": {"text": contents}} with PUT to the page URL,
            // built as in getWikiContents, and the reply goes to handler.
            wiki.put("text", contents);
            JSONObject json = new JSONObject();
            json.put("wiki_page", wiki);

            HttpRequest request = new HttpRequest(url, handler);
            request.addParam(json);
            request.setContentType(HttpRequest.ContentType.ApplicationJson);
            request.setMethodType(HttpRequest.MethodType.PUT);

            // ベーシック認証
            setBasicAuthentication(request, info.getCurrentAccount());
            request.execute();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * ユーザーリストの先頭に「自分」を追加する。
     * 
     * @param userList
     * @param me
     * 
     */
    public void insertMe(ArrayList<HashMap<String, Object>> userList, String me)
    {
        // Uses the default columns of user master rows: the id under "id" and the label under
        // "full_name".
        insertMe(userList, me, "id", "full_name");
    }

    /**
     * ユーザーリスト中のfull_nameに"自分"を追加した要素を、userListの先頭に追加する。
     * 
     * @param userList
     * @param me
     */
    public void insertMe(ArrayList<HashMap<String, Object>> userList, String me, String colID, String colName)
    {
        // Nothing happens for a null or empty list, or when no entry's id equals the account's
        // user_id. The matching entry is copied, only the copy gets the new label, and the copy
        // goes to index 0. The user therefore appears twice: once as "me" at the top and once
        // under their own name. The account's user_id must not be null, because equals is called
        // on it.
        if (userList != null && userList.size() > 0)
        {
            CommonInfo info = CommonInfo.getInstance();
            HashMap<String, Object> currentAccount = info.getCurrentAccount();

            for (HashMap<String, Object> user : userList)
            {
                if (currentAccount.get("user_id").equals(user.get(colID)))
                {
                    HashMap<String, Object> meMap = new HashMap<String, Object>(user);
                    meMap.put(colName, me);
                    userList.add(0, meMap);
                    break;
                }
            }
        }
    }

    /**
     * 設定値の一覧の先頭に空白フィールドを追加する。
     * 
     * @param list
     * @param id
     */
    public void insertBlank(ArrayList<HashMap<String, Object>> list, String id)
    {

        // The blank choice takes the list's parameter name as its id, with an empty name and
        // value, and has no "type" key. getFilterIssueList skips empty values, so picking it
        // clears that filter.
        HashMap<String, Object> blankMap = new HashMap<String, Object>();
        blankMap.put("id", id);
        blankMap.put("name", "");
        blankMap.put("value", "");

        list.add(0, blankMap);

    }

    /**
     * トラッカーのマスタ一覧を取得する。
     * 
     * @return
     */
    public ArrayList<HashMap<String, Object>> getTrackerMaster()
    {
        DatabaseManager dm = DatabaseManager.getInstance();
        DatabaseManager.SqlCondition condition = new DatabaseManager.SqlCondition();
        CommonInfo info = CommonInfo.getInstance();
        // Returns every tracker row of the current account, with no project filter and no distinct
        // selection, so a tracker stored for several projects appears once per stored row.
        condition.setWhereCondition("account_id", info.getCurrentAccount().get("id"));
        return dm.selectRecords("tracker", condition);
    }

    /**
     * @param handler
     * @param projectIdentifier
     * @param issueId
     */
    public void getSpentHours(HttpRequest.HttpHandler handler, String projectIdentifier, Integer issueId)
    {
        CommonInfo info = CommonInfo.getInstance();

        // 表示件数とオフセット
        HashMap<String, String> params = new HashMap<String, String>();
        // Only the first 100 time entries are requested, with offset 0 and limit 100, and this
        // method takes no page number.
        params.put("offset", String.valueOf(0));
        params.put("limit", String.valueOf(100));
        // チケットID (the issue's entries are time_entries filtered by issue_id; Redmine serves
        // no issues/{id}/time_entries list)
        params.put("issue_id", String.valueOf(issueId));

        String url = getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeySpentHour, params);

        try
        {
            HttpRequest request = new HttpRequest(url, handler);
            request.setMethodType(HttpRequest.MethodType.GET);

            // ベーシック認証
            setBasicAuthentication(request, info.getCurrentAccount());
            request.execute();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * 絞込条件（マスタ）のクラス パラメタのkey,クラス名,絞込条件種類を格納する。
     */
    public class SearchFilterMaster
    {
        // 絞込条件のID
        private int titleID;

        // 絞込条件の値一覧
        private ArrayList<HashMap<String, Object>> list;

        // 絞込条件の種別
        private SearchFilterSetupFragment.SearchFilterType type;

        // 絞込条件のデフォルト値
        private HashMap<String, Object> defaultValue;

        /**
         * The setters are private, but the enclosing IssueModel can still call them; in this code
         * only getFilters fills title, list and type, and setDefaultValue is public. titleID is
         * the string resource id of the filter's heading. This is a non-static inner class, so
         * each instance is tied to an IssueModel instance.
         */
        public int getTitleID()
        {
            return titleID;
        }

        private void setTitleID(int titleID)
        {
            this.titleID = titleID;
        }

        public ArrayList<HashMap<String, Object>> getList()
        {
            return list;
        }

        private void setList(ArrayList<HashMap<String, Object>> list)
        {
            this.list = list;
        }

        public SearchFilterSetupFragment.SearchFilterType getType()
        {
            return type;
        }

        private void setType(SearchFilterSetupFragment.SearchFilterType type)
        {
            this.type = type;
        }

        /**
         * defaultValue is one of the maps in list itself, for example the open status choice, not
         * a copy. It is null for filters that get no default.
         */
        public HashMap<String, Object> getDefaultValue()
        {
            return defaultValue;
        }

        public void setDefaultValue(HashMap<String, Object> defaultValue)
        {
            this.defaultValue = defaultValue;
        }
    }

    /**
     * 添付ファイルのアップロード結果を表すクラス
     */
    public class AttachmentResult
    {

        // ステータスコード
        private int statusCode;

        // トークン
        private String token;

        // エラーメッセージ
        private String errorMessage;

        /**
         * Filled by uploadAttachment. statusCode is always set. token is set only on a 201 reply,
         * and errorMessage only on other statuses. errorMessage stays null if such a failure gave
         * neither JSON nor an exception. The setters are private, so only IssueModel code can fill
         * the result.
         */
        public int getStatusCode()
        {
            return statusCode;
        }

        private void setStatusCode(int statusCode)
        {
            this.statusCode = statusCode;
        }

        public String getToken()
        {
            return token;
        }

        private void setToken(String token)
        {
            this.token = token;
        }

        public String getErrorMessage()
        {
            return errorMessage;
        }

        private void setErrorMessage(String errorMessage)
        {
            this.errorMessage = errorMessage;
        }
    }
}
