/*
 * Reads and writes rows of the reviews table in the local database. get loads every row, newest
 * pk_id first, as ReviewDTO objects; insert stores one show date as UTC text through a SqlBatch
 * and returns the batch's first result as an Int.
 */
package jp.co.valraro.redminepm.dto

import android.text.format.DateFormat
import app.network.DatabaseHelper
import app.network.DateFormatter
import app.network.SqlBatch
import app.network.IconFiles
import java.util.Calendar
import java.util.TimeZone
import jp.co.valraro.redminepm.common.AppApplication
import org.jetbrains.anko.db.asMapSequence

object ReviewDAO : BaseDAO() {

	fun get() : ArrayList<ReviewDTO> {
		val context = AppApplication.appContext
		val db = DatabaseHelper(context, "redminepm-kotlin.db", 1).writableDatabase

		val sql = "SELECT r.pk_id, r.show_date " +
				"FROM reviews r " +
				"ORDER BY r.pk_id DESC "
		// terminate the statement with a semicolon when it has none
		val cursor = db.rawQuery(if (sql.indexOf(";") < 0) "$sql;" else sql, null)
		var list = ArrayList<Map<String, Any?>>()
		// Rows are copied out first so the cursor and database are closed before any mapping
		// happens.
		cursor.asMapSequence().forEach { row -> list.add(row) }
		cursor.close()
		db.close()

		val resList = ArrayList<ReviewDTO>()
		// If parseDateTime returns null for a row's show_date, the !! throws and the whole call
		// fails.
		list.forEach { row ->
			val dto = ReviewDTO(
					pkID = IconFiles.asInt(row["pk_id"]),
					showDate = DateFormatter.parseDateTime(row["show_date"] as? String)!!
			)
			resList.add(dto)
		}

		return resList
	}

	fun insert(dto: ReviewDTO): Int {
		val b = SqlBatch(AppApplication.appContext)

		val str = StringBuilder()
		val inserts = arrayListOf<Any?>()
		str.append("INSERT INTO reviews(show_date) VALUES(?)")

		// dates are stored as UTC text
		val cal = Calendar.getInstance()
		cal.time = dto.showDate
		// Changing the zone keeps the same instant, so 09:00 at UTC+9 is written as 00:00:00.
		cal.timeZone = TimeZone.getTimeZone("UTC")
		inserts.add(DateFormat.format("yyyy-MM-dd HH:mm:ss", cal) as String)
		b.statements.add(SqlBatch.SqlStatement(str.toString(), *inserts.toTypedArray()))

		return (b.executeAll().first() as Number).toInt()
	}

}
