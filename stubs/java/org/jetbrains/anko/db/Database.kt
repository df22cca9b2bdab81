// Stand-in (stubs/): anko-sqlite is not served by the registries here. Only the members the DAOs and
// SqlBatch call, written for them: one transaction around a block.
package org.jetbrains.anko.db

import android.database.sqlite.SQLiteDatabase

/** Runs code in one transaction, committed when it returns and rolled back when it throws. */
fun <T> SQLiteDatabase.transaction(code: SQLiteDatabase.() -> T): T {
    beginTransaction()
    try {
        val result = code()
        setTransactionSuccessful()
        return result
    } finally {
        endTransaction()
    }
}
