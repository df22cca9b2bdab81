/*
 * Shows three radio groups (filter, sort, order) preselected from the stored search setup for the
 * list type named by the host activity's "list_type" extra, and writes the chosen values back
 * through IssueModel. Each SparseArray maps a radio button id to the condition string stored for
 * it. onCreateView looks a stored string up by value to find the button to check, and
 * saveIssueSearchSetup goes the other way, from checked id to string. saveIssueSearchSetup relies
 * on onCreateView having run first, because it reads the view and the three arrays set there.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.IssueModel;

/**
 * 検索設定表示Fragment
 */
public class IssueSearchSetupFragment extends FragmentBase {
	// IssueModel
	private IssueModel model = new IssueModel();
	
	// View
	private View view;
	
	// SparseArray
	private SparseArray<String> arrayFilter;
	/**
	 * Like arrayFilter above, key is a radio button id and value is the condition string saved for
	 * that button; all three are filled in onCreateView.
	 */
	private SparseArray<String> arraySort;
	private SparseArray<String> arrayOrder;
	
	
	public IssueSearchSetupFragment() {}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_issue_search_setup, container, false);
		
		Intent intent = getActivity().getIntent();
		String listType = intent.getExtras().getString("list_type");
		
		RadioGroup radioGroupFilter = ((RadioGroup) view.findViewById(R.id.radioGroupFilter));
		RadioGroup radioGroupSort = ((RadioGroup) view.findViewById(R.id.radioGroupSort));
		RadioGroup radioGroupOrder = ((RadioGroup) view.findViewById(R.id.radioGroupOrder));
		
		arrayFilter = model.getFilterArray();
		arraySort = model.getSortArray();
		arrayOrder = model.getOrderArray();
		
		// Only the first stored row is used, so at least one setup row must exist for this list
		// type.
		@SuppressWarnings("unchecked")
		HashMap<String, Object> iss = (HashMap<String, Object>) model.getIssueSearchSetupList(listType).get(0);
		
		String filterCondition = (String) iss.get("filter_condition");
		// Linear search by value; if no entry equals the stored string, check is never called and
		// the group keeps its layout default.
		for (int i = 0; i < arrayFilter.size(); i++) {
			if (filterCondition.equals(arrayFilter.valueAt(i))) {
				radioGroupFilter.check(arrayFilter.keyAt(i));
				break;
			}
		}
		
		String sortCondition = (String) iss.get("sort_condition");
		for (int i = 0; i < arraySort.size(); i++) {
			if (sortCondition.equals(arraySort.valueAt(i))) {
				radioGroupSort.check(arraySort.keyAt(i));
				break;
			}
		}
		
		String orderCondition = (String) iss.get("order_condition");
		for (int i = 0; i < arrayOrder.size(); i++) {
			if (orderCondition.equals(arrayOrder.valueAt(i))) {
				radioGroupOrder.check(arrayOrder.keyAt(i));
				break;
			}
		}
		
		return view;
	}
	
	
	/**
	 * 検索設定を保存するメソッド
	 * @return 常にtrue
	 */
	public boolean saveIssueSearchSetup() {
		ArrayList<HashMap<String, Object>> issList = new ArrayList<HashMap<String, Object>>();
		
		Intent intent = getActivity().getIntent();
		String listType = intent.getExtras().getString("list_type");
		
		RadioGroup radioGroupFilter = ((RadioGroup) view.findViewById(R.id.radioGroupFilter));
		// getCheckedRadioButtonId gives -1 when nothing is checked, and SparseArray.get returns
		// null for a missing key, so the saved condition is then null.
		String filterCondition = arrayFilter.get(radioGroupFilter.getCheckedRadioButtonId());
		
		RadioGroup radioGroupSort = ((RadioGroup) view.findViewById(R.id.radioGroupSort));
		String sortCondition = arraySort.get(radioGroupSort.getCheckedRadioButtonId());
		
		RadioGroup radioGroupOrder = ((RadioGroup) view.findViewById(R.id.radioGroupOrder));
		String orderCondition = arrayOrder.get(radioGroupOrder.getCheckedRadioButtonId());
		
		HashMap<String, Object> iss = new HashMap<String, Object>();
		
		CommonInfo info = CommonInfo.getInstance();
		@SuppressWarnings("unchecked")
		Integer accountID = (Integer) info.getCurrentAccount().get("id");
		
		if (accountID != null) {
			iss.put("account_id", accountID);
			iss.put("list_type", listType);
			// Exactly one row with sequence number 1 is written per list type.
			iss.put("sequence_number", 1);
			iss.put("filter_condition", filterCondition);
			iss.put("sort_condition", sortCondition);
			iss.put("order_condition", orderCondition);
			issList.add(iss);
			model.saveIssueSearchSetup(issList);
		}
		
		// The result is true whether or not a row was saved.
		return true;
	}
}
