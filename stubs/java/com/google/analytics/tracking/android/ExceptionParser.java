// Stand-in (stubs/): Google Analytics for Android v2 (a retired SDK jar) is not served by the registries
// here. Only the members pmfw.util.GoogleAnalytics calls; nothing is tracked or reported anywhere.
package com.google.analytics.tracking.android;

/** Formats an uncaught exception for a report. */
public interface ExceptionParser {
  String getDescription(String threadName, Throwable throwable);
}
