/*
 * Fills attachment list rows from maps that hold filename, created_on, an author map and filesize.
 * getView recycles rows through a ViewHolder tag. It joins the creation time, formatted by
 * ModelBase.parseDisplayDatetimeMinute, with the author's name on one line, and turns the byte
 * count into a short size through formatSize. A missing value blanks its text view, so a recycled
 * row never keeps the previous attachment's text.
 */
package jp.co.valraro.redminepm.adapter.issue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.pmfw.util.DateUtil;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.AdapterBase;
import jp.co.valraro.redminepm.common.ModelBase;

/**
 * 添付ファイル一覧アダプター
 *
 */
public class AttachmentListAdapter extends AdapterBase {

    /**
     * ビューホルダー
     */
    public static class ViewHolder {

        /**
         * ファイル名
         */
        TextView textFilename;

        /**
         * ファイル作成日時とアップロードした人の名前
         */
        TextView textCreateDateAndAuthorName;

        /**
         * サイズ
         */
        TextView textSize;
    }

    private LayoutInflater inflater;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param textViewResourceId リソースID
     * @param items アイテム
     */
    public AttachmentListAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String, Object>> items) {
        super(context, textViewResourceId, items);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The DateUtil for the adapter's context is needed by the creation-time formatter below.
        DateUtil du = DateUtil.getInstance(getContext());
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.view_row_attachment_list, null);
            holder = new ViewHolder();
            holder.textFilename = (TextView)view.findViewById(R.id.textFilename);
            holder.textCreateDateAndAuthorName = (TextView)view.findViewById(R.id.textCreateDateAndAuthorName);
            holder.textSize = (TextView)view.findViewById(R.id.textSize);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }
        @SuppressWarnings("unchecked")
        HashMap<String, Object> attachment = (HashMap<String, Object>)getItem(position);
        @SuppressWarnings("unchecked")
        HashMap<String, Object> author = (HashMap<String, Object>)attachment.get("author");
        // Held as a nullable Integer so that a missing size can be detected; it widens to long
        // when passed to formatSize.
        Integer fileSize = (Integer)attachment.get("filesize");
        holder.textFilename.setText((String)attachment.get("filename"));
        String displayCreatedOn = ModelBase.parseDisplayDatetimeMinute(
                du, (String)attachment.get("created_on"));
        // The line needs both a formatted date and an author map. If either is missing the whole
        // line is blanked, so an attachment with no author shows nothing rather than the date
        // alone.
        if (displayCreatedOn != null && author != null) {
            holder.textCreateDateAndAuthorName.setText(displayCreatedOn + " - " + author.get("name"));
        } else {
            holder.textCreateDateAndAuthorName.setText("");
        }
        if (fileSize != null) {
            holder.textSize.setText(formatSize(fileSize));
        } else {
            holder.textSize.setText("");
        }
        return view;
    }

    /**
     * Divides by 1024 until the value is below 1024 or the TB unit is reached, then prints at most
     * one decimal, rounded half up, with no trailing .0. For example, 1536 is divided once to 1.5
     * and shown as 1.5KB, 2048 gives 2KB, and 1023 stays 1023B.
     */
    private String formatSize(long size) {
        String suffix = "B";
        double sz = size;
        for (String s : new String[] { "KB", "MB", "GB", "TB" }) {
            if (sz < 1024) {
                break;
            }
            suffix = s;
            sz /= 1024;
        }
        // The pattern has no grouping, and its decimal separator comes from the default locale.
        DecimalFormat df = new DecimalFormat("#.#");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(sz) + suffix;
    }
}
