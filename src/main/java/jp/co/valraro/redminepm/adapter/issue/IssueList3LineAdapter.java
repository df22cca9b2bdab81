/*
 * Renders issue maps as three-line rows showing subject, ID, status, assignee and icon, tracker
 * badge, priority, due date, project, target version and progress. getView recycles rows through a
 * ViewHolder, greys closed issues, and colours an overdue due date unless the issue is closed. For
 * each bind it starts an ImageGetTask that loads the assignee's icon from the current account's
 * icon folder off the main thread. The task remembers the path written to the ImageView's tag and
 * applies its bitmap only if the view still has that tag, so fast scrolling never shows another
 * row's icon.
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
import android.widget.ProgressBar;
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
 * 3行タイプチケット一覧アダプター
 *
 */
public class IssueList3LineAdapter extends AdapterBase {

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
        /**
         * プロジェクト名
         */
        TextView textProjectName;
        /**
         * バージョン名
         */
        TextView textVersionName;
        /**
         * 進捗率
         */
        ProgressBar progDoneRatio;
        /**
         * 進捗率
         */
        TextView textDoneRatio;
    }

    /**
     * Taken once in the constructor from the layout inflater service.
     */
    private LayoutInflater inflater;
    /**
     * Used by ImageGetTask both as the lock around decoding and as the source of resources for the
     * default person icon.
     */
    private final Context context;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param items アイテム
     */
    public IssueList3LineAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
        // The layout given to the superclass is the same one getView inflates for new rows.
        super(context, R.layout.view_row_issue_3line, items);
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
        // The child views are looked up once per inflated row. A recycled row gets its holder back
        // from the tag, so every field below must be rewritten.
        if (convertView == null) {
            view = inflater.inflate(R.layout.view_row_issue_3line, null);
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
            holder.textProjectName = (TextView)view.findViewById(R.id.textProjectName);
            holder.textVersionName = (TextView)view.findViewById(R.id.textVersionName);
            holder.progDoneRatio = (ProgressBar)view.findViewById(R.id.progDoneRatio);
            holder.textDoneRatio = (TextView)view.findViewById(R.id.textDoneRatio);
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

        // ステータス、背景色変更
        @SuppressWarnings("unchecked")
        HashMap<String, Object> issueStatus = (HashMap<String, Object>)issue.get("status");
        // Records whether the issue is closed, for the due-date colouring further down. It stays
        // false when the issue has no status map.
        Boolean isClosedFlg = false;
        if (issueStatus != null) {
            holder.textStatus.setText((String)issueStatus.get("name"));
            // 完了状態なら背景をグレー色に変更
            // Only is_closed equal to 1 (a stored status) or true (a status as the server sent
            // it) counts as closed. A null or any other value uses the normal background, which
            // also resets a recycled closed row.
            if (CommonUtil.getBooleanValue(issueStatus.get("is_closed"))) {
                holder.cellWrapper.setBackgroundResource(R.drawable.selector_list_cell_closed);
                isClosedFlg = true;
            } else {
                holder.cellWrapper.setBackgroundResource(R.drawable.selector_list_cell_normal);
            }
        }

        // 担当者設定
        @SuppressWarnings("unchecked")
        HashMap<String, Object> assignTo = (HashMap<String, Object>)issue.get("assigned_to");
        // The assignee's full_name is preferred over name. With no assignee the text is cleared,
        // so a recycled row drops the old name.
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
        // assignTo is null here for an unassigned issue, so the id is read through
        // CommonUtil.getSafeMap. The path is files dir, current account id, icons, user id:
        // account 3 and user 42 give <filesDir>/3/icons/42. A null userID makes the path end in
        // "null".
        Integer userID = (Integer)CommonUtil.getSafeMap(assignTo, "id");
        String path = info.getFilesDir() + "/" +
                info.getCurrentAccount().get("id") + "/icons/" +
                userID;
        // The path is set as the tag before the task is created, because the constructor captures
        // it and onPostExecute compares it again. A row rebound to another issue therefore ignores
        // the older load.
        holder.imageIcon.setTag(path);
        ImageGetTask task = new ImageGetTask(holder.imageIcon);
        task.execute(path);

        // トラッカー設定
        @SuppressWarnings("unchecked")
        HashMap<String, Object> tracker = (HashMap<String, Object>)issue.get("tracker");
        holder.textTracker.setText((String)tracker.get("name"));
        // トラッカーの色設定ができる場合はそれを利用
        if (tracker.get("color") != null) {
            // mutate() gives this badge its own drawable state, so setting its colour does not
            // recolour other views that share the background. Setting a colour in both branches
            // also replaces a recycled row's earlier colour.
            GradientDrawable buttonDrawable = (GradientDrawable)holder.textTracker.getBackground().mutate();
            buttonDrawable.setColor((Integer)tracker.get("color"));
        } else {
            GradientDrawable buttonDrawable = (GradientDrawable)holder.textTracker.getBackground().mutate();
            // Applied when the tracker map has no color entry.
            buttonDrawable.setColor(Color.rgb(67, 141, 252));
        }

        // 優先度設定
        @SuppressWarnings("unchecked")
        HashMap<String, Object> priority = (HashMap<String, Object>)issue.get("priority");
        holder.textPriority.setText((String)priority.get("name"));

        // 期日設定
        String dueDate = (String)issue.get("due_date");
        // The raw due_date string is kept as well, because the expiry check below works on it
        // rather than on the display text.
        String displayDueDate = ModelBase.parseDisplayDate(getContext(), dueDate);
        IssueModel model = new IssueModel();

        // 期日内かどうかで色分け
        if (model.isExpiredIssue(getContext(), dueDate) && isClosedFlg != true) {
            holder.textDueDate.setTextColor(Constant.ISSUE_DUE_DATE_EXPIRE_COLOR);
        } else {
            holder.textDueDate.setTextColor(Constant.ISSUE_DUE_DATE_NORMAL_COLOR);
        }
        holder.textDueDate.setText(displayDueDate);

        // プロジェクト設定
        @SuppressWarnings("unchecked")
        HashMap<String, Object> project = (HashMap<String, Object>)issue.get("project");
        holder.textProjectName.setText((String)project.get("name"));

        // バージョン名
        @SuppressWarnings("unchecked")
        HashMap<String, String> version = (HashMap<String, String>)issue.get("fixed_version");
        // A missing fixed_version clears the text, so a recycled row does not show another issue's
        // version.
        if (version != null) {
            holder.textVersionName.setText(version.get("name"));
        } else {
            holder.textVersionName.setText("");
        }

        // 進捗率（数値またはマップで返る）
        Object obj = issue.get("done_ratio");
        // done_ratio arrives either as an Integer or as a map. An Integer 60 sets progress 60 and
        // the text 60%. A map supplies the progress in id and the display text ready-made in
        // value.
        if (obj instanceof Integer) {
            holder.progDoneRatio.setProgress((Integer)obj);
            holder.textDoneRatio.setText(obj + "%");
        } else if (obj instanceof HashMap) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> doneRatio = (HashMap<String, Object>)issue.get("done_ratio");
            holder.progDoneRatio.setProgress((Integer)doneRatio.get("id"));
            holder.textDoneRatio.setText((String)doneRatio.get("value"));
        }
       return view;
    }

    /**
     * 画像を読み込むタスク。
     *
     */
    class ImageGetTask extends AsyncTask<String, Void, Bitmap> {
        // アイコン画像
        private ImageView image;

        // タスクを起動した際にビューに設定されているタグ
        private String tag;

        /**
         * The ImageView's tag must already be set, because it is read and converted to a String
         * here.
         */
        public ImageGetTask(ImageView _image) {
            image = _image;
            tag = image.getTag().toString();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Every task of this adapter locks the same context, so decodes run one at a time even
            // if tasks execute in parallel.
            synchronized (context) {
                File srcFile = new File(params[0]);
                String imageFilePath = params[0];
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = false;
                // A sample size of 4 decodes the image at a quarter of its width and height, which
                // is one sixteenth of the pixels.
                option.inSampleSize = 4;
                Bitmap image = null;
                // If no icon file exists at the path, the bundled person icon is decoded instead.
                // If the file exists but cannot be decoded, decodeFile returns null, which
                // onPostExecute handles.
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

            // 既に違うビューに使いまわされていたら設定しない
            if (tag.equals(image.getTag()) == true) {
                // A null bitmap from a failed decode falls back to the default person drawable.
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
