/*
 * Maps rows of the local users table to UserDTO objects and back. Both get overloads go through
 * getItems, which filters by account and project, and also by user ID when one is given. The query
 * has no ORDER BY, so rows come back in whatever order the database returns. insert writes dates
 * as UTC text and status as its rawValue before queueing one INSERT on an SqlBatch. getItems reads
 * them back through DateFormatter and UserStatus.
 */
package jp.co.valraro.redminepm.dto

import android.text.format.DateFormat
import app.network.DatabaseHelper
import app.network.DateFormatter
import app.network.IconFiles
import app.network.SqlBatch
import jp.co.valraro.redminepm.common.AppApplication
import org.jetbrains.anko.db.asMapSequence
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

object UserDAO : BaseDAO() {
    private fun getItems(accountID: Int, projectID: Int, userID: Int?): ArrayList<UserDTO> {
        val context = AppApplication.appContext!!
        val dbhelper = DatabaseHelper(context, "redminepm-kotlin.db", 1).writableDatabase
        val values = arrayListOf<String>()

        // Attach SQL SELECT.
        var sql = "SELECT pk_id, account_id, project_id, user_id, login_id, first_name, last_name, email, created_on, last_login_on, status, auth_source_id, is_group FROM users t "

        // Attach SQL WHERE.
        var whereSql = ""
        // The list starts with two conditions, so WHERE is added on every call; a userID of 5 adds
        // t.user_id = 5, joined by AND.
        var whereParams = arrayListOf(" t.account_id = $accountID ", " t.project_id = $projectID ")
        if (userID != null) {
            whereParams.add(" t.user_id = $userID ")
        }
        if (whereParams.isNotEmpty()) {
            whereSql = " WHERE " + whereParams.joinToString(" AND ")
            sql += whereSql
        }

        // Execute query and parse records.
        val cursor = dbhelper.rawQuery(if (sql.indexOf(";") < 0) "$sql;" else sql, null)
        val records = arrayListOf<Map<String, Any?>>()
        for (map in cursor.asMapSequence()) {
            records.add(map)
        }
        cursor.close()
        dbhelper.close()
        val dtos = arrayListOf<UserDTO>()
        for (rec in records) {
            var status: UserStatus? = null
            (rec["status"] as? Long)?.toInt()?.let {
                status = UserStatus.Companion.init(it)
            }
            val pk_id = IconFiles.instance.asInt(rec["pk_id"])
            val account_id = IconFiles.instance.asInt(rec["account_id"])
            val project_id = IconFiles.instance.asInt(rec["project_id"])
            val user_id = IconFiles.instance.asInt(rec["user_id"])
            // login_id, last_name, email and the date columns use as?, so NULL gives null.
            // first_name uses a hard cast and throws on NULL.
            val login_id = rec["login_id"] as? String
            val first_name = rec["first_name"] as String
            val last_name = rec["last_name"] as? String
            val created_on = rec["created_on"] as? String
            val last_login_on = rec["last_login_on"] as? String
            // auth_source_id takes the same Long-to-Int path as status and is null when missing.
            val auth_source_id = (rec["auth_source_id"] as? Long)?.toInt()
            val is_group = IconFiles.instance.isValueOne(rec["is_group"])

            // Create DTO object.
            val dto = UserDTO(
                pkID = pk_id,
                accountID = account_id,
                projectID = project_id,
                userID = user_id,
                loginID = login_id,
                firstName = first_name,
                lastName = last_name,
                email = rec["email"] as? String,
                createdOn = DateFormatter.parseDateTime(created_on),
                lastLoginOn = DateFormatter.parseDateTime(last_login_on),
                status = status,
                authSourceID = auth_source_id,
                isGroup = is_group
            )
            dtos.add(dto)
        }

        return dtos
    }

    fun insert(user: UserDTO) {
        val batch = SqlBatch(AppApplication.appContext)
        // Each date is written as yyyy-MM-dd HH:mm:ss in UTC, and a null date stays null. Setting
        // the time zone after the time keeps the instant and only changes the fields, so 09:30 at
        // UTC+9 is stored as 00:30:00.
        var createdOn: String? = null
        user.createdOn?.let {
            val calendar = Calendar.getInstance()
            calendar.time = it
            calendar.timeZone = TimeZone.getTimeZone("UTC")
            createdOn = DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar) as String
        }
        var lastLoginOn: String? = null
        user.lastLoginOn?.let {
            val calendar = Calendar.getInstance()
            calendar.time = it
            calendar.timeZone = TimeZone.getTimeZone("UTC")
            lastLoginOn = DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar) as String
        }
        // The order must match the twelve columns and placeholders below. status is stored by its
        // rawValue, and a null status stays null.
        val values = arrayListOf(
            user.accountID,
            user.projectID,
            user.userID,
            user.loginID,
            user.firstName,
            user.lastName,
            user.email,
            createdOn,
            lastLoginOn,
            user.status?.rawValue,
            user.authSourceID,
            user.isGroup
        ).toArray()
        val sql = "INSERT INTO users (account_id, project_id, user_id, login_id, first_name, last_name, email, created_on, last_login_on, status, auth_source_id, is_group) " +
            "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
        batch.statements.add(SqlBatch.SqlStatement(sql, *values))
        batch.executeAll()
    }

    fun deleteAll(
            accountID: Int,
            projectID: Int? = null
    ) {
        // projectID defaults to null and is passed on unchanged, together with the table name
        // users.
        super.deleteAll(
                "users",
            accountID,
            projectID
        )
    }

    /**
     * Null when no row matches, or when more than one row matches.
     */
    fun get(accountID: Int, projectID: Int, userID: Int): UserDTO? {
        return UserDAO.getItems(
                accountID = accountID,
                projectID = projectID,
                userID = userID
        ).singleOrNull()
    }

    /**
     * Gives all users of the account and project, or an empty list when none match.
     */
    fun get(accountID: Int, projectID: Int): ArrayList<UserDTO> {
        return UserDAO.getItems(
                accountID = accountID,
                projectID = projectID,
                userID = null
        )
    }
}
