/*
 * Shows the attachments of the issue passed in the activity's "issue" extra, opens a tapped
 * attachment with an app the user picks, and uploads new files or bitmaps for that issue. The list
 * on screen and the issue map share one attachments list object, so each upload adds a row that
 * also travels in the issue handed back to the caller. Each successful upload also adds a token
 * entry to the issue's "attachment_tokens" list. Download and upload work runs inside LoadingView
 * subclasses, where doBackground fills fields that finish then reads. After an upload, finish
 * passes any error text to attachmentFinish, which ends the activity with RESULT_OK and the issue,
 * either at once or from the error dialog's OK button.
 */
package jp.co.valraro.redminepm.view.fragment.issue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.DateUtil;
import jp.co.valraro.pmfw.util.Dialog;
import jp.co.valraro.pmfw.util.GoogleAnalytics;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.pmfw.util.ImageUtil;
import jp.co.valraro.pmfw.util.LoadingView;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.adapter.issue.AttachmentListAdapter;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.IssueModel;

/**
 * 添付ファイルリスト.
 */
public class AttachmentListFragment extends FragmentBase {
    /**
     * サーバから取得した添付ファイルリスト.
     */
    private ArrayList<HashMap<String, Object>> attachmentList = new ArrayList<HashMap<String, Object>>();

    /**
     * 課題情報.
     */
    private HashMap<String, Object> issue;

    /**
     * 課題モデル.
     */
    private IssueModel model = new IssueModel();

    /**
     * Needs the activity's intent to carry the issue map under "issue", because the map is used
     * straight away to read and store its lists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attachment_list,
                                     container,
                                     false);

        issue = (HashMap<String, Object>) (getActivity()
                .getIntent()
                .getSerializableExtra("issue"));

        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String, Object>> tempList =
                (ArrayList<HashMap<String, Object>>)
                        (issue.get("attachments"));
        // The field now points at the same list object stored in the issue map, so rows added
        // later also appear under the issue's "attachments" key.
        attachmentList = tempList;

        // Both upload paths add to this list, so it is created here before any upload can run.
        if (issue.get("attachment_tokens") == null) {
            issue.put("attachment_tokens",
                      new ArrayList<HashMap<String, Object>>());
        }

        // A missing list is replaced by an empty one and stored back in the issue, which keeps the
        // shared-list rule above for issues that had no attachments.
        if (attachmentList == null) {
            attachmentList = new ArrayList<HashMap<String, Object>>();
            issue.put("attachments", attachmentList);
        }

        ListView listView = (ListView) view.findViewById(R.id.listAttachment);
        AttachmentListAdapter adapter = new AttachmentListAdapter(
                getActivity(),
                R.layout.view_row_attachment_list,
                attachmentList);
        listView.setAdapter(adapter);

        // The app-specific external files directory is looked up once here and passed to
        // downloadAttachment for every download started from this list.
        final File f = getActivity().getExternalFilesDir(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView,
                                    View view,
                                    final int i,
                                    long l) {
                // Only rows with a "content_url" can be downloaded; rows added by the upload
                // methods in this class hold only a "filename", so tapping them shows the warning
                // dialog below instead.
                if (attachmentList.get(i).get("content_url") != null) {

                    // 非同期処理（ダウンロード）
                    LoadingView lv = new LoadingView(getActivity(),
                                                     "",
                                                     getString(
                                                             R.string.loading)) {

                        // Error text for finish; it stays null when the response had a body, and a
                        // null or empty value selects the viewer branch.
                        private String msg;

                        // Looked up when the LoadingView is built, so doBackground reads this
                        // field rather than calling getString.
                        private String errorMessage =
                                getString(R.string.err_msg_error);

                        // Saved file to open; stays null when no body came back, so finish then
                        // opens nothing.
                        private File attachmentFile;

                        private String contentType;

                        private String selectAppMessage =
                                getString(
                                        R.string.attachment_select_app);

                        // Works on the row at the tapped position i captured by the click
                        // listener: fetches its "content_url" and, when bytes came back, saves
                        // them through downloadAttachment.
                        public void doBackground() {

                            HashMap<String, Object> attachment =
                                    attachmentList.get(i);
                            String url =
                                    (String) attachment.get("content_url");
                            HttpRequest.Response response =
                                    model.getAttachment(url);

                            // A null body sets the generic error text, so finish shows an error
                            // dialog instead of starting a viewer.
                            if (response.getBinary() == null) {
                                msg = errorMessage;
                            } else {
                                try {
                                    attachmentFile = model.downloadAttachment(
                                            response.getBinary(), f,
                                            attachment);
                                } catch (Exception e) {
                                    // A failure while saving is rethrown unchecked, which leaves
                                    // attachmentFile and contentType unset.
                                    throw new RuntimeException(e);
                                }
                                contentType = response.getContentType();
                            }
                        }

                        public void finish() {
                            super.finish();

                            // Nothing is shown once the fragment is detached from its activity.
                            if (getActivity() == null) {
                                return;
                            }
                            // An empty message counts the same as no message, so the viewer branch
                            // runs.
                            if ((msg != null) && (!"".equals(msg))) {
                                Dialog dialog =
                                        new Dialog(getActivity());
                                dialog.showOk(getString(
                                                      R.string.dialog_title_error),
                                              msg,
                                              getString(R.string.dialog_ok));
                            } else {
                                if (attachmentFile != null) {
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW);
                                    // The viewer is chosen from the file and the content type
                                    // from the response. A null type leaves the intent with no
                                    // type. The file goes out as a content URI of the app's
                                    // FileProvider (a file:// URI throws from API 24).
                                    intent.setDataAndType(FileProvider.getUriForFile(getActivity(),
                                                                  "jp.co.valraro.redminepm.provider",
                                                                  attachmentFile),
                                                          contentType);
                                    // Lets the app picked in the chooser read the content URI
                                    // handed out by the provider.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    getActivity().startActivity(
                                            Intent.createChooser(intent,
                                                                 selectAppMessage));
                                }
                            }
                        }

                    };
                    lv.execute();

                } else {
                    // ファイルのリンクができない場合
                    Dialog d = new Dialog(getActivity());
                    d.showOk(
                            getString(R.string.dialog_title_warning),
                            getActivity().getString(R.string.err_msg_file_click),
                            getString(R.string.dialog_ok));
                }
            }
        });

        return view;
    }

    /**
     * 画像をアップロード添付.
     *
     * @param image 画像ビットマップ.
     */
    public void uploadAttachmentImage(Bitmap image) {

        // A final local that the anonymous listener and LoadingView below can capture.
        final Bitmap finalImage = image;

        Dialog d = new Dialog(getActivity());
        // Offers two sizes with index 0, the original size, preselected; the chosen index i picks
        // the resize branch and the analytics event in doBackground.
        d.showSingleChoiceItems(new String[]{getString(R.string.dialog_size_original),
                                             getString(R.string.dialog_size_640_480)},
                                0,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialogInterface,
                                                        final int i) {

                                        // The choice dialog is closed before the upload task
                                        // starts.
                                        dialogInterface.dismiss();
                                        LoadingView lv = new LoadingView(
                                                getActivity(),
                                                "",
                                                getString(
                                                        R.string.processing)) {

                                            private String message;

                                            public void doBackground() {

                                                Bitmap img = finalImage;

                                                // Index 1 resizes the bitmap with ImageUtil before
                                                // upload; index 0 sends the bitmap as given.
                                                if (i == 1) {
                                                    // 640 x 480リサイズ
                                                    img = ImageUtil.resizeImage(finalImage,
                                                                                480f, 640f,
                                                                                true);
                                                }

                                                IssueModel.AttachmentResult result =
                                                        model.uploadAttachment(img);

                                                // Only HTTP 201 Created counts as success; any other
                                                // status takes the error path with the result's
                                                // message and adds nothing.
                                                if (result.getStatusCode() ==
                                                        HttpURLConnection.HTTP_CREATED) {
                                                    ArrayList<HashMap<String, Object>> tokens =
                                                            (ArrayList<HashMap<String, Object>>)
                                                                    issue.get("attachment_tokens");
                                                    HashMap<String, Object> map =
                                                            new HashMap<String, Object>();

                                                    // プロパティに追加
                                                    String fileName = getFileName();

                                                    // The same generated name goes into the token entry
                                                    // and the new list row, and the content type is
                                                    // fixed to JPEG to match the ".jpg" name from
                                                    // getFileName.
                                                    map.put("token", result.getToken());
                                                    map.put("filename", fileName);
                                                    map.put("content_type", "image/jpeg");
                                                    tokens.add(map);

                                                    // リストに追加
                                                    HashMap<String, Object> attachment =
                                                            new HashMap<String, Object>();
                                                    attachment.put("filename", fileName);
                                                    // No adapter refresh follows this add;
                                                    // attachmentFinish then ends the activity, either at
                                                    // once or from the error dialog.
                                                    attachmentList.add(attachment);

                                                    // GoogleAnalytics
                                                    if (i == 0) {
                                                        // オリジナルサイズ
                                                        GoogleAnalytics.sendEvent("Attachment",
                                                                                  "a_FileOriginal",
                                                                                  "Android",
                                                                                  getActivity());
                                                    } else if (i == 1) {
                                                        // 640 x 480
                                                        GoogleAnalytics.sendEvent("Attachment",
                                                                                  "a_File640_480",
                                                                                  "Android",
                                                                                  getActivity());
                                                    }
                                                } else {
                                                    // エラー
                                                    message = result.getErrorMessage();
                                                }
                                            }

                                            public void finish() {
                                                super.finish();
                                                // message is null on success, which makes
                                                // attachmentFinish return the issue and close the
                                                // activity right away.
                                                attachmentFinish(message);
                                            }
                                        };

                                        lv.execute();
                                    }
                                }, getString(R.string.dialog_cancel)
        );
    }

    /**
     * ファイルをアップロードし添付.
     *
     * @param is       InputStream.
     * @param fileName ファイル名.
     * @param type     コンテントタイプ.
     */
    public void uploadAttachment(InputStream is, String fileName, String type) {

        LoadingView lv = new LoadingView(getActivity(),
                                         "",
                                         getString(R.string.processing)) {

            private String message;

            public void doBackground() {

                // The whole stream is read into memory before upload; the stream is closed on both
                // the success and failure paths, and a read failure is rethrown unchecked after
                // the close attempt.
                byte[] b;
                try {
                    b = CommonUtil.getBytes(is);
                    is.close();
                } catch (Exception e) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                    throw new RuntimeException(e);
                }

                IssueModel.AttachmentResult result =
                        model.uploadAttachment(b);

                // Same success rule as the image upload: only 201 Created adds entries, and the
                // caller's fileName and type are stored unchanged in the token entry.
                if (result.getStatusCode() ==
                        HttpURLConnection.HTTP_CREATED) {

                    ArrayList<HashMap<String, Object>> tokens =
                            (ArrayList<HashMap<String, Object>>)
                                    issue.get("attachment_tokens");
                    HashMap<String, Object> map =
                            new HashMap<String, Object>();

                    // プロパティに追加
                    map.put("token", result.getToken());
                    map.put("filename", fileName);
                    map.put("content_type", type);
                    tokens.add(map);

                    // リストに追加
                    HashMap<String, Object> attachment =
                            new HashMap<String, Object>();
                    attachment.put("filename", fileName);
                    attachmentList.add(attachment);

                    // GoogleAnalytics
                    // オリジナルサイズ
                    GoogleAnalytics.sendEvent("Attachment",
                                              "a_FileOriginal",
                                              "Android",
                                              getActivity());
                } else {
                    // エラー
                    message = result.getErrorMessage();
                }
            }

            public void finish() {
                super.finish();
                attachmentFinish(message);
            }
        };

        lv.execute();
    }

    /**
     * ファイル名取得.
     *
     * @return ファイル名.
     */
    public String getFileName() {

        DateUtil du = DateUtil.getInstance(getActivity());

        String date = du.getDateTimeMinute(new Date());
        Pattern pattern = Pattern.compile("/");
        // Every "/" in the formatted date becomes "-" so the name holds no path separator; a
        // formatted string "a/b/c d" gives "file_a-b-c d.jpg".
        String fileDate = pattern.matcher(date).replaceAll("-");

        StringBuilder sb = new StringBuilder();
        sb.append("file_");
        sb.append(fileDate);
        sb.append(".jpg");

        return sb.toString();
    }

    /**
     * 添付ファイル処理終了後の処理.
     *
     * @param message エラーメッセージ.
     */
    private void attachmentFinish(String message) {

        // Returns with no effect once the fragment is detached, since every branch below needs the
        // activity.
        if (getActivity() == null) {
            return;
        }

        // End step run from the error dialog's OK button: hands the issue, with any tokens added
        // so far, back with RESULT_OK and closes the activity.
        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface,
                                        int i) {
                        Intent intent = new Intent();
                        intent.putExtra("issue", issue);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                };

        // Both outcomes return RESULT_OK with the issue, so tokens from earlier successful uploads
        // still reach the caller even when this upload failed.
        if ((message != null) &&
                (!"".equals(message))) {

            // エラーメッセージ
            Dialog dialog = new Dialog(getActivity());
            dialog.showOk(getString(R.string.dialog_title_error),
                          message,
                          getString(R.string.dialog_ok),
                          listener);
        } else {
            // 正常に処理終了

            Intent intent = new Intent();
            intent.putExtra("issue", issue);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
