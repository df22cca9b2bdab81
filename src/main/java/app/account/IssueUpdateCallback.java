/*
 * Handles the reply to an issue update from the edit screen. On success it clears the edited flag,
 * sets the updated flag, shows a long toast near the top unless the screen is finishing, and
 * closes the screen with RESULT_OK and an isIssueUpdated extra. On failure it shows the server
 * message or a system error and hides the loader, leaving the screen open.
 */
package app.account;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import app.network.DialogHelper;
import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.activity.IssueEditActivity;
import jp.co.valraro.redminepm.dto.EmptyDTO;

/**
 * チケット更新のコールバック
 */
public final class IssueUpdateCallback implements ResponseListener<EmptyDTO> {

  /**
   * 更新に成功したのでメッセージを表示して編集画面を閉じる.
   * @param response response
   */
  @Override
  public void onSuccess(final HttpResponse<EmptyDTO> response) {
    // The edits are now stored on the server; ImageUploadCallback sets this flag again when a new
    // attachment arrives.
    this.activity.isCommentEdited = false;
    this.activity.isIssueUpdated = true;
    final Activity toastActivity = this.activity.getActivity();
    final String message = this.activity.getString(R.string.INFO_UPDATED);
    // The toast is skipped for a finishing Activity, but the result and finish below still happen.
    if (!toastActivity.isFinishing()) {
      final Toast toast = Toast.makeText(toastActivity, message, Toast.LENGTH_LONG);
      // Placed at the top, pushed down by the commonToastYOffsetMargin dimension in pixels.
      toast.setGravity(Gravity.TOP, 0,
          toastActivity.getResources().getDimensionPixelSize(R.dimen.commonToastYOffsetMargin));
      toast.show();
    }
    final Activity finishActivity = this.activity;
    Intent intent = new Intent();
    // The result carries isIssueUpdated=true so the screen that started this one can tell an
    // update happened.
    intent.putExtra("isIssueUpdated", true);
    finishActivity.setResult(Activity.RESULT_OK, intent);
    this.activity.finish();
  }

  public final IssueEditActivity activity;

  /**
   * Cancel progress and alert message.
   * @param errorStatus http status
   * @param errorMessage error message
   */
  @Override
  public void onError(final int errorStatus, final String errorMessage) {
    final DialogHelper dialog = new DialogHelper(this.activity.getActivity());
    final String msg;
    if (errorMessage != null) {
      msg = errorMessage;
    } else {
      msg = this.activity.getString(R.string.ERROR_SYSTEM);
    }
    dialog.showErrorDialog(msg);
    // The loader is hidden only here; on success the screen finishes instead.
    IssueEditActivity.getLoader(this.activity).hide();
  }

  /** @param activity 呼び出しアクティビティ */
  public IssueUpdateCallback(final IssueEditActivity activity) {
    this.activity = activity;
  }
}
