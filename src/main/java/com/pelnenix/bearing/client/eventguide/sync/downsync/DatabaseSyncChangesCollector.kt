package com.pelnenix.bearing.client.eventguide.sync.downsync

import com.pelnenix.bearing.client.model.SyncObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.onCompletion

/**
 * Collects the change flows of the given rows concurrently and reports
 * completion or failure back to the [DatabaseSync].
 */
internal class DatabaseSyncChangesCollector(
    private val sync: DatabaseSync,
    private val rows: List<SyncObject>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Null flows are dropped and the rest are collected concurrently. The buffer of 16 lets
        // the flows run ahead of the collector.
        sync.getChangesFlows(rows)
            .filterNotNull()
            .flattenMerge()
            .buffer(16)
            .onCompletion { cause ->
                if (cause == null) {
                    // Only a normal end reports 0. A failing flow reaches catch below instead.
                    sync.finishedExecuting(0)
                }
            }
            .catch { cause ->
                // Exceptions are reported as sync failures; any other throwable just ends the sync.
                if (cause is Exception) {
                    sync.logSyncFailure(cause)
                } else {
                    sync.finishedExecuting(1)
                }
            }
            .collect()
    }
}
