/*
 * Handles the server's reply to an attachment delete on the file view screen. On success it only
 * runs the completion callback; on failure it maps the HTTP status to a localized message and
 * shows it in an error dialog.
 */
package app.account;

import app.network.DialogHelper;
import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.activity.FileViewActivity;
import jp.co.valraro.redminepm.dto.EmptyDTO;

/**
 * ファイル削除のコールバック.
 */
public final class FileDeleteCallback implements ResponseListener<EmptyDTO> {

  /**
   * {@inheritDoc}
   */
  @Override
  public void onError(final int errorStatus, final String errorMessage) {
    String message;
    // 401 maps to the not-permitted-to-delete text and 403 to the generic permission error; any
    // other status, such as 0 or 500, falls to the system error text.
    switch (errorStatus) {
      case 401:
        message = this.activity.getString(R.string.ISSUE_ATTACHMENT_DELETE_NOT_PERMITTED);
        break;
      case 403:
        message = this.activity.getString(R.string.ERROR_PERMISSION_ERROR);
        break;
      default:
        message = this.activity.getString(R.string.ERROR_SYSTEM);
    }
    // The dialog is built on the Activity that the screen returns from getActivity().
    new DialogHelper(this.activity.getActivity()).showErrorDialog(message);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onSuccess(final HttpResponse<EmptyDTO> response) {
    // No dialog or list update happens here; whatever follows a delete is left to the callback.
    this.onDone.invoke();
  }

  public final FileViewActivity activity;
  public final kotlin.jvm.functions.Function0<kotlin.Unit> onDone;

  /**
   * @param activityParam 対象画像表示アクティビティ
   * @param deleteDone 完了コールバック
   */
  public FileDeleteCallback(final FileViewActivity activityParam, final kotlin.jvm.functions.Function0<kotlin.Unit> deleteDone) {
    this.activity = activityParam;
    this.onDone = deleteDone;
  }
}
