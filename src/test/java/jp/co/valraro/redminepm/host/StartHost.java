package jp.co.valraro.redminepm.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Checkable;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import jp.co.valraro.redminepm.activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host of the app here: runs it from its launcher under Robolectric, brings up each activity the
 * app starts (and hands results back to the one that asked), and acts for the user on commands read
 * from standard input, printing the screen after each. No logic of the app is in it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.HostWebView.class, StartHost.MediaProvider.class})
public class StartHost {
  private static final String HELP = "commands: show | tap ID [N] | touch TEXT | type ID TEXT | input TEXT | enter ID | check ID | menu ID"
      + " | select ID N | date YYYY-MM-DD"
      + " | tab N | row N | link N | scroll N | swipe N | drag N M | pull | pick FILE | dialog ok|cancel|neutral|N | back | restart | wait [SECONDS] | shot FILE.png | quit";

  /** An activity on the back stack, with the request code it was started for (-1: none). */
  private static final class Entry {
    final ActivityController<? extends Activity> controller;
    final int requestCode;

    Entry(ActivityController<? extends Activity> controller, int requestCode) {
      this.controller = controller;
      this.requestCode = requestCode;
    }

    Activity activity() {
      return controller.get();
    }
  }

  private final Deque<Entry> stack = new ArrayDeque<>();
  private final PrintStream out = System.out;
  private int toastsShown;
  /** The intent the app last sent outside itself for a result, and the activity that asked. */
  private Intent sentOut;
  private Entry asking;
  /** What a frame is drawn into. */
  private Bitmap frame;

  /**
   * The web view's part on a device: once it has a client, each page loaded runs the client's
   * page-load callbacks, and each script evaluated reports back. No script runs here, so its value
   * is null.
   */
  @Implements(WebView.class)
  public static class HostWebView extends ShadowWebView {
    @Implementation
    @Override
    protected void setWebViewClient(WebViewClient client) {
      super.setWebViewClient(client);
      performSuccessfulPageLoadClientCallbacks();
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
      super.evaluateJavascript(script, callback);
      if (callback != null) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(null));
      }
    }
  }

  /** The media provider's part: a picture is decoded from the content of its address. */
  @Implements(MediaStore.Images.Media.class)
  public static class MediaProvider {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
      try (InputStream content = resolver.openInputStream(uri)) {
        return BitmapFactory.decodeStream(content);
      }
    }
  }

  public static void main(String[] args) {
    org.junit.runner.Result result = JUnitCore.runClasses(StartHost.class);
    result.getFailures().forEach(failure -> System.out.println("host stopped: " + failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    stack.push(new Entry(launch(startActivity(), null), -1));
    settle(Duration.ofSeconds(3));
    show();
    out.println(HELP);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) {
      line = line.trim();
      if (line.isEmpty()) {
        continue;
      }
      out.println("> " + line);
      if (line.equals("quit")) {
        break;
      }
      try {
        command(line);
        settle(Duration.ofMillis(300));
      } catch (RuntimeException e) {
        out.println("error: " + e);
        for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
          out.println("  caused by: " + cause);
        }
      }
      show();
    }
  }

  private void command(String line) throws Exception {
    String[] words = line.split("\\s+", 3);
    Activity top = words[0].equals("restart") ? null : top(); // the app is started again even once it has closed
    switch (words[0]) {
      case "show":
        break;
      case "tap":
        View tapped = view(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
        while (!tapped.isClickable() && tapped.getParent() instanceof View) {
          tapped = (View) tapped.getParent(); // a touch goes to the clickable row around a text
        }
        tapped.performClick();
        break;
      case "touch":
        touch(line.substring(words[0].length()).trim());
        break;
      case "input":
        Dialog open = openDialog();
        EditText input = open != null ? find(open.getWindow().getDecorView(), EditText.class) : null;
        if (input == null) {
          throw new IllegalStateException("no text field in an open dialog");
        }
        input.setText(line.substring(words[0].length()).trim());
        break;
      case "pick":
        if (sentOut == null) {
          throw new IllegalStateException("the app asks nothing outside itself");
        }
        Intent answer = new Intent().setData(Uri.fromFile(new File(words[1]).getAbsoluteFile()));
        shadowOf(asking.activity()).receiveResult(sentOut, Activity.RESULT_OK, answer);
        sentOut = null;
        break;
      case "pull":
        pull();
        break;
      case "type":
        ((TextView) (words[1].matches("\\d+") ? field(Integer.parseInt(words[1])) : view(words[1]))).setText(words.length > 2 ? words[2] : "");
        break;
      case "enter":
        TextView field = (TextView) view(words[1]);
        field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        break;
      case "select":
        ((AdapterView<?>) view(words[1])).setSelection(Integer.parseInt(words[2]));
        break;
      case "date":
        Dialog picking = openDialog();
        DatePicker picker = picking != null ? find(picking.getWindow().getDecorView(), DatePicker.class) : null;
        if (picker == null) {
          throw new IllegalStateException("no date picker is open");
        }
        java.time.LocalDate date = java.time.LocalDate.parse(words[1]);
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        break;
      case "check":
        ((Checkable) view(words[1])).toggle();
        break;
      case "menu":
        android.view.Menu options = optionsMenu(top);
        android.view.MenuItem item = options != null ? options.findItem(id(words[1])) : null;
        if (words[1].equals("home")) {
          shadowOf(top).clickMenuItem(android.R.id.home); // the action bar's Up
        } else if (item == null || !item.isVisible()) {
          throw new IllegalArgumentException("no menu item " + words[1] + " on this screen");
        } else {
          shadowOf(top).clickMenuItem(item.getItemId());
        }
        break;
      case "tab":
        top.getActionBar().getTabAt(Integer.parseInt(words[1])).select();
        break;
      case "row":
        tapRow(Integer.parseInt(words[1]));
        break;
      case "link":
        followLink(Integer.parseInt(words[1]));
        break;
      case "swipe":
        swipeRow(Integer.parseInt(words[1]));
        break;
      case "scroll":
        scrollTo(Integer.parseInt(words[1]));
        break;
      case "drag":
        String[] rows = line.split("\\s+");
        dragRow(Integer.parseInt(rows[1]), Integer.parseInt(rows[2]));
        break;
      case "dialog":
        pressDialog(words[1]);
        break;
      case "back":
        Dialog dialog = openDialog();
        if (dialog != null) {
          dialog.cancel();
        } else { // the key goes to the activity as on a device (onKeyDown, onKeyUp, then onBackPressed)
          top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
          top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        break;
      case "restart":
        endAll();
        sentOut = null;
        stack.push(new Entry(launch(startActivity(), null), -1));
        break;
      case "wait":
        settle(Duration.ofSeconds(words.length > 1 ? Long.parseLong(words[1]) : 5));
        break;
      case "shot":
        View root = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream file = new FileOutputStream(words[1])) {
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        out.println("saved " + words[1]);
        break;
      default:
        out.println(HELP);
    }
  }

  /** Runs the main looper (and its delayed tasks) for a while, following the activities the app starts and ends. */
  private void settle(Duration time) throws InterruptedException {
    long end = System.currentTimeMillis() + time.toMillis();
    do {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      follow();
      if (!stack.isEmpty()) {
        drawFrame(top().getWindow().getDecorView());
      }
      Thread.sleep(20);
    } while (System.currentTimeMillis() < end);
  }

  private void follow() {
    boolean changed = true;
    while (changed && !stack.isEmpty()) {
      changed = false;
      Activity top = top();
      ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
      if (started != null) {
        start(started.intent, started.requestCode);
        changed = true;
        continue;
      }
      if (top.isFinishing() || top.isDestroyed()) {
        finish(stack.peek());
        changed = true;
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void start(Intent intent, int requestCode) {
    Class<? extends Activity> type;
    try {
      type = (Class<? extends Activity>) Class.forName(intent.getComponent() != null ? intent.getComponent().getClassName() : "");
    } catch (ClassNotFoundException e) {
      out.println("(the app opens " + outside(intent) + " outside itself)");
      if (requestCode >= 0) {
        sentOut = intent;
        asking = stack.peek();
      }
      return;
    }
    int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    if ((intent.getFlags() & clear) == clear) {
      endAll();
    } else if (!stack.isEmpty()) {
      stack.peek().controller.pause().stop();
    }
    stack.push(new Entry(launch(type, copy(intent)), requestCode));
  }

  /** Ends every activity, the top one first. */
  private void endAll() {
    while (!stack.isEmpty()) {
      stack.pop().controller.pause().stop().destroy();
    }
  }

  /** The intent as the activity it is sent to gets it on a device: a copy, its extras included, through a parcel. */
  private static Intent copy(Intent intent) {
    if (intent == null) {
      return null;
    }
    Parcel parcel = Parcel.obtain();
    try {
      intent.writeToParcel(parcel, 0);
      parcel.setDataPosition(0);
      return Intent.CREATOR.createFromParcel(parcel);
    } finally {
      parcel.recycle();
    }
  }

  /** An intent sent outside the app: its action, full address and type; for a chooser, the intent it offers. */
  private static String outside(Intent intent) {
    Intent offered = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && offered != null) {
      return "a chooser \"" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" for " + outside(offered);
    }
    return intent.getAction() + (intent.getDataString() != null ? " " + intent.getDataString() : "")
        + (intent.getType() != null ? " (" + intent.getType() + ")" : "");
  }

  /**
   * The activity to start: the system property start.activity, given as `am start -n` takes it
   * (PACKAGE/.Class or a full class name), else the launcher.
   */
  @SuppressWarnings("unchecked")
  private static Class<? extends Activity> startActivity() throws ClassNotFoundException {
    String name = System.getProperty("start.activity", "");
    if (name.isEmpty()) {
      return SplashActivity.class;
    }
    String pkg = name.contains("/") ? name.substring(0, name.indexOf('/')) : "jp.co.valraro.redminepm";
    name = name.substring(name.indexOf('/') + 1);
    return (Class<? extends Activity>) Class.forName(name.startsWith(".") ? pkg + name : name);
  }

  /** Brings an activity up as Android does: one that finishes in onCreate is neither started nor resumed. */
  private static ActivityController<? extends Activity> launch(Class<? extends Activity> type, Intent intent) {
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
    if (!controller.get().isFinishing()) {
      controller.start().postCreate(null).resume().visible();
    }
    return controller;
  }

  private void finish(Entry done) {
    stack.pop();
    if (done == asking) {
      sentOut = null;
    }
    Activity activity = done.activity();
    if (!activity.isDestroyed()) {
      done.controller.pause().stop().destroy();
    }
    if (stack.isEmpty()) {
      out.println("(the app has closed)");
      return;
    }
    Entry below = stack.peek();
    if (done.requestCode >= 0) {
      ShadowActivity shadow = shadowOf(activity);
      shadowOf(below.activity()).receiveResult(activity.getIntent(), shadow.getResultCode(), copy(shadow.getResultIntent()));
    }
    if (!below.activity().isFinishing()) { // one that finished behind it closes next
      below.controller.restart().resume();
    }
  }

  /**
   * The options menu of the activity: as Robolectric saw it made (onCreateOptionsMenu reached
   * Activity's own), else the one its window made for the action bar.
   */
  private static android.view.Menu optionsMenu(Activity activity) {
    android.view.Menu menu = shadowOf(activity).getOptionsMenu();
    if (menu == null) {
      Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
          ClassParameter.from(int.class, android.view.Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
      menu = panel != null ? ReflectionHelpers.getField(panel, "menu") : null;
    }
    return menu;
  }

  private Activity top() {
    if (stack.isEmpty()) {
      throw new IllegalStateException("no activity is open");
    }
    return stack.peek().activity();
  }

  private int id(String name) {
    if (name.matches("\\d+")) {
      return Integer.parseInt(name); // an id given in code, such as Menu.FIRST
    }
    Activity top = top();
    int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
    if (id == 0) {
      id = top.getResources().getIdentifier(name, "id", "android");
    }
    if (id == 0) {
      throw new IllegalArgumentException("no id " + name);
    }
    return id;
  }

  private View view(String name) {
    return view(name, 0);
  }

  /**
   * The view with that id name (the n-th, from 0, where several have it), in an open dialog first;
   * where the app's id of that name is on no view, the framework's (android:id/NAME, as in a
   * SearchView).
   */
  private View view(String name, int n) {
    Dialog dialog = openDialog();
    List<View> found = new ArrayList<>();
    for (int id : new int[] {id(name), top().getResources().getIdentifier(name, "id", "android")}) {
      if (dialog != null && dialog.getWindow() != null) {
        collect(dialog.getWindow().getDecorView(), id, found);
      }
      collect(top().getWindow().getDecorView(), id, found);
      if (!found.isEmpty()) {
        break;
      }
    }
    if (found.size() <= n) {
      throw new IllegalArgumentException("no view " + name + (n > 0 ? " " + n : "") + " on this screen");
    }
    return found.get(n);
  }

  private static void collect(View view, int id, List<View> found) {
    if (id != 0 && view.getId() == id) {
      found.add(view);
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), id, found);
      }
    }
  }

  private Dialog openDialog() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog != null && dialog.isShowing() ? dialog : null;
  }

  private void pressDialog(String which) {
    Dialog dialog = openDialog();
    if (!(dialog instanceof AlertDialog)) {
      throw new IllegalStateException("no dialog is open");
    }
    AlertDialog alert = (AlertDialog) dialog;
    ListView list = alert.getListView();
    if (which.matches("\\d+") && list != null) {
      int position = Integer.parseInt(which);
      list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
      return;
    }
    int button = which.equals("ok") ? DialogInterface.BUTTON_POSITIVE
        : which.equals("cancel") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
    alert.getButton(button).performClick();
  }

  /** The n-th text field (from 0) without an id, in an open dialog, else on the screen: fields the app builds in code. */
  private EditText field(int n) {
    Dialog dialog = openDialog();
    List<EditText> fields = new ArrayList<>();
    collectFields(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), fields);
    if (fields.size() <= n) {
      throw new IllegalArgumentException("no field " + n + " without an id on this screen");
    }
    return fields.get(n);
  }

  private static void collectFields(View view, List<EditText> fields) {
    if (view instanceof EditText && view.getId() == View.NO_ID && view.isShown()) {
      fields.add((EditText) view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectFields(((ViewGroup) view).getChildAt(i), fields);
      }
    }
  }

  private void tapRow(int position) {
    RecyclerView list = find(top().getWindow().getDecorView(), RecyclerView.class);
    if (list != null) {
      RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
      if (holder == null) {
        throw new IllegalArgumentException("no row " + position);
      }
      holder.itemView.performClick();
      return;
    }
    ListView listView = find(top().getWindow().getDecorView(), ListView.class);
    if (listView == null) {
      throw new IllegalStateException("no list on this screen");
    }
    listView.performItemClick(listView.getChildAt(position - listView.getFirstVisiblePosition()), position, listView.getItemIdAtPosition(position));
  }

  /**
   * A finger on the list: down at (x, y), moved through the points, then up. Frames come every 16 ms
   * meanwhile and for a second after, drawn as on a screen: a drag at the list's edge scrolls frame by
   * frame, view animations run to their end and ItemTouchHelper clears a finished drop.
   */
  private void gesture(View list, float x, float y, long holdMillis, float[][] points) {
    Duration frameDelay = ShadowChoreographer.getFrameDelay();
    ShadowChoreographer.setPaused(true);
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    try {
      long start = android.os.SystemClock.uptimeMillis();
      list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
      for (float[] point : points) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, point[0], point[1], 0));
      }
      float[] last = points[points.length - 1];
      list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, last[0], last[1], 0));
      for (int frame = 0; frame < 60; frame++) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        drawFrame(list.getRootView());
      }
    } finally {
      ShadowChoreographer.setPaused(false);
      ShadowChoreographer.setFrameDelay(frameDelay);
    }
  }

  /** Draws the window as a device's next frame does: view animations and ItemTouchHelper's recover animations end on one. */
  private void drawFrame(View root) {
    Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
    if (attachInfo == null || root.getWidth() <= 0 || root.getHeight() <= 0) {
      return;
    }
    if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
      frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    }
    ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
    root.draw(new Canvas(frame));
  }

  /**
   * Brings row N of the list on screen into view: a list view jumps there; a recycler view is
   * dragged a screen at a time, as a finger does, till the row shows, waiting at its end while the
   * rows after it load.
   */
  private void scrollTo(int position) throws InterruptedException {
    RecyclerView list = find(top().getWindow().getDecorView(), RecyclerView.class);
    if (list == null) {
      find(top().getWindow().getDecorView(), ListView.class).setSelection(position);
      return;
    }
    for (int waited = 0; ; ) {
      RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
      View first = list.getChildAt(0);
      int direction = holder != null ? (holder.itemView.getTop() < 0 ? -1 : holder.itemView.getBottom() > list.getHeight() ? 1 : 0)
          : first != null && list.getChildAdapterPosition(first) > position ? -1 : 1;
      if (direction != 0 && list.canScrollVertically(direction)) {
        float x = list.getWidth() / 2f;
        float from = list.getHeight() * (direction > 0 ? 0.8f : 0.2f);
        float[][] points = new float[20][];
        for (int i = 0; i < points.length; i++) { // 12 moves, then the finger rests so that the list does not fling
          points[i] = new float[] {x, from - direction * list.getHeight() * 0.6f * Math.min(i + 1, 12) / 12f};
        }
        gesture(list, x, from, 0, points);
        waited = 0;
      } else if (holder != null) {
        return;
      } else if (waited++ < 20) {
        settle(Duration.ofMillis(500)); // the rows after the end may be loading
      } else {
        throw new IllegalArgumentException("no row " + position + "; the list ends at row " + (list.getAdapter().getItemCount() - 1));
      }
    }
  }

  private View rowView(RecyclerView list, int position) {
    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
    if (holder == null) {
      throw new IllegalArgumentException("no row " + position);
    }
    return holder.itemView;
  }

  /** Drags the list on screen down from its top, through the window (a pull-to-refresh list takes it). */
  private void pullList() {
    View window = top().getWindow().getDecorView();
    ListView list = find(window, ListView.class);
    int[] at = new int[2];
    list.getLocationInWindow(at);
    float x = at[0] + list.getWidth() / 2f;
    float y = at[1] + 10;
    float[][] points = new float[12][];
    for (int i = 0; i < points.length; i++) {
      points[i] = new float[] {x, y + (i + 1) * list.getHeight() / 12f};
    }
    gesture(window, x, y, 0, points);
  }

  /** Swipes row N to the left across the list. */
  private void swipeRow(int position) {
    RecyclerView list = find(top().getWindow().getDecorView(), RecyclerView.class);
    View row = rowView(list, position);
    float y = row.getTop() + row.getHeight() / 2f;
    float x = list.getWidth() - 10;
    float[][] points = new float[12][];
    for (int i = 0; i < points.length; i++) {
      points[i] = new float[] {x - (i + 1) * list.getWidth() / 12f, y};
    }
    gesture(list, x, y, 0, points);
  }

  /** Holds row N, then drags it over the rows between onto row M. */
  private void dragRow(int from, int to) {
    RecyclerView list = find(top().getWindow().getDecorView(), RecyclerView.class);
    View row = rowView(list, from);
    View target = rowView(list, to);
    float x = list.getWidth() / 2f;
    float y = row.getTop() + row.getHeight() / 2f;
    float end = target.getTop() + target.getHeight() / 2f + (to > from ? target.getHeight() / 3f : -target.getHeight() / 3f);
    // 12 moves a row, so that each row passed is passed by a move of its own, as on a device
    float[][] points = new float[12 * Math.abs(to - from) + 1][];
    for (int i = 0; i < points.length; i++) {
      points[i] = new float[] {x, y + (end - y) * (i + 1) / points.length};
    }
    gesture(list, x, y, android.view.ViewConfiguration.getLongPressTimeout() + 100, points);
  }

  /** Taps the middle of the view that shows TEXT (in an open dialog, if one is), brought on screen first, as a finger would. */
  private void touch(String text) {
    Dialog dialog = openDialog();
    View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    TextView view = findText(root, text);
    if (view == null) {
      throw new IllegalArgumentException("no view shows \"" + text + "\"");
    }
    view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    int[] at = new int[2];
    view.getLocationInWindow(at);
    float x = at[0] + view.getWidth() / 2f;
    float y = at[1] + view.getHeight() / 2f;
    long start = android.os.SystemClock.uptimeMillis();
    root.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    root.dispatchTouchEvent(android.view.MotionEvent.obtain(start, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
  }

  /** Pulls the list on screen down from its top and lets go (a SwipeRefreshLayout's, else a list view's). */
  private void pull() {
    SwipeRefreshLayout layout = find(top().getWindow().getDecorView(), SwipeRefreshLayout.class);
    if (layout == null) {
      pullList(); // the earlier version's pull-to-refresh list view
      return;
    }
    float x = layout.getWidth() / 2f;
    float distance = 200 * layout.getResources().getDisplayMetrics().density;
    float[][] points = new float[12][];
    for (int i = 0; i < points.length; i++) {
      points[i] = new float[] {x, 10 + distance * (i + 1) / points.length};
    }
    // The refresh starts where the spinner's view animation ends, which only a drawn frame ends.
    ShadowView.setUseRealViewAnimations(true);
    try {
      gesture(layout, x, 10, 0, points);
    } finally {
      ShadowView.setUseRealViewAnimations(false);
    }
  }

  private static TextView findText(View view, String text) {
    return (TextView) find(view, shown -> shown instanceof TextView && text.equals(((TextView) shown).getText().toString()));
  }

  private static <T extends View> T find(View view, Class<T> type) {
    return type.cast(find(view, type::isInstance));
  }

  /** The first view on screen, depth first, that matches. */
  private static View find(View view, java.util.function.Predicate<View> match) {
    if (match.test(view) && view.isShown()) {
      return view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = find(group.getChildAt(i), match);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Prints the screen: the activity, its visible texts with their view ids, rows, an open dialog and a new toast. */
  private void show() {
    if (stack.isEmpty()) {
      out.println("(no activity)");
      return;
    }
    Activity top = top();
    out.println("== " + top.getClass().getSimpleName() + (top.getTitle() != null ? " \"" + top.getTitle() + "\"" : ""));
    List<String> lines = new ArrayList<>();
    describe(top.getWindow().getDecorView(), lines, "");
    lines.forEach(out::println);
    android.app.ActionBar bar = top.getActionBar();
    if (bar != null && bar.getNavigationMode() == android.app.ActionBar.NAVIGATION_MODE_TABS) {
      StringBuilder tabs = new StringBuilder("tabs:");
      for (int i = 0; i < bar.getTabCount(); i++) {
        tabs.append(' ').append(i).append(" \"").append(bar.getTabAt(i).getText()).append('"')
            .append(bar.getSelectedNavigationIndex() == i ? " [selected]" : "");
      }
      out.println(tabs);
    }
    if (optionsMenu(top) != null) {
      StringBuilder menu = new StringBuilder("menu:");
      android.view.Menu options = optionsMenu(top);
      for (int i = 0; i < options.size(); i++) {
        if (options.getItem(i).isVisible()) {
          menu.append(' ').append(name(options.getItem(i).getItemId())).append(" \"").append(options.getItem(i).getTitle()).append('"');
        }
      }
      out.println(menu);
    }
    Dialog dialog = openDialog();
    if (dialog != null) {
      out.println("-- dialog");
      List<String> dialogLines = new ArrayList<>();
      describe(dialog.getWindow().getDecorView(), dialogLines, "  ");
      dialogLines.forEach(out::println);
    }
    List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
    for (; toastsShown < toasts.size(); toastsShown++) {
      out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
    }
  }

  /** The page a web view was last given as data (the app's own HTML), parsed; null when it loaded none. */
  private static org.jsoup.nodes.Document page(WebView web) {
    ShadowWebView shadow = shadowOf(web);
    String data = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().data
        : shadow.getLastLoadData() != null ? shadow.getLastLoadData().data : null;
    return data != null ? org.jsoup.Jsoup.parse(data) : null;
  }

  /** Taps link N of the page in the web view on screen: the page's client decides, as when a link is touched. */
  private void followLink(int n) {
    WebView web = find(top().getWindow().getDecorView(), WebView.class);
    org.jsoup.nodes.Document page = web != null ? page(web) : null;
    org.jsoup.select.Elements links = page != null ? page.select("a[href]") : new org.jsoup.select.Elements();
    if (links.size() <= n) {
      throw new IllegalArgumentException("no link " + n + " on this screen");
    }
    String url = links.get(n).attr("href");
    WebResourceRequest request = new WebResourceRequest() { // as a web view from API 24 hands a touched link to its client
      public Uri getUrl() {
        return Uri.parse(url);
      }

      public boolean isForMainFrame() {
        return true;
      }

      public boolean isRedirect() {
        return false;
      }

      public boolean hasGesture() {
        return true;
      }

      public String getMethod() {
        return "GET";
      }

      public Map<String, String> getRequestHeaders() {
        return java.util.Collections.emptyMap();
      }
    };
    WebViewClient client = shadowOf(web).getWebViewClient();
    if (client == null || !client.shouldOverrideUrlLoading(web, request)) {
      web.loadUrl(url);
    }
  }

  private void describe(View view, List<String> lines, String indent) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof WebView) {
      org.jsoup.nodes.Document page = page((WebView) view);
      String loaded = shadowOf((WebView) view).getLastLoadedUrl();
      lines.add(indent + name(view.getId()) + ": (WebView) " + (page != null ? "\"" + page.body().text() + "\"" : loaded != null ? loaded : ""));
      org.jsoup.select.Elements links = page != null ? page.select("a[href]") : new org.jsoup.select.Elements();
      for (int i = 0; i < links.size(); i++) {
        lines.add(indent + "  link " + i + ": " + links.get(i).attr("href") + " \"" + links.get(i).text() + "\"");
      }
      return;
    }
    if (view instanceof Spinner) {
      Object selected = ((Spinner) view).getSelectedView() instanceof TextView
          ? ((TextView) ((Spinner) view).getSelectedView()).getText() : ((Spinner) view).getSelectedItem();
      lines.add(indent + name(view.getId()) + ": (Spinner) \"" + selected + "\"");
      return;
    }
    if (view instanceof ListView || view instanceof RecyclerView) {
      ViewGroup list = (ViewGroup) view;
      for (int i = 0; i < list.getChildCount(); i++) {
        View child = list.getChildAt(i);
        int position = list instanceof ListView ? ((ListView) list).getFirstVisiblePosition() + i
            : ((RecyclerView) list).getChildAdapterPosition(child);
        List<String> row = new ArrayList<>();
        describe(child, row, "");
        lines.add(indent + "row " + position + ": " + String.join(" | ", row.stream().map(String::trim).toArray(String[]::new)));
      }
      return;
    }
    if (view instanceof TextView) {
      TextView text = (TextView) view;
      String shown = text.getText().length() > 0 ? "\"" + text.getText() + "\""
          : text.getHint() != null ? "(" + text.getHint() + ")" : "";
      if (view instanceof CompoundButton) {
        shown += ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
      }
      if (!shown.isEmpty() || view instanceof EditText) {
        lines.add(indent + (view.getId() != View.NO_ID ? name(view.getId()) + ": " : "") + shown + (view.isEnabled() ? "" : " (disabled)"));
      }
    } else if (view.getId() != View.NO_ID && view.isClickable() && !(view instanceof ViewGroup)) {
      lines.add(indent + name(view.getId()) + ": (" + view.getClass().getSimpleName() + ")");
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        describe(group.getChildAt(i), lines, indent);
      }
    }
  }

  private String name(int id) {
    if ((id >>> 24) == 0) {
      return String.valueOf(id); // not a resource: an id given in code, such as Menu.FIRST
    }
    try {
      return top().getResources().getResourceEntryName(id);
    } catch (RuntimeException e) {
      return String.valueOf(id);
    }
  }
}
