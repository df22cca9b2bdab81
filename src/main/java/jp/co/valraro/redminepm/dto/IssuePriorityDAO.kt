/*
 * Reads and writes the issue_priorities table, one account at a time. deleteAll and insert each
 * build a one-statement SqlBatch from AppApplication.appContext and run it at once, so each call
 * is its own batch. Both get overloads go through getItems, which opens the database, copies every
 * matching row into a map, closes the cursor and database, and only then turns the maps into
 * IssuePriorityDTO values sorted by pk_id.
 */
package jp.co.valraro.redminepm.dto

import app.network.DatabaseHelper
import app.network.IconFiles
import app.network.SqlBatch
import jp.co.valraro.redminepm.common.AppApplication
import org.jetbrains.anko.db.asMapSequence

object IssuePriorityDAO : BaseDAO() {

    /**
     * Removes every priority row for the given account and leaves other accounts' rows alone;
     * accountID is bound as a parameter.
     */
    fun deleteAll(accountID: Int) {

        // トランザクション
        val sqlTransaction = SqlBatch(AppApplication.appContext!!)

        val sql = "DELETE FROM issue_priorities WHERE account_id = ?"
        sqlTransaction.statements.add(SqlBatch.SqlStatement(sql, *arrayOf<Any>(accountID)))
        sqlTransaction.executeAll()
    }

    fun insert(issuePriority: IssuePriorityDTO) {

        // トランザクション
        val sqlTransaction = SqlBatch(AppApplication.appContext!!)

        val sql = "INSERT INTO issue_priorities (account_id, issue_priority_id, name, is_default) VALUES(?, ?, ?, ?)"
        // The order here must match the column list above: issuePropertyID fills
        // issue_priority_id, and pkID is never written.
        val params = arrayOf<Any>(issuePriority.accountID, issuePriority.issuePropertyID, issuePriority.name, issuePriority.isDefault)
        sqlTransaction.statements.add(SqlBatch.SqlStatement(sql, *params))

        // トランザクション実行
        sqlTransaction.executeAll()
    }

    fun get(accountId: Int): ArrayList<IssuePriorityDTO> {
        return getItems(accountId)
    }

    fun get(accountId: Int, pkId: Int): IssuePriorityDTO {
        // single() throws when no row or more than one row matches, so the issue_priority_id must
        // exist for the account.
        return getItems(accountId, pkId).single()
    }

    private fun getItems(accountId: Int, pkId: Int? = null): ArrayList<IssuePriorityDTO> {
        val dbHelper = DatabaseHelper(AppApplication.appContext!!, "redminepm-kotlin.db", 1)
        val db = dbHelper.writableDatabase

        val mappedList = ArrayList<IssuePriorityDTO>()
        var params = ArrayList<Any>()

        val columns = "pk_id, account_id, issue_priority_id, account_id, name, is_default"
        val tableName = "issue_priorities"

        var sql = "SELECT ${columns} FROM ${tableName} t "

        val conditionList = mutableListOf<String>()

        // This condition is always added, so conditionList is never empty and the else branch
        // below is never reached. Values are interpolated, not bound. Example: accountId 3 and
        // pkId 5 give WHERE t.account_id = 3 AND t.issue_priority_id = 5 ORDER BY t.pk_id ;
        conditionList.add(" t.account_id = ${accountId} ")

        if (pkId != null) {
            conditionList.add(" t.issue_priority_id = ${pkId} ")
        }

        // WHERE
        sql = if (!conditionList.isEmpty()) {
            "SELECT ${columns} FROM ${tableName} t " + " WHERE ${conditionList.joinToString(" AND ")}"
        } else {
            sql
        }
        // ORDER BY
        sql += " ORDER BY t.pk_id "

        // 末尾に';'が含まれていない場合はつける
        if (sql.indexOf(";") < 0) sql += ";"

        // SELECT
        val cursor = db.rawQuery(sql, null)
        // Rows are copied out before the cursor and database close, because the mapping loop below
        // runs after the close.
        val resultList = ArrayList<Map<String, Any?>>()
        for (row in cursor.asMapSequence()) {
            resultList.add(row)
        }
        cursor.close()
        db.close()


        // The cast map["name"] as String throws if a stored name is null.
        for (map in resultList) {
            mappedList.add(
                IssuePriorityDTO(
                    IconFiles.asInt(map["pk_id"]),
                    IconFiles.asInt(map["account_id"]),
                    IconFiles.asInt(map["issue_priority_id"]),
                    map["name"] as String,
                    IconFiles.isValueOne(map["is_default"])
                )
            )
        }

        return mappedList
    }


}
