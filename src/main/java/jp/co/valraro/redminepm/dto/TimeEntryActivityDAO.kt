/*
 * Keeps time entry activities for each account in the local SQLite table time_entry_activities.
 * Reads go through getItems, which builds a SELECT filtered by account and, if given, by activity
 * ID, copies the rows into maps and turns each map into a DTO. The two get operators call it for a
 * whole account or for one activity. Writes each build a SqlBatch with a single statement, either
 * deleting an account's rows or inserting one row.
 */
package jp.co.valraro.redminepm.dto

import app.network.DatabaseHelper
import app.network.IconFiles
import app.network.SqlBatch

import java.util.ArrayList

import jp.co.valraro.redminepm.common.AppApplication

import org.jetbrains.anko.db.asMapSequence

object TimeEntryActivityDAO : BaseDAO() {

    /**
     * Both IDs are written straight into the SQL text; a null timeEntryActivityID leaves out that
     * filter, so all of the account's activities come back, ordered by pk_id.
     */
    private fun getItems(accountID: Int, timeEntryActivityID: Int?): ArrayList<TimeEntryActivityDTO> {

        val context = AppApplication.appContext
        val dbHelper = DatabaseHelper(context, "redminepm-kotlin.db", 1)
        val db = dbHelper.writableDatabase

        val parameters = arrayListOf<Any>()
        var sql = "SELECT pk_id, account_id, time_entry_activity_id, account_id, name, is_default " +
                "FROM time_entry_activities t "

        val where = arrayListOf<String>()

        where.add(" t.account_id = $accountID")

        timeEntryActivityID?.let {
            where.add(" time_entry_activity_id = ${it} ")
        }

        if (where.isNotEmpty()) {
            sql += " WHERE " + where.joinToString(" AND ")
        }

        sql += " ORDER BY t.pk_id "

        val allMaps = arrayListOf<Map<*, *>>()

        // Adds a closing semicolon only when the query has none.
        val cursor = db.rawQuery(if (sql.indexOf(";") >= 0) sql else "$sql;", null)
        val dr = cursor.asMapSequence()
        // All rows are copied into maps before the cursor and database are closed, and are turned
        // into DTOs only after that.
        for (map: Map<*, *> in dr) {
            allMaps.add(map)
        }
        cursor.close()
        db.close()

        val result = arrayListOf<TimeEntryActivityDTO>()
        for (map in allMaps) {
            // Numeric columns and is_default are converted through IconFiles helpers, while name
            // is cast straight to String.
            val pkID = IconFiles.instance.asInt(map["pk_id"])
            val accountIDValue = IconFiles.instance.asInt(map["account_id"])
            val timeEntryActivityIDValue = IconFiles.instance.asInt(map["time_entry_activity_id"])
            val name = map["name"] as String
            val isDefault = IconFiles.instance.isValueOne(map["is_default"])

            val dto = TimeEntryActivityDTO(
                    pkID,
                    accountIDValue,
                    timeEntryActivityIDValue,
                    name,
                    isDefault
            )
            result.add(dto)
        }
        return result
    }

    /**
     * Removes every activity row of the account in one parameterised statement.
     */
    fun deleteAll(accountID: Int) {

        val batch = SqlBatch(AppApplication.appContext)

        val parameters = arrayOf<Any>(accountID)

        batch.statements.add(SqlBatch.SqlStatement(
                "DELETE FROM time_entry_activities WHERE account_id = ?",
                *parameters
        ))

        batch.executeAll()
    }

    fun insert(timeEntryActivity: TimeEntryActivityDTO) {

        val batch = SqlBatch(AppApplication.appContext)

        // The order must match the column list of the INSERT below; pk_id is not passed here.
        val parameters = arrayOf<Any>(
                timeEntryActivity.accountID,
                timeEntryActivity.timeEntryActivityID,
                timeEntryActivity.name,
                timeEntryActivity.isDefault
        )

        batch.statements.add(SqlBatch.SqlStatement(
                "INSERT INTO time_entry_activities (account_id, time_entry_activity_id, name, is_default) " +
                        "VALUES(?, ?, ?, ?)",
                *parameters
        ))

        batch.executeAll()
    }

    /**
     * Returns an empty list when the account has no stored activities.
     */
    operator fun get(accountID: Int): java.util.ArrayList<TimeEntryActivityDTO> {
        return getItems(accountID, null)
    }

    operator fun get(accountID: Int, timeEntryActivityID: Int): TimeEntryActivityDTO {
        // first() throws NoSuchElementException when no row matches both IDs.
        return getItems(accountID, timeEntryActivityID).first()
    }
}
