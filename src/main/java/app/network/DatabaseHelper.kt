package app.network

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicInteger

/**
 * onCreate runs only when the database file is first created, and onUpgrade only when version
 * rises. Without callbacks no schema is created.
 */
class DatabaseHelper(context: Context, dbFile: String, version: Int, var callbacks: ContextHelperHolder? = null) : SQLiteOpenHelper(context, dbFile, null, version) {

    init {
        AtomicInteger()
    }

    /**
     * Only releases the callbacks' helper. No statements run here, so the schema is not changed on
     * upgrade.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (db != null) {
            val listener = callbacks
            if (listener != null) {
                listener.helper.release()
            }
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null) {
            val listener = callbacks
            if (listener != null) {
                val helper = listener.helper
                // getIdentifier returns 0 when there is no raw resource named "init", and
                // openRawResource then throws NotFoundException.
                val id = helper.context.resources.getIdentifier("init", "raw", helper.context.packageName)
                val stream = helper.context.resources.openRawResource(id)

                // Runs every non-blank ";"-separated statement of the raw "init" script
                InputStreamReader(stream, Charsets.UTF_8).buffered().use { reader ->
                    for (statement in reader.readText().split(";")) {
                        // split drops each ";", so it is put back. The blank piece after the last
                        // ";" is skipped.
                        if (statement.trim().isNotEmpty()) {
                            db.execSQL("$statement;")
                        }
                    }
                }
            }
        }
    }
}
