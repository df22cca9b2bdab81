/*
 * Binds each account map (keys url, name_and_version and id) into a list row, and shows a check
 * icon on the row whose id matches the id of CommonInfo's current account. getView inflates
 * view_row_account_list only when there is no row to recycle. It caches the three child views in a
 * ViewHolder stored as the row's tag, so later binds skip the findViewById lookups.
 */
package jp.co.valraro.redminepm.adapter.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.AdapterBase;
import jp.co.valraro.redminepm.common.CommonInfo;

/**
 * アカウント一覧アダプター
 *
 */
public class AccountListAdapter extends AdapterBase {

    /**
     * ビューホルダー
     */
    public static class ViewHolder {
        /**
         * チェックアイコン
         */
        ImageView checkIcon;

        /**
         * サーバー名
         */
        TextView textURL;

        /**
         * ユーザー名
         */
        TextView textNameAndVersion;
    }

    /**
     * Obtained once in the constructor from the context's layout inflater service and reused for
     * every new row.
     */
    private LayoutInflater inflater;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param textViewResourceId リソースID
     * @param items アイテム
     */
    public AccountListAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String, Object>> items) {
        super(context, textViewResourceId, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*
     * (非 Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A null convertView means there is no row to recycle. Otherwise the row's tag already
        // holds its ViewHolder, and every field must be rewritten because the row still shows an
        // earlier account.
        if (convertView == null) {
            view = inflater.inflate(R.layout.view_row_account_list, null);
            holder = new ViewHolder();
            holder.textURL = (TextView)view.findViewById(R.id.textServer);
            holder.textNameAndVersion = (TextView)view.findViewById(R.id.textUser);
            holder.checkIcon = (ImageView)view.findViewById(R.id.checkIcon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }
        @SuppressWarnings("unchecked")
        HashMap<String, Object> account = (HashMap<String, Object>)getItem(position);

        // アカウント名・URL設定
        holder.textURL.setText((String)account.get("url"));

        String nameAndVersion = (String)account.get("name_and_version");
        holder.textNameAndVersion.setText(nameAndVersion);

        // 選択中アカウントなら選択マーク表示
        CommonInfo info = CommonInfo.getInstance();
        Integer currentAccountID = (Integer)CommonUtil.getSafeMap(info.getCurrentAccount(), "id");
        // Both branches set visibility so a recycled row never keeps a stale check. INVISIBLE
        // keeps the icon's space in the layout. For example, with current account id 2 and rows
        // with ids 1, 2 and 3, only the second row shows the icon.
        if (account.get("id").equals(currentAccountID)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
