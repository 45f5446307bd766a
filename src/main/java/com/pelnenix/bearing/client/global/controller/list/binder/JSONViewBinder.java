/*
 * Fills a list row view from a JSONObject. bindView either inflates a new row or reuses a recycled
 * one whose tag holds a ViewHolder, then calls loadView. loadView writes each configured key's
 * value into its matching TextView and asks the ImageBinder for a thumbnail loadable. fromKeys and
 * toResources are paired by index. After loading, the row's accessibility description is built
 * from its "title" and "badge_text" fields.
 */
package com.pelnenix.bearing.client.global.controller.list.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.AccessibilityUtility;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.view.LoadableImageView;

import org.json.JSONObject;

/**
 * This class allows us to provide a JSONObject for binding to a view item.
 * Values of the given keys are bound to text views, and an optional
 * ImageBinder supplies a Loadable for the item's image.
 */
public class JSONViewBinder
{
    /**
     * Optional; when it is null or has no loadable keys, every row's image view is hidden.
     */
    private final ImageBinder imageBinder;
    private final int layoutResource; 
    private final String[] fromKeys; 
    /**
     * Paired by index with fromKeys, so it must hold at least fromKeys.length view ids.
     */
    private int[] toResources;
    private ILoadableHandler bitmapHandler;
    
    public JSONViewBinder(int layoutResource,  String[] fromKeys, int[] toResources, ImageBinder imageBinder)
    {
        this.layoutResource = layoutResource;
        this.fromKeys = fromKeys;
        this.toResources = toResources;
        this.imageBinder = imageBinder;
    }
    
    /**
     * Null or empty text sets the view to GONE so it takes no layout space, unlike the thumbnail,
     * which is set INVISIBLE.
     */
    private void applyStringToTextView(TextView textView, String string)
    {
        if (!TextUtils.isEmpty(string))
        {
            textView.setVisibility(View.VISIBLE);
            textView.setText(string);
        }
        else
        {
            textView.setVisibility(View.GONE);
        }
    }
    
    public View bindView(LayoutInflater inflater, JSONObject data, View view, ViewGroup parent)
    {
        // With no data, the passed view (possibly null) is returned unbound.
        if (data == null) return view;
        
        ViewHolder vh;
        
        // A tagged view is a recycled row, so its cached holder is reused instead of looking up
        // the child views again.
        if (view != null && view.getTag() != null)
        {
            vh = (ViewHolder) view.getTag();
        }
        else
        {
            view = inflater.inflate(layoutResource, parent, false);
            vh = bindViewHolder(view);
            if (view != null)
            {
                view.setTag(vh);
            }
        }
        
        // Runs on new and recycled rows alike, so every bound field is overwritten and a previous
        // item's values don't linger.
        loadView(vh, data);
        if (view != null)
        {
            setAccessibilityBadgeInfo(view, data);
        }
        
        return view;
    }
    
    public void setAccessibilityBadgeInfo(View view, JSONObject data)
    {
        String title = data.optString("title");
        String badgeText = data.optString("badge_text");
        
        if (!TextUtils.isEmpty(badgeText))
        {
            String contentDescription;
            
            boolean plural;
            try
            {
                // Non-numeric badge text counts as plural. For example, "3" is plural, "1" and "0"
                // take the singular string, and "new" is plural.
                plural = Integer.parseInt(badgeText) > 1;
            }
            catch (NumberFormatException e)
            {
                plural = true;
            }
            
            if (plural)
            {
                contentDescription = title + view.getContext().getString(R.string.description_accessibility_badge_count, badgeText);                
            }
            else
            {
                contentDescription = title + view.getContext().getString(R.string.description_accessibility_badge_count_singular, badgeText);
            }
            
            // Describes what a double tap on this row does, using the title.
            String doubleTapBehavior = view.getResources().getString(R.string.description_accessibility_view, title);
            view.setContentDescription(contentDescription);
            
            if (!TextUtils.isEmpty(doubleTapBehavior))
            {
                AccessibilityUtility.setDoubleTapContent(view, doubleTapBehavior);
            }
        }
        else
        {
            // Without a badge, the description is only the title, which optString returns as an
            // empty string when the key is absent.
            view.setContentDescription(title);
        }
    }
    
    public void loadView(ViewHolder holder, JSONObject data)
    {
        if (holder == null || data == null) return;
        
        if (holder.getImageView() != null)
        {
            loadThumbnail(holder.getImageView(), data);
        }
        
        for (int i = 0; i < fromKeys.length; i++)
        {
            String textValue = null;
            String key = fromKeys[i];

            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves textValue null and hides the view.
            if (!data.isNull(key))
            {
                textValue = data.optString(key);
            }
            
            applyStringToTextView(holder.textViews[i], textValue);
        }
    }
    
    private boolean isLoadable(JSONObject data)
    {
        // An empty JSONObject counts as not loadable, so no image lookup is attempted.
        return (data != null && imageBinder != null && imageBinder.hasLoadableKeys() && data.length() > 0);
    }
    
    protected ILoadable getLoadable(JSONObject data)
    {
        if (!isLoadable(data)) return null;
        
        return imageBinder.getLoadable(data);
    }
    
    protected void loadThumbnail(LoadableImageView thumbnailImageView, JSONObject data)
    {
        ILoadable loadable = getLoadable(data);
        // This is set even when the loadable is null, so a recycled image view drops the previous
        // item's image.
        thumbnailImageView.setLoadable(loadable);
        
        if (loadable == null)
        {
            thumbnailImageView.setVisibility(View.INVISIBLE);
        }
        else
        {
            thumbnailImageView.setVisibility(View.VISIBLE);
        }        
    }
    
    /**
     * Subclasses may override this method to supply their own view holder.
     */
    protected ViewHolder bindViewHolder(View view)
    {
        ViewHolder holder = new ViewHolder();
        return bindViewHolder(view, holder);
    }
    
    protected ViewHolder bindViewHolder(View view, ViewHolder holder)
    {
        // -1 marks an ImageBinder with no image view id. In that case the holder's image view
        // stays null and loadView skips the thumbnail.
        if (imageBinder != null && imageBinder.getBoundResource() != -1)
        {
            holder.setImageView((LoadableImageView) view.findViewById(imageBinder.getBoundResource()));
            if (holder.getImageView() != null)
            {
                // The handler is read from the bitmapHandler field at the moment each holder is
                // built.
                holder.getImageView().setBitmapHandler(getBitmapHandler());
            }
        }
        
        // One slot per key, filled in the same order as fromKeys so loadView can index both arrays
        // with the same i.
        holder.textViews = new TextView[fromKeys.length];
        for (int i = 0; i < fromKeys.length; i++) 
        holder.textViews[i] = (TextView) view.findViewById(toResources[i]);
        
        return holder;
    }
    
    private ILoadableHandler getBitmapHandler()
    {
        return this.bitmapHandler;
    }
    
    /**
     * Caches a row's child views and is stored as that row view's tag.
     */
    public static class ViewHolder
    {
        private LoadableImageView imageView;
        private TextView[] textViews;
        
        public void setImageView(LoadableImageView imageView) 
        {        
            this.imageView = imageView;
        }
        public LoadableImageView getImageView() 
        {
            return imageView;
        }
    }
}
