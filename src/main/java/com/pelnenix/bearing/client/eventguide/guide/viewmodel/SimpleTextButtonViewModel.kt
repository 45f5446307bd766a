package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View

/**
 * A text above a button; the button shows the action text and runs the action
 */
class SimpleTextButtonViewModel(
    var text: String = "",
    var actionText: String = "",
    val action: ((View) -> Unit)? = null
)
