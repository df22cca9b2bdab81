/*
 * Stores and reads issue statuses in the issue_statuses table, keyed by account and project.
 * insert runs a one-statement SqlBatch at once, and deleteAll passes the table name to
 * BaseDAO.deleteAll. Both get overloads share getItems. It opens the database, copies every
 * matching row into a map, and closes the cursor and database. Only then does it build
 * IssueStatusDTO values from the maps.
 */
package jp.co.valraro.redminepm.dto

import app.network.DatabaseHelper
import app.network.IconFiles
import app.network.SqlBatch
import jp.co.valraro.redminepm.common.AppApplication
import org.jetbrains.anko.db.asMapSequence

object IssueStatusDAO : BaseDAO() {

    fun insert(issueStatus: IssueStatusDTO) {

        // トランザクション
        val sqlTransaction = SqlBatch(AppApplication.appContext!!)

        // The six placeholders are bound in the order of params below. The two Boolean flags go to
        // SqlBatch as Any, and pkID is not written.
        val sql = "INSERT INTO issue_statuses (account_id, issue_status_id, project_id, name, is_default, is_closed) VALUES(?, ?, ?, ?, ?, ?)"

        val params = arrayOf<Any>(issueStatus.accountID, issueStatus.issueStatusID, issueStatus.projectID, issueStatus.name, issueStatus.isDefault, issueStatus.isClosed)
        sqlTransaction.statements.add(SqlBatch.SqlStatement(sql, *params))

        // トランザクション実行
        sqlTransaction.executeAll()
    }

    fun deleteAll(accountId: Int, pkId: Int? = null) {
        // A null pkId is the default. How it and the table name are used is decided in
        // BaseDAO.deleteAll.
        super.deleteAll("issue_statuses", accountId, pkId)
    }

    fun get(accountId: Int, projectId: Int): ArrayList<IssueStatusDTO> {
        // Returns every status for the account and project. The query has no ORDER BY, so SQLite
        // does not guarantee any row order.
        return getItems(accountId, projectId)
    }

    /**
     * pkId is matched against issue_status_id, not pk_id; null when no row or several rows match.
     */
    fun get(accountId: Int, projectId: Int, pkId: Int): IssueStatusDTO? {
        return getItems(accountId, projectId, pkId).singleOrNull()
    }

    private fun getItems(accountId: Int, projectId: Int, pkId: Int? = null): ArrayList<IssueStatusDTO> {
        val dbHelper = DatabaseHelper(AppApplication.appContext!!, "redminepm-kotlin.db", 1)
        val db = dbHelper.writableDatabase

        val mappedList = ArrayList<IssueStatusDTO>()
        var params = ArrayList<Any>()

        val columns = "pk_id, account_id, project_id, issue_status_id, name, is_default, is_closed"
        val tableName = "issue_statuses"

        var sql = "SELECT ${columns} FROM ${tableName} t "

        val conditionList = mutableListOf<String>()

        // Both conditions are always present, so the else branch below never runs. Example:
        // accountId 3, projectId 7 and pkId 12 yield WHERE t.account_id = 3 AND t.project_id = 7
        // AND t.issue_status_id = 12 ;
        conditionList.add(" t.account_id = ${accountId} ")
        conditionList.add(" t.project_id = ${projectId} ")

        if (pkId != null) {
            conditionList.add(" t.issue_status_id = ${pkId} ")
        }

        // WHERE
        sql = if (!conditionList.isEmpty()) {
            "SELECT ${columns} FROM ${tableName} t " + " WHERE ${conditionList.joinToString(" AND ")}"
        } else {
            "SELECT ${columns} FROM ${tableName} t "
        }

        // 末尾に';'が含まれていない場合はつける
        if (sql.indexOf(";") < 0) sql += ";"

        // SELECT
        val cursor = db.rawQuery(sql, null)
        // Rows are collected fully before the cursor and database close, and the mapping below
        // works only on these copied maps.
        val resultList = ArrayList<Map<String, Any?>>()
        for (row in cursor.asMapSequence()) {
            resultList.add(row)
        }
        cursor.close()
        db.close()

        for (map in resultList) {
            // The cast map["name"] as String throws if a stored name is null. Both flags are
            // converted through IconFiles.isValueOne.
            mappedList.add(
                IssueStatusDTO(
                    IconFiles.asInt(map["pk_id"]),
                    IconFiles.asInt(map["account_id"]),
                    IconFiles.asInt(map["project_id"]),
                    IconFiles.asInt(map["issue_status_id"]),
                    map["name"] as String,
                    IconFiles.isValueOne(map["is_default"]),
                    IconFiles.isValueOne(map["is_closed"])
                )
            )
        }

        return mappedList
    }

}
