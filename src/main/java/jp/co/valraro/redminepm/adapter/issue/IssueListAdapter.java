/*
 * Renders issue maps as two-line rows with subject, ID, status, assignee, assignee icon, tracker
 * badge, priority and due date. getView reuses rows through a ViewHolder tag. It greys the
 * background of closed issues and colours a past due date only for open issues. For each bind it
 * starts an ImageGetTask to read the assignee's icon file in the background. The task applies its
 * bitmap only if the ImageView still carries the path tag it was started with.
 */
package jp.co.valraro.redminepm.adapter.issue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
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
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.AdapterBase;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.Constant;
import jp.co.valraro.redminepm.common.ModelBase;
import jp.co.valraro.redminepm.model.IssueModel;

/**
 * 2行タイプチケット一覧アダプター
 *
 */
public class IssueListAdapter extends AdapterBase {

    /**
     * ビューホルダー
     *
     */
    public static class ViewHolder {
        /**
         * 背景リソース
         */
        LinearLayout cellWrapper;
        /**
         * 件名
         */
        TextView textSubject;
        /**
         * ID
         */
        TextView textIssueID;
        /**
         * ステータス
         */
        TextView textStatus;
        /**
         * 担当者
         */
        TextView textAssignedTo;
        /**
         * アイコン画像
         */
        ImageView imageIcon;
        /**
         * トラッカー
         */
        TextView textTracker;
        /**
         * 優先度
         */
        TextView textPriority;
        /**
         * 期日
         */
        TextView textDueDate;
    }

    /**
     * Created once from the context's layout inflater service and reused for each new row.
     */
    private LayoutInflater inflater;
    /**
     * Shared by all icon tasks as the lock around decoding and as the source of resources for the
     * fallback icon.
     */
    private final Context context;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param textViewResourceId リソースID
     * @param items アイテム
     */
    public IssueListAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String, Object>> items) {
        super(context, textViewResourceId, items);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /*
     * (非 Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // New rows are inflated from view_row_issue_2line with their child views cached in a
        // holder. A recycled row gets its holder back and must have every field overwritten.
        if (convertView == null) {
            view = inflater.inflate(R.layout.view_row_issue_2line, null);
            holder = new ViewHolder();
            holder.cellWrapper = (LinearLayout)view.findViewById(R.id.content_frame);
            holder.textSubject = (TextView)view.findViewById(R.id.textSubject);
            holder.textIssueID = (TextView)view.findViewById(R.id.textIssueID);
            holder.textStatus = (TextView)view.findViewById(R.id.textStatus);
            holder.textAssignedTo = (TextView)view.findViewById(R.id.textAssignedTo);
            holder.imageIcon = (ImageView)view.findViewById(R.id.imageIcon);
            holder.textTracker = (TextView)view.findViewById(R.id.textTracker);
            holder.textPriority = (TextView)view.findViewById(R.id.textPriority);
            holder.textDueDate = (TextView)view.findViewById(R.id.textDueDate);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }

        @SuppressWarnings("unchecked")
        HashMap<String, Object> issue = (HashMap<String, Object>)getItem(position);

        // 件名設定
        holder.textSubject.setText((String)issue.get("subject"));
        // ID設定
        holder.textIssueID.setText("#" + issue.get("id"));

        // ステータス
        @SuppressWarnings("unchecked")
        HashMap<String, Object> issueStatus = (HashMap<String, Object>)issue.get("status");
        // Read by the due-date colouring below: a closed issue never shows the expire colour.
        Boolean isClosedFlg = false;//完了しているか
        if (issueStatus != null) {
            holder.textStatus.setText((String)issueStatus.get("name"));
            // 背景色設定 (a stored status holds is_closed as 1 or 0; a status no stored master
            // replaced holds the server's true or false)
            //閉じていたら強制的にグレーにする
            if (CommonUtil.getBooleanValue(issueStatus.get("is_closed"))) {
                holder.cellWrapper.setBackgroundResource(R.drawable.selector_list_cell_closed);
                isClosedFlg = true;
            } else{
                holder.cellWrapper.setBackgroundResource(R.drawable.selector_list_cell_normal);
            }
        } else {
            // Without a status map, the text and background are still reset, so a recycled closed
            // row does not stay grey.
            holder.textStatus.setText("");
            holder.cellWrapper.setBackgroundResource(R.drawable.selector_list_cell_normal);
        }

        // 担当者設定
        @SuppressWarnings("unchecked")
        HashMap<String, Object> assignTo = (HashMap<String, Object>)issue.get("assigned_to");
        // full_name is shown when present, otherwise name. An unassigned issue clears the text.
        if (assignTo != null) {
            String n;
            if (assignTo.get("full_name") != null) {
                n = (String)assignTo.get("full_name");
            } else {
                n = (String)assignTo.get("name");
            }
            holder.textAssignedTo.setText(n);
        } else {
            holder.textAssignedTo.setText("");
        }

        // アイコン画像設定
        CommonInfo info = CommonInfo.getInstance();
        // assignTo may still be null here, so the id is read through CommonUtil.getSafeMap. For
        // example, account id 3 and user 42 give <filesDir>/3/icons/42, and a null userID makes
        // the path end in "null".
        Integer userID = (Integer)CommonUtil.getSafeMap(assignTo, "id");
        String path = info.getFilesDir() + "/" +
                info.getCurrentAccount().get("id") + "/icons/" +
                userID;
        // The tag must be set before the task is built, because its constructor copies the tag for
        // the comparison made when loading finishes.
        holder.imageIcon.setTag(path);
        ImageGetTask task = new ImageGetTask(holder.imageIcon);
        task.execute(path);


        // トラッカー設定
        @SuppressWarnings("unchecked")
        HashMap<String, Object> tracker = (HashMap<String, Object>)issue.get("tracker");
        holder.textTracker.setText((String)tracker.get("name"));

        // トラッカーの色設定ができる場合はそれを利用
        if (tracker.get("color") != null) {
            // mutate() keeps the colour change on this badge's own drawable rather than on a state
            // shared with other views. Both branches set a colour, which replaces a recycled row's
            // previous tracker colour.
            GradientDrawable buttonDrawable = (GradientDrawable)holder.textTracker.getBackground().mutate();
            buttonDrawable.setColor((Integer)tracker.get("color"));
        } else {
            GradientDrawable buttonDrawable = (GradientDrawable)holder.textTracker.getBackground().mutate();
            buttonDrawable.setColor(Color.rgb(67, 141, 252));
        }

        // 優先度設定
        @SuppressWarnings("unchecked")
        HashMap<String, String> priority = (HashMap<String, String>)issue.get("priority");
        holder.textPriority.setText(priority.get("name"));

        // 期日設定
        String dueDate = (String)issue.get("due_date");
        //期日を表示用に加工
        String displayDueDate = ModelBase.parseDisplayDate(getContext(), dueDate);
        IssueModel model = new IssueModel();
        @SuppressWarnings("unchecked")
        HashMap<String, Object> closedFlag = (HashMap<String, Object>)issue.get("closed_flag");

        // 期日内かどうかで色分け
        if (model.isExpiredIssue(getContext(), dueDate) && isClosedFlg != true) {
            holder.textDueDate.setTextColor(Constant.ISSUE_DUE_DATE_EXPIRE_COLOR);
        } else {
            holder.textDueDate.setTextColor(Constant.ISSUE_DUE_DATE_NORMAL_COLOR);
        }
        holder.textDueDate.setText(displayDueDate);

        return view;
    }

    /**
     * Loads the assignee icon for one row in the background and sets it only if the ImageView has
     * not been rebound in the meantime.
     */
    class ImageGetTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView image;

        /**
         * The ImageView's tag at the moment the task was created, compared again in onPostExecute.
         */
        private String tag;

        /**
         * The tag must be non-null, because toString() is called on it.
         */
        public ImageGetTask(ImageView _image) {
            image = _image;
            tag = image.getTag().toString();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Locking the shared context lets only one task decode at a time.
            synchronized (context) {
                File srcFile = new File(params[0]);
                String imageFilePath = params[0];
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = false;
                // This decodes at a quarter of the width and height, one sixteenth of the pixels.
                option.inSampleSize = 4;
                Bitmap image = null;
                // A missing icon file falls back to the bundled person icon. A file that exists
                // but fails to decode yields null from decodeFile.
                if (srcFile.exists() == true) {
                    image = BitmapFactory.decodeFile(imageFilePath, option);
                } else {
                    image = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_person);
                }
                return image;
            }
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            // If the tags differ the row now belongs to another issue, so this result is
            // discarded.
            if (tag.equals(image.getTag()) == true) {
                // A null result shows the default person drawable instead.
                if (result != null) {
                    image.setImageBitmap(result);
                } else {
                    image.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_person));
                }
                image.setVisibility(View.VISIBLE);
            }
        }
    }
}
