// Stand-in (stubs/): anko-sqlite is not served by the registries here. Only the members the DAOs call:
// the rows of a cursor as maps from column name to value.
package org.jetbrains.anko.db

import android.database.Cursor

/** Each row as a map of column name to its value (Long, Double, String, ByteArray or null). */
fun Cursor.asMapSequence(): Sequence<Map<String, Any?>> = generateSequence {
    if (moveToNext()) {
        (0 until columnCount).associate { index ->
            getColumnName(index) to when (getType(index)) {
                Cursor.FIELD_TYPE_INTEGER -> getLong(index)
                Cursor.FIELD_TYPE_FLOAT -> getDouble(index)
                Cursor.FIELD_TYPE_STRING -> getString(index)
                Cursor.FIELD_TYPE_BLOB -> getBlob(index)
                else -> null
            }
        }
    } else {
        null
    }
}
