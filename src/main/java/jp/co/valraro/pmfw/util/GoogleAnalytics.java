/*
 * Static helpers around the EasyTracker Google Analytics client: starting and stopping a tracking
 * session per activity, sending events and screen views, and formatting crash reports.
 * startActivityGA points the tracker at the activity before activityStart, and stopActivityGA ends
 * the session for the same activity. Each send method sets the tracker context before it sends.
 */
package jp.co.valraro.pmfw.util;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionParser;
import com.google.analytics.tracking.android.ExceptionReporter;

public class GoogleAnalytics {
	/** GA sendEvent */
	public static void sendEvent(String category, String action, String label, Context context) {
		EasyTracker.getInstance().setContext(context);
		// The value argument is passed as null, so events carry only a category, action and label.
		EasyTracker.getTracker().sendEvent(category, action, label, null);
	}

	/**
	 * GAのセットアップ&APIセッションの開始<br />
	 * エラーレポートハンドラ設定<br />
	 * @param activity
	 */
	public static void startActivityGA(Activity activity) {
		EasyTracker.getInstance().setContext(activity);
		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The parser is swapped only when the process's default uncaught handler is the library's
		// ExceptionReporter. Crash reports then carry the text built by AnalyticsExceptionParser,
		// and any other handler is left alone.
		if (uncaughtExceptionHandler instanceof ExceptionReporter) {
			ExceptionReporter exceptionReporter = (ExceptionReporter) uncaughtExceptionHandler;
			exceptionReporter.setExceptionParser(new AnalyticsExceptionParser());
		}
		EasyTracker.getInstance().activityStart(activity);
	}

	/**
	 * GAのAPIのセッションを終了する<br />
	 * @param activity
	 */
	public static void stopActivityGA(Activity activity) {
		EasyTracker.getInstance().activityStop(activity);
	}

	/** GA sendView */
	public static void sendView(Activity activity, String appScreen) {
		EasyTracker.getInstance().setContext(activity);
		EasyTracker.getTracker().sendView(appScreen);
	}

	/**
	 * エラーレポートでのスタックトレースのフォーマッター
	 */
	public static class AnalyticsExceptionParser implements ExceptionParser {

		@Override
		public String getDescription(String thread, Throwable throwable) {
			// Builds "Thread: <name>", then "cause: <throwable>", then "StackTrace: " followed by
			// one frame per line, each line ended by the platform line separator.
			StringBuilder builder = new StringBuilder();
			// If anything throws while the text is being built, the exception is swallowed and the
			// text built so far is returned.
			try {
				builder.append("Thread: " + thread + System.getProperty("line.separator"));
				builder.append("cause: " + throwable.toString() + System.getProperty("line.separator"));
				builder.append("StackTrace: ");
				StackTraceElement[] trace = throwable.getStackTrace();
				for (StackTraceElement traceElement: trace) {
					builder.append(traceElement.toString() + System.getProperty("line.separator"));
				}
			} catch (Exception e) {
			}

			return builder.toString();
		}
	}
}
