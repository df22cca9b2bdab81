/*
 * Keeps custom field definitions in a local SQLite database, scoped by account and project, with
 * tracker links and list values held in two side tables. Reading goes through getItems, which
 * loads the matching custom_fields rows and then, for fields in list format only, runs a second
 * query to fill their list values. insert queues the field row together with a delete-then-insert
 * of its trackers and list values in one SqlBatch and executes them all at the end. deleteAll
 * clears the three tables through the base class, and the Bool helpers build a fixed yes/no choice
 * list from string resources.
 */
package jp.co.valraro.redminepm.dto

import android.database.Cursor
import app.network.DatabaseHelper
import app.network.IconFiles
import app.network.SqlBatch
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.common.AppApplication
import org.jetbrains.anko.db.asMapSequence

/**
 * Custom Field
 */
object CustomFieldDAO : BaseDAO() {


    /**
     * select from database
     */
    private fun getItems(accountID: Int, projectID: Int, customFieldID: Int?): ArrayList<CustomFieldDTO> {

        val context = AppApplication.appContext

        /* select from custom fields */
        val databaseFields = DatabaseHelper(context, "redminepm-kotlin.db", 1)

        // Each call opens its own helper and connection, and closes the connection after the rows
        // are read.
        val database = databaseFields.writableDatabase

        val sqlTop = "SELECT pk_id, account_id, project_id, custom_field_id, name, regexp, default_value, customized_type, visible, field_format, is_required, multiple, exists_new FROM custom_fields t "
        val whereCondition = " WHERE "
        val separator = " AND "

        val conditionList = ArrayList<String>()
        // Account and project are always conditions. For account 2, project 5 and field 9 the
        // query ends "WHERE  t.account_id = 2  AND  t.project_id = 5  AND  t.custom_field_id = 9
        // ORDER BY t.pk_id".
        conditionList.add(" t.account_id = " + accountID + " ")
        conditionList.add(" t.project_id = " + projectID + " ")
        if (customFieldID != null) {
            conditionList.add(" t.custom_field_id = " + customFieldID + " ")
        }

        var sql: String
        if (conditionList.isEmpty()) {
            sql = sqlTop

        } else {
            val sb = StringBuilder(sqlTop)
                    .append(whereCondition)
                    .append(conditionList.joinToString(separator))
            sql = sb.toString()
        }

        val order = " ORDER BY t.pk_id "
        sql += order

        val rows = ArrayList<Map<String, Any?>>()
        // A semicolon is appended only when the text has none.
        val cursor: Cursor = database.rawQuery(if (sql.indexOf(";") < 0) sql + ";" else sql, null)
        // The rows are copied into maps so that the cursor and connection can be closed before the
        // per-field list queries open their own.
        for (row in cursor.asMapSequence()) {
            rows.add(row)
        }
        cursor.close()
        database.close()

        /* list values; the custom field id is filled in per field */
        val sqlList = "SELECT pk_id, account_id, project_id, custom_field_id, value FROM custom_field_lists cfl WHERE cfl.account_id = ${accountID} AND cfl.project_id = ${projectID} AND cfl.custom_field_id = %d ORDER BY cfl.pk_id "

        val items = ArrayList<CustomFieldDTO>()
        for (row in rows) {

            // Nullable text columns use as?, so a null cell becomes null, while name is cast with
            // as and fails on a null cell.
            val pkID = IconFiles.instance.asInt(row["pk_id"])
            val accountID = IconFiles.instance.asInt(row["account_id"])
            val projectID = IconFiles.instance.asInt(row["project_id"])
            val customFieldID = IconFiles.instance.asInt(row["custom_field_id"])
            val name = row["name"] as String
            val regexp = row["regexp"] as? String
            val defaultValue = row["default_value"] as? String
            val customizedType = row["customized_type"] as? String
            val visible = IconFiles.instance.isValueOne(row["visible"])
            val fieldFormat = row["field_format"] as? String
            val isRequired = IconFiles.instance.isValueOne(row["is_required"])
            val multiple = IconFiles.instance.isValueOne(row["multiple"])
            val existsNew = IconFiles.instance.isValueOne(row["exists_new"])
            val dto = CustomFieldDTO(pkID, accountID, projectID, customFieldID, name, regexp, defaultValue, customizedType, visible, fieldFormat, isRequired, multiple, existsNew = existsNew)

            // Only list-format fields get their values loaded; other fields keep the list the
            // constructor gave them.
            if (dto.fieldFormat == CustomFieldFormat.LIST.rawValue) {

                /* select field lists */
                val databaseFieldLists = DatabaseHelper(context, "redminepm-kotlin.db", 1)

                val databaseList = databaseFieldLists.writableDatabase
                val values = ArrayList<String>()
                // Account and project are already in the template, so only the %d for this field's
                // id is filled in here.
                var listSql = sqlList.format(dto.customFieldID)

                val resultList = ArrayList<Map<String, Any?>>()
                if (listSql.indexOf(";") < 0) {
                    listSql += ";"
                }
                val cursorList: Cursor = databaseList.rawQuery(listSql, null)
                for (listRow in cursorList.asMapSequence()) {
                    resultList.add(listRow)
                }
                cursorList.close()
                databaseList.close()

                for (result in resultList) {
                    // Values come back in pk_id order, which is their insertion order; a null
                    // value cell fails this cast.
                    values.add(result["value"] as String)
                }
                dto.list = values
            }
            items.add(dto)
        }
        return items

    }


    /**
     * INSERT INTO custom_fields (pk_id, account_id, project_id, custom_field_id, name, regexp, default_value, customized_type, visible, field_format, is_required, multiple, exists_new) VALUES(null, :account_id, :project_id, :custom_field_id, :name, :regexp, :default_value, :customized_type, :visible, :field_format, :is_required, :multiple, :exists_new);
     */
    fun insert(customField: CustomFieldDTO) {

        // Every statement below is queued on this one batch, and nothing is written before
        // executeAll at the end.
        val batch = SqlBatch(AppApplication.appContext)

        /* custom_fields */
        batch.statements.add(SqlBatch.SqlStatement("INSERT INTO custom_fields (account_id, project_id, custom_field_id, name, regexp, default_value, customized_type, visible, field_format, is_required, multiple, exists_new) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                *arrayOf<Any?>(customField.accountID,
                        customField.projectID,
                        customField.customFieldID,
                        customField.name,
                        customField.regexp,
                        customField.defaultValue,
                        customField.customizedType,
                        customField.visible,
                        customField.fieldFormat,
                        customField.required,
                        customField.multiple,
                        customField.existsNew)))

        /* custom_field_trackers */
        batch.statements.add(SqlBatch.SqlStatement("DELETE FROM custom_field_trackers WHERE account_id = ? AND project_id = ? AND custom_field_id = ?",
                *arrayOf<Any?>(customField.accountID,
                        customField.projectID,
                        customField.customFieldID)))
        // Existing tracker links are deleted first, so the new set replaces the old one; when
        // trackers is null only the delete runs and the field is left with no links.
        customField.trackers?.forEach {
            batch.statements.add(SqlBatch.SqlStatement("INSERT INTO custom_field_trackers (account_id, project_id, custom_field_id, tracker_id) VALUES(?, ?, ?, ?)",
                    *arrayOf<Any?>(customField.accountID,
                            customField.projectID,
                            customField.customFieldID,
                            it.trackerID)))
        }

        /* custom_field_lists */
        batch.statements.add(SqlBatch.SqlStatement("DELETE FROM custom_field_lists WHERE account_id = ? AND project_id = ? AND custom_field_id = ?",
                *arrayOf<Any?>(customField.accountID,
                        customField.projectID,
                        customField.customFieldID)))

        // The list values are replaced in the same way, one row per string, in list order.
        customField.list?.forEach {
            batch.statements.add(SqlBatch.SqlStatement("INSERT INTO custom_field_lists (account_id, project_id, custom_field_id, value) VALUES(?, ?, ?, ?)",
                    *arrayOf<Any?>(customField.accountID,
                            customField.projectID,
                            customField.customFieldID,
                            it)))
        }

        batch.executeAll()

    }


    /**
     * DELETE FROM custom_fields WHERE account_id = :account_id AND project_id = :project_id;
     * DELETE FROM custom_field_trackers WHERE account_id = :account_id AND project_id = :project_id;
     * DELETE FROM custom_field_lists WHERE account_id = :account_id AND project_id = :project_id;
     */
    fun deleteAll(accountID: Int, projectID: Int? = null) {
        // Each table is cleared by its own batch. When projectID is null, rows of every project of
        // the account are removed.
        super.deleteAll("custom_fields", accountID, projectID)
        super.deleteAll("custom_field_trackers", accountID, projectID)
        super.deleteAll("custom_field_lists", accountID, projectID)
    }


    /**
     * @return CustomFieldDTO items
     */
    operator fun get(accountID: Int, projectID: Int): ArrayList<CustomFieldDTO> {
        // Returns an empty list when the account and project have no fields.
        return getItems(accountID, projectID, null)
    }


    /**
     * @return CustomFieldDTO item
     */
    operator fun get(accountID: Int, projectID: Int, customFieldID: Int): CustomFieldDTO? {
        // The field id narrows the query, so at most the first row in pk_id order is returned, or
        // null when none matches.
        return getItems(accountID, projectID, customFieldID).firstOrNull()
    }


    /**
     * @return Bool value
     */
    fun getBool(key: String?): CustomFieldBool? {
        // The list is rebuilt on every call; a null key, or any key other than the two raw values,
        // yields null.
        return getBoolList().filter { it.key == key }.firstOrNull()
    }


    /**
     * @return Bool value list
     */
    fun getBoolList(): ArrayList<CustomFieldBool> {

        val dataList = ArrayList<CustomFieldBool>()
        val context = AppApplication.appContext
        // Keys are the raw values "1" and "0" of the Bool enum, and the texts come from string
        // resources, so they follow the device language.
        dataList.add(CustomFieldBool(CustomFieldBool.Bool.YES.rawValue, context.getString(R.string.COMMON_YES)))
        dataList.add(CustomFieldBool(CustomFieldBool.Bool.NO.rawValue, context.getString(R.string.COMMON_NO)))
        return dataList

    }


}
