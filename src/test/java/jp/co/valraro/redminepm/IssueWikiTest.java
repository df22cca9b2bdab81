/*
 * Checks three parts of the newer code. An IssueEditActivity built from an IssueDTO with one
 * attachment must show that file's name and size. HttpClient.download, pointed at a local
 * ServerSocket, must run its last callback both on a 404 and on a body cut short. A wiki page
 * written through the server's JSON API must render its links in WikiDetailActivity. The download
 * test answers raw requests itself; the wiki test needs the server at AccountTest.REDMINE and an
 * account saved through AccountTest.save.
 */
package jp.co.valraro.redminepm;

import static jp.co.valraro.redminepm.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import app.network.HttpClient;
import app.ui.ids.ViewIds;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import jp.co.valraro.redminepm.activity.AccountEditActivity;
import jp.co.valraro.redminepm.activity.IssueEditActivity;
import jp.co.valraro.redminepm.activity.WikiDetailActivity;
import jp.co.valraro.redminepm.dto.AccountDAO;
import jp.co.valraro.redminepm.dto.AttachmentDTO;
import jp.co.valraro.redminepm.dto.IssueDTO;
import jp.co.valraro.redminepm.dto.NameDTO;
import jp.co.valraro.redminepm.dto.ProjectDAO;
import jp.co.valraro.redminepm.dto.ProjectDTO;
import jp.co.valraro.redminepm.dto.WikiDTO;
import kotlin.Unit;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An attachment row of the issue editor and its download, and links on a wiki page of the local Redmine. */
@RunWith(RobolectricTestRunner.class)
public class IssueWikiTest {
  @Before
  public void createDatabase() {
    // Reuses AccountTest's database set-up so each test starts from the same state.
    new AccountTest().createDatabase();
  }

  @Test
  public void anAttachmentRowShowsItsFileNameAndSize() {
    ArrayList<AttachmentDTO> files = new ArrayList<>();
    // The size is 1536 bytes: 1536 / 1024 = 1.5, shown as "1.5KB".
    files.add(new AttachmentDTO(0, 1, null, null, new NameDTO(1, "Redmine Admin"), 1536, "notes.txt", null, new Date(), "text/plain", null));
    IssueDTO issue = new IssueDTO(null, new NameDTO(1, "Demo project"), 1, null, null, null, null, null, null, "Subject", null, null, null,
        0, null, null, new Date(), new Date(), null, 0.0, 0.0, null, null, files, null, null, null);
    IssueEditActivity editor = Robolectric.buildActivity(IssueEditActivity.class, new Intent().putExtra("issue", issue)).setup().get();
    // Child 0 is the issue's only attachment.
    View row = ((ViewGroup) editor.findViewById(ViewIds.issueEditAttachmentList)).getChildAt(0);
    assertEquals("notes.txt", ((TextView) row.findViewById(R.id.issueDetailAttachmentName)).getText().toString());
    assertEquals("1.5KB", ((TextView) row.findViewById(R.id.issueDetailAttachmentSize)).getText().toString());
  }

  /** Answers the next request on the server with the reply and returns its connection, still open. */
  private static Socket answer(ServerSocket server, String reply) throws IOException {
    Socket socket = server.accept();
    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
    // Reads header lines up to the blank line that ends them; no body is read. If the client
    // closes first, readLine gives null and this throws.
    while (!request.readLine().isEmpty()) {
    }
    socket.getOutputStream().write(reply.getBytes(StandardCharsets.US_ASCII));
    // The socket is left open so the client gets a whole reply on a live connection and can keep
    // it in its pool.
    return socket;
  }

  @Test
  public void aDownloadThatFailsStillEndsAndFreesItsConnection() throws Exception {
    // Port 0 takes any free port, bound to loopback only.
    try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
      String url = "http://127.0.0.1:" + server.getLocalPort() + "/attachments/download/1/notes.txt";
      String dir = RuntimeEnvironment.getApplication().getCacheDir().toString();
      HttpClient client = new HttpClient();
      CountDownLatch notFound = new CountDownLatch(1);
      // The last lambda counts the latch down and returns Unit.INSTANCE to fit a Kotlin function
      // type.
      client.download(url, dir, "notes.txt", new HashMap<>(), null, null, () -> { notFound.countDown(); return Unit.INSTANCE; });
      try (Socket connection = answer(server, "HTTP/1.1 404 Not Found\r\nContent-Length: 9\r\n\r\nNot found")) {
        assertTrue(notFound.await(10, TimeUnit.SECONDS));
        // The 9-byte body "Not found" is read in full, so the connection goes back to the pool as
        // its one idle connection.
        assertEquals(1, client.client.connectionPool().idleConnectionCount());
      }

      CountDownLatch cutShort = new CountDownLatch(1);
      // A new client has an empty pool, so it opens a fresh connection for the next accept.
      new HttpClient().download(url, dir, "notes.txt", new HashMap<>(), null, null, () -> { cutShort.countDown(); return Unit.INSTANCE; });
      // The header promises 1536 bytes but only 19 are sent before closing; the download must
      // still end with its callback.
      answer(server, "HTTP/1.1 200 OK\r\nContent-Length: 1536\r\n\r\nThe first line only").close();
      assertTrue(cutShort.await(10, TimeUnit.SECONDS));
    }
  }

  @Test
  public void aPageWithTwoLinksRendersTwoLinks() throws Exception {
    String text = "Child of [[Page2]] and sibling of [[Wiki|the start page]]. See http://www.redmine.org/ and http://www.redmine.org/ again.";
    // The text is spliced into the JSON as it is, so it must not hold double quotes or
    // backslashes. The PUT writes the page TwoLinks under Wiki.
    Request put = new Request.Builder().url(AccountTest.REDMINE + "/projects/demo/wiki/TwoLinks.json")
        .header("Authorization", Credentials.basic("admin", "admin123"))
        .put(RequestBody.create("{\"wiki_page\":{\"text\":\"" + text + "\",\"parent_title\":\"Wiki\"}}", MediaType.get("application/json")))
        .build();
    try (Response response = new OkHttpClient().newCall(put).execute()) {
      // On failure the message is the HTTP status code.
      assertTrue(String.valueOf(response.code()), response.isSuccessful());
    }
    AccountEditActivity form = AccountTest.save(AccountTest.REDMINE, "admin", "admin123");
    // Waits until the form starts its next screen, after the save has gone through.
    await(() -> shadowOf(form).peekNextStartedActivity() != null);
    ProjectDTO demo = null;
    // Picks the project with identifier "demo" among the current account's projects; demo stays
    // null if there is none.
    for (ProjectDTO project : ProjectDAO.INSTANCE.get(AccountDAO.INSTANCE.getCurrent().getPkID(), true)) {
      if (project.getIdentifier().equals("demo")) {
        demo = project;
      }
    }

    WikiDTO page = new WikiDTO("TwoLinks", new Date(), new Date(), 1, null, null, null, 0);
    WikiDetailActivity detail = Robolectric.buildActivity(WikiDetailActivity.class,
        new Intent().putExtra("wiki", page).putExtra("project", demo)).setup().get();
    WebView web = detail.findViewById(ViewIds.wikiDetailWebView);
    await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
    // Each repeat of the same address becomes its own link, and a labelled wiki link shows its
    // label.
    assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(
        "Child of <a href='wiki://Page2'>Page2</a> and sibling of <a href='wiki://Wiki'>the start page</a>. See "
        + "<a href='http://www.redmine.org/'>http://www.redmine.org/</a> and <a href='http://www.redmine.org/'>http://www.redmine.org/</a> again."));
  }
}
