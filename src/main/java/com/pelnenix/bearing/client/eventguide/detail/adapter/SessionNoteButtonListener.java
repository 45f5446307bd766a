/*
 * Click handler that reads the session detail callback from the binder's data and reports a press
 * of bottom button 0.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.View;

class SessionNoteButtonListener implements View.OnClickListener {

    final SessionMainSectionDataBinder binder;

    SessionNoteButtonListener(SessionMainSectionDataBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View view) {
        SessionDetailMainCallback callback = binder.data.getSessionDetailMainCallback();
        // The callback is read on each click and may be null, in which case the click does
        // nothing.
        if (callback != null) {
            callback.bottomButtonClicked(0);
        }
    }
}
