package com.pelnenix.bearing.client.model

import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.net.queue.CompassHubHandler
import com.pelnenix.util.coroutines.work
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Takes the server's copy of an item it has just added: the server's oid and the item's values (named as in
 * the aggregate sync), saved as synced from the server.
 */
fun CompassItem.update(json: JSONObject) {
    val columnsByJsonKey = getMappingFrom(shareType?.lowercase())?.associate { it[0] to it[1] } ?: emptyMap()
    val serverOid = json.optString("oid")
    if (serverOid.isNotEmpty() && serverOid != oid) {
        updateWithNewOid(serverOid)
    }
    for (key in json.keys()) {
        val column = columnsByJsonKey[key] ?: key
        if (column in propertyNames() && column != "oid" && column !in propertyNamesForUTCDateColumns() && !json.isNull(key)) {
            put(column, json.optString(key))
        }
    }
    updatedBy = "S"
    save()
}

/**
 * Deletes the note here and on the server (queued while offline), in the background.
 */
fun CompassItem.deleteWork(): Job = work("Deleting note: $oid") {
    val url = CompassUriBuilder(CompassUriBuilder.UrlType.V3_NOTES_URL).appendEncodedPath(oid).toString()
    CompassHubHandler().doDelete(url, this@deleteWork)
    delete()
}
