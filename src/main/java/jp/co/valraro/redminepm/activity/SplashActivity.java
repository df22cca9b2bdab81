/*
 * Shows a centered splash image and, on a repeating timer, opens InitActivity as the only activity
 * of a new task. onCreate builds the layout in code and posts pendingTick on the handler. onPause
 * removes it, and onRestart and onResume post it again, each time with delayMillis. findCachedView
 * remembers each findViewById result by id in viewCache.
 */
package jp.co.valraro.redminepm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.account.BaseActivity;

import java.util.HashMap;

import jp.co.valraro.redminepm.R;

/**
 * スプラッシュ画面に使用するActivity
 */
public final class SplashActivity extends BaseActivity {

  /**
   * 次のActivity
   */
  public final Class<InitActivity> nextActivity = InitActivity.class;

  /**
   * 背景画像
   */
  public final int splashImage = R.drawable.splash;

  /**
   * 背景画像の背景色
   */
  public final int splashBackground = R.color.splash;

  /**
   * 待ち時間
   */
  public final long delayMillis = 1500;

  /**
   * 待ち時間を実装するためのハンドラ
   */
  public final Handler handler = new Handler();

  /**
   * 待ち時間の処理中の場合はその処理を入れておいて停止する
   */
  public Runnable pendingTick;

  /**
   * IDごとに取得済みのビューをキャッシュ保持
   */
  public HashMap<Integer, View> viewCache;

  /**
   * IDに対応するビューを返す。一度取得したビューはキャッシュから返す
   * @param id ビューのID
   * @return ビュー
   */
  @Override
  public View findCachedView(int id) {
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = viewCache.get(id);
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }

  /*
   * (non-Javadoc)
   * @see app.account.BaseActivity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstancceState) {

    super.onCreate(savedInstancceState);

    // The layout is built in code instead of inflated; the image is centered through the parent's
    // gravity, and the background colour is painted on the image view itself.
    LinearLayout dynamicLayout = new LinearLayout(getApplicationContext());
    dynamicLayout.setLayoutParams(
        new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    );
    dynamicLayout.setGravity(Gravity.CENTER);

    ImageView splash = new ImageView(getApplicationContext());
    splash.setLayoutParams(
        new android.view.ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    );
    splash.setScaleType(ImageView.ScaleType.FIT_CENTER);
    splash.setImageResource(splashImage);
    splash.setBackgroundColor(getResources().getColor(splashBackground, null));
    dynamicLayout.addView(splash);

    setContentView(dynamicLayout);

    // The first tick runs delayMillis (1500 ms) after resuming.
    handler.postDelayed(
        pendingTick = new Runnable() {
          @Override
          public void run() {

            Intent nextIntent = new Intent(getApplicationContext(), nextActivity);
            // NEW_TASK together with CLEAR_TASK starts InitActivity in a fresh task and removes
            // this splash screen from it. The start is skipped while the activity is already
            // finishing.
            if (!SplashActivity.this.isFinishing()) {
              nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                  | Intent.FLAG_ACTIVITY_NO_ANIMATION
                  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
              startActivity(nextIntent);
            }
            // The runnable reposts itself after every run, so ticks keep firing every 1500 ms
            // until onPause removes them.
            handler.postDelayed(this, delayMillis);
          }
        },
        delayMillis
    );
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onPause()
   */
  @Override
  public void onPause() {
    super.onPause();
    // Stops further ticks while paused.
    if (pendingTick != null) {
      handler.removeCallbacks(pendingTick);
    }
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onRestart()
   */
  @Override
  public void onRestart() {
    super.onRestart();
    if (pendingTick != null) {
      // onResume always follows onRestart, and its removeCallbacks drops every pending post of
      // pendingTick, including this one, before posting it again, so after a restart only one tick
      // is pending.
      handler.postDelayed(pendingTick, delayMillis);
    }
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onResume()
   */
  @Override
  public void onResume() {
    super.onResume();
    if (pendingTick != null) {
      // Removing before posting leaves exactly one pending post after each resume, so the first
      // resume restarts the 1500 ms wait that onCreate began.
      handler.removeCallbacks(pendingTick);
      handler.postDelayed(pendingTick, delayMillis);
    }
  }

}
