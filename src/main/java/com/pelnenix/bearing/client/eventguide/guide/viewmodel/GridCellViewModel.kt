package com.pelnenix.bearing.client.eventguide.guide.viewmodel

/**
 * An item of a grid content that spans the given number of columns and rows
 */
interface GridCellViewModel {
    val columnSpan: Int
    val rowSpan: Int
}
