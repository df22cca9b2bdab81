package jp.co.valraro.pmfw.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @class DateUtil.java
 * 日付ユーティリティクラス(シングルトン)
 *
 * Redmine's values are "yyyy-MM-dd" dates and ISO-8601 timestamps ("yyyy-MM-dd'T'HH:mm:ss'Z'");
 * the screens show "yyyy/MM/dd" and "yyyy/MM/dd HH:mm" in the local time zone, as the Kotlin
 * version does.
 */
public class DateUtil {
	private static final String FORMAT_TIMESTAMP = "yyyy-MM-dd'T'HH:mm:ssXXX";
	private static final String FORMAT_DATE = "yyyy-MM-dd";
	private static final String FORMAT_DISPLAY_DATE = "yyyy/MM/dd";
	private static final String FORMAT_DISPLAY_DATE_TIME_MINUTE = "yyyy/MM/dd HH:mm";

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static final long YEAR = 365 * DAY;

	/** インスタンスを返す */
	private final static DateUtil instance = new DateUtil();

	/** 表示用のロケール */
	private Locale locale = Locale.getDefault();

	/** コンストラクタ */
	private DateUtil() {
	}

	/** インスタンスを返す(表示は画面のロケールで行う) */
	public static DateUtil getInstance(Context context) {
		instance.locale = context.getResources().getConfiguration().getLocales().get(0);
		return instance;
	}

	/**
	 * 文字列を日付に変換
	 *
	 * Takes a timestamp ("2014-05-01T03:04:05Z", or with an offset such as "+09:00") or a date
	 * ("2014-05-01", local midnight); anything else gives null.
	 */
	public Date parseToDate(String date) {
		try {
			return new SimpleDateFormat(FORMAT_TIMESTAMP, Locale.US).parse(date);
		} catch (ParseException e) {
			// 日付のみ
		}
		try {
			return new SimpleDateFormat(FORMAT_DATE, Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 日付をRedmineの日付文字列(yyyy-MM-dd)に変換 */
	public String parseToString(Date date) {
		return new SimpleDateFormat(FORMAT_DATE, Locale.US).format(date);
	}

	/** 表示用の日付(yyyy/MM/dd)、nullは空文字 */
	public String getDate(Date date) {
		return date == null ? "" : new SimpleDateFormat(FORMAT_DISPLAY_DATE, this.locale).format(date);
	}

	/** 表示用の今日の日付 */
	public String getDate() {
		return this.getDate(new Date());
	}

	/** 表示用の日時(yyyy/MM/dd HH:mm)、nullは空文字 */
	public String getDateTimeMinute(Date date) {
		return date == null ? "" : new SimpleDateFormat(FORMAT_DISPLAY_DATE_TIME_MINUTE, this.locale).format(date);
	}

	/** 表示用の現在日時 */
	public String getDateTimeMinute() {
		return this.getDateTimeMinute(new Date());
	}

	/**
	 * 指定日時から現在までの経過
	 *
	 * In the largest whole unit reached: years (of 365 days), else days, else hours, else minutes.
	 * A date in the future gives a negative number of minutes.
	 */
	public DateIntervalResult getDateInterval(Date date) {
		long interval = System.currentTimeMillis() - date.getTime();
		DateIntervalResult result = new DateIntervalResult();
		if (interval >= YEAR) {
			result.time = interval / YEAR;
			result.fieldType = FieldType.FIELD_TYPE_YEAR;
		} else if (interval >= DAY) {
			result.time = interval / DAY;
			result.fieldType = FieldType.FIELD_TYPE_DATE;
		} else if (interval >= HOUR) {
			result.time = interval / HOUR;
			result.fieldType = FieldType.FIELD_TYPE_HOUR;
		} else {
			result.time = interval / MINUTE;
			result.fieldType = FieldType.FIELD_TYPE_MINUTE;
		}
		return result;
	}

	/** 経過の単位 */
	public enum FieldType {
		FIELD_TYPE_YEAR,
		FIELD_TYPE_DATE,
		FIELD_TYPE_HOUR,
		FIELD_TYPE_MINUTE,
	}

	/** 経過(値と単位) */
	public static class DateIntervalResult {
		private long time;
		private FieldType fieldType;

		/** 経過の値 */
		public long getTime() {
			return this.time;
		}

		/** 経過の単位 */
		public FieldType getFieldType() {
			return this.fieldType;
		}
	}
}
