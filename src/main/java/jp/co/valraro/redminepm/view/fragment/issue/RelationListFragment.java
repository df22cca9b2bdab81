/*
 * Shows and edits the relations of the issue map passed as the "issue" serializable extra.
 * onCreateView takes that issue's "relations" list, creating an empty one if absent, and on first
 * visit stores a copy under "relation_temps". reloadRelationList, in a LoadingView background
 * step, fetches the issue at the other end of each relation to fill in its "subject", then rebinds
 * the list and sets the activity result to the updated issue map. relationAdd shows a dialog for a
 * target issue id and relation type, appends a new relation map to the same list and reloads.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.LoadingView;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.adapter.issue.RelationListAdapter;
import jp.co.valraro.redminepm.common.Constant;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.IssueModel;

public class RelationListFragment extends FragmentBase {
	
	private View view;
	RelationListAdapter adapter;
	IssueModel model;
	/**
	 * After onCreateView this is the same list object as the issue's "relations", so additions
	 * here also show up in the issue sent back as the result.
	 */
	private ArrayList<HashMap<String, Object>> relationList = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> issueData;
	private HashMap<String, Object> issue;
	/**
	 * Copy of the relations as they were on the first visit; stays null when the issue had none.
	 */
	private ArrayList<HashMap<String, Object>> tmp;
	
	public RelationListFragment() {
		model = new IssueModel();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_relation_list, container, false);
		
		issue = (HashMap<String, Object>) getActivity().getIntent().getSerializableExtra("issue");
		
		relationList = (ArrayList<HashMap<String, Object>>) issue.get("relations");
		
		// Only set when absent, so an issue that already carries "relation_temps" keeps its
		// earlier copy; with no relations a null entry is stored.
		if (issue.get("relation_temps") == null) {
			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) issue.get("relations");
			if (list != null) {
				tmp = new ArrayList<HashMap<String, Object>>(list);
			}
			issue.put("relation_temps", tmp);
		}
		
		// Runs after the copy above, so the snapshot stays null while the issue gets a new empty
		// list.
		if (relationList == null) {
			relationList = new ArrayList<HashMap<String, Object>>();
			issue.put("relations", relationList);
		}
		
		// リレーションリストの画面再取得
		reloadRelationList();
		
		return view;
	}
	
	
	/**
	 * 画面の再表示
	 */
	private void reloadRelationList() {
		
		// The fragment may already be detached, and getString below needs an attached activity.
		if (getActivity() == null) {
			return;
		}
		
		final LoadingView lv = new LoadingView(getActivity(), "", getString(R.string.processing)) {
			@Override
			public void doBackground() {
				// 関連チェック用のissue_idを名前に置き換え
				HttpRequest request = new HttpRequest();
				// Every reload fetches the related issue of every relation again, one synchronous
				// request each, reusing one HttpRequest.
				for (HashMap<String, Object> relation : relationList) {
					// Picks the other end of the relation: for issue 5 and {issue_id 5,
					// issue_to_id 9} issue 9 is fetched, while {issue_id 9, issue_to_id 5} also
					// fetches 9.
					if (issue.get("id").equals(relation.get("issue_id"))) {
						issueData = model.getIssueSyncInBackground((Integer) relation.get("issue_to_id"), request);
					} else {
						issueData = model.getIssueSyncInBackground((Integer) relation.get("issue_id"), request);
					}
					// When the fetch returns null, the relation keeps any subject it had.
					if (issueData != null) {
						relation.put("subject", issueData.get("subject"));
					}
				}
				
			}
			
			@Override
			public void finish() {
				// The background step may finish after the user left the screen.
				if (RelationListFragment.this.getActivity() == null) {
					return;
				}
				ListView listView = (ListView) view.findViewById(R.id.listRelation);
				adapter = new RelationListAdapter(RelationListFragment.this.getActivity(), 
													R.layout.view_row_relation_list, 
													relationList,
													issue);
				
				listView.setAdapter(adapter);
				// The result carries the same issue map, now with subjects and any relations added
				// here.
				Intent intent = new Intent();
				intent.putExtra("issue", issue);
				RelationListFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
			}
		};
		lv.execute();
		
	}
	
	
	/**
	 * リレーションの追加
	 */
	public void relationAdd() {
		ArrayList<String> list = new ArrayList<String>();
		HashMap<Integer, String> relationType = model.getRelationString();
		// Spinner items follow the HashMap's key iteration order.
		for (Integer key : relationType.keySet()) {
			list.add(relationType.get(key));
		}
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
		
		// Inflate view
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialog = inflater.inflate(R.layout.dialog_relation_edit, null);
		
		final EditText editText = (EditText) dialog.findViewById(R.id.editIssueID);
		final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinnerRelationType);
		
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		spinner.setAdapter(adapter);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.issue_relation));
		builder.setView(dialog);
		builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				final String toId = editText.getText().toString();
				// For an ArrayAdapter the item id is the position, which is used below as an index
				// into Constant.RELATION_TYPE, so that array's order must match the spinner's.
				final long rType = spinner.getSelectedItemId();
				// An empty id closes the dialog without adding anything.
				if (!toId.equals("")) {
					
					final LoadingView lv = new LoadingView(getActivity(), "", getString(R.string.processing)) {
						
						@Override
						public void doBackground() {
							// 入力されたID、タイプからリレーションを作成して追加
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("issue_id", issue.get("id"));
							int toIssueId;
							// Non-numeric input, or a number outside the int range, adds no
							// relation.
							try {
								toIssueId = Integer.parseInt(toId);
							} catch (NumberFormatException e) {
								return;
							}
							map.put("issue_to_id", toIssueId);
							map.put("relation_type", Constant.RELATION_TYPE[Integer.parseInt(String.valueOf(rType))]);
							relationList.add(map);
						}
						
						@Override
						public void finish() {
							// The reload fills in the subject of the new relation and rebinds the
							// list with it.
							reloadRelationList();	
						}
					};
					lv.execute();
				}
			}
		});
		
		builder.setNegativeButton(getString(R.string.dialog_cancel), null);
		AlertDialog alertDialog = builder.create();
		// Touching outside cancels like the cancel button.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}
}
