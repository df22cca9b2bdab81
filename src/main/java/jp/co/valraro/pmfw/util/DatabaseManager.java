/*
 * Builds SQL text from table names and a SqlCondition, runs it through the SQLiteDatabase obtained
 * from the shared helper, and returns query rows as lists of column-name-to-value maps. The single
 * eagerly created instance holds the helper, which setHelper must supply before any read or write.
 * Every read ends in the private selectRecords(String, String[]), while the public select variants
 * assemble the SELECT, JOIN, WHERE and ORDER BY text. getWhereCondition turns a condition list
 * into text with ? marks plus a value list in the same order, and select, update and delete all
 * use it; each update, insert and delete batch runs inside one transaction.
 */
package jp.co.valraro.pmfw.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * データベース操作共通処理 (シングルトン)
 */
public class DatabaseManager {

	/**
	 * Created once at class load; with the private constructor, every getInstance caller shares
	 * this object and its helper field.
	 */
	static private final DatabaseManager instance = new DatabaseManager();

	private DatabaseManager() {
		// do nothing.
	}

	/**
	 * DatabaseManagerインスタンス取得
	 *
	 * @return DatabaseManager
	 */
	static public DatabaseManager getInstance() {
		return instance;
	}

	/** SQLiteOpenHelper */
	private DatabaseHelper helper;

	/**
	 * DatabaseHelperを取得する
	 *
	 * @return DatabaseHelper
	 */
	public DatabaseHelper getHelper() {
		return helper;
	}

	/**
	 *  DatabaseHelperを設定する
	 * @param helper DatabaseHelper
	 */
	public void setHelper(DatabaseHelper helper) {
		// Every later read and write on the shared instance uses this helper; until it is set,
		// helper is null.
		this.helper = helper;
	}

	/**
	 * 指定したテーブルの最新Insert rowidを取得する
	 *
	 * @param tblName テーブル名
	 * @return 最新rowid
	 */
	public Integer getLastInsertID(String tblName) {

		// last_insert_rowid() reports the connection's most recent insert, not a per-table value,
		// so tblName only supplies rows: the query yields one row per row of tblName, each with
		// the same value, and only the first row is read.
		String sql = "SELECT last_insert_rowid() as last_row_id FROM "
				+ tblName;

		ArrayList<HashMap<String, Object>> list = selectRecords(sql,
				new String[]{});

		// The row mapper stores INTEGER columns as Integer, so this cast matches the mapped value.
		return (Integer) (list.get(0).get("last_row_id"));
	}

	/**
	 * テーブルが存在しているかを判定する
	 *
	 * @param tableName テーブル名
	 * @return
	 * true:存在する<br>
	 * false:存在しない<br>
	 */
	public boolean existsTable(String tableName) {

		// The table name is bound as a parameter here, and count(*) always yields exactly one row,
		// so list.get(0) exists even when no table matches.
		String sql = "SELECT count(*) AS count FROM sqlite_master WHERE type = 'table' AND name = ?";

		ArrayList<HashMap<String, Object>> list = selectRecords(sql,
				new String[]{tableName});

		int count = (Integer) list.get(0).get("count");

		return (count != 0);
	}

	/**
	 * レコード件数を取得する
	 *
	 * @param tblName テーブル名
	 * @return 該当テーブルの全件数
	 */
	public int selectCount(String tblName) {

		String sql = "SELECT count(*) AS count FROM " + tblName;

		ArrayList<HashMap<String, Object>> list = selectRecords(sql,
				new String[]{});

		// count(*) returns one row even for an empty table, giving 0.
		return (Integer) (list.get(0).get("count"));
	}

	/**
	 * テーブルの全レコードを取得する
	 *
	 * @param tblName テーブル名
	 * @return 該当テーブルの全レコード
	 */
	public ArrayList<HashMap<String, Object>> selectAllRecords(String tblName) {

		String sql = "SELECT * FROM " + tblName;

		return selectRecords(sql, new String[]{});
	}

	/**
	 *  Object配列をString配列に変換する
	 * @param ary Object配列
	 * @return String配列
	 */
	private String[] convertObjectArrayToStringArray(Object[] ary) {

		String[] ret = new String[ary.length];
		int i = 0;
		for (Object obj : ary) {
			// rawQuery binds only strings, so each value becomes text, e.g. 42 becomes "42"; a
			// null value becomes the four-letter string "null", not SQL NULL.
			ret[i++] = String.valueOf(obj);
		}

		return ret;
	}

	/**
	 * テーブルのレコードを取得する(全列)
	 *
	 * @param tblName テーブル名
	 * @param cond SqlCondition
	 * @return  レコード
	 */
	public ArrayList<HashMap<String, Object>> selectRecords(String tblName,
															SqlCondition cond) {

		// Null columns makes the builder emit " * ", selecting all columns.
		return selectRecords(tblName, null, cond);
	}

	/**
	 * テーブルのレコードを取得する DISTINCT対応
	 *
	 * @param tblName テーブル名
	 * @param columns 取得したい列名
	 * @param cond SqlCondition
	 * @return  レコード
	 */
	public ArrayList<HashMap<String, Object>> selectRecords(String tblName, String[] columns,
															SqlCondition cond) {

		StringBuilder sb = new StringBuilder();
		// Collects WHERE values in the same order as their ? marks in the SQL text.
		ArrayList<Object> objlist = new ArrayList<Object>();

		sb.append("SELECT "); // SELECT

		if (cond.isDoDistinct()) {
			sb.append(" DISTINCT "); // DISTINCT
		}

		if (columns != null) {
			for (String col : columns) {
				sb.append(col).append(",");
			}
			// Drops the trailing comma, so {"id","name"} gives "id,name".
			sb.deleteCharAt(sb.length() - 1);
		} else {
			sb.append(" * ");
		}
		sb.append(" FROM ").append(tblName); // FROM

		// JOIN
		if (cond.joinCondition.size() > 0) {
			// Each entry appends, e.g., " inner join b on a.x = b.y and a.z = b.w"; each key pair
			// is [column of tblName, column of the joined table], and the left side is always
			// qualified with tblName.
			for (HashMap<String, Object> hm : cond.joinCondition) {
				SqlCondition.AndOr aor = (SqlCondition.AndOr) hm.get("and_or");
				String andOr = SqlCondition.getLogical(aor);

				SqlCondition.JoinType type = (SqlCondition.JoinType) hm.get("join_type");
				String joinType = SqlCondition.getJoinType(type);
				sb.append(joinType);

				String table = (String) hm.get("table");
				sb.append(table).append(" on ");

				@SuppressWarnings("unchecked")
				ArrayList<String[]> joinKeys = (ArrayList<String[]>) hm.get("keys");
				for (String[] ary : joinKeys) {

					sb.append(tblName).append(".").append(ary[0]).append(" = ").append(table).append(".").append(ary[1]);
					sb.append(andOr);
				}

				// Removes the connector after the last key pair; its length is known because the
				// same andOr string was appended after every pair.
				sb.delete(sb.length() - andOr.length(), sb.length());
			}

		}

		// WHERE
		if (cond.whereCondition.size() > 0) {

			// obj[0] is the clause text and obj[1] the values, in ? order.
			Object[] obj = getWhereCondition(cond);
			@SuppressWarnings("unchecked")
			ArrayList<Object> ary = (ArrayList<Object>) obj[1];

			sb.append(" WHERE ");
			sb.append(obj[0]);
			objlist.addAll(ary);
		}

		// ORDER BY
		if (cond.orderCondition.size() > 0) {
			String order = getOrderCondition(cond);
			sb.append(" ORDER BY ").append(order);
		}

		// Values are converted to strings because this rawQuery path takes only String bindings.
		return selectRecords(sb.toString(),
				convertObjectArrayToStringArray(objlist.toArray()));
	}

	/**
	 * テーブルのレコードを取得する
	 *
	 * @param sbSql SQL文
	 * @param param パラメータ
	 * @return
	 * 取得したレコード。0件の場合は0件のArrayList<HashMap<String, Object>><br>
	 */
	private ArrayList<HashMap<String, Object>> selectRecords(String sbSql,
															 String[] param) {

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		// Starts as null so the finally block can tell whether rawQuery produced a cursor.
		Cursor c = null;
		try {

			SQLiteDatabase db = helper.getReadableDatabase();
			c = db.rawQuery(sbSql, param);
			c.moveToFirst();

			HashMap<String, Object> map;

			// Visits getCount rows starting from moveToFirst; with zero rows the body never runs
			// and the empty list is returned.
			for (int i = 0; i < c.getCount(); i++) {

				map = new HashMap<String, Object>();

				for (int j = 0; j < c.getColumnCount(); j++) {

					String c_name = c.getColumnName(j);

					// Only INTEGER columns keep a numeric type, read as a 32-bit int; every other
					// column type goes through getString, so 1.5 comes back as "1.5".
					if (c.getType(j) == Cursor.FIELD_TYPE_INTEGER) {

						map.put(c_name, c.getInt(j));
					} else {

						map.put(c_name, c.getString(j));
					}
				}

				list.add(map);
				c.moveToNext();
			}
		} catch (Exception e) {
			// Any failure, including a helper that was never set, surfaces as an unchecked
			// RuntimeException.
			throw new RuntimeException(e);
		} finally {
			// Closes the cursor on both the normal and the failure path.
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		return list;
	}

	/**
	 * レコードを取得する際のWHERE句を作成する
	 *
	 * @param cond SqlConditionオブジェクト
	 * @return
	 * [0] SQL文
	 * [1] パラメータ
	 */
	private Object[] getWhereCondition(SqlCondition cond) {

		StringBuilder sb = new StringBuilder();
		ArrayList<Object> object = new ArrayList<Object>();

		int index = 0;
		// Example: a(And), b(Or), c(Or), d(And) renders " (a=?  or  b=?  or  c=? ) and  d=? ". The
		// first entry's and/or is never written and is treated as and.
		for (HashMap<String, Object> hm : cond.whereCondition) {

			String table = (String) hm.get("table");

			String key = (String) hm.get("key");

			Object value = hm.get("value");

			String sampleSign = SqlCondition.getSign((SqlCondition.Sign) hm.get("sign"));

			SqlCondition.AndOr aor = (SqlCondition.AndOr) hm.get("and_or");
			if (aor == null || index == 0) {
				aor = SqlCondition.AndOr.And;
			}
			String andOr = SqlCondition.getLogical(aor);

			SqlCondition.AndOr nextAndOr = null;
			// Looks one entry ahead because grouping depends on the next connector: an And entry
			// followed by Or opens a parenthesis.
			if ((cond.whereCondition.size() > index + 1)) {
				nextAndOr = (SqlCondition.AndOr) cond.whereCondition.get(index + 1).get("and_or");
			}


			if (index != 0) {
				sb.append(andOr);
			}
			sb.append(" ");

			// AND条件の後にOR条件が続く場合は括弧で囲む
			if (nextAndOr != null && SqlCondition.AndOr.Or == nextAndOr && SqlCondition.AndOr.And == aor) {
				sb.append("(");
			}

			// A table name, when given, qualifies the column, e.g. "t.id=? ".
			if (table != null) {
				sb.append(table).append(".");
			}
			sb.append(key).append(sampleSign).append("? ");

			// Closes the group when an Or entry is the last one or is followed by And, so a, b(Or)
			// renders " (a=?  or  b=? )".
			if (SqlCondition.AndOr.Or == aor) {
				if (nextAndOr == null || nextAndOr == SqlCondition.AndOr.And) {
					sb.append(")");
				}
			}

			// Values are added in loop order, matching the order of the ? marks.
			object.add(value);

			index++;
		}

		return new Object[]{sb.toString(), object};
	}

	/**
	 * レコードを取得する際のORDER BY句を作成する
	 *
	 * @param cond SqlConditionオブジェクト
	 * @return SQL文
	 */
	private String getOrderCondition(SqlCondition cond) {

		StringBuilder sb = new StringBuilder();
		for (HashMap<String, Object> hm : cond.orderCondition) {

			String key = (String) hm.get("key");

			SqlCondition.SortOrder order = (SqlCondition.SortOrder) hm.get("sort_order");
			String sortOrder = SqlCondition.getSortOrder(order);

			// Each entry adds "key dir,"; so [name Asc, id Desc] gives "name asc,id desc" once the
			// last comma is removed. A null direction leaves "key ", which SQL sorts ascending.
			sb.append(key).append(" ").append(sortOrder).append(",");
		}

		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	/**
	 * テーブルのレコードを更新する
	 *
	 * @param tblName テーブル名
	 * @param data 更新データ(HashMap<カラム名, 値>で指定する)
	 * @param cond 更新対象レコード指定用のSqlCondition
	 */
	public void updateRecord(String tblName,
							 HashMap<String, Object> data, SqlCondition cond) {

		ArrayList<HashMap<String, Object>> updateRows = new ArrayList<HashMap<String, Object>>();
		ArrayList<SqlCondition> updateCond = new ArrayList<SqlCondition>();

		// Wraps the single row and condition so that they run through the same transactional batch
		// path.
		updateRows.add(data);
		updateCond.add(cond);

		updateRecords(tblName, updateRows, updateCond);
	}

	/**
	 * テーブルにレコードを挿入する
	 *
	 * @param tblName テーブル名
	 * @param data 挿入データ(HashMap<カラム名, 値>で指定する)
	 */
	public void insertRecord(String tblName, HashMap<String, Object> data) {

		ArrayList<HashMap<String, Object>> insertRows = new ArrayList<HashMap<String, Object>>();

		insertRows.add(data);

		insertRecords(tblName, insertRows);
	}

	/**
	 * テーブルのレコードを更新する
	 *
	 * @param tblName テーブル名
	 * @param updateRows 更新データ
	 * @param updateCond 更新対象レコード指定用のSqlCondition(updateRowsと同じ順番)
	 */
	public void updateRecords(String tblName,
							  ArrayList<HashMap<String, Object>> updateRows,
							  ArrayList<SqlCondition> updateCond) {

		SQLiteDatabase db = helper.getWritableDatabase();
		String sql;
		try {
			// setTransactionSuccessful is reached only if every execSQL succeeds; endTransaction
			// in finally then commits, otherwise it rolls back all rows in the batch.
			db.beginTransaction();
			int cnt = 0;

			for (HashMap<String, Object> data : updateRows) {

				StringBuilder sb = new StringBuilder();

				sb.append("UPDATE ").append(tblName).append(" ").append("SET ");

				ArrayList<Object> objAry = new ArrayList<Object>();
				// Placeholders and values come from one keySet iteration, so the nth ? binds the
				// nth value even though HashMap order is unspecified.
				Set<String> keys = data.keySet();
				for (String key : keys) {
					sb.append(key).append("=").append("?,");
					objAry.add(data.get(key));
				}
				sb.deleteCharAt(sb.length() - 1);

				sb.append(" ");
				// Conditions pair with rows by position, so updateCond needs at least as many
				// entries as updateRows. A null or empty condition adds no WHERE, and that
				// statement updates every row.
				SqlCondition cond = updateCond.get(cnt);

				// WHERE条件
				if (cond != null && cond.whereCondition.size() > 0) {
					Object[] obj = getWhereCondition(cond);
					@SuppressWarnings("unchecked")
					ArrayList<Object> ary = (ArrayList<Object>) obj[1];

					sb.append(" WHERE ");
					sb.append(obj[0]);
					// WHERE values follow the SET values, matching where their ? marks appear in
					// the text.
					objAry.addAll(ary);
				}

				// ORDER BY条件は UPDATE では使用しない
				sql = sb.toString();

				db.execSQL(sql, objAry.toArray());
				cnt++;
			}

			db.setTransactionSuccessful();
		} finally {
			if (db.isOpen()) {
				db.endTransaction();
			}
		}
	}

	/**
	 * テーブルに複数レコードを挿入する
	 *
	 * @param tblName テーブル名
	 * @param insertRows インサートデータ
	 */
	public void insertRecords(String tblName,
							  ArrayList<HashMap<String, Object>> insertRows) {

		SQLiteDatabase db = helper.getWritableDatabase();
		String sql;
		try {
			db.beginTransaction();

			for (HashMap<String, Object> data : insertRows) {

				StringBuilder sb1 = new StringBuilder();
				StringBuilder sb2 = new StringBuilder();

				ArrayList<Object> objAry = new ArrayList<Object>();
				Set<String> keys = data.keySet();
				for (String key : keys) {
					sb1.append(key).append(",");
					sb2.append("?,");
					objAry.add(data.get(key));
				}
				// An empty data map leaves nothing to delete, so deleteCharAt(-1) throws and the
				// batch rolls back.
				sb1.deleteCharAt(sb1.length() - 1);
				sb2.deleteCharAt(sb2.length() - 1);

				// E.g. {a=1, b="x"} gives "INSERT INTO t (a,b) VALUES(?,?)", with columns in
				// keySet order.
				sql = "INSERT INTO " + tblName + " (" + sb1.toString() + ") VALUES(" + sb2.toString() + ")";

				db.execSQL(sql, objAry.toArray());
			}

			db.setTransactionSuccessful();
		} finally {
			if (db.isOpen()) {
				db.endTransaction();
			}
		}
	}

	/**
	 * 指定テーブルのレコードを全削除
	 * @param tblName テーブル名
	 */
	public void deleteAllRecords(String tblName) {

		// A null condition adds no WHERE clause, so every row of the table is deleted.
		deleteRecords(tblName, null);
	}

	/**
	 * 指定テーブルのレコードを削除する
	 * @param tblName テーブル名
	 * @param cond 削除対象指定用のSqlCondition
	 */
	public void deleteRecords(String tblName, SqlCondition cond) {

		SQLiteDatabase db = helper.getWritableDatabase();
		String sql;
		try {
			db.beginTransaction();

			StringBuilder sb = new StringBuilder();

			sb.append("DELETE FROM ").append(tblName);

			ArrayList<Object> objAry = new ArrayList<Object>();

			// WHERE条件
			if (cond != null && cond.whereCondition.size() > 0) {
				Object[] obj = getWhereCondition(cond);
				@SuppressWarnings("unchecked")
				ArrayList<Object> ary = (ArrayList<Object>) obj[1];

				sb.append(" WHERE ");
				sb.append(obj[0]);
				objAry.addAll(ary);
			}

			// ORDER BY条件は DELETE では使用しない
			sql = sb.toString();

			db.execSQL(sql, objAry.toArray());

			db.setTransactionSuccessful();
		} finally {
			if (db.isOpen()) {
				db.endTransaction();
			}
		}
	}

	/**
	 *  DB操作のときに使用するクラス
	 */
	public static class SqlCondition {

		/** WHERE条件入れ物 */
		private ArrayList<HashMap<String, Object>> whereCondition = new ArrayList<HashMap<String, Object>>();

		/** JOIN条件入れ物 */
		private ArrayList<HashMap<String, Object>> joinCondition = new ArrayList<HashMap<String, Object>>();

		/** ORDER BY条件入れ物 */
		private ArrayList<HashMap<String, Object>> orderCondition = new ArrayList<HashMap<String, Object>>();

		/** DISTINCTオプション */
		private boolean doDistinct = false;

		/**
		 * コンストラクタ
		 */
		public SqlCondition() {
			// do nothing.
		}

		/**
		 * WHERE条件の追加 <br>
		 * 演算子は「=」で、AND区切りです。
		 *
		 * @param key フィールド名
		 * @param value 値
		 */
		public void setWhereCondition(String key, Object value) {

			// Equal sign and a null connector, which the WHERE builder treats as And.
			setWhereCondition(null, key, value, Sign.Equal, null);
		}

		/**
		 *  WHERE条件の追加
		 * @param key フィールド名
		 * @param value 値
		 * @param sign 演算子
		 */
		public void setWhereCondition(String key, Object value, Sign sign) {

			setWhereCondition(null, key, value, sign, null);
		}

		/**
		 * WHERE条件の追加
		 *
		 * @param tblName  テーブル名
		 * @param key フィールド名
		 * @param value 値
		 * @param sign 演算子
		 */
		public void setWhereCondition(String tblName, String key, Object value,
									  Sign sign) {

			setWhereCondition(tblName, key, value, sign, null);
		}

		/**
		 * WHERE条件の追加 <br>
		 * 演算子は「=」のみです。
		 *
		 * @param key フィールド名
		 * @param value 値
		 * @param andOr 「AND」か「OR」か
		 */
		public void setWhereCondition(String key, Object value, AndOr andOr) {

			setWhereCondition(null, key, value, Sign.Equal, andOr);
		}

		/**
		 * WHERE条件の追加
		 *
		 * @param key フィールド名
		 * @param value 値
		 * @param sign 演算子
		 * @param andOr 「AND」か「OR」か
		 */
		public void setWhereCondition(String key, Object value, Sign sign,
									  AndOr andOr) {

			setWhereCondition(null, key, value, sign, andOr);
		}

		/**
		 * WHERE条件の追加
		 *
		 * @param tblName テーブル名
		 * @param key フィールド名
		 * @param value 値
		 * @param sign 演算子
		 * @param andOr 「AND」か「OR」か
		 */
		public void setWhereCondition(String tblName, String key,
									  Object value, Sign sign, AndOr andOr) {

			// The builder reads entries back by these fixed keys; DatabaseManager reaches the
			// private lists directly because SqlCondition is nested in it.
			HashMap<String, Object> item = new HashMap<String, Object>();

			item.put("and_or", andOr);
			item.put("table", tblName);
			item.put("key", key);
			item.put("sign", sign);
			item.put("value", value);

			this.whereCondition.add(item);
		}

		/**
		 * JOIN条件の追加
		 *
		 * @param joinTableName テーブル名
		 * @param keys 両テーブルの結合固有キー
		 * @param joinType JOIN種類
		 * @param andOr AND or OR
		 */
		public void setJoinCondition(String joinTableName, ArrayList<String[]> keys, JoinType joinType, AndOr andOr) {

			HashMap<String, Object> item = new HashMap<String, Object>();

			item.put("table", joinTableName);
			// Each String[] in keys is read as [column of the base table, column of
			// joinTableName].
			item.put("keys", keys);
			item.put("join_type", joinType);
			item.put("and_or", andOr);

			this.joinCondition.add(item);
		}

		/**
		 * 「AND」か「OR」か
 		 */
		public static enum AndOr {
			And, Or
		}

		/**
		 * 演算子
		 */
		public static enum Sign {
			Equal, NotEqual, LessThan, GreaterThan, LessThanEqual, GreaterThanEqual
		}

		/**
		 *  JOIN種類
		 */
		public static enum JoinType {
			InnerJoin, LeftOuterJoin, RightOuterJoin, FullJoin
		}

		/**
		 * SQL文で「AND」か「OR」か
		 *
		 * @param andOr AND or OR
		 * @return " and " か " or "
		 */
		private static String getLogical(AndOr andOr) {

			// A null connector falls back to " and ".
			String sAndOr = " and ";

			if (andOr != null) {
				switch (andOr) {
					case And:
						sAndOr = " and ";
						break;
					case Or:
						sAndOr = " or ";
						break;
					default:
						sAndOr = " and ";
						break;
				}
			}

			return sAndOr;
		}

		/**
		 *
		 * @param sign 演算子
		 * @return SQLの演算子
		 */
		private static String getSign(Sign sign) {

			String sSign;
			// Sign must be non-null, since a switch on a null enum throws NullPointerException.
			switch (sign) {
				case Equal:
					sSign = "=";
					break;
				case NotEqual:
					sSign = "<>";
					break;
				case LessThan:
					sSign = "<";
					break;
				case GreaterThan:
					sSign = ">";
					break;
				case LessThanEqual:
					sSign = "<=";
					break;
				case GreaterThanEqual:
					sSign = ">=";
					break;
				default:
					sSign = "";
					break;
			}

			return sSign;
		}

		/**
		 *
		 * @param sortOrder ソート順
		 * @return SQLのソート順文字列
		 */
		private static String getSortOrder(SortOrder sortOrder) {

			String sSortOrder = "";

			// A null order yields an empty string, leaving the direction to the SQL default.
			if (sortOrder != null) {
				switch (sortOrder) {
					case Asc:
						sSortOrder = "asc";
						break;
					case Desc:
						sSortOrder = "desc";
						break;
					default:
						sSortOrder = "";
						break;
				}
			}

			return sSortOrder;
		}

		/**
		 *
		 * @param joinType JOIN種類
		 * @return SQLのJOIN句
		 */
		private static String getJoinType(JoinType joinType) {

			String sJoinType = "";

			// A null join type yields an empty string, so no join keyword is written.
			if (joinType != null) {
				switch (joinType) {
					case InnerJoin:
						sJoinType = " inner join ";
						break;
					case LeftOuterJoin:
						sJoinType = " left outer join ";
						break;
					case RightOuterJoin:
						sJoinType = " right outer join ";
						break;
					case FullJoin:
						sJoinType = " full join ";
						break;
					default:
						break;
				}
			}
			return sJoinType;
		}

		/**
		 * ORDER BY条件の追加
		 *
		 * @param key フィールド名
		 */
		public void setOrderCondition(String key) {

			// Defaults to ascending.
			setOrderCondition(key, SortOrder.Asc);
		}

		/**
		 * ORDER BY条件の追加
		 *
		 * @param key フィールド名
		 * @param sortOder SortOrder
		 */
		public void setOrderCondition(String key, SortOrder sortOder) {

			HashMap<String, Object> item = new HashMap<String, Object>();

			item.put("key", key);
			item.put("sort_order", sortOder);

			this.orderCondition.add(item);
		}

		/**
		 * ソート順
		 */
		public enum SortOrder {
			Asc, Desc
		}

		/**
		 * WHERE条件クリア
		 */
		public void clearWhereCondition() {

			whereCondition.clear();
		}

		/**
		 * ORDER BY条件クリア
		 */
		public void clearOrderCondition() {

			orderCondition.clear();
		}

		public boolean isDoDistinct() {
			return doDistinct;
		}

		public void setDoDistinct(boolean doDistinct) {
			// Read by selectRecords, which then inserts DISTINCT right after SELECT.
			this.doDistinct = doDistinct;
		}
	}
}
