/*
 * Builds the form for adding or editing one time entry of an issue, and keeps every user change in
 * the editSpentHour map. onCreateView reads the issue and the display type from the launching
 * intent, and in Edit mode also the entry. It fills the fields, then wires each field's button to
 * a dialog. The date picker writes spent_on, the text dialogs write hours or comments, and the
 * activity picker rewrites the nested activity map in place, so each callback updates both the
 * shown text and the map. The helpers look up widgets through the view field, so they only work
 * after onCreateView has inflated it.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.DatePickerUtil;
import jp.co.valraro.pmfw.util.DateUtil;
import jp.co.valraro.pmfw.util.Dialog;
import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.common.ModelBase;

/**
 * 経過時間追加・編集画面.
 */
public class SpentHourEditFragment extends FragmentBase {
    /**
     * Working copy of the entry, keyed spent_on, hours, comments and activity, where activity is
     * itself a map holding id and name. It starts empty and in Edit mode is replaced by the map
     * from the intent.
     */
    public HashMap<String, Object> editSpentHour = new HashMap<String, Object>();
    /**
     * Issue from the intent. Its id and subject fill the header, and its nested project map gives
     * the id that the activity picker checks.
     */
    private HashMap<String, Object> issue;
    /**
     * Root of the inflated layout; every helper finds its widgets through it.
     */
    private View view;

    /**
     * When display_type is neither Edit nor Create, no field is prefilled and editSpentHour stays
     * empty, but the date, hours and comment buttons are still wired below.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        CommonInfo info = CommonInfo.getInstance();
        ArrayList<HashMap<String, Object>> timeEntriesActivities = info.getTimeEntryActivities();
        IssueCommonFragment.DisplayType type = (IssueCommonFragment.DisplayType) intent.getSerializableExtra("display_type");
        final DateUtil du = DateUtil.getInstance(getActivity());
        if (type == IssueCommonFragment.DisplayType.Edit) {
            editSpentHour = (HashMap<String, Object>) intent.getSerializableExtra("edit_spentHour");
        }
        issue = (HashMap<String, Object>) intent.getSerializableExtra("issue");
        view = inflater.inflate(R.layout.fragment_spent_hour_edit, container, false);
        TextView headerView = (TextView) view.findViewById(R.id.textSpentHourEditHeader);
        // The header reads like "#12 subject"; issue must carry a non-null id or toString throws.
        headerView.setText("#" + issue.get("id").toString() + " " + issue.get("subject"));
        if (type == IssueCommonFragment.DisplayType.Edit) {
            if (editSpentHour.get("spent_on") != null) {
                String spentDate = (String) editSpentHour.get("spent_on");
                // spent_on holds the stored form of the date, which is converted here to the form
                // shown on screen.
                String editData = ModelBase.parseDisplayDate(du, spentDate);
                setTextViewValue(view, R.id.textStartDate, editData);
            }
            if (editSpentHour.get("hours") != null) {
                Double hour = (Double) editSpentHour.get("hours");
                // An hours value of zero or less is kept in the map but not shown, so the field
                // keeps the layout's default text.
                if (hour != null && hour > 0) {
                    setTextViewValue(view, R.id.textEstimatedHours, hour);
                }
            }
            if (editSpentHour.get("comments") != null) {
                String editData = (String) editSpentHour.get("comments");
                setTextViewValue(view, R.id.textComment, editData);
            }
            // The picker's selection handler writes into the nested activity map, so the picker is
            // wired only when that map exists. Otherwise showToastMessage warns the user and makes
            // the category button repeat the warning.
            if (editSpentHour.get("activity") != null) {
                String editData = (String) ((HashMap<String, Object>) editSpentHour.get("activity")).get("name");
                setTextViewValue(view, R.id.textCategory, editData);
                setPickerAction(R.id.btnCategory, R.id.textCategory, getString(R.string.field_activity),
                        timeEntriesActivities, "id", "name", true);
            } else {
                showToastMessage();
            }
        } else if (type == IssueCommonFragment.DisplayType.Create) {
            // setData is a fresh map, so later picker choices change only this entry's activity
            // and not the first item of the shared activity list.
            HashMap<String, Object> setData = new HashMap<String, Object>();
            // The map takes today's date in parseToString form while the field shows du.getDate(),
            // the display form, matching the two forms used in Edit mode.
            editSpentHour.put("spent_on", du.parseToString(new Date()));
            setTextViewValue(view, R.id.textStartDate, du.getDate());
            editSpentHour.put("comments", "");
            setTextViewValue(view, R.id.textComment, "");
            // The first activity in the list is the default. With an empty list no activity key is
            // set and the category button only warns.
            if (!timeEntriesActivities.isEmpty()) {
                HashMap<String, Object> editActivity = timeEntriesActivities.get(0);
                setData.put("id", editActivity.get("id"));
                setData.put("name", editActivity.get("name"));
                editSpentHour.put("activity", setData);
                setTextViewValue(view, R.id.textCategory, editActivity.get("name"));
                setPickerAction(R.id.btnCategory, R.id.textCategory, getString(R.string.field_activity),
                        timeEntriesActivities, "id", "name", true);
            } else {
                showToastMessage();
            }
        }

        // These three buttons are wired in every mode, whatever display_type holds.
        setCalendarAction(R.id.btnStartDate, R.id.textStartDate, getString(R.string.field_spent_on));
        setTextAction(R.id.btnEstimatedHours, R.id.textEstimatedHours, getString(R.string.field_hours),
                InputTextType.Decimal);
        setTextAction(R.id.btnComment, R.id.textComment, getString(R.string.issue_comment), InputTextType.Text);
        return view;
    }

    /**
     * Sends an analytics event and a screen view each time the fragment becomes visible; onStop
     * ends the tracking.
     */
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.sendEvent("SpentHourList", "a_SpentHourList", "Android", getActivity());
        GoogleAnalytics.sendView(getActivity(), "a_SpentHourList");
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.stopActivityGA(getActivity());
    }

    /**
     * カレンダーのボタンのアクション.
     *
     * @param btnViewID  カレンダーのボタンID
     * @param textViewID カレンダーでセットした後のデータをセットするテキスト
     * @param title      タイトル名
     */
    private void setCalendarAction(final int btnViewID, final int textViewID, final String title) {
        final DateUtil du = DateUtil.getInstance(getActivity());
        LinearLayout linear = (LinearLayout) view.findViewById(btnViewID);
        linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Date d;
                // The picker opens on the stored date, falling back to today when spent_on is
                // missing or empty.
                Object spentOn = editSpentHour.get("spent_on");
                String date = spentOn != null ? spentOn.toString() : null;
                if (date != null && !"".equals(date)) {
                    d = du.parseToDate(date);
                } else {
                    d = new Date();
                }
                // Calendar.MONTH is zero-based (January is 0), and calendar.set in the OK handler
                // takes the month in that same form.
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);
                final DatePickerUtil dpu = new DatePickerUtil(getActivity(),
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        int year = dpu.getYear();
                        int month = dpu.getMonth();
                        int dayOfMonth = dpu.getDayOfMonth();
                        // Only the date fields change, so the time of day from d is kept. The
                        // field then shows the display form while the map stores the parseToString
                        // form.
                        calendar.set(year, month, dayOfMonth);
                        String displayDate = du.getDate(calendar.getTime());
                        TextView tv = (TextView) view.findViewById(textViewID);
                        tv.setText(displayDate);
                        editSpentHour.put("spent_on", du.parseToString(calendar.getTime()));
                        dialogInterface.dismiss();
                    }
                };
                DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        TextView tv;
                        tv = (TextView) view.findViewById(textViewID);
                        tv.setText("");
                        dialogInterface.dismiss();
                    }
                };
                dpu.showDatePicker(
                        title,
                        getString(R.string.dialog_ok),
                        getString(R.string.dialog_cancel),
                        positiveListener);
            }
        });
    }

    /**
     * アラートボタンのアクション.
     * @param btnViewID テキスト入力ボタンID
     * @param textViewID テキスト入力後のTextView
     * @param title アラートTitle
     * @param type テキストのタイプ
     */
    private void setTextAction(final int btnViewID, final int textViewID,
                               final String title, final InputTextType type) {
        // Looked up once when the button is wired; each dialog starts from this view's current
        // text.
        final TextView getTx = (TextView) view.findViewById(textViewID);
        LinearLayout linear = (LinearLayout) view.findViewById(btnViewID);
        linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final EditText editView = new EditText(getActivity());
                // A null text is read as empty, so the dialog starts blank.
                String s = String.valueOf(CommonUtil.nullToEmpty(getTx.getText()
                        .toString()));
                editView.setText(s);
                // Decimal brings up a numeric keyboard that allows a decimal point; other types
                // keep the plain text keyboard.
                if (type == InputTextType.Decimal) {
                    editView.setInputType(
                            InputType.TYPE_CLASS_NUMBER
                                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(title);
                builder.setView(editView);
                builder.setPositiveButton(getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int whichButton) {

                                // The field shows exactly what was typed, while hours gets a
                                // parsed value. For example, "1.5" stores 1.5, and an empty entry
                                // or one that Double.parseDouble rejects stores 0.0.
                                String in = editView.getText().toString();
                                TextView tv = (TextView) view
                                        .findViewById(textViewID);
                                tv.setText(in);
                                if (type == InputTextType.Decimal) {
                                    double hour;
                                    if ("".equals(in)) {
                                        hour = 0.0;
                                    } else {
                                        try {
                                            hour = Double.parseDouble(in);
                                        } catch (NumberFormatException e) {
                                            hour = 0.0;
                                        }
                                    }
                                    editSpentHour.put("hours", hour);
                                } else if (type == InputTextType.Text) {
                                    editSpentHour.put("comments", in);
                                }
                            }
                        });

                // Cancel has no listener, so it just closes the dialog and leaves both the field
                // and the map as they were.
                builder.setNegativeButton(getString(R.string.dialog_cancel),
                        null);
                android.app.AlertDialog dialog = builder.create();
                // The keyboard opens by itself only when the field starts empty.
                if (s == null || "".equals(s)) {
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
                // Tapping outside the dialog closes it the same way Cancel does.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
    }

    /**
     * 選択のアクション.
     * @param btnViewID ボタンID
     * @param textViewID 選択後のテキスト
     * @param title タイトル
     * @param lists リスト
     * @param colID IDのキー
     * @param colName 名前のキー
     * @param isProjectNotNull プロジェクトの選択が必須かどうか
     */
    private void setPickerAction(final int btnViewID, final int textViewID,
                                 final String title,
                                 final ArrayList<HashMap<String, Object>> lists,
                                 final String colID,
                                 final String colName, final boolean isProjectNotNull) {
        // Any exception while wiring the button is rethrown as an unchecked exception.
        try {
            LinearLayout linear = (LinearLayout) view.findViewById(btnViewID);
            // The dialog lists a copy of the passed list, so adding or removing items in the
            // caller's list later does not change the choices; the entry maps themselves are
            // shared.
            ArrayList<HashMap<String, Object>> tmpList =
                    new ArrayList<HashMap<String, Object>>(lists);
            final ArrayList<HashMap<String, Object>> finalLists = tmpList;
            linear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The id is unboxed for the comparison, so the issue must carry a project map
                    // with a non-null id. An id of 0 with isProjectNotNull set shows an error
                    // toast instead of the picker.
                    Integer projectID = (Integer) ((HashMap<String, Object>) issue
                            .get("project")).get("id");
                    String msg;
                    if (projectID == 0 && isProjectNotNull) {
                        msg = getActivity()
                                .getString(R.string.err_msg_project_notselected);
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Dialog dialog = new Dialog(getActivity());
                        dialog.setTitle(title);
                        Object o = null;
                        // The current activity's id, read under colID, is passed so the dialog can
                        // mark the matching item as chosen.
                        if (editSpentHour.get("activity") != null) {
                            HashMap<String, Object> map =
                                    (HashMap<String, Object>) editSpentHour.get("activity");
                            o = CommonUtil.getSafeMap(map, colID);
                        }
                        dialog.showSingleChoiceItems(finalLists, colName, o,
                                colID,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialogInterface, final int i) {

                                        TextView tv = (TextView) view
                                                .findViewById(textViewID);
                                        // i is the position of the tapped item in finalLists.
                                        HashMap<String, Object> map = finalLists
                                                .get(i);
                                        tv.setText((String) map.get(colName));
                                        // The choice is written into the existing activity map,
                                        // taking the name from colName and the id always from the
                                        // "id" key.
                                        HashMap<String, Object> editActivity = (HashMap<String, Object>)
                                                editSpentHour.get("activity");
                                        editActivity.put("name",
                                                map.get(colName));
                                        editActivity.put("id",
                                                map.get("id"));
                                        dialogInterface.dismiss();
                                    }
                                }, getString(R.string.dialog_cancel));

                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Toastのメッセージ表示.
     */
    private void showToastMessage() {
        String errMsg;
        // Skipped when the fragment has no activity, since both the message text and the toast
        // need one.
        if (getActivity() != null) {
            errMsg = getActivity().getString(R.string.msg_no_data_spent_hour_activity);
            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
            // Replacing the click listener means the category button never opens a picker for this
            // entry; it only repeats the message.
            LinearLayout linear = (LinearLayout) view.findViewById(R.id.btnCategory);
            linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.msg_no_data_spent_hour_activity), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * テキストの入力方式.
     */
    private enum InputTextType {
        /**
         * Decimal selects the numeric keyboard and stores hours, while Text stores comments.
         */
        Text, Integer, Decimal
    }
}
