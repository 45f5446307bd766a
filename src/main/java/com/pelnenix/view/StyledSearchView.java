/*
 * Extends the support SearchView with theme values read from XML attributes: a tint color for the
 * query text, its hint and the close icon, plus an optional cursor drawable. The constructor
 * resolves the attributes once into styleValues through StyleManager and hooks a TextWatcher to
 * the inner text field. refreshThemeValues applies the stored values after inflation and on
 * expansion, and the watcher re-applies them while the user types. Themed images are not
 * supported: the setter ignores its argument and the getter returns null.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.pelnenix.bearing.R;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

import java.lang.reflect.Field;

public class StyledSearchView extends SearchView implements IThemeable {

    private static final String TAG = StyledSearchView.class.getSimpleName();

    /**
     * Maps StyleConstants keys to resource ids. It stays null until StyleManager fills it, and
     * each update method returns early while it is null or lacks its key.
     */
    protected SparseArray<Integer> styleValues;

    public StyledSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Maps each index in the StyledSearchView styleable to the style key it feeds: index 1 to
        // the tint color and index 0 to the cursor drawable.
        SparseArray<Integer> attrMap = new SparseArray<Integer>();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StyledSearchView);
        attrMap.put(1, StyleConstants.TINT_COLOR);
        attrMap.put(0, StyleConstants.DRAWABLE_CURSOR);
        styleValues = StyleManager.initializeStyle(getContext(), a, this, attrMap);
        // mTextWatcher is already assigned here, because field initializers run before the rest of
        // the constructor body.
        initializeOnTextChangeListener();
    }

    /**
     * Refresh the theme when this view is inflated.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshThemeValues();
    }

    /**
     * Refresh the theme once the search view is expanded.
     */
    @Override
    public void onActionViewExpanded() {
        super.onActionViewExpanded();
        refreshThemeValues();
    }

    @Override
    public void refreshThemeValues() {
        // Skipped in the layout editor preview and when no style values were read.
        if (isInEditMode() || styleValues == null) {
            return;
        }
        updateSearchTextColor();
        updateCloseButton();
        updateCursorDrawable();
    }

    private void updateCloseButton() {
        Resources resources = getResources();
        if (resources == null || styleValues == null || styleValues.get(StyleConstants.TINT_COLOR) == null) {
            return;
        }
        // The stored value is a color resource id, resolved here to an ARGB int.
        int closeBtnColor = resources.getColor(styleValues.get(StyleConstants.TINT_COLOR));
        ImageView closeButton = (ImageView) this.findViewById(com.cvent.analytics.R.id.search_close_btn);
        // SRC_ATOP paints the tint only over the icon's opaque pixels, so the icon keeps its
        // shape.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(closeBtnColor, PorterDuff.Mode.SRC_ATOP);
        if (closeButton.getDrawable() != null) {
            closeButton.getDrawable().setColorFilter(filter);
        }
    }

    // Applies the tint color to the search text and its hint.
    private void updateSearchTextColor(){
        Resources resources = getResources();
        if (resources == null || styleValues == null || styleValues.get(StyleConstants.TINT_COLOR) == null) {
            return;
        }
        int textHintColor = resources.getColor(styleValues.get(StyleConstants.TINT_COLOR));
        SearchAutoComplete searchInput = (SearchAutoComplete) this.findViewById(com.cvent.analytics.R.id.search_src_text);
        // The setters run only when the color differs, so once the colors match, repeated calls
        // from the text watcher change nothing.
        if (searchInput.getCurrentHintTextColor() != textHintColor) {
            searchInput.setHintTextColor(textHintColor);
        }
        if (searchInput.getCurrentTextColor() != textHintColor) {
            searchInput.setTextColor(textHintColor);
        }
    }

    private void updateCursorDrawable() {
        // Set the cursor drawable for the SearchAutoCompleteText using reflection.
        if (styleValues == null || styleValues.get(StyleConstants.DRAWABLE_CURSOR) == null || styleValues.get(StyleConstants.DRAWABLE_CURSOR) <= 0) {
            return; //this should drop through if the cursor_drawable attribute is not set.
        }

        try {
            SearchAutoComplete searchInput = (SearchAutoComplete) this.findViewById(com.cvent.analytics.R.id.search_src_text);
            // Writes the drawable resource id into TextView's private mCursorDrawableRes field.
            // Any failure is caught and only logged, which leaves the default cursor in place.
            Field searchInputCursor = TextView.class.getDeclaredField("mCursorDrawableRes");
            searchInputCursor.setAccessible(true);
            searchInputCursor.set(searchInput, styleValues.get(StyleConstants.DRAWABLE_CURSOR));
        } catch (Exception ex) {
            CCLogger.warn(TAG, "updateCursorDrawable", "Failed to set cursor drawable using reflection.");
        }
    }

    @Override
    public void setThemedImage(Drawable drawable) {
        //NOOP
    }

    @Override
    public Drawable getThemedImage() {
        return null;
    }

    private void initializeOnTextChangeListener() {
        SearchAutoComplete searchInput = (SearchAutoComplete) this.findViewById(com.cvent.analytics.R.id.search_src_text);
        searchInput.addTextChangedListener(mTextWatcher);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        // True while the field is empty, so the close button is re-tinted once each time the text
        // goes from empty to non-empty. Typing "a" tints it, typing "ab" does not, and clearing
        // the field resets the flag.
        boolean needsUpdate = true;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                needsUpdate = true;
            } else if (needsUpdate) {
                updateCloseButton();
                needsUpdate = false;
            }

            // Runs on every change, whatever the flag says.
            updateSearchTextColor();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };
}
