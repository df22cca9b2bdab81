// Stand-in (stubs/): Google Analytics for Android v2 (a retired SDK jar) is not served by the registries
// here. Only the members pmfw.util.GoogleAnalytics calls; nothing is tracked or reported anywhere.
package com.google.analytics.tracking.android;

/**
 * The crash reporter that GA installs as the default uncaught-exception handler. The stand-in never
 * makes or installs one, so GoogleAnalytics.startActivityGA finds none and sets no parser.
 */
public final class ExceptionReporter implements Thread.UncaughtExceptionHandler {
  private ExceptionReporter() {
  }

  public void setExceptionParser(ExceptionParser parser) {
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
  }
}
