package com.pelnenix.bearing.client.global.controller.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list view that follows new rows: when its data grows while the last row is
 * shown, it scrolls down to the new last row.
 */
public class AutoScrollListView extends ListView
{
    public AutoScrollListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
    }
}
