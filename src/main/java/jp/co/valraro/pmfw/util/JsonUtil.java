/*
 * Converts between JSON text and nested Java collections. convertJson parses a JSON object into a
 * HashMap, recursing through getJsonObject and getJsonArray so that nested objects become maps and
 * arrays become lists. parse goes the other way: it walks a List or Map and writes the JSON text
 * by hand in parseJsonList and parseJsonMap. Both of these recurse through parseJson for nested
 * collections.
 */
package jp.co.valraro.pmfw.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @class JsonUtil.java
 * Jsonデータ処理クラス
 */
public class JsonUtil {
	private JsonUtil(){
	}

	public static HashMap<String, Object> convertJson(String json){
		HashMap<String, Object> map = null;
		try {
			JSONObject obj    = new JSONObject(json);
	        map = getJsonObject(obj);
		} catch(Exception e){
			// On malformed input the error is logged with an empty tag and null is returned, so
			// callers must check for null.
			Log.e("", e.getMessage(),  e);
		}
		return map;
	}


	/** JSONオブジェクト取得 */
	private static HashMap<String, Object> getJsonObject(JSONObject json) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<?> keys = json.keys();
        while(keys.hasNext()){
            String key = (String) keys.next();
            Object o = json.get(key);

            if ( o instanceof JSONObject ) {
            	map.put(key, getJsonObject((JSONObject)o));
            } else if ( o instanceof JSONArray ) {
            	map.put(key, getJsonArray((JSONArray)o));
            } else {
            	// A JSON null member is left out of the map, so containsKey returns false for it;
            	// getJsonArray, by contrast, keeps JSONObject.NULL as an array element.
            	if(!JSONObject.NULL.equals(o)){
            		map.put(key, o);
            	}
            }
        }
        return map;
    }

	/** JSONARRAY取得 */
	private static ArrayList<Object> getJsonArray(JSONArray arr) throws Exception {
    	ArrayList<Object> list = new ArrayList<Object>();
		for( int j = 0 ; j < arr.length() ; j++ ){
        	Object o = arr.get(j);
            if ( o instanceof JSONObject ) {
            	list.add(getJsonObject((JSONObject)o));
            } else if ( o instanceof JSONArray ) {
            	list.add(getJsonArray((JSONArray)o));
            } else {
            	list.add(o);
            }
        }
        return list;
    }

	/** Json形式の文字列にして返す */
	@SuppressWarnings("rawtypes")
	public static String parse(Object object) {
		StringBuilder sb = new StringBuilder();
		parseJson(object, sb);
		return sb.toString();
	}

	@SuppressWarnings("rawtypes")
	private static void parseJson(Object object, StringBuilder sb) {
		// Only a List or Map is accepted, both at the top level and for nested values; any other
		// type, such as Long, Double or Boolean, reaches the throw.
		if (object instanceof List) {
			sb.append(parseJsonList((List) object));
		} else if (object instanceof Map) {
			sb.append(parseJsonMap((Map) object));
		} else {
			throw new RuntimeException("Should be List or Map.(" + object + ")");
		}
	}

	@SuppressWarnings("rawtypes")
	private static String parseJsonList(List list) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (Object childObject : list) {
			// Strings are written as-is between quotes, Integers are written bare, null elements
			// are skipped, and everything else recurses.
			if (childObject instanceof String) {
				sb.append("\"").append(childObject).append("\",");
	        } else if (childObject instanceof Integer) {
	        	sb.append(childObject).append(",");
	        } else if ( childObject != null ) {
				parseJson(childObject, sb);
				sb.append(",");
	        }
		}
		// 末尾のカンマを除去
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.append("]").toString();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static String parseJsonMap(Map map) {

		StringBuilder sb = new StringBuilder();
		sb.append("{");
		Set set  = map.keySet();
		String key;
		Object value;
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			// Keys must be Strings, or the cast throws ClassCastException. Output order follows
			// the map's iterator, so {a="x", b=1} may become {"a":"x","b":1}.
			key = (String) iterator.next();
			value = map.get(key);
			if (value instanceof String) {
				sb.append("\"").append(key).append("\":").append("\"").append(value).append("\",");
			} else if (value instanceof Integer) {
				sb.append("\"").append(key).append("\":").append(value).append(",");
			} else if ( value != null ) {
				sb.append("\"").append(key).append("\":");
				parseJson(value, sb);
				sb.append(",");
			}
		}
		// 末尾のカンマを除去
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.append("}").toString();
	}
}
