/*
 * Keeps the local versions table of one project in step with a list of VersionDTO objects. The
 * merge method reads the stored rows for the session account and project, then sorts them into
 * insert, update and delete lists and runs each as a SqlBatch. The read method builds its SQL by
 * joining WHERE conditions, copies the cursor rows into maps and turns each map into a VersionDTO.
 * Dates are written and read as UTC text in the form yyyy-MM-dd HH:mm:ss, so the write and read
 * paths must use the same pattern.
 */
package jp.co.valraro.redminepm.dto

import android.text.format.DateFormat
import app.network.DatabaseHelper
import app.network.DateFormatter
import app.network.IconFiles
import app.network.Session
import app.network.SqlBatch
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import jp.co.valraro.redminepm.common.AppApplication
import org.jetbrains.anko.db.asMapSequence

object VersionDAO : BaseDAO() {
    /**
     * リスト取得
     * @param openOnly ステータスがOPENまたは未設定のもののみ
     */
    private fun getItems(accountID: Int, projectID: Int, versionID: Int?, openOnly: Boolean = true): ArrayList<VersionDTO> {
        val sql = "SELECT pk_id, account_id, project_id, version_id, name, description, due_date, sharing, status, created_on, updated_on FROM versions t "
        val db = DatabaseHelper(AppApplication.appContext, "redminepm-kotlin.db", 1).writableDatabase
        val list = ArrayList<VersionDTO>()
        val where = ArrayList<String>()

        where.add(" t.account_id = ${accountID} ")
        where.add(" t.project_id = ${projectID} ")
        // With openOnly, a row is kept when its status equals OPEN's raw value or has no status at
        // all, so unset statuses count as open.
        if (openOnly) where.add(" (t.status = '${VersionStatus.OPEN.rawValue}' OR t.status is null) ")
        if (versionID != null) where.add(" version_id = ${versionID} ")

        // The account and project conditions are always added, so the WHERE branch is taken. For
        // example, account 3, project 7 and openOnly give "... WHERE t.account_id = 3 AND
        // t.project_id = 7 AND (...) ORDER BY t.pk_id ;".
        val query = (when {
            where.isNotEmpty() -> "${sql} WHERE ${where.joinToString(" AND ")}"
            else -> sql
        } + " ORDER BY t.pk_id ").let {
            // A semicolon is appended only when the text has none.
            if (it.indexOf(";") < 0) "${it};" else it
        }

        val rows = ArrayList<Map<String, Any?>>()
        // All rows are copied out before the cursor and database are closed, so the conversion
        // below works on plain maps.
        val cursor = db.rawQuery(query, null)
        cursor.asMapSequence().forEach { rows.add(it) }
        cursor.close()
        db.close()

        rows.forEach {
            // A null status stays null in the DTO instead of being mapped to a VersionStatus.
            val strStatus = it["status"] as? String
            list.add(VersionDTO(
                IconFiles.asInt(it["pk_id"]),
                IconFiles.asInt(it["account_id"]),
                IconFiles.asInt(it["project_id"]),
                IconFiles.asInt(it["version_id"]),
                it["name"] as String,
                strStatus?.let { VersionStatus.Companion.init(it) },
                it["description"] as? String,
                DateFormatter.parseDate(it["due_date"] as? String),
                it["sharing"] as? String,
                (try {
                    // A created_on value that fails to parse becomes null, and the !! then throws,
                    // so getItems returns no list at all.
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it["created_on"] as String)
                } catch (e: ParseException) {
                    null
                })!!,
                (try {
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it["updated_on"] as String)
                } catch (e: ParseException) {
                    null
                })!!
            ))
        }

        return list
    }

    /**
     * 登録
     * @param list VersionDTO[]
     */
    private fun insert(list: ArrayList<VersionDTO>) {
        // Every DTO adds one statement, and all of them run together at the end. The pk_id column
        // is not listed, so the DTO's pkID is not written.
        val sqlBatch = SqlBatch(AppApplication.appContext)
        // dueDate, createdOn and updatedOn are written as UTC text in the same pattern that
        // getItems parses. A null dueDate is stored as null.
        list.forEach { item ->
            sqlBatch.statements.add(SqlBatch.SqlStatement(
                "INSERT INTO versions (account_id, project_id, version_id, name, description, due_date, sharing, status, created_on, updated_on) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                *arrayOf(
                    item.accountID,
                    item.projectID,
                    item.versionID,
                    item.name,
                    item.description,
                    if (item.dueDate != null) DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().apply { timeInMillis = item.dueDate!!.time; timeZone = TimeZone.getTimeZone("UTC") }) as String else null,
                    item.sharing,
                    item.status?.rawValue,
                    if (item.createdOn != null) DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().apply { timeInMillis = item.createdOn.time; timeZone = TimeZone.getTimeZone("UTC") }) as String else null,
                    if (item.updatedOn != null) DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().apply { timeInMillis = item.updatedOn.time; timeZone = TimeZone.getTimeZone("UTC") }) as String else null)
            )
            )
        }
        sqlBatch.executeAll()
    }

    /**
     * 更新
     * @param list VersionDTO[]
     */
    private fun update(list: ArrayList<VersionDTO>) {
        // Rows are matched on account, project and version id, not on pkID. Every other column is
        // overwritten, created_on included.
        val sqlBatch = SqlBatch(AppApplication.appContext)
        list.forEach { item ->
            sqlBatch.statements.add(SqlBatch.SqlStatement(
                "UPDATE versions SET name = ?, description = ?, due_date = ?, sharing = ?, status = ?, created_on = ?, updated_on = ? WHERE account_id = ? AND project_id = ? AND version_id = ?",
                *arrayOf(
                    item.name,
                    item.description,
                    if (item.dueDate != null) DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().apply { timeInMillis = item.dueDate!!.time; timeZone = TimeZone.getTimeZone("UTC") }) as String else null,
                    item.sharing,
                    item.status?.rawValue,
                    if (item.createdOn != null) DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().apply { timeInMillis = item.createdOn.time; timeZone = TimeZone.getTimeZone("UTC") }) as String else null,
                    if (item.updatedOn != null) DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().apply { timeInMillis = item.updatedOn.time; timeZone = TimeZone.getTimeZone("UTC") }) as String else null,
                    item.accountID,
                    item.projectID,
                    item.versionID)
            )
            )
        }
        sqlBatch.executeAll()
    }

    /**
     * 削除
     * @param versions VersionDTO[]
     */
    fun delete(versions: ArrayList<VersionDTO>) {
        // Rows are deleted by the same account, project and version id key that update uses.
        val sqlBatch = SqlBatch(AppApplication.appContext)
        versions.forEach { item ->
            sqlBatch.statements.add(SqlBatch.SqlStatement(
                "DELETE FROM versions WHERE account_id = ? AND project_id = ? AND version_id = ?",
                *arrayOf(item.accountID, item.projectID, item.versionID)
            ))
        }
        sqlBatch.executeAll()
    }

    /**
     * 一括削除
     */
    fun deleteAll(accountID: Int, status: Int? = null) {
        super.deleteAll("versions", accountID, status)
    }

    /**
     * リスト取得
     * @param accountID Int
     * @param projectID Int
     * @return ArrayList<VersionDTO>
     */
    fun get(accountID: Int, projectID: Int): ArrayList<VersionDTO> {
        // Only open versions, or versions with no status, are returned.
        return VersionDAO.getItems(accountID, projectID, null)
    }

    /**
     * オブジェクト取得
     * @param pkAccountID Int
     * @param projectID Int
     * @param versionID Int
     * @return VersionDTO?
     */
    fun get(pkAccountID: Int, projectID: Int, versionID: Int): VersionDTO? {
        // Returns the first matching row in pk_id order, or null when none matches.
        return VersionDAO.getItems(pkAccountID, projectID, versionID).firstOrNull()
    }

    /**
     * リストのマージ
     * @param list ArrayList<VersionDTO>?
     * @param projectID Int
     */
    fun merge(list: ArrayList<VersionDTO>?, projectID: Int) {
        // When there is no session account, merge does nothing.
        val pkAccountID = Session.account?.pkID
        pkAccountID?.let { accountID ->
            val current = VersionDAO.getItems(accountID, projectID, null, false)
            val updateList = ArrayList<VersionDTO>() // 更新リスト
            val deleteList = ArrayList<VersionDTO>() // 削除リスト
            current.forEach { currentItem ->
                val incoming = list?.firstOrNull { v -> v.versionID == currentItem.versionID }
                if (incoming != null) {
                    updateList.add(incoming)
                } else {
                    // A stored version that is missing from the incoming list is deleted. A null
                    // list deletes every stored version of the project.
                    deleteList.add(currentItem)
                }
            }
            val currentVersionIDs = ArrayList(current.map { item -> item.versionID })
            // For example, stored ids {1, 2} and incoming ids {2, 3} give: update 2, delete 1,
            // insert 3. A null list leaves insertList null, so nothing is inserted.
            val insertList = list?.filter { item -> !currentVersionIDs.contains(item.versionID) }?.let { ArrayList(it) }

            // Insert and update write the incoming DTO's own accountID and projectID. These must
            // match the session account and projectID, or update finds no row to change.
            insertList?.let { VersionDAO.insert(it) }
            VersionDAO.delete(deleteList)
            VersionDAO.update(updateList)
        }
    }
}
