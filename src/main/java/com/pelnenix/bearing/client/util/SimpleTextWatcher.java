/*
 * Adapts TextWatcher so that subclasses implement only onTextChanged(String), which gets the whole
 * current text on each change.
 */
package com.pelnenix.bearing.client.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A text watcher told only of the new text.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    public abstract void onTextChanged(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null sequence is passed on as null.
        onTextChanged(s != null ? s.toString() : null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
