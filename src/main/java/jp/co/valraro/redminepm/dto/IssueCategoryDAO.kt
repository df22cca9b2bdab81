/*
 * Reads and writes the issue_categories table, turning rows into IssueCategoryDTO values. Reads go
 * through getItems, which filters by account and project, optionally by one category ID, and maps
 * each row to a DTO. Writes queue one parameterized statement per item on a SqlBatch and run them
 * with executeAll. merge reconciles an incoming list with the stored rows of one project for the
 * session account, inserting new category IDs, updating matching ones and deleting the rest.
 */
package jp.co.valraro.redminepm.dto

import app.network.DatabaseHelper
import app.network.IconFiles
import app.network.Session
import app.network.SqlBatch
import jp.co.valraro.redminepm.common.AppApplication
import org.jetbrains.anko.db.asMapSequence

object IssueCategoryDAO : BaseDAO() {
    //-----------------------
    // 取得系
    //-----------------------
    private fun getItems(accountID: Int, projectID: Int, issueCategoryID: Int?) : ArrayList<IssueCategoryDTO> {
        val context = AppApplication.appContext
        // Each call opens its own database handle and closes it after reading, so no connection is
        // kept between calls.
        val writableDatabase = DatabaseHelper(context, "redminepm-kotlin.db", 1).writableDatabase
        var sql = listOf(
            "SELECT",
            "pk_id, account_id, project_id, issue_category_id, name, assigned_to_id",
            "FROM issue_categories t"
        ).joinToString(" ")

        val whereCondition = mutableListOf<String>()

        whereCondition.add(" t.account_id = $accountID ")
        whereCondition.add(" t.project_id = $projectID ")
        if (issueCategoryID != null) {
            whereCondition.add(" issue_category_id = $issueCategoryID ")
        }

        if (whereCondition.isNotEmpty()) {
            sql += " WHERE " + whereCondition.joinToString(" AND ")
        }

        sql += " ORDER BY t.pk_id "

        val list = ArrayList<Map<String, Any?>>()
        // A trailing semicolon is added only when the text has none, so a query ending in "ORDER
        // BY t.pk_id " is sent as "ORDER BY t.pk_id ;".
        val cursor = writableDatabase.rawQuery(if (sql.indexOf(";") < 0) "$sql;" else sql, null)
        // Every row is copied into a map before the cursor and database are closed, so the DTOs
        // below are built without an open cursor.
        for (i in cursor.asMapSequence()) {
            list.add(i)
        }
        cursor.close()
        writableDatabase.close()

        val result = ArrayList<IssueCategoryDTO>()
        for (i in list) {
            // A null assigned_to_id column, or any value that is not a Long, gives a null
            // assignedToID.
            val item = IssueCategoryDTO(
                pkID = IconFiles.asInt(i["pk_id"]),
                accountID = IconFiles.asInt(i["account_id"]),
                projectID = IconFiles.asInt(i["project_id"]),
                issueCategoryID = IconFiles.asInt(i["issue_category_id"]),
                name = i["name"] as String,
                assignedToID = (i["assigned_to_id"] as? Long)?.toInt()
            )
            result.add(item)
        }

        return result
    }

    //-----------------------
    // ミューテータ系
    //-----------------------
    private fun insert(list: ArrayList<IssueCategoryDTO>) {
        val sqlBatch = SqlBatch(AppApplication.appContext)
        for (item in list) {
            sqlBatch.statements.add(
                SqlBatch.SqlStatement(
                    "INSERT INTO issue_categories (account_id, project_id, issue_category_id, name, assigned_to_id) VALUES(?, ?, ?, ?, ?)",
                    *arrayOf<Any?>(item.accountID, item.projectID, item.issueCategoryID, item.name, item.assignedToID)
                )
            )
        }

        sqlBatch.executeAll()
    }

    /**
     * Only name and assigned_to_id change; rows are found by account, project and category ID, so
     * an item with no stored row changes nothing.
     */
    private fun update(list: ArrayList<IssueCategoryDTO>) {
        val sqlBatch = SqlBatch(AppApplication.appContext)
        for (item in list) {
            sqlBatch.statements.add(
                SqlBatch.SqlStatement(
                    "UPDATE issue_categories SET name = ?, assigned_to_id = ? WHERE account_id = ? AND project_id = ? AND issue_category_id = ?",
                    *arrayOf<Any?>(item.name, item.assignedToID, item.accountID, item.projectID, item.issueCategoryID)
                )
            )
        }

        sqlBatch.executeAll()
    }

    /**
     * An empty list queues no statements.
     */
    fun delete(issueCategories: ArrayList<IssueCategoryDTO>) {
        val sqlBatch = SqlBatch(AppApplication.appContext)
        for (item in issueCategories) {
            sqlBatch.statements.add(
                SqlBatch.SqlStatement(
                    "DELETE FROM issue_categories WHERE account_id = ? AND project_id = ? AND issue_category_id = ?",
                    *arrayOf(item.accountID, item.projectID, item.issueCategoryID)
                )
            )
        }

        sqlBatch.executeAll()
    }

    //-----------------------
    // ユーティリティ系
    //-----------------------
    fun deleteAll(accountID: Int, projectID: Int? = null) {
        super.deleteAll("issue_categories", accountID, projectID)
    }

    fun get(accountID: Int, projectID: Int) : ArrayList<IssueCategoryDTO> {
        return this.getItems(accountID, projectID, null)
    }

    /**
     * first() throws NoSuchElementException when no stored row has this category ID.
     */
    fun get(accountID: Int, projectID: Int, issueCategoryID: Int) : IssueCategoryDTO {
        return this.getItems(accountID, projectID, issueCategoryID).first()
    }

    fun merge(list: ArrayList<IssueCategoryDTO>?, projectID: Int) {
        // Returns without writing anything when there is no session account or it has no pkID.
        val account = Session.account ?: return
        val accountID = account.pkID ?: return

        // This snapshot is taken before any write and drives both the update/delete split and the
        // insert check.
        val datas = this.getItems(accountID, projectID, null)
        val updatedList = ArrayList<IssueCategoryDTO>()
        val deletedList = ArrayList<IssueCategoryDTO>()
        for (item in datas) {
            // Stored rows whose category ID is in list are updated from it; the rest are deleted,
            // so a null list deletes every row of the project.
            val incoming = list?.firstOrNull { it.issueCategoryID == item.issueCategoryID }
            if (incoming != null) {
                // The incoming item replaces the stored one, so its own accountID and projectID
                // are used in the UPDATE filter.
                updatedList.add(incoming)
            } else {
                deletedList.add(item)
            }
        }

        // Example: stored IDs [1, 2] and incoming IDs [2, 3] give 3 inserted, 2 updated and 1
        // deleted.
        val issueCategoryIDList = datas.map { it.issueCategoryID }
        val insertList = ArrayList<IssueCategoryDTO>()
        if (list != null) {
            for (item in list) {
                if (!issueCategoryIDList.contains(item.issueCategoryID)) {
                    insertList.add(item)
                }
            }
        }

        // Inserts, deletes and updates each run as a separate batch, in that order.
        if (list != null) this.insert(insertList)
        this.delete(deletedList)
        this.update(updatedList)
    }
}
