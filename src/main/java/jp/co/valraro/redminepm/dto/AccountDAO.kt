/*
 * Stores Redmine accounts in the accounts table of the local SQLite database and reads them back
 * as AccountDTO objects. Writes go through SqlBatch statements with bound parameters. Reads build
 * a SELECT in the private get, run it on a freshly opened database and map each row into an
 * AccountDTO. save chooses between UPDATE and INSERT by looking up the primary key first, and both
 * paths mark the saved account current. setCurrent and getCurrent work through the is_current
 * flag, which setCurrent leaves set only on the given account's row.
 */
package jp.co.valraro.redminepm.dto

import android.database.sqlite.SQLiteDatabase
import android.text.format.DateFormat
import app.network.DatabaseHelper
import app.network.IconFiles
import app.network.SqlBatch
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import jp.co.valraro.redminepm.common.AppApplication
import jp.co.valraro.redminepm.common.ColorKeys
import org.jetbrains.anko.db.asMapSequence

object AccountDAO : BaseDAO(){
    fun delete(account: AccountDTO){
        val batch = SqlBatch(AppApplication.appContext)
        batch.statements.add(SqlBatch.SqlStatement("DELETE FROM accounts WHERE pk_id = ?", account.pkID))
        batch.executeAll()
    }

    fun save(account: AccountDTO) {
        val batch = SqlBatch(AppApplication.appContext)
        // An account whose pkID has no matching row anymore is inserted again as a new row rather
        // than updated.
        val isUpdating = account.pkID != null && get(account.pkID).size > 0
        var updated : String? = null
        // masterUpdated is written as UTC text, matching the UTC parse in get; for example, an
        // instant shown as 09:30:00 in a UTC+9 zone is stored with the time 00:30:00.
        updated =
                if(account.masterUpdated != null) {
                    val cal: Calendar = Calendar.getInstance()
                    cal.time = account.masterUpdated
                    cal.timeZone = TimeZone.getTimeZone("UTC")
                    DateFormat.format("yyyy-MM-dd HH:mm:ss", cal) as String
                } else null
        if(isUpdating) {
            batch.statements.add(SqlBatch.SqlStatement(
"""UPDATE accounts SET user_id = ?, title = ?, domain = ?, login_id = ?, password = ?, api_key = ?, first_name = ?, last_name = ?, redmine_version = ?, is_current = ?, master_updated = ?, basic_id = ?, basic_password = ?, color_key = ?, show_end_project = ?, sort_order = ? WHERE pk_id = ?""",
                    account.userID, account.title, account.domain, account.loginID, account.password, account.apiKey, account.firstName, account.lastName, account.redmineVersion, 1, updated,  account.basicID, account.basicPassword, account.colorKey.rawValue, account.showEndProject, account.sortOrder, account.pkID))
            batch.executeAll()
        } else {
            batch.statements.add(SqlBatch.SqlStatement(
"""INSERT INTO accounts (user_id, title, domain, login_id, password, api_key, first_name, last_name, redmine_version, is_current, master_updated, basic_id, basic_password, color_key, show_end_project, sort_order) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""",
                    account.userID, account.title, account.domain, account.loginID, account.password, account.apiKey, account.firstName, account.lastName, account.redmineVersion, 1, updated, account.basicID, account.basicPassword,  account.colorKey, account.showEndProject, account.sortOrder))
            val result = batch.executeAll()
            // The new row's id is taken as the last value executeAll returns, so that the next
            // save of this DTO updates the row instead of inserting another.
            account.pkID = result.lastOrNull()
        }
    }

    /**
     * Both statements run in one batch: first the flag is cleared on every row, then it is set on
     * the given account; reversing them would leave no account current.
     */
    fun setCurrent(account: AccountDTO){
        val batch = SqlBatch(AppApplication.appContext)
        batch.statements.add(SqlBatch.SqlStatement("UPDATE accounts SET is_current = ?", 0))
        batch.statements.add(SqlBatch.SqlStatement("UPDATE accounts SET is_current = ? WHERE pk_id = ?" , 1, account.pkID))
        batch.executeAll()
    }

    /**
     * Builds the query from optional filters, reads all rows into maps, closes the cursor and
     * database, and only then converts the rows. With pkId 3 and isCurrent true the filter is
     * a.pk_id = 3 AND is_current = 1; with neither, every account is returned in sort_order.
     */
    private fun get(pkId: Int? = null, isCurrent: Boolean = false) : ArrayList<AccountDTO> {
        val database: SQLiteDatabase = DatabaseHelper(AppApplication.appContext, "redminepm-kotlin.db" , 1).writableDatabase

        var sql = "SELECT pk_id, user_id, title, domain, login_id, password, api_key, first_name, last_name, redmine_version, is_current, master_updated, basic_id, basic_password, color_key, show_end_project, sort_order FROM accounts a "
        val wheres = ArrayList<String>()
        if (pkId != null) { wheres.add(" a.pk_id = " + pkId + " ") }
        if (isCurrent) { wheres.add(" is_current = 1 ") }
        if (wheres.isNotEmpty()) {
            sql +=  " WHERE " + wheres.joinToString(" AND ")
        }
        sql += " ORDER BY a.sort_order "
        val results: ArrayList<Map<String, Any?>> = ArrayList<Map<String, Any?>>()
        val cursor = database.rawQuery(if(sql.indexOf(";") < 0) (sql + ";") else sql, null)
        cursor.asMapSequence().forEach({ results.add(it) })
        cursor.close()
        database.close()
        val items = ArrayList<AccountDTO>()
        for (result in results) {
            // title, domain, api_key and color_key are cast as non-null, so a NULL in any of them
            // makes the cast throw; the other text columns may be null.
            var entry = AccountDTO(
                    pkID = IconFiles.asInt(result["pk_id"]),
                    userID = IconFiles.asInt( result["user_id"]),
                    title = result["title"] as String,
                    domain = result["domain"] as String,
                    loginID = result["login_id"] as? String,
                    password = result["password"] as? String,
                    apiKey = result["api_key"] as String,
                    firstName = result["first_name"] as? String,
                    lastName = result["last_name"] as? String,
                    redmineVersion = result["redmine_version"] as? String,
                    isCurrent = IconFiles.isValueOne(result["is_current"]),
                    masterUpdated =  try {
                        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        format.timeZone = TimeZone.getTimeZone("UTC")
                        // No text, or text that cannot be parsed, leaves masterUpdated null.
                        (result["master_updated"] as? String)?.let { format.parse(it) }
                    } catch(e: ParseException) { null },
                    basicID = result["basic_id"] as? String,
                    basicPassword = result["basic_password"] as? String,
                    colorKey = ColorKeys.valueOf(result["color_key"] as String),
                    showEndProject = IconFiles.isValueOne(result["show_end_project"]),
                    sortOrder = IconFiles.asInt(result["sort_order"])
            )
            items.add(entry)
        }
        return items
    }

    /**
     * This public lookup never filters by is_current; a null pkId returns every account.
     */
    fun get(pkId: Int? = null) : ArrayList<AccountDTO> {
        return get(pkId, isCurrent = false)
    }

    /**
     * Returns the first account flagged current in sort_order, or null when none is.
     */
    fun getCurrent(): AccountDTO?{
        return get(isCurrent = true).firstOrNull()
    }

}
