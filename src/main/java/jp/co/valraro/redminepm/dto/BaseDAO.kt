/*
 * Removes every row of a given table that belongs to one account, and optionally to one project,
 * as a single parameterised statement run through SqlBatch.
 */
package jp.co.valraro.redminepm.dto

import app.network.SqlBatch
import jp.co.valraro.redminepm.common.AppApplication

/**
 * Base class for access to database.
 */
open class BaseDAO {


    /**
     * DELETE FROM [tableName] WHERE account_id = [accountID] (AND project_id = [projectID]);
     */
    @JvmOverloads
    fun deleteAll(tableName: String, accountID: Int, projectID: Int? = null) {
        // The batch holds only this one statement and is executed before the method returns.
        val batch = SqlBatch(AppApplication.appContext)

        val sqlTop = "DELETE FROM %s "
        val whereCondition = " WHERE "
        val separator = " AND "

        val conditionList = ArrayList<String>()
        val args = ArrayList<Any?>()

        // Conditions are formatted before they are joined, so the only %s left for the later
        // format call is the table name.
        conditionList.add(String.format(" %s = ? ", "account_id"))
        args.add(accountID)

        if (projectID != null) {
            conditionList.add(String.format(" %s = ? ", "project_id"))
            args.add(projectID)
        }

        val sql: String
        if (conditionList.isEmpty()) {
            sql = sqlTop

        } else {
            val sb = StringBuilder(sqlTop)
                    .append(whereCondition)
                    .append(conditionList.joinToString(separator))
            sql = sb.toString()
        }

        // For deleteAll("custom_fields", 3, 7) this runs "DELETE FROM custom_fields  WHERE
        // account_id = ?  AND  project_id = ? " with arguments 3 and 7.
        batch.addStatement(sql.format(tableName), *args.toTypedArray())

        batch.executeAll()
    }


}
