/*
 * Lists the relations of an issue, showing each as the relation type plus the ID of the issue on
 * the other side, next to a remove button. The button's click listener is attached once per
 * inflated row and reads the row position from the button's tag, which getView refreshes on every
 * bind. After the user confirms the dialog, the entry is removed from the list the adapter was
 * built with, and the list is redrawn.
 */
package jp.co.valraro.redminepm.adapter.issue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.Dialog;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.AdapterBase;

/**
 * 関連チケット一覧アダプター
 *
 */
public class RelationListAdapter extends AdapterBase {

    /**
     * Caches the row's child views. textRelation shows the relation type and the other issue's ID.
     */
    public static class ViewHolder {
        /**
         * 件名
         */
        TextView textSubject;

        /**
         * ID
         */
        TextView textRelation;

        /**
         * 関連解除アイコン
         */
        ImageView iconButton;
    }

    /**
     * Created once in the constructor and reused for every inflated row.
     */
    private LayoutInflater inflater;
    /**
     * The same list object passed to the super constructor; the remove button deletes entries from
     * it.
     */
    private ArrayList<HashMap<String, Object>> lists;
    /**
     * The issue whose relations are listed. It decides which end of each relation is displayed,
     * and may be null.
     */
    private HashMap<String, Object> issueData;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param textViewResourceId リソースID
     * @param items アイテム
     * @param issueData 元のチケット情報
     */
    public RelationListAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String, Object>> items, HashMap<String, Object> issueData) {
        super(context, textViewResourceId, items);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.lists = items;
        this.issueData = issueData;
    }

    /*
     * (非 Javadoc)
     * @see jp.co.valraro.redminepm.common.AdapterBase#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.view_row_relation_list, null);
            holder = new ViewHolder();
            holder.textSubject = (TextView)view.findViewById(R.id.textSubject);
            holder.textRelation = (TextView)view.findViewById(R.id.textRelation);
            holder.iconButton = (ImageButton)view.findViewById(R.id.iconButton);
            // Attached only when a row is inflated. The position therefore comes from the button's
            // tag at click time, not from the position variable of this call.
            holder.iconButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 現在表示中の行位置
                    final int removePosition = (Integer)view.getTag();

                    // ダイアログ表示
                    Dialog saveDialog = new Dialog(getContext());
                    String delMsg = getContext().getString(R.string.dialog_confirm_delete_msg);
                    saveDialog.showOkCancel(getContext().getString(R.string.dialog_title_delete),
                            delMsg,
                            getContext().getString(R.string.dialog_ok),
                            getContext().getString(R.string.dialog_cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The entry at the tagged position is removed from lists, and
                                    // notifyDataSetChanged makes the list redraw its rows.
                                    dialogInterface.dismiss();
                                    lists.remove(removePosition);
                                    notifyDataSetChanged();
                                }
                            }
                    );
                }
            });
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }
        // Refreshed on every bind, so the button of a recycled row removes the relation it
        // currently shows.
        holder.iconButton.setTag(position);

        @SuppressWarnings("unchecked")
        HashMap<String, Object> relation = (HashMap<String, Object>)getItem(position);

        String displayRelationType = (String)relation.get("relation_type");

        Integer viewIssueID;//関連一覧に表示するチケットID
        //関連元が表示中のチケットなら関連先のチケットID、そうでなければ関連元のチケットID
        if(issueData != null && issueData.get("id").equals(relation.get("issue_id"))){
            viewIssueID =  (Integer) relation.get("issue_to_id");
        } else {
            viewIssueID =  (Integer) relation.get("issue_id");
        }

        holder.textSubject.setText((String)relation.get("subject"));
        // The relation type and the chosen ID are joined with " #", as in relates #25 for type
        // relates and ID 25.
        holder.textRelation.setText(displayRelationType + " #" + viewIssueID.toString());

        return view;
    }
}
