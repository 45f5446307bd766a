package com.pelnenix.bearing.client.eventguide.sync.downsync

import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.model.sync.DeletedItem
import org.json.JSONObject

/**
 * Maps one item of a table's deletions response to the oid of the row to delete (null when it names none).
 */
internal object DatabaseSyncOnDeleteResponseClosure : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? = when (item) {
        is DeletedItem -> item.entityRecordOid
        is SyncObject -> item.oid
        is JSONObject -> item.optString("entity_record_oid").ifEmpty { item.optString("oid") }.ifEmpty { null }
        is String -> item.ifEmpty { null }
        else -> null
    }
}
