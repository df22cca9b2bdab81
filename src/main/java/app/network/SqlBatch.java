/*
 * Queues SQL statements with their bind arguments and runs them together on a writable SQLite
 * database opened in the constructor. addStatement returns the batch so that calls can chain.
 * executeAll runs the queue inside one transaction, records last_insert_rowid() after each
 * statement, then clears the queue and closes the database. The database field is never reopened,
 * so a later executeAll on the same instance would run against the closed handle.
 */
package app.network;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

public final class SqlBatch {
    public SQLiteDatabase database;
    public ArrayList<SqlBatch.SqlStatement> statements;

    /**
     * Initialize database locally
     */
    public SqlBatch(Context context) {
        if (context == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("context");
            throw null;
        }
        // getWritableDatabase runs during construction, so creating a batch already does disk work
        // and can throw.
        SQLiteDatabase writableDatabase = new DatabaseHelper(context, "redminepm-kotlin.db", 1, null).getWritableDatabase();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(writableDatabase, "helper.writableDatabase");
        database = writableDatabase;
        statements = new ArrayList();
    }

    /**
     * Populate the batch.
     *
     * @param columns bind arguments of the statement
     */
    public final SqlBatch addStatement(String sql, Object... columns) {
        if (sql != null) {
            // Statements keep their call order; calling with no columns stores an empty array, so
            // SQL without placeholders works.
            statements.add(new SqlBatch.SqlStatement(sql, columns));
            return this;
        } else {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("sql");
            throw null;
        }
    }

    /*
     * Commit batch
     */
    public final ArrayList<Integer> executeAll() {
        SqlBatch localSqlBatch = this;
        final ArrayList ids = new ArrayList<>();

        final class StatementRunner extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<SQLiteDatabase, kotlin.Unit> {
            @Override
            public kotlin.Unit invoke(SQLiteDatabase database) {
                if (database == null) {
                    kotlin.jvm.internal.Intrinsics.throwJavaNpe("$receiver");
                    throw null;
                }
                for (SqlStatement statement : SqlBatch.this.statements) {
                    SqlBatch.getDatabase(SqlBatch.this).execSQL(statement.sql, statement.params);
                    // last_insert_rowid() reports the latest successful INSERT on this connection,
                    // so a non-INSERT statement repeats the previous id, or gives 0 before any
                    // insert. For example, INSERT, UPDATE, INSERT yields r1, r1, r2.
                    Cursor cursor = SqlBatch.getDatabase(SqlBatch.this).rawQuery("SELECT last_insert_rowid();", null);
                    cursor.moveToFirst();
                    ids.add(Integer.valueOf(cursor.getInt(0)));
                    cursor.close();
                }
                return kotlin.Unit.INSTANCE;
            }

            public StatementRunner() {
                super(1);
            }
        }

        // Statements run in one transaction in the order added, with one id per statement in that
        // order.
        try {
            // If a statement throws, the transaction ends without being marked successful, so
            // earlier statements in the batch roll back; the exception reaches the caller after
            // the finally block runs.
            org.jetbrains.anko.db.DatabaseKt.transaction(localSqlBatch.database, new StatementRunner());
        } finally {
            // Runs whether or not every statement succeeds: the queue is cleared and the database
            // closed.
            localSqlBatch.statements.clear();
            localSqlBatch.database.close();
        }
        return ids;
    }

    /**
     * Static accessor through which StatementRunner reads the database field.
     */
    public static final SQLiteDatabase getDatabase(SqlBatch batch) {
        return batch.database;
    }

    public static final class SqlStatement {
        public final String sql;
        public final Object[] params;

        public SqlStatement(String sql, Object... params) {
            if (sql == null) {
                kotlin.jvm.internal.Intrinsics.throwJavaNpe("sql");
                throw null;
            }
            this.sql = sql;
            this.params = params;
        }

        /**
         * Equality is identity: two statements with the same SQL and params are not equal.
         */
        public boolean equals(Object other) {
            return super.equals(other);
        }

        public int hashCode() {
            return super.hashCode();
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("Sqls(sql=");
            sb.append(sql);
            sb.append(", params=");
            // Arrays.toString prints null when params is null.
            sb.append(Arrays.toString(params));
            sb.append(")");
            return sb.toString();
        }
    }
}
