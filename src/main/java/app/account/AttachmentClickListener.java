/*
 * Opens the file viewer for one issue attachment when its view is tapped, passing the attachment
 * with deletion allowed, and starts it for a result from the owning issue detail screen.
 */
package app.account;

import android.content.Intent;
import android.view.View;

import jp.co.valraro.redminepm.activity.FileViewActivity;
import jp.co.valraro.redminepm.activity.IssueDetailActivity;
import jp.co.valraro.redminepm.dto.AttachmentDTO;

public final class AttachmentClickListener implements View.OnClickListener {

    public final AttachmentDTO attachment;

    public final IssueDetailActivity activity;

    public AttachmentClickListener(AttachmentDTO dto, IssueDetailActivity activity) {
        this.attachment = dto;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity.getActivity(), FileViewActivity.class);
        intent.putExtra("attachment", this.attachment);
        intent.putExtra("isDeletionEnabled", true);
        IssueDetailActivity activity = this.activity;
        // The activity's edit request code tags the viewer's returned result, so the issue detail
        // screen can match it to this launch.
        activity.startActivityForResult(intent, activity.getEditRequestCode());
    }
}
