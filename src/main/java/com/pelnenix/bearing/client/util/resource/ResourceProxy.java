/*
 * Resolves drawables and colors for the app, checking a theme JSON and an in-memory cache before
 * falling back on images and colors bundled with the APK. Drawable lookups go through getLoadable,
 * which tries the ThemeContext's drawable cache, then the theme's "images" map, then a
 * density-specific bundled path; the resulting loadables are drawn by a lazily built bitmap
 * handler. Colors come from app settings in an APP context, otherwise from the theme's "colors"
 * map, and are cached per resource id in the same ThemeContext. Two local broadcasts clear those
 * caches. Most plain Resources calls are forwarded to a weakly held real Resources while it is
 * alive, and to the superclass after it has been collected. close() releases the handler, clears
 * caches and unregisters the broadcast receiver.
 */
package com.pelnenix.bearing.client.util.resource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.loadable.ArrayLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.PendingLoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ThemedLoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.RGBColor;
import com.pelnenix.util.StringUtility;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Resources that look up themed drawables and colors first, with a fallback on the wrapped Android resources.
 */

public class ResourceProxy extends ResourceProxyBase implements IThemedResources, Closeable {

    private static final String TAG = ResourceProxy.class.getSimpleName();
    /**
     * Holds the theme JSON (getProxyResourceCache), the drawable cache keyed by resource id and
     * the color cache keyed by resource id; every themed lookup below reads or fills it.
     */
    private final ThemeContext themeContext;

    /**
     * Held weakly, so the proxy does not keep the real Resources alive; the wrappers at the end of
     * the class read this reference on every call.
     */
    public void setRealResources(Resources resources) {
        this.resourcesRef = new WeakReference<Resources>(resources);
    }

    protected void setContext(Context context) {
        // Weak as well; getBitmapHandler passes whatever this yields to the handler factory.
        this.contextRef = new WeakReference<Context>(context);
    }

    protected Context getContext() {
        // Returns null if no context was set or if the context has since been collected.
        return contextRef == null ? null : contextRef.get();
    }

    ILoadableHandler getBitmapHandler() {
        // The factory is built once, with the context available on the first call, and reused for
        // the rest of this object's life.
        if (bitmapHandlerFactory == null) {
            bitmapHandlerFactory = new BitmapHandlerFactory(getContext());
        }
        return bitmapHandlerFactory.getBitmapHandler();
    }

    public ResourceProxy(AssetManager assets, DisplayMetrics metrics, Configuration config, Context context, DBContext.DBContextType type) {
        // The superclass is built from the given assets, metrics and configuration; it answers the
        // Resources wrappers whenever the real Resources has been collected.
        super(assets, metrics, config);
        setContext(context);
        // The receiver only calls clearCache, so it may be registered before dbContextType and
        // themeContext are assigned.
        registerReceiver();
        dbContextType = type;

        // An existing event theme context from the application is reused so its caches and theme
        // JSON are shared; a fresh context is built only when none is available.
        EventThemeContext eventThemeContext = ApplicationDelegate.getEventThemeContext(context);
        if (null == eventThemeContext) {
            CCLogger.warn(TAG, "ResourceProxy: ",
                    "failed to generate event theme context from application.  building a new one.");
            // EVENT contexts get an EventThemeContext; every other context type gets a plain
            // ThemeContext.
            themeContext = (type == DBContext.DBContextType.EVENT) ? new EventThemeContext()
                    : new ThemeContext();
        } else {
            themeContext = eventThemeContext;
        }
    }

    /**
     * Created on the first registerReceiver call and reused afterwards, so unregisterReceiver
     * removes the same instance that was registered.
     */
    private BroadcastReceiver receiver;

    private void registerReceiver() {
        if (receiver == null) {
            // Either broadcast action drops all cached drawables and colors, so the next lookups
            // read the updated theme.
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    clearCache();
                }

            };
        }
        IntentFilter filter = new IntentFilter("com.pelnenix.eventDidChange");
        filter.addAction("com.pelnenix.themeUpdated");
        // Registered with the application context's LocalBroadcastManager; unregisterReceiver uses
        // the same manager, which is what lets the registration be removed.
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);
    }

    public void clearCache() {
        // Clears the cached drawables and colors, and whatever else ThemeContext.clear covers, so
        // getLoadable and getColor(int) rebuild them on their next calls.
        themeContext.clear();
    }

    @Override
    public Drawable getDrawable(int imageId, View view) {
        // Resolution goes cache, theme, then bundled default; an id of 0 or one with no match
        // gives a null loadable, and so a null drawable.
        ILoadable loadable = getLoadable(imageId);

        return getDrawable(loadable, view);
    }

    @Override
    public Drawable getDrawable(ILoadable loadable, View view) {

        // Null comes from getLoadable when nothing matched; returning here keeps the handler from
        // ever receiving null.
        if (loadable == null) {
            return null;
        }

        // Only a ThemedLoadable that the handler can load without fetching is stored, so a later
        // getLoadable for the same id is served from the cache; PendingLoadable results are not
        // ThemedLoadable and are never cached here.
        if (!getBitmapHandler().needsFetching(loadable) && loadable instanceof ThemedLoadable) {
            cacheLoadable((ThemedLoadable) loadable);
            if (null != view) {
                // With a view the handler gets it along with the loadable; the null third argument
                // passes no processor.
                return getBitmapHandler().load(loadable, view, null);
            } else {
                return getBitmapHandler().load(loadable, null);
            }
        }

        else if (null != view) {
            // Loadables that still need fetching, or are not ThemedLoadable, are drawn without
            // being cached.
            return getBitmapHandler().load(loadable, view, null);
        }
        return getBitmapHandler().load(loadable, null);

    }

    @Override
    public Drawable getDrawable(ILoadable[] loadables, View view,
                                IDrawableProcessor processor) {

        // The array must not be null, as the for-each loop dereferences it; each element is cached
        // by the same rule as the single-loadable getDrawable.
        for (ILoadable loadable : loadables) {
            if (!getBitmapHandler().needsFetching(loadable) && loadable instanceof ThemedLoadable) {
                cacheLoadable((ThemedLoadable) loadable);
            }
        }

        // All elements are drawn as one ArrayLoadable, with the processor supplied to both the
        // loadable and the handler.
        return getBitmapHandler().load(new ArrayLoadable(processor, loadables), processor);

    }

    protected JSONObject getDrawableAssetJSON(String drawableName) {
        // Walks theme, then images, then the given name in this instance's theme JSON; a missing
        // level throws JSONException, which is swallowed, so the result is null, for example when
        // "images" has no such key.
        JSONObject drawableJSON = null;
        try {
            if (themeContext.getProxyResourceCache() != null) {
                drawableJSON = themeContext.getProxyResourceCache().getJSONObject("theme")
                        .getJSONObject("images").getJSONObject(drawableName);
            }
        } catch (JSONException e) {
        }
        return drawableJSON;
    }

    private boolean drawableAssetExists(String drawableName) {
        // Checks only presence in this instance's theme JSON; getLoadable uses it to decide
        // whether to ask the global theme for the image object.
        return getDrawableAssetJSON(drawableName) != null;
    }

    /**
     * Picks the color source: APP reads app settings, any other type reads the theme's "colors"
     * map.
     */
    private final DBContext.DBContextType dbContextType;
    private BitmapHandlerFactory bitmapHandlerFactory;
    private WeakReference<Context> contextRef;
    private WeakReference<Resources> resourcesRef;

    // ------------------------------------------------------------------------
    // Static methods
    // ------------------------------------------------------------------------

    public static JSONObject getThemedImageJsonForKey(String key) {
        // Reads the global theme from Theme.getThemeAsJson rather than this instance's
        // ThemeContext; a null key or a missing theme gives null.
        if (key == null) {
            return null;
        }
        JSONObject theme = com.pelnenix.bearing.client.model.Theme.getThemeAsJson();
        if (theme == null) {
            return null;
        }

        try {

            // Any key containing "_splash", such as "phone_16x9_splash", gets the splash fallback
            // rules.
            if (key.contains("_splash")) {
                return getThemedSplashImageJsonForKey(key, theme);
            } else if (key.equalsIgnoreCase("android_wallpaper") || key.equalsIgnoreCase("android_detail_background")) {
                // The two background keys, compared ignoring case, are resolved through
                // background_texture_general first.
                return getThemedBackgroundTextureGeneralJsonForKey(key, theme);
            }

            // use the explicit key if none of the above cases are hit

            return theme.getJSONObject("theme").getJSONObject("images").getJSONObject(key);
        } catch (JSONException e) {
            // A JSONException from any branch, including a missing "theme" or "images" level, is
            // logged and turned into null.
            CCLogger.error(ResourceProxy.class, "getDrawableAssetJsonForKey", String.format("failed to parse.  %s", e));
            return null;
        }
    }

    private static JSONObject getThemedSplashImageJsonForKey(String key, JSONObject theme) throws JSONException {
        // optJSONObject returns null for an absent key instead of throwing; only a missing "theme"
        // or "images" level throws, and the caller catches that.
        JSONObject explicitSpecifiedJSONObject = theme.getJSONObject("theme")
                .getJSONObject("images").optJSONObject(key);
        JSONObject genericImageObject = null;
        // use android_splash image if the specific one is not overridden
        if (key.equals("phone_16x9_splash") || key.equals("tablet_4x3_portrait_splash")) {
            // Two splash keys fall back on android_splash, and the landscape tablet key on
            // android_splash_landscape; any other splash key has no generic fallback.
            genericImageObject = theme.getJSONObject("theme")
                    .getJSONObject("images").optJSONObject("android_splash");
        } else if (key.equals("tablet_4x3_landscape_splash")) {
            genericImageObject = theme.getJSONObject("theme")
                    .getJSONObject("images").optJSONObject("android_splash_landscape");
        }

        // If the generic one is custom and the specific isn't,
        // use the generic one.
        if (genericImageObject != null && (explicitSpecifiedJSONObject != null) && !explicitSpecifiedJSONObject.optBoolean("custom") &&
                (genericImageObject.optBoolean("custom"))) {
            // Example: phone_16x9_splash present with custom false and android_splash with custom
            // true gives android_splash; if phone_16x9_splash is custom it wins; if it is absent
            // android_splash is used; if both are absent the result is null.
            return genericImageObject;
        } else return explicitSpecifiedJSONObject != null ? explicitSpecifiedJSONObject : genericImageObject;
    }

    private static JSONObject getThemedBackgroundTextureGeneralJsonForKey(String key, JSONObject theme) throws JSONException {
        // Unlike the splash rules, the general texture wins whenever it exists, even if the
        // specific key is also defined.
        JSONObject generalBackground = theme.getJSONObject("theme")
                .getJSONObject("images").optJSONObject("background_texture_general");
        JSONObject specificBackground = theme.getJSONObject("theme")
                .getJSONObject("images").optJSONObject(key);

        // Example: both present gives background_texture_general, only the specific key present
        // gives that key, and neither present gives null.
        return generalBackground != null ? generalBackground : specificBackground;
    }


    /**
     * @param imageId - image is the resource to obtain to check whether this image can be tintable.
     * @return - return true if resource is tintable,false otherwise.
     */
    public boolean isTintableForImageKey(int imageId) {

        // Without a global theme nothing is tintable; with one, every key other than the two
        // background keys counts as tintable.
        JSONObject theme = com.pelnenix.bearing.client.model.Theme.getThemeAsJson();
        if (theme == null) {
            return false;
        }
        // getResourceEntryName throws NotFoundException for an unknown id, which is not caught
        // here.
        String imageKey = getResourceEntryName(imageId);
        if (imageKey.equalsIgnoreCase("android_wallpaper") || imageKey.equalsIgnoreCase("android_detail_background")) {
            try {
                JSONObject explicitSpecifiedJSONObject = theme.getJSONObject("theme")
                        .getJSONObject("images").optJSONObject("background_texture_general");
                // A background key is tintable only when the theme defines
                // background_texture_general, the same object
                // getThemedBackgroundTextureGeneralJsonForKey prefers.
                if (explicitSpecifiedJSONObject != null) {
                    return true;
                } else {
                    return false;
                }

            } catch (JSONException e) {
                // A missing "theme" or "images" level is logged and then treated as not tintable.
                CCLogger.warn(getClass(), "isTintableForImageKey", e.getMessage());
            }
            return false;
        }

        return true;

    }

    /**
     * Get a themed drawable by the name of its string resource.
     *
     * @param key Name of the string resource of the image to get.
     * @return A Loadable object of the image.
     * @see ResourceProxy#getLoadable(int)
     */
    public ILoadable getLoadable(String key) {
        try {
            // Reflects on the static int field of R.string named by key; because the field is
            // static, the object passed to getInt is ignored.
            int resourceId = R.string.class.getDeclaredField(key).getInt(
                    key);
            return getLoadable(resourceId);
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
            // An unknown name is logged and yields null; an IllegalAccessException also ends in
            // null but is not logged.
            CCLogger.warn(TAG, "getLoadable: ", "bad key! error=" + e.getLocalizedMessage());
        }
        return null;
    }

    @Override
    public ILoadable getLoadable(int id) {

        ThemedLoadable loadable = null;

        // 0 is never a valid resource id, so it short-circuits before any cache or resource
        // lookup.
        if (id == 0) {
            return null;
        }

        // first - in a memory cache
        loadable = (ThemedLoadable) themeContext.getDrawableCache().get(id);
        // A cache hit is returned as stored, without the PendingLoadable wrapping given to fresh
        // theme results; only cacheLoadable fills this cache and it stores only ThemedLoadable,
        // which makes the cast hold.
        if (loadable != null) {
            return loadable;
        }
        // second - look in the theme database
        if (drawableAssetExists(getResourceEntryName(id))) {
            // The existence check reads this instance's theme JSON, but getLoadableFromDatabase
            // builds the object from the global theme; if the latter has no entry the result stays
            // null and the default path is used.
            loadable = getLoadableFromDatabase(id);
            if (loadable != null) {
                loadable.setId(id);
            }
        }
        // third - look in the built-in resources
        if (loadable == null) {
            // Null when the id has no usable bundled path either, for example when its default
            // name ends in .xml.
            return getDefaultLoadable(id);
        }

        // The theme image is paired with the bundled default for the same id; that default may be
        // null.
        return new PendingLoadable(loadable, getDefaultLoadable(loadable.getId()));
    }

    private ThemedLoadable getLoadableFromDatabase(int id) {
        ThemedLoadable loadable = null;
        // The key is the resource entry name, so a resource named android_splash looks up
        // images.android_splash through the splash rules.
        JSONObject drawable = getThemedImageJsonForKey(getResourceEntryName(id));
        if (drawable != null) {

            loadable = new ThemedLoadable(drawable);
            loadable.setId(id);
        }
        return loadable;
    }

    String getDefaultDrawablePath(int id) {
        try {
            // get file of appropriate naming and return with that.

            String raw_file_name = getString(id, BucketUtil.DisplayBucket
                    .valueOf(getDisplayMetrics().densityDpi).toString()
                    .toLowerCase(Locale.ENGLISH));

            // Names ending in .xml are rejected, so such resources get no default loadable and
            // getLoadable may return null for them.
            if (!raw_file_name.endsWith(".xml")) {
                return raw_file_name;
            }
        } catch (NullPointerException ex) {
        } catch (ClassCastException ex) {
        }
        // Reached for .xml names and when a NullPointerException or ClassCastException was thrown
        // during the lookup.
        return null;
    }

    private ThemedLoadable getDefaultLoadable(int id) {
        String defaultDrawablePath = getDefaultDrawablePath(id);
        if (defaultDrawablePath != null) {
            ThemedLoadable loadable = new ThemedLoadable(defaultDrawablePath);
            loadable.setId(id);
            // Marking it bundled lets cacheLoadable accept it without the exists() check.
            loadable.setBundled(true);
            return loadable;
        }
        return null;
    }

    boolean cacheLoadable(ThemedLoadable loadable) {
        // Returns true when the id is already cached, in which case the existing entry is kept and
        // not replaced, or when this loadable was just stored; returns false for id 0 or a
        // loadable that neither exists nor is bundled.
        boolean retval = false;

        // check to see if it's already in there
        if (themeContext.getDrawableCache().get(loadable.getId()) != null) {
            retval = true;
        }
        // if we can set the resource ID and we can find the file,
        // add it to the lookup table
        else if (loadable.getId() != 0
                && (loadable.exists() || loadable.isBundled())) {
            // Stored under its own id, which is the key getLoadable(int) reads first.
            themeContext.getDrawableCache().put(loadable.getId(), loadable);
            retval = true;
        }
        return retval;
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        Integer colorValue = themeContext.getColorCache().get(id);
        int colorFromCache = colorValue;
        // A cached 0 is treated as absent, so a color that resolves to 0 is looked up again on
        // every call rather than served from the cache.
        if (0 != colorFromCache) {
            return colorFromCache;
        }

        Integer color = 0;
        // Custom colors are tried in an APP context, or in any context once a theme JSON is
        // loaded.
        if (shouldLoadCustomColor()) {
            try {
                String name = getResourceEntryName(id);
                // The color is found by resource entry name, so an id whose entry name is "x"
                // looks up the setting or theme color for "x".
                color = getColor(name);
            } catch (IllegalArgumentException e) {
                CCLogger.warn(TAG,
                        String.format("getColor: encountered %s",
                                e.getMessage()));
            }

            // 0 from the custom lookup means no custom color, so the code falls through to the
            // bundled value.
            if (0 != color) {
                themeContext.getColorCache().put(id, color);
                return color;
            }
        }

        // no custom color found; load the default color
        color = super.getColor(id);
        // Bundled colors are cached too, so later calls for this id skip the custom lookup until
        // the cache is cleared.
        themeContext.getColorCache().put(id, color);
        return color;
    }

    private boolean shouldLoadCustomColor() {
        // dbContextType and the presence of theme JSON are the only inputs that decide whether
        // getColor(int) tries a custom color.
        return DBContext.DBContextType.APP == dbContextType || null != themeContext.getProxyResourceCache();
    }

    private int getAppColor(String name) {
        // A null name gives 0, which getColor(int) reads as no custom color.
        if (name == null) {
            return 0;
        }

        // The resource-style name is converted to camel case before the app setting lookup, and
        // the setting string is parsed with RGBColor.colorFromString.
        String colorSettingName = StringUtility.toCamelCase(name, true);
        String colorString = AppSetting.settingValueForName(colorSettingName);
        int colorInt = RGBColor.colorFromString(colorString);

        return colorInt;
    }

    private int getEventColor(String name) throws JSONException {
        String outputValue = null;
        JSONObject theme = themeContext.getProxyResourceCache();
        if (theme != null) {
            // A missing "theme" or "colors" level throws JSONException, which getColor(String)
            // turns into 0.
            JSONObject colorMap = theme.getJSONObject("theme").getJSONObject("colors");
            if (colorMap.has(name)) {
                // Each entry is an object whose "rgb" string holds the color; a name not in the
                // map leaves outputValue null, and that null is passed to
                // RGBColor.colorFromString.
                outputValue = colorMap.getJSONObject(name).getString("rgb");
            }
        }

        return RGBColor.colorFromString(outputValue);
    }

    @Override
    public int getColor(String name) {
        // APP contexts read app settings only; every other type reads the theme JSON only.
        if (DBContext.DBContextType.APP == dbContextType) {
            return getAppColor(name);
        } else try {
            return getEventColor(name);
        } catch (JSONException e) {
            return 0;
        }
    }

    @Override
    public void close() throws IOException {
        // getBitmapHandler may build the factory here if no drawable was ever loaded, so close()
        // can create a handler only to close it.
        if (getBitmapHandler() instanceof Closeable) {
            ((Closeable) getBitmapHandler()).close();
        }
        // The cache is cleared before unregistering; after close no broadcast clears it again.
        this.clearCache();
        unregisterReceiver();
    }

    // /////////////////////////////////////////////////////////////////////////
    // Resources Wrappers
    // /////////////////////////////////////////////////////////////////////////


    @Override
    public XmlResourceParser getLayout(int id) throws NotFoundException {
        // Every wrapper below follows one rule: use the real Resources while the weak reference
        // still holds it, otherwise answer from the superclass. setRealResources must have been
        // called first, since resourcesRef starts null.
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getLayout(id);
        } else {
            return super.getLayout(id);
        }
    }

    @Override
    public int getInteger(int id) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getInteger(id);
        } else {
            return super.getInteger(id);
        }
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            // This plain getDrawable and the density variants below never consult the theme; only
            // getDrawable(int, View) and the loadable overloads do.
            return actualResources.getDrawable(id, theme);
        } else {
            return super.getDrawable(id, theme);
        }
    }

    @Override
    public XmlResourceParser getXml(int id) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getXml(id);
        } else {
            return super.getXml(id);
        }
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getText(id);
        } else {
            return super.getText(id);
        }
    }

    @Override
    public CharSequence getQuantityText(int id, int quantity) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getQuantityText(id, quantity);
        } else {
            return super.getQuantityText(id, quantity);
        }
    }

    @Override
    public String getString(int id) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            // getDefaultDrawablePath calls the formatted getString variant, so default paths come
            // from the real Resources while it is alive.
            return actualResources.getString(id);
        } else {
            return super.getString(id);
        }
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getString(id, formatArgs);
        } else {
            return super.getString(id, formatArgs);
        }
    }

    @Override
    public String getQuantityString(int id, int quantity, Object... formatArgs) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getQuantityString(id, quantity, formatArgs);
        } else {
            return super.getQuantityString(id, quantity, formatArgs);
        }
    }

    @Override
    public String getQuantityString(int id, int quantity) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getQuantityString(id, quantity);
        } else {
            return super.getQuantityString(id, quantity);
        }
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getText(id);
        } else {
            return super.getText(id);
        }
    }

    @Override
    public CharSequence[] getTextArray(int id) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getTextArray(id);
        } else {
            return super.getTextArray(id);
        }
    }

    @Override
    public String[] getStringArray(int id) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getStringArray(id);
        } else {
            return super.getStringArray(id);
        }
    }

    @Override
    public int[] getIntArray(int id) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getIntArray(id);
        } else {
            return super.getIntArray(id);
        }
    }

    @Override
    public TypedArray obtainTypedArray(int ids) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.obtainTypedArray(ids);
        } else {
            return super.obtainTypedArray(ids);
        }
    }

    @Override
    public float getDimension(int id) throws NotFoundException {
        // The dimension calls differ only in rounding, and each reads the real Resources when
        // available so values match its display metrics.
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getDimension(id);
        } else {
            return super.getDimension(id);
        }
    }

    @Override
    public int getDimensionPixelOffset(int id) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getDimensionPixelOffset(id);
        } else {
            return super.getDimensionPixelOffset(id);
        }
    }

    @Override
    public int getDimensionPixelSize(int id) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getDimensionPixelSize(id);
        } else {
            return super.getDimensionPixelSize(id);
        }
    }

    @Override
    public float getFraction(int id, int base, int pbase) {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getFraction(id, base, pbase);
        } else {
            return super.getFraction(id, base, pbase);
        }
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getDrawable(id);
        } else {
            return super.getDrawable(id);
        }
    }

    @Override
    public Drawable getDrawableForDensity(int id, int density) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getDrawableForDensity(id, density);
        } else {
            return super.getDrawableForDensity(id, density);
        }
    }

    @Override
    public Drawable getDrawableForDensity(int id, int density, Theme theme) {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getDrawableForDensity(id, density, theme);
        } else {
            return super.getDrawableForDensity(id, density, theme);
        }
    }

    @Override
    public Movie getMovie(int id) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getMovie(id);
        } else {
            return super.getMovie(id);
        }
    }

    @Override
    public ColorStateList getColorStateList(int id) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            // Color state lists are not themed; only getColor(int) and getColor(String) apply
            // theme or app colors.
            return actualResources.getColorStateList(id);
        } else {
            return super.getColorStateList(id);
        }
    }

    @Override
    public boolean getBoolean(int id) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getBoolean(id);
        } else {
            return super.getBoolean(id);
        }
    }

    @Override
    public XmlResourceParser getAnimation(int id) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getAnimation(id);
        } else {
            return super.getAnimation(id);
        }
    }

    @Override
    public InputStream openRawResource(int id) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            // A stream from either source must be closed by the caller.
            return actualResources.openRawResource(id);
        } else {
            return super.openRawResource(id);
        }
    }

    @Override
    public InputStream openRawResource(int id, TypedValue value) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.openRawResource(id, value);
        } else {
            return super.openRawResource(id, value);
        }
    }

    @Override
    public AssetFileDescriptor openRawResourceFd(int id) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.openRawResourceFd(id);
        } else {
            return super.openRawResourceFd(id);
        }
    }

    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            actualResources.getValue(id, outValue, resolveRefs);
        }
        super.getValue(id, outValue, resolveRefs);
    }

    @Override
    public void getValueForDensity(int id, int density, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            actualResources.getValueForDensity(id, density, outValue, resolveRefs);
        }
        super.getValueForDensity(id, density, outValue, resolveRefs);
    }

    @Override
    public void getValue(String name, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            actualResources.getValue(name, outValue, resolveRefs);
        }
        super.getValue(name, outValue, resolveRefs);
    }

    @Override
    public TypedArray obtainAttributes(AttributeSet set, int[] attrs) {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.obtainAttributes(set, attrs);
        } else {
            return super.obtainAttributes(set, attrs);
        }
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        // getDefaultDrawablePath reads densityDpi through this method, so the density bucket
        // follows the real Resources while it is alive.
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getDisplayMetrics();
        } else {
            return super.getDisplayMetrics();
        }
    }

    @Override
    public Configuration getConfiguration() {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getConfiguration();
        } else {
            return super.getConfiguration();
        }
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getIdentifier(name, defType, defPackage);
        } else {
            return super.getIdentifier(name, defType, defPackage);
        }
    }

    @Override
    public String getResourceName(int resid) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getResourceName(resid);
        } else {
            return super.getResourceName(resid);
        }
    }

    @Override
    public String getResourcePackageName(int resid) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getResourcePackageName(resid);
        } else {
            return super.getResourcePackageName(resid);
        }
    }

    @Override
    public String getResourceTypeName(int resid) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            return actualResources.getResourceTypeName(resid);
        } else {
            return super.getResourceTypeName(resid);
        }
    }

    @Override
    public String getResourceEntryName(int resid) throws NotFoundException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            // Theme image keys and color names are derived from this entry name, so they come from
            // the real Resources when it is alive.
            return actualResources.getResourceEntryName(resid);
        } else {
            return super.getResourceEntryName(resid);
        }
    }

    @Override
    public void parseBundleExtras(XmlResourceParser parser, Bundle outBundle) throws XmlPullParserException, IOException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            // Fills outBundle from the parser, using the same real-or-superclass choice as the
            // other wrappers.
            actualResources.parseBundleExtras(parser, outBundle);
        } else {
            super.parseBundleExtras(parser, outBundle);
        }
    }

    @Override
    public void parseBundleExtra(String tagName, AttributeSet attrs, Bundle outBundle) throws XmlPullParserException {
        Resources actualResources = resourcesRef.get();
        if (actualResources != null) {
            actualResources.parseBundleExtra(tagName, attrs, outBundle);
        }
        super.parseBundleExtra(tagName, attrs, outBundle);
    }
}
