/*
 * Runs as a suspend error callback for a request that updates an item: only when the hub error
 * code is ITEM_NOT_FOUND does it read the first top-level key of the request body, take that
 * object's oid and delete the matching local CompassItem.
 */
package com.pelnenix.bearing.client.socialsharing.handlers

import com.pelnenix.bearing.client.global.service.HubError
import com.pelnenix.bearing.client.model.CompassItem
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails
import kotlinx.coroutines.CoroutineScope

/**
 * Deletes the local item named in the request body when the hub reports that it no longer exists.
 */
internal class CleanUpUpdatedCompassItemCallbackOnErrorClosure(
        private val errorResult: ErrorHttpResult,
        private val details: HttpRequestDetails
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (HubError.HubErrorCode.ITEM_NOT_FOUND == errorResult.error?.statusCode) {
            val itemToDelete = details.body()?.run {
                // Only the first key is looked at, and a body with no keys makes first() throw
                // NoSuchElementException.
                getJSONObject(keys().asSequence().first())?.optString("oid")?.let {
                    CompassItem.findFirstByOid(CompassItem::class.java, it)
                }
            }
            itemToDelete?.delete()
        }
    }
}
