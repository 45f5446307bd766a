/*
 * Binds an empty-state view tree and mirrors what it shows in an EmptyListItem, so the state can
 * be parcelled and restored. The constructor looks up the four elements by platform ids inside the
 * android.R.id.empty container, or in the root when there is none. Every setter records its value
 * in the item before touching the view, so state is kept even when a view is missing.
 * getEmptyListItem copies the item for saving, and passing it back to the constructor hides
 * everything and reapplies each value.
 */
package com.pelnenix.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the empty state of a list screen: an icon, a title, a description and an action button,
 * inside the {@code @android:id/empty} container (which an {@link EmptyRecyclerView} shows when the
 * list has no items). Only the elements that are set are shown. The state can be kept across a
 * configuration change through {@link #getEmptyListItem()}.
 */
public class EmptyListViewHolder {

    public final ImageView icon;
    public final TextView title;
    public final TextView description;
    public final TextView actionButton;

    private final EmptyListItem item;

    public EmptyListViewHolder(View rootView) {
        this(rootView, null);
    }

    public EmptyListViewHolder(View rootView, EmptyListItem emptyListItem) {
        // If the root has no empty container, the elements are searched in the root itself; a null
        // root leaves all four fields null.
        View container = rootView == null ? null : rootView.findViewById(android.R.id.empty);
        if (container == null) {
            container = rootView;
        }
        icon = find(container, android.R.id.icon, ImageView.class);
        title = find(container, android.R.id.title, TextView.class);
        description = find(container, android.R.id.summary, TextView.class);
        actionButton = find(container, android.R.id.button1, TextView.class);

        // The item starts blank (icon 0, texts null) even without a saved one, so getEmptyListItem
        // before any setter returns an empty state.
        item = new EmptyListItem();
        if (emptyListItem != null) {
            // Hiding first clears whatever the layout showed, and then each setter shows only the
            // saved elements that are set.
            hideAllElements();
            setIconDrawableRes(emptyListItem.iconRes);
            setTitleText(emptyListItem.title);
            setDescriptionText(emptyListItem.description);
            setActionButtonText(emptyListItem.actionText);
        }
    }

    private static <T extends View> T find(View container, int id, Class<T> type) {
        if (container == null) {
            return null;
        }
        View view = container.findViewById(id);
        // A view that has the id but is of another type counts as absent, so the setters skip it
        // the way they skip a missing view instead of failing on a cast.
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /**
     * Hides the icon, the texts and the button, and forgets their state.
     */
    public void hideAllElements() {
        setVisible(icon, false);
        setVisible(title, false);
        setVisible(description, false);
        setVisible(actionButton, false);
        item.iconRes = 0;
        item.title = null;
        item.description = null;
        item.actionText = null;
    }

    /**
     * Shows the icon with the drawable given, or hides it for 0.
     */
    public void setIconDrawableRes(int drawableRes) {
        item.iconRes = drawableRes;
        if (icon == null) {
            return;
        }
        // With 0 the old image stays in place, but the view is gone.
        if (drawableRes != 0) {
            icon.setImageResource(drawableRes);
        }
        setVisible(icon, drawableRes != 0);
    }

    public void setTitleText(String text) {
        item.title = text;
        setText(title, text);
    }

    public void setDescriptionText(String text) {
        item.description = text;
        setText(description, text);
    }

    public void setActionButtonText(String text) {
        item.actionText = text;
        setText(actionButton, text);
    }

    public void setActionButtonOnClickListener(View.OnClickListener listener) {
        if (actionButton != null) {
            actionButton.setOnClickListener(listener);
        }
    }

    /**
     * @return the state shown now, to give back to {@link #EmptyListViewHolder(View, EmptyListItem)}
     */
    public EmptyListItem getEmptyListItem() {
        // Returns a copy, so later setters don't change a state that was already handed out for
        // saving.
        EmptyListItem copy = new EmptyListItem();
        copy.iconRes = item.iconRes;
        copy.title = item.title;
        copy.description = item.description;
        copy.actionText = item.actionText;
        return copy;
    }

    private static void setText(TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        // Null or empty text hides the element, so clearing a text also hides it.
        setVisible(view, !TextUtils.isEmpty(text));
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The content of an empty state.
     */
    public static class EmptyListItem implements Parcelable {
        int iconRes;
        String title;
        String description;
        String actionText;

        EmptyListItem() {
        }

        /**
         * Fields are read in the order writeToParcel writes them; changing one order without the
         * other mixes up the values.
         */
        protected EmptyListItem(Parcel in) {
            iconRes = in.readInt();
            title = in.readString();
            description = in.readString();
            actionText = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(iconRes);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(actionText);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<EmptyListItem> CREATOR = new Creator<EmptyListItem>() {
            @Override
            public EmptyListItem createFromParcel(Parcel in) {
                return new EmptyListItem(in);
            }

            @Override
            public EmptyListItem[] newArray(int size) {
                return new EmptyListItem[size];
            }
        };
    }
}
