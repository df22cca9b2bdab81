/*
 * Keeps Redmine accounts in the local database and fills each account's master tables from its
 * server. checkInputValues checks the login form and tries a web login, returning any flash error
 * the server shows. syncMasterData logs in through loginScraping and then runs saveMasterData.
 * saveMasterData gets an API key, the current user and the server version, and stores the account
 * with its name and password encrypted. It then rebuilds users, trackers, statuses, priorities,
 * activities, categories, versions and custom fields, mostly scraped from each active project's
 * new-issue page, which is fetched once into IssueNews and shared by every pass. One HttpRequest
 * object carries every call, and each master table is rewritten by deleting the account's rows and
 * inserting new ones.
 */
package jp.co.valraro.redminepm.model;

import android.content.Context;
import android.net.Uri;
import android.util.SparseIntArray;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.valraro.pmfw.util.DatabaseManager;
import jp.co.valraro.pmfw.util.DateUtil;
import jp.co.valraro.pmfw.util.FileManager;
import jp.co.valraro.pmfw.util.HtmlParser;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.InputCheck;
import jp.co.valraro.pmfw.util.JsonUtil;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.Constant;
import jp.co.valraro.redminepm.common.ModelBase;
import jp.co.valraro.redminepm.table.Account;
import jp.co.valraro.redminepm.table.IssueCategory;
import jp.co.valraro.redminepm.table.IssueStatus;
import jp.co.valraro.redminepm.table.Tracker;
import jp.co.valraro.redminepm.table.User;
import jp.co.valraro.redminepm.table.Version;

/**
 * Declares no fields of its own: every method gets DatabaseManager, CommonInfo or FileManager
 * through getInstance and receives the account as a HashMap keyed by column names plus extras such
 * as api_key and url.
 */
public class AccountModel extends ModelBase {

    /**
     * account を検索します。
     *
     * @return account
     */
    public ArrayList<HashMap<String, Object>> getAccountList() {
        // Every row is decrypted in place, so callers get plain full names and the derived
        // name_and_version key rather than the stored ciphertext.
        DatabaseManager dm = DatabaseManager.getInstance();
        ArrayList<HashMap<String, Object>> result = dm.selectAllRecords("account");
        for (HashMap<String, Object> hashMap : result) {
            setFullNameAndVersion(hashMap);
        }

        return result;
    }

    /**
     * full_name と redmine_version を特定の形式に変形します。
     *
     * @param map
     */
    public void setFullNameAndVersion(HashMap<String, Object> map) {
        // 暗号化を戻す
        String fullName = decrypt(map.get("full_name"));
        // The map is changed in place: full_name is replaced by its decrypted form before it is
        // used for the display string.
        map.put("full_name", fullName);
        String nameAndVersion;
        // Only null is tested. For full name "A B", a version of "4.2.0.stable" gives "A B -
        // 4.2.0.stable", while an empty-string version, which saveMasterData stores when the
        // version text has one word, gives "A B - ".
        if (map.get("redmine_version") == null) {
            nameAndVersion = fullName;
        } else {
            nameAndVersion = fullName + " - " + map.get("redmine_version");
        }
        map.put("name_and_version", nameAndVersion);
    }

    /**
     * 入力値チェックを行います。
     *
     * @param params
     * @param request
     * @param context
     */
    public String checkInputValues(HashMap<String, Object> params, HttpRequest request, Context context) {
        // Returns an empty string when the input passes and the login shows no error; otherwise
        // the text joins one or more messages with line breaks, so callers test for emptiness, not
        // null.
        StringBuilder errorMessage = new StringBuilder();

        String name = (String) params.get("account");
        // The login name may hold letters and digits plus the underscore, hyphen, at sign and
        // period passed as extra characters.
        boolean check = InputCheck.isAlphaNumeric(name, new String[]{"_", "-", "@", "."});
        if (!check) {
            errorMessage.append(context.getString(R.string.err_msg_input_user)).append("\n");
        }

        String password = (String) params.get("password");
        // A null or empty password fails; a password of spaces alone passes this check.
        check = (!(password == null || "".equals(password)));
        if (!check) {
            errorMessage.append(context.getString(R.string.err_msg_input_password));
        }

        // The server is contacted only when both local checks passed, so a bad form never costs a
        // network request.
        if (errorMessage.length() <= 0) {
            HttpRequest.Response response = loginScraping(params, request);
            if (response.getStatusCode() == 200) {
                String message = response.getMessage();
                HtmlParser parser = new HtmlParser();
                parser.setHtml(message);
                // A 200 reply can still carry a failure: any non-empty text in the element with id
                // flash_error becomes the message.
                HtmlParser.HtmlParserResult res = parser.getFromID("flash_error");
                if (res.getValue() != null && !"".equals(res.getValue())) {
                    errorMessage.append(res.getValue()).append("\n");
                }
            } else {
                // Any other status, for example 500, gives "SERVER(500) ERROR" and the localized
                // response message, plus the recorded exception's message in parentheses when one
                // exists.
                errorMessage.append("SERVER(").append(response.getStatusCode()).append(") ERROR\n");
                errorMessage.append(context.getString(R.string.err_msg_redmine_response));
                if (response.getError() != null && response.getError().getLocalizedMessage() != null) {
                    errorMessage.append("\n(").append(response.getError().getLocalizedMessage()).append(")");
                }
            }
        }

        return errorMessage.toString();
    }

    /**
     * マスターデータを同期します。ログインも行います。
     *
     * @param request
     * @param params
     * @param updateApiKey
     * @param isNew
     * @param currentAppVersion
     * @param du
     * @param strAlertMessageApiKey
     * @param strAlertMessageUser
     */
    public String syncMasterData(HttpRequest request, HashMap<String, Object> params, boolean updateApiKey, boolean isNew, String currentAppVersion, DateUtil du, String strAlertMessageApiKey, String strAlertMessageUser) {
        // The login result is not checked; saveMasterData continues on the same request object, so
        // whatever state loginScraping leaves on it carries into the later page requests.
        loginScraping(params, request);
        return saveMasterData(request, params, updateApiKey, isNew, currentAppVersion, du, strAlertMessageApiKey, strAlertMessageUser);
    }

    /**
     * Returns null on success, strAlertMessageApiKey when no API key is found, or
     * strAlertMessageUser when the current-user reply does not parse as JSON. params is both input
     * and output: api_key, full_name, user_id, redmine_version, master_updated and, for a new
     * account, id are written into it, and full_name and password are left encrypted. A failure in
     * the category and version pass is rethrown as RuntimeException after earlier tables were
     * already written.
     */
    public String saveMasterData(HttpRequest request, HashMap<String, Object> params, boolean updateApiKey, boolean isNew, String currentAppVersion, DateUtil du, String strAlertMessageApiKey, String strAlertMessageUser) {
        HtmlParser parser = new HtmlParser();
        String errMsg = null;

        // API キーを取得する
        if (updateApiKey) {
            // When updateApiKey is false, the api_key already in params is kept as it is.
            String apiKey = getApiKey(params, request);
            if (apiKey == null) {
                errMsg = strAlertMessageApiKey;
                return errMsg;
            }

            params.put("api_key", apiKey);
        }

        // ログインユーザーのIDとフルネームを取得する
        String url = getRestUrl(params, RedmineRestKey.RedmineRestKeyUsersCurrent);
        request.setUrl(url);
        request.setMethodType(HttpRequest.MethodType.GET);
        HttpRequest.Response response = request.executeSyncInBackground();

        // A null map ends the sync before anything is written to the database.
        HashMap<String, Object> map = JsonUtil.convertJson(response.getMessage());
        if (map == null) {
            errMsg = strAlertMessageUser;
            return errMsg;
        } else {
            HashMap<String, Object> currentAccount = (HashMap<String, Object>) map.get("user");
            // The plain full name built here is overwritten with its encrypted form further down,
            // once the version lookup is done.
            String fullName = getUserFullName((String) currentAccount.get("firstname"), (String) currentAccount.get("lastname"));
            params.put("full_name", fullName);
            params.put("user_id", currentAccount.get("id"));
            // params url must end with a slash, because paths such as admin/info, my/api_key,
            // projects/ and users/ are appended to it directly.
            String url1 = params.get("url") + "admin/info";
            request.setUrl(url1);
            HttpRequest.Response response1 = request.executeSyncInBackground();
            // When admin/info fails, redmine_version is not put, so params keeps whatever value it
            // already had, possibly none.
            if (response1.getStatusCode() == 200 && response1.getMessage() != null) {
                // The version is the first strong from the page's content on; the project menu in
                // the header above it has strong headings too in newer Redmine versions.
                String info1 = response1.getMessage();
                // If id="content" is missing, indexOf gives -1 and Math.max turns it into 0, so
                // the whole page is parsed.
                parser.setHtml(info1.substring(Math.max(info1.indexOf("id=\"content\""), 0)));
                ArrayList<HtmlParser.HtmlParserResult> results = parser.getFromTag("strong");
                String redmineVersion = "";
                if (results.size() > 0) {
                    HtmlParser.HtmlParserResult result = results.get(0);
                    if (!result.isEmpty()) {
                        // The second word of that strong element is taken. For example,
                        // "Redmine 4.2.0.stable" gives "4.2.0.stable". A single word leaves the
                        // version as an empty string.
                        String[] val = result.getValue().split(" ");
                        if (val.length > 1) {
                            redmineVersion = val[1];
                        }
                    }
                }
                params.put("redmine_version", redmineVersion);
            }

            // master_updated records the sync time in the form du.getDateTimeMinute produces.
            String updateds = du.getDateTimeMinute();
            params.put("master_updated", updateds);

            // パスワード・フルネームを暗号化
            params.put("full_name", encrypt((String) params.get("full_name")));
            // From here on params holds the encrypted full name and password, which
            // setFullNameAndVersion decrypts again when the account is read back.
            params.put("password", encrypt((String) params.get("password")));

            // アカウント情報を挿入又は更新する
            DatabaseManager dm = DatabaseManager.getInstance();
            // For a new account the generated id is read back into params, because every master
            // row below is keyed on it through accountID.
            if (isNew) {
                dm.insertRecord("account", params);
                params.put("id", dm.getLastInsertID("account"));
            } else {
                DatabaseManager.SqlCondition condition = new DatabaseManager.SqlCondition();
                condition.setWhereCondition("id", params.get("id"));

                // テーブルに存在しない項目を削除する
                Field[] fields = Account.class.getDeclaredFields();
                // Keys of params that match no declared field of Account are removed before the
                // update, so values such as url, which saveMasterData reads from params, do not
                // reach updateRecord as columns unless Account declares them.
                removeNotTableColumns(params, fields);
                dm.updateRecord("account", params, condition);
            }

            // ユーザーリスト,トラッカー,ステータスを保存する
            Integer accountID = Integer.parseInt(String.valueOf(params.get("id")));

            // 有効なプロジェクトのみ対象とする
            ArrayList<HashMap<String, Object>> tmps = getJsonList(params, request, RedmineRestKey.RedmineRestKeyProjects, "projects");
            ArrayList<HashMap<String, Object>> projects = new ArrayList<HashMap<String, Object>>();
            // A project is kept when status is missing or equals 1; any other value, for example
            // 5, skips it, and a skipped project gets no users, trackers, statuses, categories,
            // versions or custom fields.
            for (HashMap<String, Object> project : tmps) {
                if (project.get("status") != null && (Integer) project.get("status") != 1) {
                    continue;
                }

                projects.add(project);
            }

            // One GET of projects/<identifier>/issues/new/ per kept project; every scraping pass
            // below reuses this HTML, so the number of requests grows with projects, not with
            // passes.
            ArrayList<IssueNews> issueNews = getIssueNews(projects, params, request);

            // This account_id condition is reused by the doDeleteInsert calls below, so each table
            // loses only this account's rows.
            DatabaseManager.SqlCondition condition = new DatabaseManager.SqlCondition();
            condition.setWhereCondition("account_id", accountID);
            ArrayList<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
            // Any exception while scraping assignees leaves users as the empty list, so the sync
            // goes on with no users instead of failing.
            try {
                users = getUsers(issueNews, accountID);
            } catch (Exception ignored) {
            }

            // ユーザーのログイン名・氏名・メールアドレスを補完する
            ArrayList<HashMap<String, Object>> masterUsers = getJsonList(params, request, RedmineRestKey.RedmineRestKeyUsers, "users");
            // Entries from the users endpoint add login, names and mail by id. The inner break
            // stops at the first entry with that id, so a user listed under several projects gets
            // these fields only on the earliest entry.
            for (HashMap<String, Object> masterUser : masterUsers) {
                for (HashMap<String, Object> user : users) {
                    if (user.get("id").equals(masterUser.get("id"))) {
                        user.put("login", masterUser.get("login"));
                        user.put("firstname", masterUser.get("firstname"));
                        user.put("lastname", masterUser.get("lastname"));
                        user.put("mail", masterUser.get("mail"));
                        break;
                    }
                }
            }

            // Names and mail are encrypted in place before the per-project copies are made, so the
            // user table and the user_cf list values built later from userPerProject both hold
            // encrypted full names.
            encryptUserInfo(users);
            // Each project keeps the first users entry whose id matches an option of its assignee
            // select; the copy gets that project's id in place of the one from getUsers.
            ArrayList<HashMap<String, Object>> userPerProject = getMasterPerProject(users, params, issueNews, "issue_assigned_to_id", User.class);
            doDeleteInsert("user", userPerProject, condition);

            // ユーザーの情報ページからアイコンを取得する
            ArrayList<UserInfoHtml> usersInfo = getUsersUserInfo(users, params, request);
            // Icons are fetched once per distinct user id and written under a folder named by the
            // account id, which deleteAccount removes with the account.
            saveUsersIcon(params, usersInfo, request);

            // trackers
            ArrayList<HashMap<String, Object>> masters = getJsonList(params, request, RedmineRestKey.RedmineRestKeyTrackers, "trackers");
            // i cycles from 0 to 9 while sortOrder keeps growing: with 12 trackers the colors use
            // indexes 0 to 9 and then 0 and 1, and sort orders run from 1 to 12.
            // TRACKER_DEFAULT_COLORS must therefore hold at least ten entries.
            int i = 0;
            int sortOrder = 1;
            ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
            for (HashMap<String, Object> master : masters) {
                if (i == 10) {
                    i = 0;
                }

                HashMap<String, Object> m = new HashMap<String, Object>();
                m.put("id", master.get("id"));
                m.put("name", master.get("name"));
                int[] colors = Constant.TRACKER_DEFAULT_COLORS;
                int colorIndex = i++;
                m.put("color", colors[colorIndex]);
                m.put("sort_order", sortOrder++);
                lists.add(m);
            }

            // masters now refers to the same issueNews list; the cast through Object only changes
            // its static type so it can be handed back as ArrayList<IssueNews>.
            masters = (ArrayList<HashMap<String, Object>>) (Object) issueNews;
            // Only the trackers offered in a project's tracker select are stored for that project.
            ArrayList<HashMap<String, Object>> masterPerProject = getMasterPerProject(lists, params, (ArrayList<IssueNews>) (Object) masters, "issue_tracker_id", Tracker.class);
            doDeleteInsert("tracker", masterPerProject, condition);

            // statuses
            masters = getJsonList(params, request, RedmineRestKey.RedmineRestKeyIssueStatus, "issue_statuses");
            // Statuses are numbered in the order the API lists them, before the issue_status_id
            // select of each page filters them per project.
            sortOrder = 1;
            for (HashMap<String, Object> master : masters) {
                master.put("sort_order", sortOrder++);
            }

            masterPerProject = getMasterPerProject(masters, params, issueNews, "issue_status_id", IssueStatus.class);
            doDeleteInsert("issue_status", masterPerProject, condition);

            // priorities
            masters = getJsonList(params, request, RedmineRestKey.RedmineRestKeyPriorities, "issue_priorities");
            // When the priorities endpoint gives nothing, the priority select of the first
            // new-issue page that has one is used instead; the break after it means later pages
            // are not read.
            if (masters.size() <= 0) {
                for (IssueNews issueNew : issueNews) {
                    parser.setHtml(issueNew.html);
                    HtmlParser.HtmlParserResult select = parser.getFromID("issue_priority_id");
                    if (select.isEmpty()) {
                        continue;
                    }
                    parser.setHtml(select.getValue());

                    ArrayList<HtmlParser.HtmlParserResult> options = parser.getFromTag("option");
                    for (HtmlParser.HtmlParserResult option : options) {
                        HashMap<String, String> attributes = option.getAttributes();
                        HashMap<String, Object> ret = new HashMap<String, Object>();
                        // The option value becomes the numeric id and its text the name; the
                        // selected option gets is_default 1, and the others get no is_default key.
                        ret.put("id", Integer.parseInt(attributes.get("value")));
                        ret.put("name", option.getValue());

                        if (attributes.get("selected") != null) {
                            ret.put("is_default", 1);
                        }

                        masters.add(ret);
                    }

                    break;
                }
            }

            // Priorities, like activities, are stored per account with no project id, and are
            // numbered from 1 in list order.
            sortOrder = 1;
            for (HashMap<String, Object> master : masters) {
                master.put("account_id", accountID);
                master.put("sort_order", sortOrder++);
            }

            doDeleteInsert("priority", masters, condition);

            // activities
            masters = getJsonList(params, request, RedmineRestKey.RedmineRestKeyJsonKeyTimeEntriesActivities, "time_entry_activities");
            // getJsonList gives null when the reply is JSON without a time_entry_activities key;
            // then the activity table is left as it was.
            if (masters != null) {
                sortOrder = 1;
                for (HashMap<String, Object> master : masters) {
                    master.put("account_id", accountID);
                    master.put("sort_order", sortOrder++);
                }

                doDeleteInsert("time_entry_activity", masters, condition);
            }

            // カテゴリ,バージョン
            ArrayList<HashMap<String, Object>> issueCategories = new ArrayList<HashMap<String, Object>>();
            ArrayList<HashMap<String, Object>> versions = new ArrayList<HashMap<String, Object>>();
            try {
                Field[] categoryFields = IssueCategory.class.getDeclaredFields();
                Field[] versionFields = Version.class.getDeclaredFields();
                // categorySortOrder is shared by all projects, so categories are numbered 1, 2, 3
                // across the whole account rather than per project; versions get no sort_order.
                int categorySortOrder = 1;
                for (IssueNews issueNew : issueNews) {
                    Integer projectID = (Integer) issueNew.project.get("id");
                    String projectName = (String) issueNew.project.get("name");

                    // One categories request and one versions request per kept project.
                    ArrayList<HashMap<String, Object>> c = getJsonList(params, request, RedmineRestKey.RedmineRestKeyIssueCategories, "issue_categories", projectID);
                    for (HashMap<String, Object> data : c) {
                        // A category takes its project name from its own nested project object,
                        // while a version takes it from the project list.
                        HashMap<String, Object> p = (HashMap<String, Object>) data.get("project");
                        data.put("project_id", projectID);
                        data.put("project_name", p.get("name"));
                        data.put("account_id", accountID);
                        // The nested assigned_to object is flattened into assigned_to_id and
                        // assigned_to_name before removeNotTableColumns drops keys that
                        // IssueCategory does not declare.
                        HashMap<String, Object> assignTo = (HashMap<String, Object>) data.get("assigned_to");
                        if (assignTo != null) {
                            data.put("assigned_to_id", assignTo.get("id"));
                            data.put("assigned_to_name", assignTo.get("name"));
                        }

                        data.put("sort_order", categorySortOrder++);

                        removeNotTableColumns(data, categoryFields);
                    }

                    issueCategories.addAll(c);

                    ArrayList<HashMap<String, Object>> v = getJsonList(params, request, RedmineRestKey.RedmineRestKeyVersions, "versions", projectID);
                    for (HashMap<String, Object> data : v) {
                        data.put("project_id", projectID);
                        data.put("project_name", projectName);
                        data.put("account_id", accountID);

                        removeNotTableColumns(data, versionFields);

                        versions.add(data);
                    }
                }
            } catch (Exception e) {
                // Any exception in this pass, such as one from a category with no nested project,
                // stops the sync here after the account, users, trackers, statuses, priorities and
                // activities were written.
                throw new RuntimeException(e);
            }
            // The condition is reset to the same account_id filter before each of the two deletes.
            condition.clearWhereCondition();
            condition.setWhereCondition("account_id", accountID);
            doDeleteInsert("issue_category", issueCategories, condition);

            condition.clearWhereCondition();
            condition.setWhereCondition("account_id", accountID);
            doDeleteInsert("version", versions, condition);

            // カスタムフィールド
            ArrayList<HashMap<String, Object>> customFields = new ArrayList<HashMap<String, Object>>();
            ArrayList<HashMap<String, Object>> customFieldLists = new ArrayList<HashMap<String, Object>>();

            Pattern pt = Pattern.compile("<span>|</span>");
            sortOrder = 1;
            // cflSortOrder numbers list entries across every field and project of the account, not
            // per field.
            int cflSortOrder = 1; // カスタムフィールドリスト

            // Custom fields come from each new-issue page: elements whose id matches
            // issue_custom_field_values_<n> are paired with the label whose for attribute equals
            // that id.
            for (IssueNews issueNew : issueNews) {
                Integer projectID = (Integer) issueNew.project.get("id");
                parser.setHtml(issueNew.html);
                // Both lists are collected before the loops; inside them the parser is reset to
                // option or label markup, and the next project resets it to its own page.
                ArrayList<HtmlParser.HtmlParserResult> customFieldsID = parser.getFromIDs("issue_custom_field_values_[0-9]*", true);
                ArrayList<HtmlParser.HtmlParserResult> customFieldsFor = parser.getFromFor("issue_custom_field_values_[0-9]*", true);

                for (HtmlParser.HtmlParserResult cfID : customFieldsID) {

                    HashMap<String, String> idAttributes = cfID.getAttributes();
                    String idID = idAttributes.get("id");

                    for (HtmlParser.HtmlParserResult cfFor : customFieldsFor) {
                        HashMap<String, Object> customField = new HashMap<String, Object>();
                        HashMap<String, String> forAttributes = cfFor.getAttributes();

                        String forID = forAttributes.get("for");

                        // A label pairs with the element only when its for attribute equals the
                        // element id; the break at the end keeps one label per element.
                        if (idID == null || !idID.equals(forID)) {
                            continue;
                        }

                        String idClass = idAttributes.get("class");

                        // Elements without a class are skipped, since the class decides how the
                        // default value and the list entries are read.
                        if (idClass == null) {
                            continue;
                        }
                        // The field's class comes first ("string_cf cf_12" on newer Redmine).
                        idClass = idClass.split(" ")[0];

                        // Any multiple attribute, whatever its value, marks the field as
                        // multi-select.
                        String multiple = idAttributes.get("multiple");
                        if (multiple != null) {
                            customField.put("is_multiple", true);
                        }

                        customField.put("account_id", accountID);
                        customField.put("project_id", projectID);
                        customField.put("class", idClass);
                        customField.put("key", idID);
                        // The id stays a String: "issue_custom_field_values_12" gives "12".
                        customField.put("id", idID.substring(26)); // "issue_custom_field_values_" length=26

                        // For classes other than user, version and list: a text field takes the
                        // element's inner text, a checkbox takes its value only when checked, and
                        // any other input takes a non-empty value attribute.
                        if (!("user_cf".equals(idClass) || "version_cf".equals(idClass) || "list_cf".equals(idClass))) {
                            if ("text_cf".equals(idClass) && cfID.getValue() != null) {
                                customField.put("default_value", escapeSpecialCharacters(cfID.getValue()));
                            } else if ("bool_cf".equals(idClass)) {
                                if (idAttributes.get("checked") != null) {
                                    customField.put("default_value", escapeSpecialCharacters(idAttributes.get("value")));
                                }
                            } else if (idAttributes.get("value") != null && !"".equals(idAttributes.get("value"))) {
                                customField.put("default_value", escapeSpecialCharacters(idAttributes.get("value")));
                            }
                        }

                        // A user option is kept only when its id is among this project's stored
                        // users; the list value is that user's stored full_name, which is already
                        // encrypted.
                        if ("user_cf".equals(idClass)) {
                            parser.setHtml(cfID.getValue());
                            ArrayList<HtmlParser.HtmlParserResult> parserResults = parser.getFromTag("option");
                            for (HtmlParser.HtmlParserResult parserResult : parserResults) {
                                HashMap<String, String> optionAttributes = parserResult.getAttributes();
                                if (optionAttributes.get("value") == null || "".equals(optionAttributes.get("value"))) {
                                    continue;
                                }

                                for (HashMap<String, Object> user : userPerProject) {
                                    Integer userID = Integer.parseInt(optionAttributes.get("value"));
                                    if (!user.get("id").equals(userID)) {
                                        continue;
                                    }

                                    if (!user.get("project_id").equals(projectID)) {
                                        continue;
                                    }

                                    HashMap<String, Object> customFieldList = new HashMap<String, Object>();

                                    customFieldList.put("account_id", accountID);
                                    customFieldList.put("project_id", projectID);
                                    customFieldList.put("custom_field_id", customField.get("id"));
                                    customFieldList.put("id", user.get("id"));
                                    customFieldList.put("value", user.get("full_name"));
                                    customFieldList.put("sort_order", cflSortOrder++);

                                    customFieldLists.add(customFieldList);

                                    break;
                                }
                            }
                        } else if ("version_cf".equals(idClass)) {
                            parser.setHtml(cfID.getValue());
                            ArrayList<HtmlParser.HtmlParserResult> parserResults = parser.getFromTag("option");
                            for (HtmlParser.HtmlParserResult parserResult : parserResults) {
                                HashMap<String, String> optionAttributes = parserResult.getAttributes();
                                if (optionAttributes.get("value") == null || "".equals(optionAttributes.get("value"))) {
                                    continue;
                                }

                                // A version option must match a version row already built for the
                                // same project; the version's name becomes the list value.
                                for (HashMap<String, Object> version : versions) {
                                    Integer versionID = Integer.parseInt(optionAttributes.get("value"));
                                    if (!version.get("id").equals(versionID)) {
                                        continue;
                                    }

                                    if (!version.get("project_id").equals(projectID)) {
                                        continue;
                                    }

                                    HashMap<String, Object> customFieldList = new HashMap<String, Object>();

                                    customFieldList.put("account_id", accountID);
                                    customFieldList.put("project_id", projectID);
                                    customFieldList.put("custom_field_id", customField.get("id"));
                                    customFieldList.put("id", version.get("id"));
                                    customFieldList.put("value", version.get("name"));
                                    customFieldList.put("sort_order", cflSortOrder++);

                                    customFieldLists.add(customFieldList);

                                    break;
                                }
                            }
                        } else if ("list_cf".equals(idClass)) {
                            // List options get ids 1, 2, 3 per field in option order, with the
                            // option value as their text; an option with an empty value is skipped
                            // without using an id, and a selected option also sets the field's
                            // default_value.
                            parser.setHtml(cfID.getValue());
                            ArrayList<HtmlParser.HtmlParserResult> parserResults = parser.getFromTag("option");
                            int id = 0;
                            for (HtmlParser.HtmlParserResult parserResult : parserResults) {
                                HashMap<String, String> optionAttributes = parserResult.getAttributes();
                                if (optionAttributes.get("value") == null || "".equals(optionAttributes.get("value"))) {
                                    continue;
                                }

                                HashMap<String, Object> customFieldList = new HashMap<String, Object>();

                                customFieldList.put("account_id", accountID);
                                customFieldList.put("project_id", projectID);
                                customFieldList.put("custom_field_id", customField.get("id"));
                                customFieldList.put("id", ++id);
                                customFieldList.put("value", optionAttributes.get("value"));
                                customFieldList.put("sort_order", cflSortOrder++);

                                if (optionAttributes.get("selected") != null) {
                                    customField.put("default_value", optionAttributes.get("value"));
                                }

                                customFieldLists.add(customFieldList);
                            }
                        }

                        // <span> タグを除去する
                        String name = escapeSpecialCharacters(cfFor.getValue());
                        // Only labels holding a literal <span> are cleaned, removing every <span>
                        // and </span> while keeping the text between them.
                        if (name != null && name.contains("<span>")) {
                            Matcher match = pt.matcher(name);
                            name = match.replaceAll("");
                        }

                        customField.put("name", name);

                        parser.setHtml(cfFor.getValue());
                        // Any element with class required inside the label that has a non-null
                        // value marks the field is_not_null.
                        ArrayList<HtmlParser.HtmlParserResult> forParses = parser.getFromClass("required");
                        for (HtmlParser.HtmlParserResult forParse : forParses) {
                            if (forParse.getValue() != null) {
                                customField.put("is_not_null", true);
                            }
                        }
                        customField.put("sort_order", sortOrder++);

                        customFields.add(customField);

                        break;
                    }

                }
            }

            // Custom fields and their list entries are replaced under the same account_id
            // condition.
            doDeleteInsert("custom_field", customFields, condition);
            doDeleteInsert("custom_field_list", customFieldLists, condition);

            ArrayList<HashMap<String, Object>> redmineInfo = new ArrayList<HashMap<String, Object>>();
            // redmine_info is rewritten with no delete condition: all its rows are removed and one
            // row holding only redminepm_version is inserted.
            HashMap<String, Object> info = new HashMap<String, Object>();
            info.put("redminepm_version", currentAppVersion);

            redmineInfo.add(info);
            doDeleteInsert("redmine_info", redmineInfo);
        }

        return errMsg;
    }

    /**
     * API キーを取得します。
     * 
     * @param params
     * @param request
     */
    private String getApiKey(HashMap<String, Object> params, HttpRequest request) {
        // Tries three sources in turn and returns null when none gives a key: the api_key field of
        // the current-user JSON fetched with basic auth, then the my/api_key page, answering its
        // password confirmation form when one appears, and, when that page is not a 200 reply with
        // a body, the api-access-key element on my/account.
        String apiKey = null;

        String url = getRestUrl(params, RedmineRestKey.RedmineRestKeyUsersCurrent);
        request.setUrl(url);
        request.setBasicAuthInfo((String) params.get("account"), (String) params.get("password"));
        request.setMethodType(HttpRequest.MethodType.GET);
        HttpRequest.Response response = request.executeSyncInBackground();

        HashMap<String, Object> map = JsonUtil.convertJson(response.getMessage());
        if (map != null) {
            HashMap<String, Object> user = (HashMap<String, Object>) map.get("user");
            // A reply without an api_key entry leaves apiKey null and moves on to the page
            // fallbacks.
            apiKey = (String) user.get("api_key");
        }

        if (apiKey == null) {
            url = params.get("url") + "my/api_key";
            request.setUrl(url);
            request.setMethodType(HttpRequest.MethodType.GET);
            setBasicAuthentication(request, params);
            response = request.executeSyncInBackground();
            String message = response.getMessage();

            HtmlParser parser = new HtmlParser();
            if (message != null && response.getStatusCode() == 200) {
                parser.setHtml(message);
                ArrayList<HtmlParser.HtmlParserResult> array = parser.getFromName("sudo_password");
                // A sudo_password input means the page asks for the password again: the form is
                // posted back to the same URL with the page's utf8, authenticity_token and _method
                // values plus the password, and the reply is parsed in place of the first page.
                if (array != null && array.size() > 0) {
                    // パスワードの再確認フォームを送信する
                    request.setMethodType(HttpRequest.MethodType.POST);
                    array = parser.getFromName("utf8");
                    if (array != null && array.size() > 0) {
                        request.addParam("utf8", array.get(0).getAttributes().get("value"));
                    }
                    array = parser.getFromName("authenticity_token");
                    if (array != null && array.size() > 0) {
                        // Encoded as the web login encodes it: a token may hold + / =.
                        request.addParam("authenticity_token", Uri.encode(array.get(0).getAttributes().get("value")));
                    }
                    array = parser.getFromName("_method");
                    if (array != null && array.size() > 0) {
                        request.addParam("_method", array.get(0).getAttributes().get("value"));
                    }

                    request.addParam("sudo_password", Uri.encode((String) params.get("password")));
                    request.addParam("commit", "send");
                    response = request.executeSyncInBackground();
                    message = response.getMessage();
                    parser.setHtml(message);
                }

                // The key is the text of the first non-empty pre element inside a div with class
                // box.
                array = parser.getFromClass("box");
                if (array != null && array.size() > 0) {
                    for (HtmlParser.HtmlParserResult pr : array) {
                        if (!"div".equals(pr.getTag())) {
                            continue;
                        }
                        parser.setHtml(pr.getValue());
                        // array is reassigned inside the loop, but the for-each keeps iterating
                        // the list it started with, so every box element is still visited.
                        array = parser.getFromTag("pre");
                        if (array != null && array.size() > 0) {
                            HtmlParser.HtmlParserResult pr1 = array.get(0);
                            if (pr1.getValue() != null && !"".equals(pr1.getValue())) {
                                apiKey = pr1.getValue();
                                break;
                            }
                        }
                    }
                }
            } else {
                // Reached when my/api_key gives no body or a status other than 200.
                url = params.get("url") + "my/account";
                request.setUrl(url);
                request.setMethodType(HttpRequest.MethodType.GET);
                String message1 = request.executeSyncInBackground().getMessage();
                parser.setHtml(message1);
                HtmlParser.HtmlParserResult parserResult = parser.getFromID("api-access-key");
                if (parserResult.getValue() != null && !"".equals(parserResult.getValue())) {
                    apiKey = parserResult.getValue();
                }
            }
        }

        return apiKey;
    }

    /**
     * Fetches a collection that needs no project id.
     */
    private ArrayList<HashMap<String, Object>> getJsonList(HashMap<String, Object> params, HttpRequest request, RedmineRestKey restKey, String rootKey) {
        return getJsonList(params, request, restKey, rootKey, null);
    }

    /**
     * Sends limit=100 and asks for no further pages. Returns an empty list on a non-200 status or
     * an unparsable body; a parsed body without rootKey gives null.
     */
    private ArrayList<HashMap<String, Object>> getJsonList(HashMap<String, Object> params, HttpRequest request, RedmineRestKey restKey, String rootKey, Integer includeID) {
        HashMap<String, String> pmap = new HashMap<String, String>();
        pmap.put("limit", String.valueOf(100));
        String url = getRestUrl(params, restKey, includeID, pmap);
        request.setUrl(url);

        HttpRequest.Response response = request.executeSyncInBackground();
        if (response.getStatusCode() == 200) {
            String message = response.getMessage();
            HashMap<String, Object> json = JsonUtil.convertJson(message);
            if (json != null) {
                return (ArrayList<HashMap<String, Object>>) json.get(rootKey);
            }
        }

        return new ArrayList<HashMap<String, Object>>();
    }

    /**
     * Builds per-project copies of master rows. For each new-issue page, the options of the select
     * whose id is selectBoxKey are matched by numeric value against the master id column, and each
     * match is copied with the account and project columns filled in. The column names come from
     * the COL_ID, COL_ACCOUNT_ID and COL_PROJECT_ID fields of cls, and a page without that select
     * adds nothing.
     */
    private ArrayList<HashMap<String, Object>> getMasterPerProject(ArrayList<HashMap<String, Object>> masters, HashMap<String, Object> account, ArrayList<IssueNews> issueNews,
                                                                   String selectBoxKey, Class cls) {
        ArrayList<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
        HtmlParser parser = new HtmlParser();

        String idColumnName;
        String accountColumnName;
        String projectColumnName;
        try {
            Field f;

            f = cls.getDeclaredField("COL_ID");
            // Field.get ignores its argument for a static field; a missing field or a failed read
            // becomes a RuntimeException.
            idColumnName = (String) f.get(f.getName());

            f = cls.getDeclaredField("COL_ACCOUNT_ID");
            accountColumnName = (String) f.get(f.getName());

            f = cls.getDeclaredField("COL_PROJECT_ID");
            projectColumnName = (String) f.get(f.getName());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        for (IssueNews issueNew : issueNews) {
            HashMap<String, Object> project = issueNew.project;
            Integer projectID = (Integer) project.get("id");
            parser.setHtml(issueNew.html);
            HtmlParser.HtmlParserResult select = parser.getFromID(selectBoxKey);
            if (select.isEmpty()) {
                continue;
            }

            parser.setHtml(select.getValue());
            ArrayList<HtmlParser.HtmlParserResult> options = parser.getFromTag("option");

            // 同じIDが複数ある場合は、先に追加したものを優先する
            HashMap<String, Integer> alreadyAdd = new HashMap<String, Integer>();

            for (HtmlParser.HtmlParserResult option : options) {
                HashMap<String, String> attributes = option.getAttributes();
                if (attributes.get("value") == null || "".equals(attributes.get("value"))) {
                    continue;
                }

                Integer id = Integer.parseInt(attributes.get("value"));
                for (HashMap<String, Object> master : masters) {
                    Integer masterID = (Integer) master.get(idColumnName);
                    // alreadyAdd starts empty for each project, so a master id is copied at most
                    // once per project but can appear under every project; for example, users
                    // holding id 7 twice give one copy per project.
                    Integer exists = alreadyAdd.get(Integer.toString(masterID));
                    if (exists != null) {
                        continue;
                    }

                    if (id.equals(masterID)) {
                        // The master map is copied, so the project id set here does not leak into
                        // the shared master list or into other projects' rows.
                        HashMap<String, Object> ret = new HashMap<String, Object>(master);
                        ret.put(accountColumnName, account.get("id"));
                        ret.put(projectColumnName, projectID);
                        results.add(ret);
                        alreadyAdd.put(Integer.toString(masterID), masterID);
                        break;
                    }
                }
            }
        }

        return results;
    }

    /**
     * With no condition, every row of the table is deleted before the insert.
     */
    private void doDeleteInsert(String tableName, ArrayList<HashMap<String, Object>> data) {
        doDeleteInsert(tableName, data, null);
    }

    /**
     * The delete runs only when the table exists, but the insert always runs, so an empty data
     * list leaves the table without rows for that condition.
     */
    private void doDeleteInsert(String tableName, ArrayList<HashMap<String, Object>> data, DatabaseManager.SqlCondition deleteCondition) {
        DatabaseManager dm = DatabaseManager.getInstance();
        if (dm.existsTable(tableName)) {
            if (deleteCondition != null) {
                dm.deleteRecords(tableName, deleteCondition);
            } else {
                dm.deleteAllRecords(tableName);
            }
        }

        dm.insertRecords(tableName, data);
    }

    /**
     * Reads the assignee select of each page and creates users per project, so one person can
     * appear once for each project; a single sortOrder numbers them across the account.
     */
    private ArrayList<HashMap<String, Object>> getUsers(ArrayList<IssueNews> issueNewsList, Integer accountID) {
        HtmlParser parser = new HtmlParser();
        ArrayList<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
        int sortOrder = 1;
        for (IssueNews issueNews : issueNewsList) {
            parser.setHtml(issueNews.html);
            HashMap<String, Object> project = issueNews.project;
            HtmlParser.HtmlParserResult result = parser.getFromID("issue_assigned_to_id");
            if (!result.isEmpty()) {
                String strOptions = result.getValue();
                parser.setHtml(strOptions);
                ArrayList<HtmlParser.HtmlParserResult> options = parser.getFromTag("option");
                // i++ <= 1 holds for i equal to 0 and 1, so options three and later become users;
                // options with an empty value are skipped as well.
                int i = 0;
                for (HtmlParser.HtmlParserResult option : options) {
                    // 先頭の2件は読み飛ばす
                    if (i++ <= 1) {
                        continue;
                    }

                    HashMap<String, Object> user = new HashMap<String, Object>();

                    String userName = option.getValue();
                    HashMap<String, String> attributes = option.getAttributes();
                    String strID = attributes.get("value");
                    if (strID == null || "".equals(strID)) {
                        continue;
                    }

                    // A non-numeric value throws here, and saveMasterData catches that by going on
                    // with no users.
                    Integer userID = Integer.parseInt(strID);
                    user.put("id", userID);
                    user.put("full_name", escapeSpecialCharacters(userName));
                    user.put("project_id", project.get("id"));
                    user.put("account_id", accountID);
                    user.put("sort_order", sortOrder++);

                    users.add(user);
                }
            }

        }

        return users;
    }

    /**
     * One request per project; the reply body is stored whatever the status code.
     */
    private ArrayList<IssueNews> getIssueNews(ArrayList<HashMap<String, Object>> projects, HashMap<String, Object> account, HttpRequest request) {
        ArrayList<IssueNews> news = new ArrayList<IssueNews>();
        for (HashMap<String, Object> project : projects) {
            IssueNews issueNews = new IssueNews();

            String projectIdentifier = (String) project.get("identifier");

            String url = account.get("url") + "projects/" + projectIdentifier + "/issues/new/";
            request.setUrl(url);
            HttpRequest.Response response = request.executeSyncInBackground();

            issueNews.html = response.getMessage();
            issueNews.project = project;
            news.add(issueNews);
        }

        return news;
    }

    /**
     * Encrypts names, full name and mail in place; the login field stays plain.
     */
    private void encryptUserInfo(ArrayList<HashMap<String, Object>> userInfo) {
        for (HashMap<String, Object> user : userInfo) {
            user.put("firstname", encrypt((String) user.get("firstname")));
            user.put("lastname", encrypt((String) user.get("lastname")));
            user.put("full_name", encrypt((String) user.get("full_name")));
            user.put("mail", encrypt((String) user.get("mail")));
        }
    }

    /**
     * アカウント情報を削除します。
     *
     * @param params
     */
    public void deleteAccount(HashMap<String, Object> params) {
        // Deletes rows keyed by account_id from the dependent tables, then the account row by id,
        // then the file entry named by the account id under the app files directory, where
        // saveUsersIcon keeps icons in <id>/icons/. params id must be an Integer, or the cast at
        // the file step fails after the rows are gone.
        deleteAccountData("custom_field_list", params);
        deleteAccountData("custom_field", params);
        deleteAccountData("issue_search_setup", params);
        deleteAccountData("issue_category", params);
        deleteAccountData("issue_status", params);
        deleteAccountData("priority", params);
        deleteAccountData("tracker", params);
        deleteAccountData("user", params);
        deleteAccountData("version", params);

        DatabaseManager dm = DatabaseManager.getInstance();
        DatabaseManager.SqlCondition condition = new DatabaseManager.SqlCondition();
        condition.setWhereCondition("id", params.get("id"));
        dm.deleteRecords("account", condition);

        // アカウントのファイル（ユーザーアイコン）を削除
        CommonInfo info = CommonInfo.getInstance();
        String f = info.getFilesDir();
        FileManager fm = FileManager.getInstance(f);
        Integer path = (Integer) params.get("id");
        fm.removeFile(path.toString());
    }

    /**
     * Deletes every row of tblName whose account_id equals the id in params.
     */
    private void deleteAccountData(String tblName, HashMap<String, Object> params) {
        DatabaseManager dm = DatabaseManager.getInstance();
        DatabaseManager.SqlCondition condition = new DatabaseManager.SqlCondition();
        condition.setWhereCondition("account_id", params.get("id"));
        dm.deleteRecords(tblName, condition);
    }

    /**
     * account テーブルに登録されている件数を返します。
     *
     * @return int account テーブルの総数
     */
    public int countAccount() {
        // Counts every account row, whether or not one is logged in.
        DatabaseManager dm = DatabaseManager.getInstance();
        return dm.selectCount("account");
    }

    /**
     * 現在ログインしているアカウントを取得します。
     *
     * @return HashMap<String, Object> ログインしているアカウント
     */
    public HashMap<String, Object> getLoginAccount() {
        // Returns null when redmine_info is empty, when its first row has no matching
        // current_account_id, or when no account has that id; a match is decrypted by
        // setFullNameAndVersion before it is returned.
        HashMap<String, Object> result = null;

        DatabaseManager dm = DatabaseManager.getInstance();
        ArrayList<HashMap<String, Object>> list = dm.selectAllRecords("redmine_info");
        if (list != null) {
            if (list.size() > 0) {
                Integer accountID = (Integer) list.get(0).get("current_account_id");
                ArrayList<HashMap<String, Object>> accounts = dm.selectAllRecords("account");
                for (HashMap<String, Object> account : accounts) {
                    if (account.get("id").equals(accountID)) {
                        setFullNameAndVersion(account);
                        result = account;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * ログイン状態を解除します。
     */
    public void removeLoginAccount() {
        DatabaseManager dm = DatabaseManager.getInstance();
        HashMap<String, Object> updateRecords = new HashMap<String, Object>();
        // current_account_id is set to null with no condition, which getLoginAccount then reads as
        // no login.
        updateRecords.put("current_account_id", null);
        dm.updateRecord("redmine_info", updateRecords, null);
    }

    /**
     * ユーザーページを取得します。
     * 
     * @param users
     * @param params
     * @param request
     */
    private ArrayList<UserInfoHtml> getUsersUserInfo(ArrayList<HashMap<String, Object>> users, HashMap<String, Object> params, HttpRequest request) {
        // Fetches each user's page once: SparseIntArray stores id against id, so indexOfValue
        // finds ids already requested even though users repeats them per project. The api_key is
        // sent in the key query parameter.
        ArrayList<UserInfoHtml> userInfoHtmlList = new ArrayList<UserInfoHtml>();
        SparseIntArray alreadyGet = new SparseIntArray();
        for (HashMap<String, Object> user : users) {
            Integer userID = (Integer) user.get("id");
            if (alreadyGet.indexOfValue(userID) >= 0) {
                continue;
            }

            alreadyGet.put(userID, userID);

            UserInfoHtml userInfoHtml = new UserInfoHtml();

            String url = params.get("url") + "users/" + user.get("id") + "?key=" + params.get("api_key");
            request.setUrl(url);
            HttpRequest.Response response = request.executeSyncInBackground();

            userInfoHtml.html = response.getMessage();
            userInfoHtml.user = user;
            userInfoHtmlList.add(userInfoHtml);
        }

        return userInfoHtmlList;
    }

    /**
     * ユーザーアイコンを保存します。
     * 
     * @param params
     * @param usersInfo
     * @param request
     */
    private void saveUsersIcon(HashMap<String, Object> params, ArrayList<UserInfoHtml> usersInfo, HttpRequest request) {
        // For each user page whose only h2 is not "404", takes the src of the gravatar-class
        // element, using the second when exactly two exist, makes it absolute, downloads it and
        // saves the bytes as <accountId>/icons/<userId>.
        CommonInfo info = CommonInfo.getInstance();
        FileManager fm = FileManager.getInstance(info.getFilesDir());

        String dirName = params.get("id") + "/icons/";

        for (UserInfoHtml userInfoHtml : usersInfo) {
            HtmlParser parser = new HtmlParser();
            parser.setHtml(userInfoHtml.html);
            ArrayList<HtmlParser.HtmlParserResult> h2;
            // 404ページが返ってきた（ユーザーなし）時のタイトルチェック
            boolean isOK = true;
            h2 = parser.getFromTag("h2");
            if (h2 != null && h2.size() == 1 && "404".equals(h2.get(0).getValue())) {
                isOK = false;
            }

            // 画像のアイコンを取得
            String src = null;
            if (isOK) {
                // gravatar
                ArrayList<HtmlParser.HtmlParserResult> pics = parser.getFromClass("gravatar");
                if (pics != null && pics.size() > 0) {
                    HtmlParser.HtmlParserResult res;

                    // 2つ存在する場合には、後者を優先
                    if (pics.size() == 2) {
                        res = pics.get(1);
                    } else {
                        res = pics.get(0);
                    }

                    HashMap<String, String> map = res.getAttributes();
                    src = map.get("src");

                    // 相対パスの場合は接続先のホストを補う
                    if (src != null && !(src.startsWith("https://") || src.startsWith("http://"))) {
                        String host = (String) params.get("url");
                        if (host.startsWith("https://") && host.indexOf("/", 8) > 0) {
                            host = ((String) params.get("url")).substring(0, host.indexOf("/", 8));
                        } else if (host.startsWith("http://") && host.indexOf("/", 7) > 0) {
                            host = ((String) params.get("url")).substring(0, host.indexOf("/", 7));
                        }
                        src = host + src.substring(src.indexOf("/"));
                    }
                }

            }

            if (src != null) {
                // This turns HTML-escaped "&amp;" into "&" in the query string, e.g.
                // "a=1&amp;s=50" becomes "a=1&s=50". It removes every "amp;" in the string,
                // wherever it appears.
                src = src.replace("amp;", "");
                HashMap<String, Object> user = userInfoHtml.user;
                String url = src;
                request.setUrl(url);
                request.setMethodType(HttpRequest.MethodType.GET);
                HttpRequest.Response response = request.executeSyncInBackground();
                try {
                    // Failures while saving, such as a missing binary body, are swallowed so that
                    // one bad icon does not stop the rest.
                    fm.saveFile(response.getBinary(), dirName, user.get("id").toString());
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * プロジェクトとそのチケット新規作成ページの HTML
     */
    private class IssueNews {
        /**
         * HTML of the project's new-issue page, read by every scraping pass.
         */
        private String html;
        /**
         * The project map from the projects endpoint, used for its id, identifier and name.
         */
        private HashMap<String, Object> project;
    }

    /**
     * ユーザーとそのユーザーページの HTML
     */
    private class UserInfoHtml {
        /**
         * HTML of the users/<id> page, checked for a 404 heading and gravatar images.
         */
        private String html;
        /**
         * The first users entry seen for this id; its id names the saved icon file.
         */
        private HashMap<String, Object> user;
    }

}
