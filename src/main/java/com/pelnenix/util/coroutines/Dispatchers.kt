package com.pelnenix.util.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The coroutine dispatchers the app runs its work on, in one place.
 */
object Dispatchers {
    @JvmField
    val main: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Main

    @JvmField
    val default: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Default

    val Main: CoroutineDispatcher
        get() = main

    val Default: CoroutineDispatcher
        get() = default

    val IO: CoroutineDispatcher
        get() = kotlinx.coroutines.Dispatchers.IO
}

/**
 * Runs a named piece of background work (I/O: database, network) in a coroutine of its own.
 */
fun work(name: String, block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineScope(Dispatchers.IO + CoroutineName(name)).launch(block = block)
