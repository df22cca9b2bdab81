/*
 * Accumulates an HTML fragment for Android's Html.fromHtml. Text pieces are appended, optionally
 * wrapped in one tag from a fixed set and optionally escaped, and toHtml turns the whole buffer
 * into a styled Spanned. The static helpers expose the same convertTag table, so callers can build
 * markup outside a builder. length and toString report the raw markup, tags included.
 */
package jp.co.valraro.pmfw.util;

import android.text.Html;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlStringBuilder {
	private static Pattern patternGt = Pattern.compile(">", Pattern.MULTILINE);
	private static Pattern patternLt = Pattern.compile("<", Pattern.MULTILINE);

	public enum HtmlTag {
		Bold,
		Italic,
		Small,
		Strike,
		LineBreak,
		Space,
	}
	private StringBuilder sb;
	public HtmlStringBuilder() {
		sb  = new StringBuilder();
	}

	public void append(HtmlTag tag) {
		// With an empty value this appends only the tag's markup: "<br/>" or "&nbsp;", or
		// "<b></b>" for Bold.
		append("", tag, false);
	}

	public void append(String value) {
		append(value, null, false);
	}

	public void append(String value, HtmlTag tag) {
		append(value, tag, false);
	}

	public void appendWithEscape(String value) {
		append(value, null, true);
	}
	public void appendWithEscape(String value, HtmlTag tag) {
		append(value, tag, true);
	}

	/**
	 * Escaping happens before wrapping, so only the value is escaped and the tag markup stays
	 * intact; appendWithEscape("a<b", Bold) yields "<b>a&lt;b</b>". A null value is appended by
	 * StringBuilder as the text "null".
	 */
	private void append(String value, HtmlTag tag, boolean escapeFlag) {
		String startTag = "";
		String endTag = "";
		if (tag != null) {
			String[] tags = convertTag(tag);
			startTag = tags[0];
			endTag = tags[1];
		}
		if (escapeFlag) {
			value = escapeHtml(value);
		}

		sb.append(startTag)
		  .append(value)
		  .append(endTag);
	}

	public int length() {
		return sb.length();
	}

	public String toString() {
		return sb.toString();
	}

	public Spanned toHtml() {
		return Html.fromHtml(sb.toString());
	}

	public static String getTag(HtmlTag tag) {
		// Returns the same string as getTagStart; for LineBreak and Space that is the entire
		// markup.
		return convertTag(tag)[0];
	}

	public static String getTagStart(HtmlTag tag) {
		return convertTag(tag)[0];
	}

	public static String getTagEnd(HtmlTag tag) {
		return convertTag(tag)[1];
	}

	/** エスケープ変換 */
	public static String escapeHtml(String value) {
		// Only > and < are replaced; & and quotes pass through. "a<b>" becomes "a&lt;b&gt;".
		if (value != null) {
			Matcher macherGt = patternGt.matcher(value);
			value = macherGt.replaceAll("&gt;");
			Matcher macherLt = patternLt.matcher(value);
			value = macherLt.replaceAll("&lt;");
		}
		return value;
	}

	/** タグで囲む */
	public static String encloseTag(HtmlTag enclosedTag, String value) {
		String[] tags = convertTag(enclosedTag);
		String startTag = tags[0];
		String endTag = tags[1];

		return startTag + value + endTag;
	}

	/** タグをHTML文字列に変換 */
	private static String[] convertTag(HtmlTag tag) {
		String ret[] = new String[2];
		// LineBreak and Space are standalone markup with an empty end string, so wrapping a value
		// with them places the value after the markup. A null tag makes the switch throw
		// NullPointerException.
		switch(tag) {
		case Bold:
			ret[0] = "<b>";
			ret[1] = "</b>";
			break;
		case Italic:
			ret[0] = "<i>";
			ret[1] = "</i>";
			break;
		case Small:
			ret[0] = "<small>";
			ret[1] = "</small>";
			break;
		case Strike:
			ret[0] = "<strike>";
			ret[1] = "</strike>";
			break;
		case LineBreak:
			ret[0] = "<br/>";
			ret[1] = "";
			break;
		case Space:
			ret[0] = "&nbsp;";
			ret[1] = "";
			break;
		}
		return ret;
	}
}
