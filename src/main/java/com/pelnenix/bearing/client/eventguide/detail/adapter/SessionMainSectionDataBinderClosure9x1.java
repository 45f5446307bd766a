package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.View;

class SessionMainSectionDataBinderClosure9x1 implements View.OnClickListener {

    final SessionMainSectionDataBinder binder;

    SessionMainSectionDataBinderClosure9x1(SessionMainSectionDataBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View view) {
        SessionDetailMainCallback callback = binder.data.getSessionDetailMainCallback();
        if (callback != null) {
            callback.bottomButtonClicked(0);
        }
    }
}
