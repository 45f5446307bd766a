/*
 * After an HTTP request completes, copies the server's reply into a locally stored CompassItem:
 * the first key returned by the request body's keys() names the entry, that entry's "oid" finds
 * the item, and the response entry under the same key is applied to it with update. A null body
 * ends the work with no change.
 */
package com.pelnenix.bearing.client.socialsharing.handlers

import com.pelnenix.bearing.client.model.CompassItem
import com.pelnenix.bearing.client.model.update
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import kotlinx.coroutines.CoroutineScope

/**
 * Updates the local item named in the request body from the matching entry of the response.
 */
internal class UpdateAddedCompassItemCallbackOnCompleteClosure(
        private val details: HttpRequestDetails,
        private val result: JsonHttpResult
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        details.body()?.let { body ->
            val compassItemKey = body.keys().asSequence().first()
            val bodyCompassItem = body.getJSONObject(compassItemKey)
            val itemToUpdate = bodyCompassItem?.optString("oid")?.let {
                CompassItem.findFirstByOid(CompassItem::class.java, it)
            }
            // The response entry and the local item must both exist; if either is missing, no
            // update is made.
            result.json?.optJSONObject(compassItemKey)?.let { resultJsonCompassItem ->
                itemToUpdate?.let { compassItem ->
                    compassItem.update(resultJsonCompassItem)
                }
            }
        }
    }
}
