/*
 * Stores the application context in the static appContext during onCreate. Companion.getAppContext
 * reads that field, so it returns null until the application has been created.
 */
package jp.co.valraro.redminepm.common;

import android.app.Application;
import android.content.Context;

/**
 * アプリ全体で使用する機能を提供
 */
public final class AppApplication extends Application {

  public static Context appContext;

  public static final Companion Companion = new Companion();

  @Override
  public void onCreate() {
    super.onCreate();

    appContext = getApplicationContext();
  }

  public static final class Companion {

    public Companion() {}

    public final Context getAppContext() {
      return appContext;
    }
  }
}
