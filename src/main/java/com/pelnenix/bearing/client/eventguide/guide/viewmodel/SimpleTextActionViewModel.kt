package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View

/**
 * A line of text that runs the action when tapped
 */
class SimpleTextActionViewModel(val text: String, val action: ((View) -> Unit)?)
