/*
 * Shows a Model's JSONObject items as list rows: getView takes the item at a position, has a
 * JSONViewBinder inflate or reuse the row view and fill its text views and image, then, if a
 * BookmarkHelper is set, sets up the row's bookmark button and shows or hides it. The bitmap
 * handler reaches image views through the view holders the binder builds, so it takes effect from
 * the time setBitmapHandler is called.
 */
package com.pelnenix.bearing.client.global.controller.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.pelnenix.bearing.client.eventguide.bookmark.BookmarkHelper;
import com.pelnenix.bearing.client.global.controller.list.binder.ImageBinder;
import com.pelnenix.bearing.client.global.controller.list.binder.JSONViewBinder;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;

import org.json.JSONObject;

/**
 * A list adapter for models whose items are JSONObjects: the values of the
 * given keys are shown in the given text views, the image binder supplies the
 * row image, and rows of bookmarkable lists get a bookmark button.
 */
public class JSONListAdapter extends ADataSourceAdapter
{
    private final LayoutInflater _inflater;
    private final JSONViewBinder _viewBinder;
    private ILoadableHandler _bitmapHandler;
    private BookmarkHelper _bookmarkHelper;

    public JSONListAdapter(Context context, Model<?> model, int layoutResource, String[] fromKeys, int[] toResources, ImageBinder imageBinder)
    {
        this._inflater = LayoutInflater.from(context);
        // The anonymous binder subclass reads _bitmapHandler each time a holder is built, not when
        // the adapter is made, so holders built before setBitmapHandler got the handler set at
        // that time, or null.
        this._viewBinder = new JSONViewBinder(layoutResource, fromKeys, toResources, imageBinder)
        {
            @Override
            protected ViewHolder bindViewHolder(View view)
            {
                ViewHolder holder = super.bindViewHolder(view);
                if (holder.getImageView() != null)
                {
                    holder.getImageView().setBitmapHandler(_bitmapHandler);
                }
                return holder;
            }
        };
        // Goes through setModel so the model is stored the same way as a later swap.
        setModel(model);
    }

    public void setBitmapHandler(ILoadableHandler bitmapHandler)
    {
        this._bitmapHandler = bitmapHandler;
    }

    public void setBookmarkHelper(BookmarkHelper bookmarkHelper)
    {
        this._bookmarkHelper = bookmarkHelper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Object item = getItem(position);
        // Items that are not JSONObjects, and any position while the model is null, are bound with
        // null data.
        JSONObject data = (item instanceof JSONObject) ? (JSONObject) item : null;

        View view = this._viewBinder.bindView(this._inflater, data, convertView, parent);

        if (this._bookmarkHelper != null && view != null)
        {
            View button = view.findViewById(this._bookmarkHelper.getButtonResource());
            if (button instanceof ImageButton)
            {
                ImageButton bookmarkButton = (ImageButton) button;
                // A null tag is taken as a button not yet set up, so a recycled row whose button
                // already has a tag skips initButton.
                if (bookmarkButton.getTag() == null)
                {
                    this._bookmarkHelper.initButton(bookmarkButton);
                }
                // loadBookmark reports whether this row's data can be bookmarked; otherwise GONE
                // hides the button so it takes no space in the row.
                boolean bookmarkable = this._bookmarkHelper.loadBookmark(bookmarkButton, data, this);
                bookmarkButton.setVisibility(bookmarkable ? View.VISIBLE : View.GONE);
            }
        }
        return view;
    }
}
