/*
 * Drives the search tab of GlobalNavigationActivity under Robolectric against a live server. Each
 * test first makes its own data through the ruby helper (issues, a saved query, versions, a wiki
 * page), tagged with the run's mark. It then saves the admin account, opens the tabs at the search
 * tab and taps one of the search menu's buttons. The helpers position, tapRow, issues and row poll
 * adapter maps or child views through StartTest.await, because results arrive from other threads
 * and only show once the main looper runs. Assertions compare what the screens show with the ids
 * that the ruby snippets print, one per line.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jp.co.valraro.pmfw.util.DatabaseManager;
import jp.co.valraro.redminepm.view.activity.GlobalNavigationActivity;
import jp.co.valraro.redminepm.view.activity.issue.IssueDetailActivity;
import jp.co.valraro.redminepm.view.activity.issue.SearchWikiActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The earlier version's search menu and its searches, from the Search tab, against the local Redmine. */
@RunWith(RobolectricTestRunner.class)
public class EarlierSearchTest {
  /** Marks what a test makes on the shared server, so it finds its own rows among others'. */
  private final String mark = "W11t" + System.currentTimeMillis();
  /**
   * Set by searchTab; open needs it, so every test calls searchTab before opening a screen.
   */
  private GlobalNavigationActivity tabs;

  /** Each test has a new app folder; the database helper is a singleton that outlives it. */
  @Before
  public void freshDatabase() {
    DatabaseManager.getInstance().setHelper(null);
  }

  /** Ruby that makes an issue in demo with the given subject and further attributes. */
  private static String issue(String subject, String attributes) {
    // The subject goes between single quotes as it is, so it must not hold a quote. Attributes
    // start with ", " when given: issue("X", ", assigned_to: admin") ends in "subject: 'X',
    // assigned_to: admin)".
    return "Issue.create!(project: p, tracker: p.trackers.first, author: admin, priority: IssuePriority.default || IssuePriority.first, subject: '"
        + subject + "'" + attributes + ")";
  }

  /** Saves the admin account from the start on a fresh database and opens the tabs at Search, once the projects are listed. */
  private void searchTab() throws Exception {
    // save returns the account form; the intent that form started is handed to the tabs, so they
    // open on the saved account.
    Activity form = save("admin", "admin123");
    tabs = Robolectric.buildActivity(GlobalNavigationActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
    ListView projects = ((PullToRefreshListView) tabs.findViewById(R.id.listProject)).getRefreshableView();
    // await gives up after 10 s without failing, so if the project never appears, the later steps
    // are the ones that fail.
    await(() -> position(projects, "name", "Demo project") > 0);
    // Selecting the tab posts work to the main looper; idling runs it so the search menu's buttons
    // exist before open looks them up.
    tabs.getActionBar().getTabAt(2).select();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Taps the search menu's button and brings up the screen it opens. */
  private <T extends Activity> T open(int button) {
    tabs.findViewById(button).performClick();
    // The generic return type lets each caller assign the opened screen to its own Activity type
    // without a cast.
    return next(tabs);
  }

  /** The list position whose row is a map with that value (-1: none). */
  private static int position(ListView list, String key, Object value) {
    // The adapter can still be null before the list is filled; the loop guard then yields -1
    // instead of throwing.
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      // Rows that are not maps are skipped. The value is the receiver of equals, so it must not be
      // null.
      if (adapter.getItem(i) instanceof HashMap && value.equals(((HashMap<?, ?>) adapter.getItem(i)).get(key))) {
        return i;
      }
    }
    return -1;
  }

  /** Taps the row of the screen's (pull-to-refresh) list whose map has that value. */
  private static void tapRow(Activity screen, String key, Object value) throws InterruptedException {
    ListView list = find(screen.getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
    // The match must sit above position 0 before the wait ends; on timeout the lookup below gives
    // -1 and getView fails.
    await(() -> position(list, key, value) > 0);
    int at = position(list, key, value);
    // getView with no view to reuse builds a fresh row view, which is handed to the click like a
    // real tap.
    list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
  }

  /** The issues an issue-list screen shows, once it shows some. */
  private static List<HashMap<?, ?>> issues(Activity screen) throws InterruptedException {
    ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listIssue)).getRefreshableView();
    List<HashMap<?, ?>> issues = new ArrayList<>();
    // The list is cleared on each poll, so it holds only the latest adapter contents and not rows
    // gathered across polls. After a timeout it comes back empty.
    await(() -> {
      issues.clear();
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
        if (list.getAdapter().getItem(i) instanceof HashMap) {
          issues.add((HashMap<?, ?>) list.getAdapter().getItem(i));
        }
      }
      return !issues.isEmpty();
    });
    return issues;
  }

  /**
   * The ids keep the list's order; contains then matches them against parsed ints, which box to
   * Integer.
   */
  private static List<Object> ids(List<HashMap<?, ?>> issues) {
    List<Object> ids = new ArrayList<>();
    issues.forEach(issue -> ids.add(issue.get("id")));
    return ids;
  }

  /** The row of a list built from rows, whose text view with that id shows the text. */
  private static View row(ViewGroup rows, int textId, String text) {
    // Only direct children are checked, and text is trimmed. Callers click the result directly, so
    // a missing row ends in a NullPointerException.
    for (int i = 0; i < rows.getChildCount(); i++) {
      TextView shown = rows.getChildAt(i).findViewById(textId);
      if (shown != null && shown.getText().toString().trim().equals(text)) {
        return rows.getChildAt(i);
      }
    }
    return null;
  }

  /** Waits until the open progress dialog has gone. */
  private static void awaitLoaded() throws InterruptedException {
    // The latest dialog is taken once; if it is not a ProgressDialog, the condition holds at once
    // and nothing is awaited.
    Dialog progress = ShadowDialog.getLatestDialog();
    await(() -> !(progress instanceof ProgressDialog) || !progress.isShowing());
  }

  private static String loadedPage(WebView web) {
    // Gives "" until a page is loaded, so contains checks on it keep polling instead of failing on
    // null.
    return shadowOf(web).getLastLoadDataWithBaseURL() != null ? shadowOf(web).getLastLoadDataWithBaseURL().data : "";
  }

  @Test
  public void aNumberOpensItsIssueAndAWordListsTheMatchingIssues() throws Exception {
    // The snippet prints only the new issue's id, which becomes the numeric query below.
    int id = Integer.parseInt(ruby("puts " + issue("Keyword " + mark, "") + ".id"));
    searchTab();
    Activity search = open(R.id.btnKeywordSearch);
    SearchView field = find(search.getWindow().getDecorView(), SearchView.class);

    // Submitting a number opens that issue's detail screen rather than a keyword list.
    field.setQuery(String.valueOf(id), true);
    await(() -> shadowOf(search).peekNextStartedActivity() != null);
    Intent detail = shadowOf(search).getNextStartedActivity();
    assertEquals(IssueDetailActivity.class.getName(), detail.getComponent().getClassName());
    // The int id boxes to Integer, so the map's "id" must be an Integer for the two to be equal.
    assertEquals(id, ((HashMap<?, ?>) detail.getSerializableExtra("issue")).get("id"));
    // Lets the lookup's progress dialog close before the same field gets the word query.
    awaitLoaded();

    // The mark matches only this run's issue, whose row shows "#" plus its id.
    field.setQuery(mark, true);
    ViewGroup results = search.findViewById(R.id.listSearchKeyword);
    await(() -> results.getChildCount() > 0);
    View hit = row(results, R.id.keyword_search_issueID, "#" + id);
    assertTrue(((TextView) hit.findViewById(R.id.keyword_search_result)).getText().toString().endsWith("Keyword " + mark));
    hit.performClick();
    // Tapping a result starts a screen that carries the issue id as an int extra "id"; 0 would
    // mean it is missing.
    assertEquals(id, shadowOf(search).getNextStartedActivity().getIntExtra("id", 0));
  }

  @Test
  public void aFilterNarrowsTheIssues() throws Exception {
    // Prints three lines: the user's id, then an issue assigned to that user, then one assigned to
    // admin.
    String[] ids = ruby("js = User.find_by_login('jsmith'); puts js.id, " + issue("Filter " + mark, ", assigned_to: js") + ".id, "
        + issue("Filter " + mark, ", assigned_to: admin") + ".id").split("\n");
    searchTab();
    Activity setup = open(R.id.btnFilterSearch);
    ViewGroup filters = setup.findViewById(R.id.filters);
    // Pairs of a filter row's index among the filters' children and the item text to pick in that
    // row's dialog: row 0 the project, row 3 the assignee.
    String[][] choices = {{"0", "Demo project"}, {"3", "John Smith"}};
    for (String[] choice : choices) {
      // Each row's button opens an alert dialog list. The item whose text equals the choice is
      // clicked; if none matches, the filter stays unset.
      filters.getChildAt(Integer.parseInt(choice[0])).findViewById(R.id.btnAction).performClick();
      ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
      for (int i = 0; i < items.getAdapter().getCount(); i++) {
        if (choice[1].equals(items.getAdapter().getItem(i))) {
          items.performItemClick(null, i, i);
        }
      }
    }
    // Menu.FIRST runs the search and opens the issue list that next returns.
    shadowOf(setup).clickMenuItem(Menu.FIRST);
    List<HashMap<?, ?>> issues = issues(next(setup));
    assertTrue(ids(issues).contains(Integer.parseInt(ids[1])));
    assertFalse(ids(issues).contains(Integer.parseInt(ids[2])));
    // Every listed issue must have an assigned_to map holding the chosen user's id.
    for (HashMap<?, ?> issue : issues) {
      assertEquals(Integer.parseInt(ids[0]), ((HashMap<?, ?>) issue.get("assigned_to")).get("id"));
    }
  }

  @Test
  public void aSavedQueryListsItsIssues() throws Exception {
    // Makes a private saved query that keeps subjects containing the mark, plus two issues whose
    // subjects contain it, and prints both ids.
    String ids = ruby("q = IssueQuery.new(name: '" + mark + "', user: admin, project: p, visibility: Query::VISIBILITY_PRIVATE); "
        + "q.add_filter('subject', '~', ['" + mark + "']); q.save!; puts " + issue("Query " + mark, "") + ".id, "
        + issue("Query " + mark + " too", "") + ".id");
    searchTab();
    Activity queries = open(R.id.btnCustomQuery);
    ViewGroup rows = queries.findViewById(R.id.listCustomQuery);
    await(() -> row(rows, R.id.queryName, mark) != null);
    row(rows, R.id.queryName, mark).performClick();
    Activity list = next(queries);
    List<Object> issues = ids(issues(list));
    // Exactly 2, because the millisecond mark ties the query to this run's two issues alone.
    assertEquals(2, issues.size());
    assertTrue(issues.contains(Integer.parseInt(ids.split("\n")[0])) && issues.contains(Integer.parseInt(ids.split("\n")[1])));
    // The header shows the query's name followed by its issue count in parentheses.
    assertEquals(mark + " (2)", ((TextView) list.findViewById(R.id.textQueryIssueListHeader)).getText().toString());
  }

  @Test
  public void watchedIssuesAreListed() throws Exception {
    // Adds admin as a watcher, so the issue shows in the watch list of the saved admin account.
    int watched = Integer.parseInt(ruby("i = " + issue("Watched " + mark, "") + "; i.add_watcher(admin); puts i.id"));
    searchTab();
    assertTrue(ids(issues(open(R.id.btnWatchList))).contains(watched));
  }

  @Test
  public void aSearchOrARoadmapLeftWhileItLoadsEndsQuietly() throws Exception {
    // A version named by the mark gives the roadmap below a row to tap.
    ruby("Version.create!(project: p, name: '" + mark + "')");
    searchTab();
    tabs.findViewById(R.id.btnKeywordSearch).performClick();
    // leaveWhileWaiting gets the opened screen from nextScreen and runs the given step on it; here
    // the step submits the mark.
    leaveWhileWaiting(() -> nextScreen(tabs), search -> find(search.getWindow().getDecorView(), SearchView.class).setQuery(mark, true));

    Activity projects = open(R.id.btnRoadmap);
    tapRow(projects, "name", "Demo project");
    Activity versions = next(projects);
    row(versions.findViewById(R.id.listVersion), R.id.textVersionName, mark).performClick();
    // The step is empty because tapping the version already started the roadmap screen and its
    // load.
    leaveWhileWaiting(() -> nextScreen(versions), roadmap -> { });
  }

  @Test
  public void aVersionListsItsIssuesWithTheirWeightedProgress() throws Exception {
    // Makes an open version with two issues (2 h at 50 %, and 6 h closed) and a closed "old"
    // version with none.
    ruby("v = Version.create!(project: p, name: '" + mark + "'); Version.create!(project: p, name: '" + mark + " old', status: 'closed'); "
        + issue("Roadmap " + mark, ", fixed_version: v, estimated_hours: 2, done_ratio: 50") + "; "
        + issue("Roadmap " + mark + " done", ", fixed_version: v, estimated_hours: 6, status: IssueStatus.where(is_closed: true).first"));
    searchTab();
    Activity projects = open(R.id.btnRoadmap);
    tapRow(projects, "name", "Demo project");
    Activity versions = next(projects);
    ViewGroup rows = versions.findViewById(R.id.listVersion);
    // The list is read with no wait, so it is already filled here; closed versions are hidden
    // while the switch is off.
    assertTrue(row(rows, R.id.textVersionName, mark + " old") == null);
    ((Switch) versions.findViewById(R.id.switchVersion)).setChecked(true);
    // Turning the switch on must update the rows at once, since this check follows with no wait.
    assertTrue(row(rows, R.id.textVersionName, mark + " old") != null);

    row(rows, R.id.textVersionName, mark).performClick();
    Activity roadmap = next(versions);
    await(() -> roadmap.findViewById(R.id.textRoadmapRatio) != null);
    // (2 h at 50 % + 6 h closed, at 100 %) / 8 h = 87.5 %
    assertEquals("88%", ((TextView) roadmap.findViewById(R.id.textRoadmapRatio)).getText().toString());
    // The format arguments are 2 issues in all, 1 open and 1 closed.
    assertEquals(roadmap.getString(R.string.roadmap_total_open_closed_issues, 2, 1, 1),
        ((TextView) roadmap.findViewById(R.id.textRoadmapProgress)).getText().toString());
    ViewGroup list = roadmap.findViewById(R.id.listRoadmapIssue);
    assertTrue(row(list, R.id.textSubject, "Roadmap " + mark) != null);
    assertTrue(row(list, R.id.textSubject, "Roadmap " + mark + " done") != null);
  }

  @Test
  public void aWikiPageRendersItsLinksAndAnEditReachesTheServer() throws Exception {
    // Makes a child page of Wiki whose text has a bare wiki link, a labelled one and a web
    // address.
    ruby("WikiPage.new(wiki: p.wiki, title: '" + mark + "', parent: p.wiki.find_page('Wiki')).save_with_content("
        + "WikiContent.new(author: admin, text: 'A [[Wiki]] B [[Wiki|two]] C http://www.redmine.org/ D'))");
    searchTab();
    Activity projects = open(R.id.btnWiki);
    tapRow(projects, "name", "Demo project");
    Activity pages = next(projects);
    ViewGroup rows = pages.findViewById(R.id.listWiki);
    await(() -> row(rows, R.id.wikiTitle, mark) != null);
    row(rows, R.id.wikiTitle, mark).performClick();
    Activity page = next(pages);
    WebView web = page.findViewById(R.id.webWiki);
    // Any loaded page ends the wait, since even its doctype line holds a "D".
    await(() -> loadedPage(web).contains("D"));
    assertTrue(loadedPage(web).startsWith("<!DOCTYPE html>"));
    assertTrue(loadedPage(web).contains("<div class=\"text\"><div id='contents'>A <a href='wiki://Wiki'>Wiki</a> B <a href='wiki://Wiki'>two</a> C "
        + "<a href='http://www.redmine.org/'>http://www.redmine.org/</a> D</div></div>"));

    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "wiki://Wiki");
    Intent linked = shadowOf(page).getNextStartedActivity();
    assertEquals(SearchWikiActivity.class.getName(), linked.getComponent().getClassName());
    assertEquals("Wiki", linked.getStringExtra("title"));
    // A web address starts a screen whose intent data is that address.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.redmine.org/");
    assertEquals("http://www.redmine.org/", shadowOf(page).getNextStartedActivity().getDataString());

    // Menu.FIRST on the page opens an edit dialog. Its text is sent when the positive button is
    // pressed, and the page then reloads with it.
    shadowOf(page).clickMenuItem(Menu.FIRST);
    AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
    find(edit.getWindow().getDecorView(), EditText.class).setText("Edited " + mark);
    edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    await(() -> loadedPage(web).contains("Edited " + mark));
    // Reads the page text back through ruby to confirm that the edit reached the server.
    assertEquals("Edited " + mark, ruby("puts p.wiki.find_page('" + mark + "').content.text"));
  }
}
