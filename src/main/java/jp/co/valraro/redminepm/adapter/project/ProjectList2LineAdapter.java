package jp.co.valraro.redminepm.adapter.project;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.redminepm.R;

/**
 * プロジェクト一覧アダプター (2行)
 *
 * The project's list name, and under it the summary of its versions' statuses.
 */
public class ProjectList2LineAdapter extends ProjectListAdapter {

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param textViewResourceId リソースID
     * @param items アイテム
     */
    public ProjectList2LineAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String, Object>> items) {
        super(context, textViewResourceId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textStatuses = (TextView) view.findViewById(R.id.textProjectStatuses);
        textStatuses.setText((String) getItem(position).get("statuses"));
        return view;
    }
}
