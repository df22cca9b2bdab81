/*
 * Extracts elements from an HTML string with regular expressions instead of a DOM. setHtml stores
 * the page, and each query scans it for matching start tags. For each start tag found,
 * getAttributes reads its attributes. A second pattern, run from that tag's position, then
 * captures the inner text up to the first closing tag of the same name. Lookup values go into the
 * patterns as regex fragments with only square brackets escaped. Results come back as
 * HtmlParserResult objects holding the tag name, inner text and attribute map.
 */
package jp.co.valraro.pmfw.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlParser {
	private static final String QUOTE = "['\"]";
	private static final String NOT_QUOTE = "[^'\"]*";
	private static final String EQUAL = "=";
	/**
	 * Lazy match over any character including CR and LF, since "." alone stops at line terminators
	 * and MULTILINE does not change that. A character class, not an alternation: Java's regex
	 * recurses once per character through an alternation, which overflows the stack on a long
	 * page (a start tag with no closing tag, such as input, runs to the page's end).
	 */
	private static final String ALL_CHARACTERS = "[\\s\\S]*?";
	/**
	 * Group 1 captures everything between "<" and the last space before the attribute, e.g. "input
	 * type='text'" for <input type='text' id='a'>, and getValues takes its first word as the tag
	 * name. The attribute must therefore follow a space.
	 */
	private static final String START_TAG_START = "<([^>]*) ";
	/**
	 * Runs over non-"<" characters to the last ">" before the next "<", so a ">" inside a quoted
	 * attribute value does not end the tag early.
	 */
	private static final String START_TAG_END = "[^<]*>";

	private String html;
	public void setHtml(String html) {
		this.html = html;
	}

	public enum TagAttributeType { ID, CLASS, NAME, FOR }

	public ArrayList<HtmlParserResult> getFromTag(String tag) {
		ArrayList<HtmlParserResult> results = new ArrayList<HtmlParserResult>();

		// The lookahead requires whitespace, "/" or ">" after the name, so searching for "a" does
		// not match <abbr>.
		String patternStr = "<" + tag + "(?=[\\s/>])" + START_TAG_END;
		Pattern p = Pattern.compile(patternStr, Pattern.MULTILINE);
		Matcher m = p.matcher(html);

		// タグを見つける
		while(m.find()) {
			HtmlParserResult result = new HtmlParserResult();
			result.attributes = getAttributes(m.group());
			result.tag = tag;

			// Matching on the substring from this tag's start makes the lazy capture begin at this
			// tag. The capture stops at the first </tag>, so for <div><div>x</div></div> the outer
			// result's value is "<div>x". With no closing tag, value stays null.
			int end = m.start();
			String searchStr = "<" + tag + "(?=[\\s/>])" + START_TAG_END + "(" + ALL_CHARACTERS + ")</" + tag + ">";
			Pattern p2 = Pattern.compile(searchStr, Pattern.MULTILINE);
			Matcher m2 = p2.matcher(html.substring(end));

			if (m2.find()) {
				result.value = m2.group(1);
			}
			results.add(result);
		}
		return results;
	}

	/**
	 * tagAttribute goes into the pattern unescaped, so any attribute name works, e.g. get("x",
	 * "data-role").
	 */
	public ArrayList<HtmlParserResult> get(String attributeKey, String tagAttribute) {
		return getValues(escapeSpecialCharacter(attributeKey), tagAttribute);
	}

	public HtmlParserResult getFromID(String id) {
		ArrayList<HtmlParserResult> values = getValues(escapeSpecialCharacter(id), TagAttributeType.ID);
		HtmlParserResult result = new HtmlParserResult();
		// When nothing matches, a fresh result whose isEmpty() is true is returned instead of
		// null.
		if(values.size()>0){
			result = values.get(0);
		}
		return result;
	}

	public ArrayList<HtmlParserResult> getFromIDs(String id) {
		return getFromIDs(id, false);
	}

	/**
	 * With disableRegularExpression true, the id is used as a raw regex, e.g. "item\\d+" matches
	 * both id="item1" and id="item22".
	 */
	public ArrayList<HtmlParserResult> getFromIDs(String id, boolean disableRegularExpression) {
		if( !disableRegularExpression ) {
			id = escapeSpecialCharacter(id);
		}
		return getValues(id, TagAttributeType.ID);
	}

	public ArrayList<HtmlParserResult> getFromFor(String forValue) {
		return getFromFor(forValue, false);
	}

	public ArrayList<HtmlParserResult> getFromFor(String forValue, boolean disableRegularExpression) {
		if( !disableRegularExpression ) {
			forValue = escapeSpecialCharacter(forValue);
		}
		return getValues(forValue, TagAttributeType.FOR);
	}

	public ArrayList<HtmlParserResult> getFromName(String name) {
		return getValues(escapeSpecialCharacter(name), TagAttributeType.NAME);
	}

	public ArrayList<HtmlParserResult> getFromClass(String clazz) {
		// Wrapping the value in NOT_QUOTE lets the class appear anywhere inside the quoted value,
		// so "btn" matches class="btn primary" and also class="mybtn".
		return getValues(NOT_QUOTE + escapeSpecialCharacter(clazz) + NOT_QUOTE, TagAttributeType.CLASS);
	}

	private ArrayList<HtmlParserResult> getValues(String value, TagAttributeType type) {
		String tagAttribute = getTagAttributeTypeString(type);
		return getValues(value, tagAttribute);
	}

	private ArrayList<HtmlParserResult> getValues(String value, String tagAttribute) {
		ArrayList<HtmlParserResult> results = new ArrayList<HtmlParserResult>();

		// A null or empty page yields an empty list without compiling any pattern.
		if( html == null || "".equals(html) ) {
			return results;
		}

		String patternStr = START_TAG_START + tagAttribute + EQUAL + QUOTE + value + QUOTE +START_TAG_END;

		Pattern p = Pattern.compile(patternStr, Pattern.MULTILINE);
		Matcher m = p.matcher(html);

		// 属性値に一致するタグを見つける
		while(m.find()) {
			HtmlParserResult result = new HtmlParserResult();
			result.attributes = getAttributes(m.group());

			String fullTag = m.group(1);
			String tag = fullTag.split(" ")[0];

			int end = m.start();
			// The pattern is rebuilt with the concrete tag name, so the closing tag searched for
			// belongs to this element's type.
			String searchStr = "<" + tag + "[^>]*" + tagAttribute + EQUAL + QUOTE + value + QUOTE + START_TAG_END + "(" + ALL_CHARACTERS + ")</" + tag + ">";
			Pattern p2 = Pattern.compile(searchStr, Pattern.MULTILINE);
			Matcher m2 = p2.matcher(html.substring(end));

			result.tag = tag;
			if (m2.find()) {
				result.value = m2.group(1);
			}
			results.add(result);
		}
		return results;
	}

	private String getTagAttributeTypeString(TagAttributeType type) {
		String ret = "";
		// The switch covers all four constants, each mapped to its lowercase attribute name.
		switch (type) {
		case ID:
			ret = "id";
			break;
		case NAME:
			ret = "name";
			break;
		case CLASS:
			ret = "class";
			break;
		case FOR:
			ret = "for";
			break;
		}
		return ret;
	}

	private String escapeSpecialCharacter(String text) {
		// Only "[" and "]" are escaped; ".", "(" and the other metacharacters still act as regex
		// syntax.
		text = text.replaceAll("\\[", "\\\\[").replaceAll("\\]", "\\\\]");
		return text;
	}

	public String escapeHtmlTag(String html) {
		// Removes each "<...>" with the shortest match. Because "." excludes line terminators, a
		// tag spanning several lines is left in place.
		html = html.replaceAll("<.+?>", "");
		return html;
	}

	public class HtmlParserResult {
		private String tag;
		private String value;
		private HashMap<String, String> attributes = new HashMap<String, String>();
		public HtmlParserResult() {
		}
		public String getTag() {
			return tag;
		}
		public HashMap<String, String> getAttributes() {
			return attributes;
		}
		public String getValue() {
			return value;
		}
		public boolean isEmpty() {
			// isEmpty depends only on tag, which every matched element has set.
			return (tag == null || "".equals(tag));
		}
	}

	private HashMap<String, String> getAttributes(String tag) {
		HashMap<String, String> result = new HashMap<String, String>();
		// Reads name="value" or name='value' pairs. A name is the run of non-space characters
		// before "=", and a value ends at the first quote of either kind. A later duplicate name
		// overwrites the earlier one.
		String STR = "([^ ]*?)=['\"]([^'\"]*)['\"]";
		Pattern p = Pattern.compile(STR, Pattern.MULTILINE);
		Matcher m = p.matcher(tag);
		while(m.find()) {
			if(m.groupCount() >= 2){
				String attr = m.group(1);
				String val = m.group(2);
				result.put(attr, val);
			}
		}
		return result;
	}
}
