package com.pelnenix.bearing.client.eventguide.search

/**
 * @return the text the block reads from the receiver, or null when that text is null or empty
 */
internal inline fun <T> T.useIfNotNullOrEmpty(block: T.() -> String?): String? =
        block().takeUnless { it.isNullOrEmpty() }
