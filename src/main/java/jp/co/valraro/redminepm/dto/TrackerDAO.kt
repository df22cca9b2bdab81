/*
 * Reads and writes rows of the local trackers table as TrackerDTO objects. Both get overloads go
 * through getItems, which builds a SELECT filtered by account and project, and also by tracker ID
 * when one is given. insert queues one parameterised INSERT on an SqlBatch and runs it at once.
 * deleteAll hands the table name to the inherited deleteAll.
 */
package jp.co.valraro.redminepm.dto

import app.network.DatabaseHelper
import app.network.IconFiles
import app.network.SqlBatch
import jp.co.valraro.redminepm.common.AppApplication
import org.jetbrains.anko.db.asMapSequence

object TrackerDAO : BaseDAO() {
    /**
     * Opens the database, runs the query and copies every row into a list of maps. It closes the
     * cursor and database before building DTOs, so the loop that builds them works only on plain
     * maps.
     */
    private fun getItems(
        accountID: Int,
        projectID: Int,
        trackerID: Int?
    ): ArrayList<TrackerDTO> {
        val context = AppApplication.appContext!!
        val dbhelper = DatabaseHelper(context, "redminepm-kotlin.db", 1).writableDatabase
        val values = arrayListOf<String>()

        // Attach SQL SELECT.
        var sql = "SELECT pk_id, account_id, project_id, tracker_id, name, color FROM trackers t "

        // Attach SQL WHERE.
        var whereSql = ""
        // The list starts with two conditions, so the WHERE clause is added on every call. The Int
        // IDs go straight into the SQL text; account 3, project 7 and tracker 2 give t.account_id
        // = 3 AND t.project_id = 7 AND t.tracker_id = 2.
        var whereParams = arrayListOf(" t.account_id = $accountID ", " t.project_id = $projectID ")
        if (trackerID != null) {
            whereParams.add(" t.tracker_id = $trackerID ")
        }
        if (whereParams.isNotEmpty()) {
            whereSql = " WHERE " + whereParams.joinToString(" AND ")
            sql += whereSql
        }

        // Attach SQL ORDER BY.
        sql += " ORDER BY t.pk_id "

        // Execute query and parse records.
        val cursor = dbhelper.rawQuery(if (sql.indexOf(";") < 0) "$sql;" else sql, null)
        val records = arrayListOf<Map<String, Any?>>()
        for (map in cursor.asMapSequence()) {
            records.add(map)
        }
        cursor.close()
        dbhelper.close()
        val dtos = arrayListOf<TrackerDTO>()
        for (rec in records) {
            val pk_id = IconFiles.instance.asInt(rec["pk_id"])
            val account_id = IconFiles.instance.asInt(rec["account_id"])
            val project_id = IconFiles.instance.asInt(rec["project_id"])
            val tracker_id = IconFiles.instance.asInt(rec["tracker_id"])
            // These are hard casts, so a NULL name or color throws instead of giving null.
            val name = rec["name"] as String
            val color = rec["color"] as String
            val dto = TrackerDTO(pk_id, account_id, project_id, tracker_id, name, color)

            dtos.add(dto)
        }

        return dtos
    }

    fun insert(tracker: TrackerDTO) {
        val batch = SqlBatch(AppApplication.appContext)
        val values = arrayListOf(
            tracker.accountID,
            tracker.projectID,
            tracker.trackerID,
            tracker.name,
            tracker.color
        ).toArray()
        val sql = "INSERT INTO trackers (account_id, project_id, tracker_id, name, color) " +
            "VALUES(?, ?, ?, ?, ?)"
        // values is spread into the vararg, so its order must match the five columns and
        // placeholders.
        batch.statements.add(SqlBatch.SqlStatement(sql, *values))
        batch.executeAll()
    }

    fun deleteAll(
        accountID: Int,
        projectID: Int? = null
    ) {
        super.deleteAll(
            "trackers",
            accountID,
            projectID
        )
    }

    /**
     * Null if no row matches; singleOrNull() also gives null if more than one row has this tracker
     * ID for the account and project.
     */
    fun get(accountID: Int, projectID: Int, trackerID: Int): TrackerDTO? {
        return TrackerDAO.getItems(
            accountID = accountID,
            projectID = projectID,
            trackerID = trackerID
        ).singleOrNull()
    }

    /**
     * Gives every tracker of the account and project, ordered by pk_id, or an empty list when none
     * match.
     */
    fun get(accountID: Int, projectID: Int): ArrayList<TrackerDTO> {
        return TrackerDAO.getItems(
            accountID = accountID,
            projectID = projectID,
            trackerID = null
        )
    }
}
