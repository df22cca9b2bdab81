package jp.co.valraro.redminepm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.ui.ids.ViewIds;
import java.util.ArrayList;
import java.util.Date;
import jp.co.valraro.redminepm.activity.IssueEditActivity;
import jp.co.valraro.redminepm.dto.AttachmentDTO;
import jp.co.valraro.redminepm.dto.IssueDTO;
import jp.co.valraro.redminepm.dto.NameDTO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An attachment row of the issue editor. */
@RunWith(RobolectricTestRunner.class)
public class IssueWikiTest {
  @Before
  public void createDatabase() {
    new AccountTest().createDatabase();
  }

  @Test
  public void anAttachmentRowShowsItsFileNameAndSize() {
    ArrayList<AttachmentDTO> files = new ArrayList<>();
    files.add(new AttachmentDTO(0, 1, null, null, new NameDTO(1, "Redmine Admin"), 1536, "notes.txt", null, new Date(), "text/plain", null));
    IssueDTO issue = new IssueDTO(null, new NameDTO(1, "Demo project"), 1, null, null, null, null, null, null, "Subject", null, null, null,
        0, null, null, new Date(), new Date(), null, 0.0, 0.0, null, null, files, null, null, null);
    IssueEditActivity editor = Robolectric.buildActivity(IssueEditActivity.class, new Intent().putExtra("issue", issue)).setup().get();
    View row = ((ViewGroup) editor.findViewById(ViewIds.issueEditAttachmentList)).getChildAt(0);
    assertEquals("notes.txt", ((TextView) row.findViewById(R.id.issueDetailAttachmentName)).getText().toString());
    assertEquals("1.5KB", ((TextView) row.findViewById(R.id.issueDetailAttachmentSize)).getText().toString());
  }
}
