/*
 * Turns one JSON row into a ListLoadable for an image, reading a local asset path and a remote URL
 * from configurable keys. Missing or empty values count as absent, and no loadable is built when
 * both are absent or when the data is not a JSONObject.
 */
package com.pelnenix.bearing.client.global.controller.list.binder;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ListLoadable;
import com.pelnenix.util.StringUtility;

import org.json.JSONObject;

public class RemoteImageBinder extends ImageBinder
{
    private String _assetPathKey;
    private String _assetUrlKey;
    
    public RemoteImageBinder(int resId, String assetPathKey, String assetUrlKey)
    {
        super(resId);
        this._assetPathKey = assetPathKey;
        this._assetUrlKey = assetUrlKey;
    }
    
    public String getAssetPathKey()
    {
        return _assetPathKey;
    }
    
    public String getAssetUrlKey()
    {
        return _assetUrlKey;
    }
    
    @Override
    public ILoadable getLoadable(Object data)
    {
        ListLoadable loadable = null;
        
        if (data instanceof JSONObject)
        {
            JSONObject attributes = (JSONObject) data;
            Object assetPath = attributes.opt(this.getAssetPathKey());
            // Empty values become null so the loadable receives only real path or URL values.
            if (StringUtility.isNullOrEmpty(assetPath)) 
                assetPath = null;
            Object assetUrl = attributes.opt(this.getAssetUrlKey());
            if (StringUtility.isNullOrEmpty(assetUrl)) 
                assetUrl = null;
            
            // Either value alone is enough; e.g. a row with only a URL still yields a loadable
            // whose path is null.
            if (!StringUtility.isNullOrEmpty(assetPath) || !StringUtility.isNullOrEmpty(assetUrl))
            {
                loadable = new ListLoadable((String) assetPath, (String) assetUrl, getDbContextType());
            }
        }
        
        return loadable;
    }
    
    @Override
    public boolean hasLoadableKeys()
    {
        // Only the URL key counts; a binder configured with just a path key reports no loadable
        // keys.
        return (_assetUrlKey != null); 
    }
}
