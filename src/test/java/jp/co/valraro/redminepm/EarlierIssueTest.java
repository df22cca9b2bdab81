/*
 * Drives the issue screens under Robolectric against the local Redmine. It seeds issues with ruby
 * and checks the results either in the list's adapter or over the REST API with get. Each test
 * saves the admin account on a fresh database, opens Demo project from the Projects tab, and then
 * walks the screens with next, which builds whatever the current screen last started. When a
 * screen that returns a result finishes, close hands that result back to its parent through
 * receiveResult. Subjects carry mark so that tests find their own issues on a server that keeps
 * rows from other runs.
 */
package jp.co.valraro.redminepm;

import static jp.co.valraro.redminepm.EarlierApp.find;
import static jp.co.valraro.redminepm.EarlierApp.leaveWhileWaiting;
import static jp.co.valraro.redminepm.EarlierApp.next;
import static jp.co.valraro.redminepm.EarlierApp.nextScreen;
import static jp.co.valraro.redminepm.EarlierApp.ruby;
import static jp.co.valraro.redminepm.EarlierApp.save;
import static jp.co.valraro.redminepm.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import javax.imageio.ImageIO;
import jp.co.valraro.pmfw.util.DatabaseManager;
import jp.co.valraro.redminepm.view.activity.GlobalNavigationActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The earlier version's issues against the local Redmine: list and its setup, edit, create, spent hours, a picture. */
@RunWith(RobolectricTestRunner.class)
public class EarlierIssueTest {
  /** Marks what a test makes on the shared server, so it finds its own rows among others'. */
  private final String mark = "W10t" + System.currentTimeMillis();

  /** Each test has a new app folder; the database helper is a singleton that outlives it. */
  @Before
  public void freshDatabase() {
    DatabaseManager.getInstance().setHelper(null);
  }

  /** Makes an issue in demo with that subject and further attributes; returns its id. */
  private static int issue(String subject, String attributes) throws Exception {
    // The attributes string must begin with a comma, as each caller's does. The subject is put
    // inside single quotes, so it must not contain one. Ruby prints the id, which is parsed back.
    return Integer.parseInt(ruby("puts Issue.create!(project: p, tracker: p.trackers.first, author: admin, "
        + "priority: IssuePriority.default || IssuePriority.first, subject: '" + subject + "'" + attributes + ").id"));
  }

  /** GET of a REST path as admin. */
  private static JSONObject get(String path) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:3000/" + path).openConnection();
    // Sends the admin login as Basic authentication on each request.
    connection.setRequestProperty("Authorization",
        "Basic " + Base64.getEncoder().encodeToString("admin:admin123".getBytes(StandardCharsets.UTF_8)));
    // getInputStream throws on an error status, so a missing issue fails the test here.
    try (InputStream in = connection.getInputStream()) {
      return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  /** Saves the admin account from the start on a fresh database, then taps Demo project on the Projects tab. */
  private Activity demoIssueList() throws Exception {
    Activity form = save("admin", "admin123");
    Activity tabs = Robolectric.buildActivity(GlobalNavigationActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
    // Tapping the project opens its issue list, which next then brings up.
    tapRow(tabs, R.id.listProject, "name", "Demo project");
    return next(tabs);
  }

  /** Hands the result of a screen that has finished back to the screen that opened it. */
  private static void close(Activity child, Activity parent) throws InterruptedException {
    await(child::isFinishing);
    assertTrue(child.isFinishing());
    // The child's own intent is the one the parent started, and receiveResult needs it to match
    // the request code.
    shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    // Lets whatever the result handler posted to the main thread run before the test reads the
    // parent's views.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The issue maps the screen's (pull-to-refresh) list holds. */
  private static List<HashMap<?, ?>> rows(Activity screen, int listId) {
    ListAdapter adapter = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView().getAdapter();
    List<HashMap<?, ?>> rows = new ArrayList<>();
    // The adapter is null until the list is first filled, and that counts as no rows.
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      // Items that are not maps, such as header positions, are left out.
      if (adapter.getItem(i) instanceof HashMap) {
        rows.add((HashMap<?, ?>) adapter.getItem(i));
      }
    }
    return rows;
  }

  private static List<Object> values(List<HashMap<?, ?>> rows, String key) {
    List<Object> values = new ArrayList<>();
    rows.forEach(row -> values.add(row.get(key)));
    return values;
  }

  /** Taps the row of the screen's list whose map has that value, once it is listed. */
  private static void tapRow(Activity screen, int listId, String key, Object value) throws InterruptedException {
    await(() -> values(rows(screen, listId), key).contains(value));
    ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
    // The adapter counts header views before the maps, so the map's index is shifted by them: with
    // one header and the value in the third map, at is 1 + 2 = 3.
    int at = list.getHeaderViewsCount() + values(rows(screen, listId), key).indexOf(value);
    list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
  }

  /** Opens the issue with that subject from the list, then its editor. */
  private static Activity editor(Activity list, String subject) throws Exception {
    tapRow(list, R.id.listIssue, "subject", subject);
    Activity detail = next(list);
    // The detail counts as loaded once the author name has text.
    await(() -> ((TextView) detail.findViewById(R.id.textAuthorName)).length() > 0);
    // Menu item 1 of the detail opens the editor.
    shadowOf(detail).clickMenuItem(1);
    return next(detail);
  }

  /** Types into the field of the open text dialog and presses OK. */
  private static void typeInDialog(String text) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The first EditText anywhere in the dialog's view tree gets the text.
    find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Lets work that the OK button posted run before the next tap.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Picks the item with that label in the open choice dialog. */
  private static void pick(String label) {
    ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
    int at = 0;
    // The label must be among the items; the index rises until getItem matches it.
    while (!label.equals(items.getAdapter().getItem(at))) {
      at++;
    }
    items.performItemClick(items.getAdapter().getView(at, null, items), at, items.getAdapter().getItemId(at));
  }

  /** Saves the list setup with these radio buttons checked, and hands the result to the list. */
  private static void setup(Activity list, int... radios) throws InterruptedException {
    // Menu item 1 of the list opens its setup screen; on the setup, menu item 1 saves.
    shadowOf(list).clickMenuItem(1);
    Activity setup = next(list);
    for (int radio : radios) {
      setup.findViewById(radio).performClick();
    }
    shadowOf(setup).clickMenuItem(1);
    close(setup, list);
  }

  @Test
  public void theListShowsTheSeededIssuesAndItsSetupNarrowsIt() throws Exception {
    // One issue in a closed status, which the first setup below leaves out.
    issue("Closed " + mark, ", status: IssueStatus.where(is_closed: true).first");
    // One issue on demo's last tracker, for the badge colour check.
    issue("Tracker " + mark, ", tracker: p.trackers.last");
    Activity list = demoIssueList();
    await(() -> !rows(list, R.id.listIssue).isEmpty());

    setup(list, R.id.radioSortIssueId, R.id.radioOrderAsc);
    // The list reloads after the setup is handed back, so the test waits for First issue at the
    // top.
    await(() -> values(rows(list, R.id.listIssue), "subject").indexOf("First issue") == 0);
    List<Object> ascending = values(rows(list, R.id.listIssue), "subject");
    // Ascending by id, the three seeded issues come first.
    assertEquals(List.of("First issue", "Second issue", "Third issue"), ascending.subList(0, 3));
    assertFalse(ascending.contains("Closed " + mark));

    setup(list, R.id.radioFilterClosed, R.id.radioOrderDesc);
    await(() -> values(rows(list, R.id.listIssue), "subject").contains("Closed " + mark));
    List<Object> closed = values(rows(list, R.id.listIssue), "subject");
    // With the closed filter, an open issue such as First issue is gone.
    assertFalse(closed.contains("First issue"));

    // Each row's tracker badge keeps its own tracker's colour.
    setup(list, R.id.radioFilterOpened, R.id.radioOrderDesc);
    // In descending order, the issue made last in this test is at the top.
    await(() -> values(rows(list, R.id.listIssue), "subject").indexOf("Tracker " + mark) == 0);
    List<Object> trackers = new ArrayList<>();
    rows(list, R.id.listIssue).forEach(row -> trackers.add(((HashMap<?, ?>) row.get("tracker")).get("name")));
    int other = 1;
    // Finds the first row whose tracker name differs from the top row's; the list must hold one.
    while (trackers.get(other).equals(trackers.get(0))) {
      other++;
    }
    ListView view = ((PullToRefreshListView) list.findViewById(R.id.listIssue)).getRefreshableView();
    // Row views are built fresh from the adapter at positions past the headers: the top row, and
    // the row found above.
    View newest = view.getAdapter().getView(view.getHeaderViewsCount(), null, view);
    View older = view.getAdapter().getView(view.getHeaderViewsCount() + other, null, view);
    // The badge background is a GradientDrawable whose colour must differ between the two
    // trackers.
    assertNotEquals(((GradientDrawable) newest.findViewById(R.id.textTracker).getBackground()).getColor(),
        ((GradientDrawable) older.findViewById(R.id.textTracker).getBackground()).getColor());
  }

  @Test
  public void anEditedSubjectAndStatusReachTheServer() throws Exception {
    // Redmine 5 offers a new issue only its default status: the editor's statuses come from the
    // new-issue form, so new issues may also start In Progress here.
    ruby("t = p.trackers.first; r = Role.givable.first; ['New', 'In Progress'].each { |s| "
        + "WorkflowTransition.find_or_create_by!(tracker_id: t.id, role_id: r.id, old_status_id: 0, new_status_id: IssueStatus.find_by(name: s).id) }");
    int id = issue("Edit " + mark, "");
    // A second issue, whose id is typed in as the parent.
    int parent = issue("Parent " + mark, "");
    Activity edit = editor(demoIssueList(), "Edit " + mark);

    // A typed parent stays through picking the project again, which rebuilds the screen.
    edit.findViewById(R.id.btnParentIssueID).performClick();
    typeInDialog(String.valueOf(parent));
    edit.findViewById(R.id.btnProject).performClick();
    pick("Demo project");

    edit.findViewById(R.id.btnSubject).performClick();
    typeInDialog("Edited " + mark);
    edit.findViewById(R.id.btnStatus).performClick();
    pick("In Progress");
    // The picked status shows on the screen before the save.
    assertEquals("In Progress", ((TextView) edit.findViewById(R.id.textStatus)).getText().toString());
    // Menu item 1 of the editor saves.
    shadowOf(edit).clickMenuItem(1);
    // The editor finishes once the save is done, so the server is read only after that.
    await(edit::isFinishing);

    JSONObject saved = get("issues/" + id + ".json").getJSONObject("issue");
    assertEquals("Edited " + mark, saved.getString("subject"));
    assertEquals("In Progress", saved.getJSONObject("status").getString("name"));
    // The parent survived the project pick and reached the server.
    assertEquals(parent, saved.getJSONObject("parent").getInt("id"));
  }

  @Test
  public void aCreatedIssueAppearsOnTheServer() throws Exception {
    Activity list = demoIssueList();
    await(() -> !rows(list, R.id.listIssue).isEmpty());
    // Menu item 2 of the list opens an empty editor for a new issue.
    shadowOf(list).clickMenuItem(2);
    Activity edit = next(list);
    // The new issue starts in the project the list belongs to.
    assertEquals("Demo project", ((TextView) edit.findViewById(R.id.textProject)).getText().toString());

    edit.findViewById(R.id.btnSubject).performClick();
    typeInDialog("Created " + mark);
    shadowOf(edit).clickMenuItem(1);
    // Handing the result back makes the list refresh, which the wait below relies on.
    close(edit, list);

    await(() -> values(rows(list, R.id.listIssue), "subject").contains("Created " + mark));
    // Exactly one issue has this subject, so the save did not send it twice.
    assertEquals("1", ruby("puts Issue.where(project: p, subject: 'Created " + mark + "').count"));
  }

  @Test
  public void aSaveLeftWhileItWaitsEndsQuietly() throws Exception {
    Activity list = demoIssueList();
    await(() -> !rows(list, R.id.listIssue).isEmpty());
    shadowOf(list).clickMenuItem(2);
    // The controller is kept so that leaveWhileWaiting destroys this editor and does not build
    // another.
    ActivityController<Activity> edit = nextScreen(list);
    edit.get().findViewById(R.id.btnSubject).performClick();
    typeInDialog("Left " + mark);
    // The save, started against a server that never answers, must end quietly after the editor is
    // gone.
    leaveWhileWaiting(() -> edit, editor -> shadowOf(editor).clickMenuItem(1));
  }

  @Test
  public void aSpentHourEntryAddedInTheEditorIsOnTheServerAfterSave() throws Exception {
    int id = issue("Hours " + mark, "");
    Activity edit = editor(demoIssueList(), "Hours " + mark);

    edit.findViewById(R.id.layoutSpentHours).performClick();
    Activity hours = next(edit);
    // The header text is set once the list of hours has loaded.
    await(() -> ((TextView) hours.findViewById(R.id.textSpentHourListHeader)).length() > 0);
    // Menu item 1 adds an entry.
    shadowOf(hours).clickMenuItem(1);
    Activity entry = next(hours);
    // A lone decimal point is taken as no hours, and the entry can still be typed over.
    entry.findViewById(R.id.btnEstimatedHours).performClick();
    typeInDialog(".");
    entry.findViewById(R.id.btnEstimatedHours).performClick();
    typeInDialog("1.25");
    entry.findViewById(R.id.btnComment).performClick();
    typeInDialog(mark);
    shadowOf(entry).clickMenuItem(1);
    close(entry, hours);
    // Going back from the hours list finishes it with a result, which close hands to the editor.
    hours.onBackPressed();
    close(hours, edit);
    // The editor shows the added hours before the issue is saved.
    assertTrue(((TextView) edit.findViewById(R.id.textSpentHours)).getText().toString().startsWith("1.25"));

    shadowOf(edit).clickMenuItem(1);
    await(edit::isFinishing);
    // Time entries are read from the server, filtered by this issue's id.
    JSONArray entries = get("time_entries.json?issue_id=" + id).getJSONArray("time_entries");
    assertEquals(1, entries.length());
    // Compared within 0.001, since the hours come back as a decimal.
    assertEquals(1.25, entries.getJSONObject(0).getDouble("hours"), 0.001);
    assertEquals(mark, entries.getJSONObject(0).getString("comments"));
  }

  @Test
  public void anAttachmentUploadedFromAPictureIsOnTheIssue() throws Exception {
    int id = issue("Picture " + mark, "");
    Activity edit = editor(demoIssueList(), "Picture " + mark);

    edit.findViewById(R.id.layoutAttachment).performClick();
    Activity files = next(edit);
    shadowOf(files).clickMenuItem(1);
    // Menu item 1 of the attachments screen starts a picker for content.
    Intent gallery = shadowOf(files).getNextStartedActivity();
    assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
    // The mark makes the content URI unique to this test run.
    Uri picture = Uri.parse("content://media/external/images/media/" + mark);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // An 800 by 600 PNG, larger than the 640 by 480 size picked below.
    ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", png);
    // The shadow resolver serves these bytes when the app opens the URI.
    shadowOf(files.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
    // Delivers the picker's answer as if a picture had been chosen.
    shadowOf(files).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
    pick(files.getString(R.string.dialog_size_640_480));
    // Finishing the attachments screen hands one file back to the editor.
    close(files, edit);
    assertEquals("1", ((TextView) edit.findViewById(R.id.textAttachmentCnt)).getText().toString());

    shadowOf(edit).clickMenuItem(1);
    await(edit::isFinishing);
    JSONArray attachments = get("issues/" + id + ".json?include=attachments").getJSONObject("issue").getJSONArray("attachments");
    assertEquals(1, attachments.length());
    // The stored name ends in .jpg even though a PNG was handed in.
    assertTrue(attachments.getJSONObject(0).getString("filename").endsWith(".jpg"));
  }
}
