/*
 * Reads and writes rows of the projects table for one account. Every get overload funnels into
 * getItems, which builds a WHERE clause from the given filters, copies all cursor rows into maps,
 * closes the database, then turns each map into a ProjectDTO. Unless allStatuses is true, only
 * rows whose status equals ProjectStatus.VALID's raw value come back. insert formats both dates as
 * UTC text and queues one parameterised INSERT in a SqlBatch, which it runs at once. deleteAll
 * passes the table name and account to the inherited deleteAll.
 */
package jp.co.valraro.redminepm.dto

import android.content.Context
import android.database.Cursor
import android.text.format.DateFormat

import app.network.DatabaseHelper
import app.network.DateFormatter
import app.network.IconFiles
import app.network.SqlBatch

import org.jetbrains.anko.db.asMapSequence

import java.util.Calendar
import java.util.TimeZone

import jp.co.valraro.redminepm.common.AppApplication

object ProjectDAO : BaseDAO() {

    /**
     * A null projectID or name adds no filter, but the account filter is always added, so the
     * WHERE clause is never empty and only one account's rows are read.
     */
    private fun getItems(accountID: Int, projectID: Int?, name: String?, allStatuses: Boolean = false): ArrayList<ProjectDTO> {

        val projects = ArrayList<ProjectDTO>()

        val context: Context = AppApplication.appContext
        val helper = DatabaseHelper(context, "redminepm-kotlin.db", 1)
        val db = helper.writableDatabase
        var query = "SELECT pk_id, account_id, project_id, name, identifier, description, created_on, updated_on, is_public, parent_id, status, issue_new_html FROM projects t "

        // Make a query statement with all the filters
        val conditions = ArrayList<String>()
        val args = ArrayList<String>()
        conditions.add(" t.account_id = $accountID ")
        if (projectID != null) {
            conditions.add(" t.project_id = $projectID ")
        }
        if (name != null) {
            // The free-text name is bound as a ? argument, while the numeric ids are written
            // straight into the SQL.
            conditions.add(" t.name = ? ")
            args.add(name)
        }
        if (!allStatuses) {
            conditions.add(" t.status = ${ProjectStatus.VALID.rawValue}")
        }

        // Build final query
        if (conditions.isNotEmpty()) {
            query += " WHERE "
            query += conditions.joinToString(" AND ")
        }

        val items = ArrayList<Map<String, Any?>>()

        var q = query
        if (q.indexOf(";") < 0) {
            q += ";"
        }
        var rs: Cursor
        // rawQuery gets null instead of an empty array when no ? placeholder was added, which
        // happens only when name is null.
        rs = db.rawQuery(q, if (args.isEmpty()) null else args.toTypedArray())
        // All rows are copied out before the cursor and database are closed, so the mapping loop
        // below works on plain maps.
        for (row in rs.asMapSequence()) {
            items.add(row)
        }
        rs.close()

        db.close()

        for (dbRow in items) {

            var status: ProjectStatus? = null
            // Status stays null unless the column holds an integer, which SQLite hands back as
            // Long; a NULL column leaves it null.
            if (dbRow["status"] is Long) {
                val statusID: Int = IconFiles.instance.asInt(dbRow["status"])
                status = ProjectStatus.Companion.init(statusID)
            }

            // A NULL parent_id gives no parent; otherwise the parent carries only the id, with its
            // name left null.
            var parent: NameDTO? = null
            var parentID: Int? = null
            val v = dbRow["parent_id"]
            if (v is Long) {
                parentID = v.toInt()
            }
            if (parentID != null) {
                parent = NameDTO(parentID, null)
            }

            // name and identifier use hard casts, so a NULL in either column makes the cast throw,
            // while description, the dates and issue_new_html accept NULL through as?.
            val item = ProjectDTO(
                IconFiles.instance.asInt(dbRow["pk_id"]),
                IconFiles.instance.asInt(dbRow["account_id"]),
                IconFiles.instance.asInt(dbRow["project_id"]),
                dbRow["name"] as String,
                dbRow["identifier"] as String,
                dbRow["description"] as? String,
                DateFormatter.parseDateTime(dbRow["created_on"] as? String),
                DateFormatter.parseDateTime(dbRow["updated_on"] as? String),
                parent,
                IconFiles.instance.isValueOne(dbRow["is_public"]),
                status,
                dbRow["issue_new_html"] as? String
            )

            projects.add(item)
        }

        return projects
    }

    fun get(accountID: Int, projectName: String): ProjectDTO? {
        // The name must match exactly and the project must be VALID; if several rows match, the
        // first returned wins.
        val projects: ArrayList<ProjectDTO> = getItems(accountID = accountID, projectID = null, name = projectName)
        return projects.firstOrNull()
    }


    fun insert(project: ProjectDTO) {

        val batch = SqlBatch(AppApplication.appContext)

        // Dates are stored as UTC text
        val createdOn = project.createdOn
        // The Calendar's zone is switched to UTC before formatting, so the text shows UTC
        // wall-clock time; for example, an instant shown as 09:00:00 in a UTC+9 zone is written as
        // 00:00:00.
        val createdOnText: String? = if (createdOn != null) {
            val cal = Calendar.getInstance()
            cal.time = createdOn
            cal.timeZone = TimeZone.getTimeZone("UTC")
            DateFormat.format("yyyy-MM-dd HH:mm:ss", cal) as String
        } else null

        val updatedOn = project.updatedOn
        val updatedOnText: String? = if (updatedOn != null) {
            val cal = Calendar.getInstance()
            cal.time = updatedOn
            cal.timeZone = TimeZone.getTimeZone("UTC")
            DateFormat.format("yyyy-MM-dd HH:mm:ss", cal) as String
        } else null

        val parameters = arrayOf<Any?>(
            project.accountID,
            project.projectID,
            project.name,
            project.identifier,
            project.description ?: "",
            createdOnText,
            updatedOnText,
            project.isPublic,
            project.parent?.id,
            project.status?.rawValue,
            project.issueNewHtml
        )

        val statement = SqlBatch.SqlStatement("INSERT INTO projects (account_id, project_id, name, identifier, description, created_on, updated_on, is_public, parent_id, status, issue_new_html) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", *parameters)
        batch.statements.add(statement)
        batch.executeAll()
    }

    fun deleteAll(accountID: Int) {
        super.deleteAll("projects", accountID, null)
    }

    fun get(accountID: Int, allStatuses: Boolean): ArrayList<ProjectDTO> {
        // With allStatuses true, no status filter is added, so every project of the account is
        // returned, whatever its status.
        return getItems(accountID = accountID, projectID = null, name = null, allStatuses = allStatuses)
    }

    fun get(accountID: Int, projectID: Int): ProjectDTO? {
        // Narrows the query to one project id within the account; null when that project is absent
        // or not VALID.
        val projects: ArrayList<ProjectDTO> = getItems(accountID = accountID, projectID = projectID, name = null)
        return projects.firstOrNull()
    }
}
