/*
 * Fetches the current account's projects from the Redmine REST API and turns the parsed project
 * maps into display lists. getProjectList only starts the request and leaves the response to the
 * caller's handler. The customize methods keep the projects allowed by the locally stored
 * view_closed_projects option and write parent_id and an indented list_name into each kept map in
 * place. customizeRoadmapProjectList also attaches versions from the local version table and
 * updates the shared CommonInfo sub-project list.
 */
package jp.co.valraro.redminepm.model;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.DatabaseManager;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.ModelBase;

public class ProjectModel extends ModelBase {

	/**
	 * プロジェクト一覧を取得
	 */
	public void getProjectList(HttpRequest.HttpHandler handler) {
		CommonInfo info = CommonInfo.getInstance();

		HashMap<String, String> params = new HashMap<String, String>();
		// 取得件数
		params.put("limit", String.valueOf(100));
		// An empty status asks Redmine 5 for closed projects too; customizeProjectList hides them
		// unless the option shows them.
		params.put("status", "");

		// getRestUrl appends limit and status unencoded after any API key query and in HashMap
		// order, so status goes out with an empty value.
		String url = this.getRestUrl(info.getCurrentAccount(), RedmineRestKey.RedmineRestKeyProjects, params);
		try {
			HttpRequest request = new HttpRequest(url, handler);
			this.setBasicAuthentication(request, info.getCurrentAccount());
			request.setMethodType(HttpRequest.MethodType.GET);
			request.execute();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * プロジェクト一覧をカスタマイズ（プロジェクト名にプリフィックスを付ける 最初にall)
	 *
	 * @param projects プロジェクトリスト
	 * @param allProjectName 全てのプロジェクトの文言
	 * @return customizedProjects プロジェクトリスト
	 */
	public ArrayList<HashMap<String, Object>> customizeProjectList(ArrayList<HashMap<String, Object>> projects, String allProjectName) {
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
		CommonInfo.getInstance();

		// 全てのプロジェクトを追加
		HashMap<String, Object> allProjects = new HashMap<String, Object>();
		allProjects.put("name", allProjectName);
		// Id 0 marks the all-projects entry; the roadmap version query treats 0 as no project
		// filter. The entry has no parent_id, so its list_name is just allProjectName.
		allProjects.put("id", 0);
		// プリフィックスを設定
		allProjects.put("list_name", getListName(projects, allProjects, (String) allProjects.get("name")));
		ret.add(allProjects);

		DatabaseManager dm = DatabaseManager.getInstance();
		DatabaseManager.SqlCondition condition = new DatabaseManager.SqlCondition();

		// オプション設定を取得
		String[] columns = new String[] {
				"view_closed_projects"
		};

		// Only the first option_setting row counts. With no rows or a null value, closed projects
		// are hidden. The value is cast to Integer, so any nonzero number enables the option.
		ArrayList<HashMap<String, Object>> lists = dm.selectRecords("option_setting", columns, condition);

		HashMap<String, Object> optionSettings = null;
		if (lists != null && lists.size() > 0) {
			optionSettings = lists.get(0);
		}
		boolean viewClosedProjects;
		// 閉じたプロジェクトを見れる設定ならtrue
		viewClosedProjects = (optionSettings != null &&
				optionSettings.get("view_closed_projects") != null &&
				(Integer) optionSettings.get("view_closed_projects") != 0);

		boolean displayProject;
		boolean isPublic;
		boolean isClosed;

		// is_public counts as private only when it is the string "0", and isClosed is true when
		// status is missing or exactly 1. With the option on, every project is shown whichever
		// branch runs; otherwise both flags are needed, so status 5 or is_public "0" hides the
		// project.
		for (HashMap<String, Object> project : projects) {
			// プロジェクト表示判定初期化
			displayProject = false;
			
			// 公開されているかどうか
			isPublic = (project.get("is_public") == null || (project.get("is_public") != null && !"0".equals(project.get("is_public"))));
			// 閉じられていないかどうか
			isClosed = (project.get("status") == null || (project.get("status") != null && 1 == (Integer) project.get("status")));
			if (viewClosedProjects) {
				// 閉じたプロジェクトも見れる設定の場合
				if (isClosed) {
					// 稼働中のプロジェクトは表示
					displayProject = true;
				} else {
					// 閉じたプロジェクトも表示
					displayProject = true;
				}
			} else {
				// 公開＆閉じられていないプロジェクトのみが対象
				if (isPublic && isClosed) {
					displayProject = true;
				}
			}
			
			// 表示対象のプロジェクト判定
			if (displayProject) {
				// 親設定がある場合は、親Idをセット
				HashMap<String, Object> parent = (HashMap<String, Object>) project.get("parent");
				if (parent != null) {
					// getListName later reads parent_id from ancestors, so an ancestor adds its
					// own indent levels only if it was displayed earlier in this loop.
					project.put("parent_id", parent.get("id"));
				}
	
				// プリフィックスを設定
				project.put("list_name", getListName(projects, project, (String) project.get("name")));
				ret.add(project);
			}
		}

		return ret;
	}

	/**
	 * ロードマップ用にプロジェクト一覧をカスタマイズ（プロジェクト名にプリフィックスを付け、バージョン情報を設定）
	 *
	 * @param projects プロジェクトリスト
	 * @return customizedProjects プロジェクトリスト
	 */
	public ArrayList<HashMap<String, Object>> customizeRoadmapProjectList(ArrayList<HashMap<String, Object>> projects) {
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
		CommonInfo info = CommonInfo.getInstance();

		HashMap<String, Object> account = info.getCurrentAccount();
		DatabaseManager dm = DatabaseManager.getInstance();

		DatabaseManager.SqlCondition condition = new DatabaseManager.SqlCondition();

		// オプション設定を取得
		String[] columns = new String[] {
				"view_closed_projects"
		};

		ArrayList<HashMap<String, Object>> lists = dm.selectRecords("option_setting", columns, condition);

		HashMap<String, Object> optionSettings = null;
		if (lists != null && lists.size() > 0) {
			optionSettings = lists.get(0);
		}
		boolean viewClosedProjects;
		// 閉じたプロジェクトを見れる設定ならtrue
		viewClosedProjects = (optionSettings != null &&
				optionSettings.get("view_closed_projects") != null &&
				(Integer) optionSettings.get("view_closed_projects") != 0);

		// 全てのサブプロジェクトを設定用
		info.setSubProjects(info.getProjects());

		boolean displayProject;
		boolean isPublic;
		boolean isClosed;
		for (HashMap<String, Object> project : projects) {
			// プロジェクト表示判定初期化
			displayProject = false;
			
			// 公開されているかどうか
			isPublic = (project.get("is_public") == null || (project.get("is_public") != null && !"0".equals(project.get("is_public"))));
			// 閉じられていないかどうか
			isClosed = (project.get("status") == null || (project.get("status") != null && 1 == (Integer) project.get("status")));
			if (viewClosedProjects) {
				// 閉じたプロジェクトも見れる設定の場合
				if (isClosed) {
					// 稼働中のプロジェクトは表示
					displayProject = true;
				} else {
					// 閉じたプロジェクトも表示
					displayProject = true;
				}
			} else {
				// 公開＆閉じられていないプロジェクトのみが対象
				if (isPublic && isClosed) {
					displayProject = true;
				}
			}

			// 表示対象のプロジェクト判定
			if (displayProject) {
				// 親設定がある場合は、親Idをセット
				HashMap<String, Object> parent = (HashMap<String, Object>) project.get("parent");
				if (parent != null) {
					// Here the indent lookup searches only ret, so a parent adds indentation only
					// when it was displayed and came earlier in the list.
					project.put("parent_id", parent.get("id"));
				}

				// プリフィックスを設定
				project.put("list_name", getListName(ret, project, (String) project.get("name")));

				// 各プロジェクトに紐づくバージョン情報をセット（全てのサブプロジェクトのバージョンを取得する）
				condition = new DatabaseManager.SqlCondition();
				condition.setOrderCondition("due_date");
				condition.setOrderCondition("name");
				// Versions are ordered by due_date then name and limited to the current account.
				// For id 0 or null, every version of the account is loaded; otherwise the
				// project's id is OR-ed with each descendant's id.
				condition.setWhereCondition("account_id", account.get("id"));

				Integer projectID = (Integer) project.get("id");
				// 「すべてのプロジェクト」の場合は条件をつけない
				if (projectID != null && projectID != 0) {
					condition.setWhereCondition("project_id", project.get("id"));
					ArrayList<HashMap<String, Object>> subProjects = this.getSubProjects(info.getProjects(), project);
					// Each nonzero project overwrites CommonInfo's sub-project list, so after the
					// loop it holds the descendants of the last such project.
					info.setSubProjects(subProjects);
					for (HashMap<String, Object> subProject : subProjects) {
						condition.setWhereCondition("project_id", subProject.get("id"), DatabaseManager.SqlCondition.AndOr.Or);
					}
				}
				ArrayList<HashMap<String, Object>> versions = dm.selectRecords("version", condition);
				project.put("versions", versions);
				ret.add(project);
			}
		}
		return ret;
	}

	/**
	 * 表示用のプロジェクト名を取得
	 *
	 * @param projects プロジェクトの配列
	 * @param project プロジェクト
	 * @param listName プロジェクト名
	 * @return プロジェクト名
	 */
	private String getListName(ArrayList<HashMap<String, Object>> projects, HashMap<String, Object> project, String listName) {
		String ret = listName;

		// Climbs parent_id links through projects and prefixes one indent per ancestor found. A
		// project whose parent and grandparent are both found gets indent + indent + name; without
		// parent_id, listName comes back unchanged.
		Integer parentID = (Integer) project.get("parent_id");
		if (parentID != null) {
			String indent;
			indent = CommonUtil.padding("", " ", 2, CommonUtil.PaddingPosition.RIGHT);
			for (HashMap<String, Object> targetProject : projects) {
				if (parentID.equals(targetProject.get("id"))) {
					ret = getListName(projects, targetProject, indent + ret);
				}
			}
		}

		return ret;
	}

	/**
	 * 指定したプロジェクトのサブプロジェクトを取得
	 *
	 * @param projects プロジェクトの配列
	 * @param parentProject 親プロジェクト
	 * @return プロジェクトの配列
	 */
	private ArrayList<HashMap<String, Object>> getSubProjects(ArrayList<HashMap<String, Object>> projects, HashMap<String, Object> parentProject) {
		// Collects descendants depth-first through parent_id, each child followed by its own
		// descendants. If A(1) has children B(2) and C(3) and B has D(4), the result for A is [B,
		// D, C] in that list order. parentProject's id must be non-null.
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> project : projects) {
			Integer parentID = (Integer) project.get("parent_id");
			if (parentProject.get("id").equals(parentID)) {
				ret.add(project);

				ArrayList<HashMap<String, Object>> subProjects = this.getSubProjects(projects, project);
				ret.addAll(subProjects);
			}
		}
		return ret;
	}
}
