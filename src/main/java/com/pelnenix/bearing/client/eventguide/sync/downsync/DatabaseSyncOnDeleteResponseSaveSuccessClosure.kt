package com.pelnenix.bearing.client.eventguide.sync.downsync

import com.pelnenix.bearing.client.util.db.DBTransaction
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder
import java.util.concurrent.atomic.AtomicReference

/**
 * Deletes the rows of the given table whose oids a deletions response listed, in one transaction.
 */
internal class DatabaseSyncOnDeleteResponseSaveSuccessClosure(
    private val dbIds: AtomicReference<List<Any>?>,
    private val tableName: String
) : DBTransaction() {

    override fun runWithDb(db: SQLiteDatabaseHolder): Boolean {
        val oids = dbIds.get()?.map { it.toString() } ?: return true
        // stay below SQLite's limit of bound parameters per statement
        oids.chunked(500).forEach { chunk ->
            val where = chunk.joinToString(",", "oid IN (", ")") { "?" }
            db.delete(tableName, where, chunk.toTypedArray())
        }
        return true
    }
}
