/*
 * Holds state shared by screens in one instance: the logged-in account, the selected project, the
 * project whose master lists were loaded, project and master lists stored as column-to-value maps,
 * the files folder and the display density. Nearly every member is a plain getter and setter with
 * no copying or checks, so values stay null, or 0 for density, until set. Only setCurrentAccount
 * also writes to the database, keeping one redmine_info row. The two label maps are final and are
 * filled in place by callers through their getters.
 */
package jp.co.valraro.redminepm.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.co.valraro.pmfw.util.DatabaseManager;

/**
 * 画面間で共有する情報 (シングルトン)
 *
 * The current account and project, the masters read for them, the files folder and the display
 * density.
 */
public class CommonInfo {

	/**
	 * Created when the class is initialised, so every caller shares this one instance.
	 */
	private static final CommonInfo instance = new CommonInfo();

	/**
	 * Private so that getInstance is the only way to reach the instance.
	 */
	private CommonInfo() {
		// do nothing.
	}

	/**
	 * CommonInfoインスタンス取得
	 *
	 * @return CommonInfo
	 */
	public static CommonInfo getInstance() {
		return instance;
	}

	/** ログイン中のアカウント */
	private HashMap<String, Object> currentAccount;

	/** ファイル保存先 */
	private String filesDir;

	/** 画面密度 */
	private float density;

	/** 真偽値の表示文字列 */
	private final HashMap<Boolean, String> booleanString = new HashMap<Boolean, String>();

	/** 関連の種類の表示文字列 (keys index Constant.RELATION_TYPE) */
	private final LinkedHashMap<Integer, String> relationString = new LinkedHashMap<Integer, String>();

	public HashMap<String, Object> getCurrentAccount() {
		return currentAccount;
	}

	/**
	 * ログイン中のアカウントを設定する
	 *
	 * The account is also stored as redmine_info.current_account_id, which
	 * AccountModel.getLoginAccount reads at the next start.
	 *
	 * @param currentAccount アカウント
	 */
	public void setCurrentAccount(HashMap<String, Object> currentAccount) {
		// A null account throws a NullPointerException at the "id" lookup below, after the field
		// has already been set.
		this.currentAccount = currentAccount;
		DatabaseManager dm = DatabaseManager.getInstance();
		HashMap<String, Object> record = new HashMap<String, Object>();
		// A map with no "id" key stores null as the current account ID.
		record.put("current_account_id", currentAccount.get("id"));
		// The first login inserts the row; later ones update it, with no condition passed to
		// updateRecord.
		if (dm.selectCount("redmine_info") > 0) {
			dm.updateRecord("redmine_info", record, null);
		} else {
			dm.insertRecord("redmine_info", record);
		}
	}

	/** 選択中のプロジェクト */
	private HashMap<String, Object> currentProject;

	public HashMap<String, Object> getCurrentProject() {
		return currentProject;
	}

	public void setCurrentProject(HashMap<String, Object> currentProject) {
		this.currentProject = currentProject;
	}

	/** マスタを読んだプロジェクト */
	private HashMap<String, Object> masterProject;

	public HashMap<String, Object> getMasterProject() {
		return masterProject;
	}

	public void setMasterProject(HashMap<String, Object> masterProject) {
		this.masterProject = masterProject;
	}

	/** プロジェクト一覧 */
	private ArrayList<HashMap<String, Object>> projects;

	/**
	 * Returns the stored list itself, so changes made by one screen are seen by every other.
	 */
	public ArrayList<HashMap<String, Object>> getProjects() {
		return projects;
	}

	public void setProjects(ArrayList<HashMap<String, Object>> projects) {
		this.projects = projects;
	}

	/** サブプロジェクト一覧 */
	private ArrayList<HashMap<String, Object>> subProjects;

	public ArrayList<HashMap<String, Object>> getSubProjects() {
		return subProjects;
	}

	public void setSubProjects(ArrayList<HashMap<String, Object>> subProjects) {
		this.subProjects = subProjects;
	}

	/** トラッカー一覧 */
	private ArrayList<HashMap<String, Object>> trackers;

	public ArrayList<HashMap<String, Object>> getTrackers() {
		return trackers;
	}

	public void setTrackers(ArrayList<HashMap<String, Object>> trackers) {
		this.trackers = trackers;
	}

	/** ステータス一覧 */
	private ArrayList<HashMap<String, Object>> issueStatuses;

	public ArrayList<HashMap<String, Object>> getIssueStatuses() {
		return issueStatuses;
	}

	public void setIssueStatuses(ArrayList<HashMap<String, Object>> issueStatuses) {
		this.issueStatuses = issueStatuses;
	}

	/** ユーザー一覧 */
	private ArrayList<HashMap<String, Object>> users;

	public ArrayList<HashMap<String, Object>> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<HashMap<String, Object>> users) {
		this.users = users;
	}

	/** カテゴリ一覧 */
	private ArrayList<HashMap<String, Object>> issueCategories;

	public ArrayList<HashMap<String, Object>> getIssueCategories() {
		return issueCategories;
	}

	public void setIssueCategories(ArrayList<HashMap<String, Object>> issueCategories) {
		this.issueCategories = issueCategories;
	}

	/** バージョン一覧 */
	private ArrayList<HashMap<String, Object>> versions;

	public ArrayList<HashMap<String, Object>> getVersions() {
		return versions;
	}

	public void setVersions(ArrayList<HashMap<String, Object>> versions) {
		this.versions = versions;
	}

	/** 優先度一覧 */
	private ArrayList<HashMap<String, Object>> priorities;

	public ArrayList<HashMap<String, Object>> getPriorities() {
		return priorities;
	}

	public void setPriorities(ArrayList<HashMap<String, Object>> priorities) {
		this.priorities = priorities;
	}

	/** 進捗率一覧 */
	private ArrayList<HashMap<String, Object>> doneRatios;

	public ArrayList<HashMap<String, Object>> getDoneRatios() {
		return doneRatios;
	}

	public void setDoneRatios(ArrayList<HashMap<String, Object>> doneRatios) {
		this.doneRatios = doneRatios;
	}

	/** カスタムフィールド一覧 */
	private ArrayList<HashMap<String, Object>> customFields;

	public ArrayList<HashMap<String, Object>> getCustomFields() {
		return customFields;
	}

	public void setCustomFields(ArrayList<HashMap<String, Object>> customFields) {
		this.customFields = customFields;
	}

	/** 作業分類一覧 */
	private ArrayList<HashMap<String, Object>> timeEntryActivities;

	public ArrayList<HashMap<String, Object>> getTimeEntryActivities() {
		return timeEntryActivities;
	}

	public void setTimeEntryActivities(ArrayList<HashMap<String, Object>> timeEntryActivities) {
		this.timeEntryActivities = timeEntryActivities;
	}

	public String getFilesDir() {
		return filesDir;
	}

	public void setFilesDir(String filesDir) {
		this.filesDir = filesDir;
	}

	/**
	 * 0 until setDensity is called.
	 */
	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	/**
	 * Returned directly, so callers fill and read the same map.
	 */
	public HashMap<Boolean, String> getBooleanString() {
		return booleanString;
	}

	/**
	 * A LinkedHashMap keeps entries in the order they were put.
	 */
	public LinkedHashMap<Integer, String> getRelationString() {
		return relationString;
	}
}
