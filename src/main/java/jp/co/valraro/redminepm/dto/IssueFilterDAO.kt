/*
 * Stores the issue list's filter settings (status, sort item, sort order) as rows of the
 * issue_filters table and keeps an in-memory copy of them. When constructed, it loads all rows,
 * inserts a default row for each IssueFilterKeys entry that has none, and then loads again. Reads
 * through getFilter and getFilters use that copy. After save or delete, reload must be called
 * before those reads reflect the change. Each row holds the chosen enum's name in filterValueKey
 * and its query() text in filterValue.
 */
package jp.co.valraro.redminepm.dto

import app.network.DatabaseHelper
import app.network.IconFiles
import app.network.SqlBatch

import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.common.AppApplication

import org.jetbrains.anko.db.asMapSequence

internal class IssueFilterDAO : BaseDAO() {
    /**
     * Filled by get() before the init block runs, because it is declared above it. Null only
     * before that call returns.
     */
    private var filters: ArrayList<IssueFilterDTO>? = get()

    enum class Status(val rawValue: String) {
        OPEN("open"),
        CLOSED("close"),
        ALL("all");

        // Gives the value stored in filterValue: OPEN gives "open", CLOSED gives "close", and ALL
        // gives "*" rather than its rawValue "all".
        fun query(): String {
            return when (this) {
                OPEN, CLOSED -> rawValue
                ALL -> "*"
            }
        }
        // Localized label for display, read from the application's string resources.
        fun string(): String {
            return when (this) {
                OPEN -> AppApplication.appContext.getString(R.string.ISSUE_FILTER_STATUS_OPEN)
                CLOSED -> AppApplication.appContext.getString(R.string.ISSUE_FILTER_STATUS_CLOSED)
                ALL -> AppApplication.appContext.getString(R.string.ISSUE_FILTER_STATUS_ALL)
            }
        }
    }

    enum class Order(val rawValue: String) {
        ASC("asc"),
        DESC("desc");

        /**
         * Both cases return rawValue, so DESC stores "desc".
         */
        fun query(): String {
            return when (this) {
                ASC, DESC -> rawValue
            }
        }
        fun string(): String {
            return when (this) {
                ASC -> AppApplication.appContext.getString(R.string.ISSUE_FILTER_ORDER_ASC)
                DESC -> AppApplication.appContext.getString(R.string.ISSUE_FILTER_ORDER_DESC)
            }
        }
    }

    /**
     * Each entry maps to a sort field name through query() and to a label through string().
     */
    enum class SortItem {
        ISSUE_ID,
        STATUS,
        TRACKER,
        ASSIGNED_TO,
        PRIORITY,
        CATEGORY,
        VERSION,
        DUE_DATE,
        START_DATE,
        UPDATE_DATE;

        /**
         * For example, UPDATE_DATE is stored as filterValueKey "UPDATE_DATE" with filterValue
         * "updated_on".
         */
        fun query(): String {
            return when (this) {
                ISSUE_ID -> "id"
                STATUS -> "status"
                TRACKER -> "tracker"
                ASSIGNED_TO -> "assigned_to"
                PRIORITY -> "priority"
                CATEGORY -> "category"
                VERSION -> "fixed_version"
                DUE_DATE -> "due_date"
                START_DATE -> "start_date"
                UPDATE_DATE -> "updated_on"
            }
        }
        /**
         * Looks up a string resource name in IssueDAO's issueLanguageMapping using the matching
         * IssueItem, then resolves that name to a resource id at runtime.
         */
        fun string(): String {
            val langID = IssueDAO.INSTANCE.issueLanguageMapping[when (this) {
                ISSUE_ID -> IssueItem.ISSUE_ID
                STATUS -> IssueItem.STATUS_ID
                TRACKER -> IssueItem.TRACKER_ID
                ASSIGNED_TO -> IssueItem.ASSIGNED_TO_ID
                PRIORITY -> IssueItem.PRIORITY_ID
                CATEGORY -> IssueItem.CATEGORY_ID
                VERSION -> IssueItem.FIXED_VERSION_ID
                DUE_DATE -> IssueItem.DUE_DATE
                START_DATE -> IssueItem.START_DATE
                UPDATE_DATE -> IssueItem.UPDATED_ON
            }]
            return AppApplication.appContext.let {
                it.getString(it.resources.getIdentifier(langID, "string", it.packageName))
            }
        }
    }

    /**
     * Seeds the defaults, so that every key in IssueFilterKeys has at least one stored row after
     * construction.
     */
    init {
        for (key in IssueFilterKeys.values()) {
            // Keys that already have a row keep their stored value, so a user's earlier choices
            // are not overwritten.
            if (filters?.firstOrNull { it.filterKey == key.name } == null) {
                IssueFilterDTO(
                    filterKey = key.name
                ).also {
                    // Defaults are status ALL, sort UPDATE_DATE and order DESC. Any other key is
                    // saved with null value fields.
                    when (key.name) {
                        IssueFilterKeys.ISSUE_FILTER_STATUS.name    -> {
                            Status.ALL.also { status ->
                                it.filterValueKey = status.name
                                it.filterValue = status.query()
                            }
                        }
                        IssueFilterKeys.ISSUE_FILTER_SORT_ITEM.name -> {
                            SortItem.UPDATE_DATE.also { sort ->
                                it.filterValueKey = sort.name
                                it.filterValue = sort.query()
                            }
                        }
                        IssueFilterKeys.ISSUE_FILTER_ORDER.name     -> {
                            Order.DESC.also { order ->
                                it.filterValueKey = order.name
                                it.filterValue = order.query()
                            }
                        }
                    }
                }.also {
                    save(it)
                }
            }
        }
        // Reloads because save() writes only to the database and does not update filters.
        filters = get()
    }

    fun reload() {
        filters = get()
    }

    /**
     * Updates the row if pkID is set and that row still exists. Otherwise inserts a new row. In
     * neither case is the cached filters list changed.
     */
    fun save(filter: IssueFilterDTO) {
        SqlBatch(AppApplication.appContext).also {
            // A pkID whose row has been deleted falls through to the insert branch, so the filter
            // gets a new key.
            if (filter.pkID?.let { pkID -> get(pkID).isNotEmpty() } == true) {
                it.statements.add(
                    SqlBatch.SqlStatement(
                        "UPDATE issue_filters SET filter_key = ?, filter_value_key = ?, filter_value = ? WHERE pk_id = ?",
                        *arrayOf<Any?>(
                            filter.filterKey,
                            filter.filterValueKey,
                            filter.filterValue,
                            filter.pkID
                        )
                    )
                )
                it.executeAll()
            } else {
                it.statements.add(
                    SqlBatch.SqlStatement(
                        "INSERT INTO issue_filters (filter_key, filter_value_key, filter_value) VALUES(?, ?, ?)",
                        *arrayOf<Any?>(
                            filter.filterKey,
                            filter.filterValueKey,
                            filter.filterValue
                        )
                    )
                )
                // Takes the first value returned by executeAll as the new row's pkID, or null if
                // nothing was returned.
                filter.pkID = it.executeAll().firstOrNull()
            }
        }
    }

    /** Deletes the stored filter rows for the given key. */
    fun delete(key: IssueFilterKeys) {
        // Removes every row with this filter_key. Call reload() afterwards, or getFilter will
        // still return the cached entry.
        SqlBatch(AppApplication.appContext).also {
            it.statements.add(
                SqlBatch.SqlStatement(
                    "DELETE FROM issue_filters WHERE filter_key = ?",
                    *arrayOf<Any?>(key.name)
                )
            )
        }.executeAll()
    }

    /**
     * With no pkID, returns every stored row. With a pkID, returns at most the row with that key,
     * or an empty list.
     */
    fun get(pkID: Int? = null): ArrayList<IssueFilterDTO> {
        val database = DatabaseHelper(AppApplication.appContext, "redminepm-kotlin.db", 1).writableDatabase
        val whereClause = arrayListOf<String>()

        var queryString = "SELECT pk_id, filter_key, filter_value_key, filter_value FROM issue_filters s "

        if (pkID != null) {
            whereClause.add(" s.pk_id = ${pkID} ")
        }

        if (whereClause.isNotEmpty()) queryString += " WHERE " + whereClause.joinToString(" AND ")

        val dtoList = arrayListOf<Map<String, Any?>>()
        // Terminate the statement with a semicolon if it has none
        val cursor = database.rawQuery(if (queryString.indexOf(";") < 0) "$queryString;" else queryString, null)
        for (row in cursor.asMapSequence()) {
            dtoList.add(row)
        }
        cursor.close()
        database.close()

        // A row with a null filter_key fails the non-nullable cast, while null value columns
        // become null fields.
        return arrayListOf<IssueFilterDTO>().also { list ->
            dtoList.forEach {
                dto: Map<String, Any?> -> list.add(
                    IssueFilterDTO(
                        pkID = IconFiles.instance.asInt(dto["pk_id"]),
                        filterKey = dto["filter_key"] as String,
                        filterValueKey = dto["filter_value_key"] as? String,
                        filterValue = dto["filter_value"] as? String
                    )
                )
            }
        }
    }

    /**
     * Searches only the in-memory copy. Returns the first match, or null if the key has no row or
     * the copy is null.
     */
    fun getFilter(key: String): IssueFilterDTO? {
        return filters?.firstOrNull { it.filterKey == key }
    }

    /**
     * Returns the cached list itself, not a copy. Returns an empty list if nothing has been
     * loaded.
     */
    fun getFilters(): ArrayList<IssueFilterDTO> {
        return filters ?: arrayListOf()
    }
}
