package jp.co.valraro.redminepm.adapter.project;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.AdapterBase;

/**
 * プロジェクト一覧アダプター (2行)
 *
 * The project's list name, and under it the summary of its versions' statuses.
 */
public class ProjectList2LineAdapter extends AdapterBase {

    private LayoutInflater inflater;

    private int resourceId;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param textViewResourceId リソースID
     * @param items アイテム
     */
    public ProjectList2LineAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String, Object>> items) {
        super(context, textViewResourceId, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(resourceId, parent, false);
        HashMap<String, Object> project = getItem(position);
        TextView textProjectName = (TextView) view.findViewById(R.id.textProjectName);
        textProjectName.setText((String) project.get("list_name"));
        TextView textStatuses = (TextView) view.findViewById(R.id.textProjectStatuses);
        textStatuses.setText((String) project.get("statuses"));
        return view;
    }
}
