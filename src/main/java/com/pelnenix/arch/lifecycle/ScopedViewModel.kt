package com.pelnenix.arch.lifecycle

import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * An AndroidX view model with a coroutine scope on the main thread; its coroutines are cancelled when it is cleared.
 */
abstract class ScopedViewModel : androidx.lifecycle.ViewModel() {

    private val job = SupervisorJob()

    protected val uiScope = CoroutineScope(Dispatchers.main + job)

    override fun onCleared() {
        super.onCleared()
        uiScope.cancel()
    }
}
