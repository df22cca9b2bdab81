/*
 * Shows an issue's time entries as rows, each with date, user name and icon, activity, hours and
 * comment, under a header with the total hours. The list is cached in the issue map under
 * spent_hours_temps and fetched from the server only when that key is missing. In Edit mode each
 * row opens SpentHourEditActivity with the entry and its position. onActivityResult then applies
 * the returned change or deletion to the same cached list and redraws. Row ids equal list
 * positions, so the list order and the rows must stay aligned.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.DateUtil;
import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.JsonUtil;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.common.ModelBase;
import jp.co.valraro.redminepm.model.IssueModel;
import jp.co.valraro.redminepm.view.activity.issue.SpentHourEditActivity;

/**
 * 経過時間一覧画面.
 */
public class SpentHourListFragment extends FragmentBase {
    /**
     * Request code used to launch the edit screen and checked again in onActivityResult.
     */
    private static final int REQUEST_CODE_SPENT_HOUR_EDIT = 1;
    private ViewGroup container;
    private DateUtil du;
    private View view;
    private LayoutInflater inflater;
    private IssueModel model = new IssueModel();
    /**
     * List drawn on screen. It is the same list object held in the issue map, so changes made here
     * also reach the issue.
     */
    private ArrayList<HashMap<String, Object>> spentHourTmpList =
            new ArrayList<HashMap<String, Object>>();
    /**
     * Set from the fetched data. When the issue has no spent_hours_list yet, this becomes a new
     * list copied from the fetched entries and is stored under that key.
     */
    private ArrayList<HashMap<String, Object>> spentHourList;
    private HashMap<String, Object> issue;
    private LinearLayout layout;
    private IssueCommonFragment.DisplayType type;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        this.inflater = inflater;
        this.container = container;
        HashMap<String, Object> project = (HashMap<String, Object>) intent.getSerializableExtra("project");
        issue = (HashMap<String, Object>) intent.getSerializableExtra("issue");
        // A null value here means the entries were never loaded into this issue map.
        spentHourTmpList = (ArrayList<HashMap<String, Object>>) issue.get("spent_hours_temps");
        view = inflater.inflate(R.layout.fragment_spent_hour_list, container,
                false);
        du = DateUtil.getInstance(getActivity());
        type = (IssueCommonFragment.DisplayType) intent.getSerializableExtra("display_type");
        layout = (LinearLayout) view.findViewById(R.id.listSpentHour);
        if (spentHourTmpList == null) {
            // The request is asynchronous: the view is returned empty and the rows are drawn in
            // onSuccess. A response that does not convert to a map draws nothing.
            model.getSpentHours(new HttpRequest.HttpHandler() {
                @Override
                public void onSuccess(final HttpRequest.Response response) {
                    HashMap<String, Object> map = JsonUtil.convertJson(response.getMessage());
                    if (map != null) {
                        // The fetched list is stored in the issue, so a fragment built from an
                        // issue map that carries it skips the request.
                        spentHourTmpList = (ArrayList<HashMap<String, Object>>) map.get("time_entries");
                        spentHourList = (ArrayList<HashMap<String, Object>>) map.get("time_entries");
                        issue.put("spent_hours_temps", spentHourTmpList);
                        // The copy is made only once; an existing spent_hours_list is left as it
                        // is.
                        if (issue.get("spent_hours_list") == null) {
                            ArrayList<HashMap<String, Object>> list2 = spentHourTmpList;
                            if (list2 != null) {
                                spentHourList = new ArrayList<HashMap<String, Object>>(list2);
                            }
                            issue.put("spent_hours_list", spentHourList);
                        }
                        spentHourListDisplay();
                    }
                }

                @Override
                public void onFailed(final HttpRequest.Response response) {
                    showErrorDialog(response);
                }
            }, (String) project.get("identifier"), (Integer) issue.get("id"));
        } else {
            spentHourListDisplay();
        }
        return view;
    }

    /**
     * 経過時間リストの表示.
     */
    public void spentHourListDisplay() {
        // Clearing first keeps a redraw after an edit from adding the rows twice.
        layout.removeAllViews();
        int cnt = 0;
        Double spentHourTotal = 0.0;
        CommonInfo info = CommonInfo.getInstance();
        for (final HashMap<String, Object> entry : spentHourTmpList) {
            LinearLayout timeEntryLine = (LinearLayout) inflater.inflate(
                    R.layout.view_row_spent_hour_line, container, false);
            // The row id is the entry's position in spentHourTmpList and is sent as edit_spentNo,
            // so the result can find the same entry again.
            timeEntryLine.setId(cnt);
            String spentOn = (String) entry.get("spent_on");
            String date = ModelBase.parseDisplayDate(du, spentOn);
            setTextViewValue(timeEntryLine, R.id.textSpentOn, date);
            HashMap<String, Object> user = (HashMap<String, Object>) CommonUtil.getSafeMap(entry, "user");
            ImageView imageView = (ImageView) timeEntryLine.findViewById(R.id.imageIcon);
            if (user != null) {
                setTextViewValue(timeEntryLine, R.id.textUserName, user.get("name"));
            }
            // Icons are read from files under the current account's icons directory, named by user
            // id. When no such file exists, the default person icon is shown.
            File icon = new File(info.getFilesDir() + "/" + info.getCurrentAccount().get("id") + "/icons/" + CommonUtil.getSafeMap(user, "id"));
            if (icon.exists()) {
                Uri uri = Uri.fromFile(icon);
                imageView.setImageURI(uri);
            } else {
                imageView.setImageResource(R.drawable.icon_person);
            }
            HashMap<String, Object> activity = (HashMap<String, Object>) entry.get("activity");
            if (activity != null) {
                setTextViewValue(timeEntryLine, R.id.textActivity, activity.get("name"));
            }
            Double hours;
            String label;
            hours = (Double) entry.get("hours");
            label = getString(R.string.issue_spent_hours_label);
            // A missing hours value shows as 0.00 and adds nothing to the total.
            if (hours != null) {
                spentHourTotal = spentHourTotal + (Double) entry.get("hours");
                // Values below 2 use the singular label, so 1.5 shows as "1.50" with it, while 2
                // or more uses the plural label.
                if (hours < 2) {
                    label = getString(R.string.issue_spent_hour_label);
                } else {
                    label = getString(R.string.issue_spent_hours_label);
                }
            } else {
                hours = 0.0;
            }
            String spentHours = String.format("%.2f %s", hours, label);
            setTextViewValue(timeEntryLine, R.id.textSpentHours, spentHours);
            setTextViewValue(timeEntryLine, R.id.textComment, entry.get("comments"));

            // Rows open the edit screen only in Edit mode.
            if (type == IssueCommonFragment.DisplayType.Edit) {
                timeEntryLine.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        Intent intent = new Intent(getActivity(), SpentHourEditActivity.class);
                        intent.putExtra("issue", issue);
                        intent.putExtra("display_type", IssueCommonFragment.DisplayType.Edit);
                        intent.putExtra("edit_spentHour", entry);
                        intent.putExtra("edit_spentNo", view.getId());
                        startActivityForResult(intent,
                                REQUEST_CODE_SPENT_HOUR_EDIT);
                    }
                });
            }
            layout.addView(timeEntryLine);
            cnt++;
        }
        TextView headerView = (TextView) view
                .findViewById(R.id.textSpentHourListHeader);
        String header;
        // The total uses the same rule, so 0.75 + 1.0 = 1.75 also gets the singular label.
        if (spentHourTotal < 2) {
            header = getString(R.string.issue_spent_hour_label);
        } else {
            header = getString(R.string.issue_spent_hours_label);
        }
        String spentHours = String.format("%.2f %s", spentHourTotal, header);
        headerView.setText(spentHours);
    }

    @Override
    public void onStart() {
        // Sends an analytics event and a screen view on each start; onStop ends the tracking.
        super.onStart();
        GoogleAnalytics.sendEvent("SpentHourList", "a_SpentHourList", "Android", getActivity());
        GoogleAnalytics.sendView(getActivity(), "a_SpentHourList");
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.stopActivityGA(getActivity());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other result code leaves the list unchanged and skips the redraw.
        if (resultCode == Activity.RESULT_OK) {
            Integer cnt = 0;
            // The presence of edit_spentDelete marks a deletion rather than an edit.
            Integer deleteCheck = (Integer) intent.getSerializableExtra("edit_spentDelete");
            HashMap<String, Object> getEditData = (HashMap<String, Object>) intent
                    .getSerializableExtra("edit_spentHour");
            // edit_spentNo must be present in the result, since it is unboxed to int here.
            int getEditNo = (Integer) intent.getSerializableExtra("edit_spentNo");
            if (requestCode == REQUEST_CODE_SPENT_HOUR_EDIT && deleteCheck == null) {
                for (HashMap<String, Object> entry : spentHourTmpList) {
                    // Walks to the position sent as edit_spentNo, overwrites the four edited
                    // fields in that entry and marks it with edit set to 1.
                    if (cnt.equals(getEditNo)) {
                        entry.put("spent_on", getEditData.get("spent_on"));
                        entry.put("hours", getEditData.get("hours"));
                        entry.put("comments", getEditData.get("comments"));
                        entry.put("activity", getEditData.get("activity"));
                        entry.put("edit", 1);
                        break;
                    }
                    cnt++;
                }
            } else if (deleteCheck != null) {
                // A deletion is applied whatever the request code. Because getEditNo is an int,
                // this removes by position, so later entries move up one and get new row ids on
                // redraw.
                spentHourTmpList.remove(getEditNo);
            }
            // Redrawn after either kind of change so that rows and their ids match the list again.
            spentHourListDisplay();
        }
    }
}
