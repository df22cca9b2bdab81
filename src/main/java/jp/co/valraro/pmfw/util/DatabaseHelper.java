/*
 * Builds the app's SQLite schema from XML resources when the database is first created. getTables
 * finds the R.xml resources whose names start with "db_" by reflection. It parses each into a
 * table name and a list of column attribute maps. onCreate turns each entry into one CREATE TABLE
 * statement, and all of them run in a single transaction. Parse and SQL errors are logged, not
 * thrown.
 */
package jp.co.valraro.pmfw.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.valraro.redminepm.R;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Supplies the db_ XML schema resources that getTables parses.
	 */
	private Resources resources = null;

	public DatabaseHelper(Context cxt, String dbname, int version, Resources resources) {
		super(cxt, dbname, null, version);
		this.resources = resources;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Tables are created in HashMap iteration order, so no order between tables is guaranteed.
		HashMap<String,ArrayList<HashMap<String, String>>> tableList = getTables();

		db.beginTransaction();
		try {

			StringBuilder sql;
			StringBuilder pk;
			for (String tableName : tableList.keySet()) {

				sql = new StringBuilder();
				ArrayList<HashMap<String, String>> tableDef = tableList.get(tableName);

				// -- create table
				sql.append("CREATE TABLE ").append(tableName).append(" (");

				// 複合主キーの列名を集める
				pk = new StringBuilder();
				for (HashMap<String, String> columnDef : tableDef) {

					String columnName = columnDef.get("name");
					String type = columnDef.get("type");
					// A flag missing from the XML parses as false, since Boolean.parseBoolean
					// returns false for null.
					boolean isPK = Boolean.parseBoolean(columnDef.get("isPK"));
					boolean isAutoIncrement = Boolean.parseBoolean(columnDef.get("isAutoIncrement"));
					String pkStr = "";
					// An autoincrement key column gets an inline "primary key autoincrement"
					// clause; other key columns are collected for a trailing composite key clause.
					if (isPK) {
						if (isAutoIncrement) {
							pkStr = " primary key ";
						} else {
							pk.append(columnName).append(",");
						}
					}
					String autoIncrementStr = "";
					if (isAutoIncrement) {
						autoIncrementStr = " autoincrement ";
					}
					boolean isNotNull = Boolean.parseBoolean(columnDef.get("isNotNull"));
					String notNullStr = "";
					if (isNotNull) {
						notNullStr = " not null ";
					}

					sql.append(columnName)
					   .append(" ")
					   .append(type)
					   .append(pkStr)
					   .append(autoIncrementStr)
					   .append(notNullStr)
					   .append(",");
				}

				// Every column ends with a comma, which separates the last column from the
				// composite key clause or is removed when there is none. Example: key columns a
				// and b of type text give "CREATE TABLE t (a text,b text, primary key(a,b));".
				if (pk.length() > 0) {
					pk.deleteCharAt(pk.length() -1);
					pk.append(")");
					sql.append(" primary key(").append(pk.toString());
				} else {
					sql.deleteCharAt(sql.length() -1);
				}
				sql.append(");");

				db.execSQL(sql.toString());
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			// A failure skips setTransactionSuccessful, so endTransaction rolls back every table
			// created so far; the error is only logged.
			Log.e("", e.getMessage(), e);
		} finally {

			if (db.isOpen()) {
				db.endTransaction();
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private HashMap<String,ArrayList<HashMap<String, String>>> getTables() {

		// テーブル情報
		HashMap<String,ArrayList<HashMap<String, String>>> tableList = new HashMap<>();

		// テーブル情報をXMLから取得
		try {

			// XMLファイル分ループ
			for (Field field : R.xml.class.getDeclaredFields()) {

				// DDL記述XMLのみ対象とする
				if (field.getName().length() > 3) {
					// Only fields named "db_" followed by at least one more character are parsed.
					if ("db_".equals(field.getName().substring(0, 3))) {

						// -- 指定XMLのテーブル情報を解析して取得

						String xmlTableName = "";

						// For a static field getInt ignores its argument and returns the resource
						// id.
						XmlResourceParser parser = resources.getXml(field.getInt(field.getName()));
						try {
						int eventType = parser.getEventType();
						boolean isColum = false;
						ArrayList<HashMap<String, String>> DefineList = new ArrayList<>();
						HashMap<String, String> columnDefine = null;
						String key = null;
						// A table start tag records its name attribute. A column start tag begins
						// a new map, and any tag inside a column becomes the current key. Text is
						// stored under that key, and a column end tag appends the map. Example:
						// <column><name>id</name><type>integer</type></column> gives {name=id,
						// type=integer}.
						while (eventType != XmlPullParser.END_DOCUMENT) {
							String tag = parser.getName();
							switch(eventType) {
								case XmlPullParser.START_TAG:
									if ("table".equals(tag)) {

										xmlTableName = parser.getAttributeValue(null, "name");
									} else if ("column".equals(tag)) {

										isColum = true;
										columnDefine = new HashMap<>();
									} else if (isColum) {

										key = tag;
									}
									break;
								case XmlPullParser.TEXT:
									columnDefine.put(key, parser.getText());
									break;
								case XmlPullParser.END_TAG:
									if ("column".equals(tag)) {

										DefineList.add(columnDefine);
										isColum = false;
									}
									break;
							}
							eventType = parser.next();
						}

						// If two resources declare the same table name, only the one parsed last
						// is kept.
						tableList.put(xmlTableName, DefineList);
						} finally {
							parser.close();
						}
					}
				}
			}
		} catch (Exception e) {
			// After an error, the tables parsed up to that point are still returned and created.
			Log.e("", e.getMessage(), e);
		}

		return tableList;
	}
}
