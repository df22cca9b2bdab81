/*
 * Handles the reply to an image upload on the issue edit screen. On success it takes the
 * attachment from the response body, sets its file name and a JPEG content type, appends it to the
 * screen's attachment list and adds its view; on failure it shows the server message or a system
 * error. In both outcomes onDone runs last, so a caller can end its progress state whatever the
 * result.
 */
package app.account;

import java.io.File;

import app.network.DialogHelper;
import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.activity.IssueEditActivity;
import jp.co.valraro.redminepm.dto.AttachmentDTO;
import jp.co.valraro.redminepm.dto.UploadDTO;

/**
 * 画像アップロードのコールバック
 */
public final class ImageUploadCallback implements ResponseListener<UploadDTO> {

  /**
   * {@inheritDoc}
   */
  @Override
  public void onSuccess(final HttpResponse<UploadDTO> response) {
    // A null response, body or upload gives no attachment; the screen is then left as it was, but
    // onDone still runs.
    final UploadDTO result = response != null ? response.body : null;
    final AttachmentDTO attachment = result != null ? result.getUpload() : null;
    if (attachment != null) {
      // IssueUpdateCallback clears this flag again after a successful update.
      this.activity.isCommentEdited = true;
      // The name comes from the local file, not the server reply, and the content type is fixed to
      // image/jpeg whatever the file holds.
      attachment.setFileName(this.file.getName());
      attachment.setContentType("image/jpeg");
      this.activity.attachments.add(attachment);
      // The view index is the new last position: with two attachments present, the list grows to
      // three and the view is added at index 2.
      this.activity.addAttachmentView(this.activity.attachments.size() - 1, attachment);
    }
    onDone.invoke();
  }

  public final IssueEditActivity activity;
  public final File file;
  public final kotlin.jvm.functions.Function0 onDone;

  /**
   * Constructor.
   * @param activityParam チケット編集画面
   * @param imageTarget 対象ファイル
   */
  public ImageUploadCallback(final IssueEditActivity activityParam, final File imageTarget,
                             final kotlin.jvm.functions.Function0 onDone) {
    this.activity = activityParam;
    this.file = imageTarget;
    this.onDone = onDone;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onError(final int errorStatus, final String errorMessage) {
    final String msg;
    final DialogHelper dialog = new DialogHelper(this.activity.getActivity());
    // A server-supplied message wins; only a null one falls back to the system error text.
    if (errorMessage != null) {
      msg = errorMessage;
    } else {
      msg = this.activity.getString(R.string.ERROR_SYSTEM);
    }
    dialog.showErrorDialog(msg);
    this.onDone.invoke();
  }
}
