/*
 * Static checks of text input against regular expressions. Each method matches the whole string
 * and needs a non-null target.
 */
package jp.co.valraro.pmfw.util;

/**
 * @class InputCheck.java
 * テキスト入力値チェッククラス
 */
public class InputCheck {
	/** コンストラクタ */
	private InputCheck() {
	}

	/** URL形式チェック */
	public static boolean isUrl(String target){
		// Accepts http, https or ftp, then "://" and at least one character from the allowed set;
		// the host structure is not checked.
		String pattern = "^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$";
	    return target.matches(pattern);
	}
	/** メールアドレス形式チェック */
	public static boolean isMailAddress(String target){
		return false;
	}

	/** 英数字のみチェック */
	public static boolean isAlphaNumeric(String target){
		return isAlphaNumeric(target,null);
	}
	/** 英数字と指定記号のみチェック */
	public static boolean isAlphaNumeric(String target, String[] signs){
		// Signs go inside a character class, where "-" would form a range, so it is escaped;
		// {"-","_"} gives ^[a-zA-Z0-9\-_]+$. An empty target never matches because of "+".
		StringBuilder signStr = new StringBuilder();
		if( signs != null ){
			for( String sign : signs ) {
				sign = escapeSpecialCharacters(sign);
				signStr.append(sign);
			}
		}
		String pattern = "^[a-zA-Z0-9" + signStr.toString() + "]+$";
	    return target.matches(pattern);
	}
	private static String escapeSpecialCharacters(String s) {
		if ( ".".equals(s) ) {
			s = "\\" + s;
		} else if ( "-".equals(s) ) {
			s = "\\" + s;
		}
		return s;
	}
}
