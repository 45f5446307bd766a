/*
 * Describes a downloadable list image by its url and a relative file path, which is either given
 * or made from the url by FilesystemUtil.sanitizeWebPath. getAssetPath resolves that relative path
 * against the app or the event asset root on each call, so the absolute path follows whatever root
 * FileManager returns at that moment. exists checks that file. Equality compares the resolved path
 * and the url, while the hash uses only the url.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

import android.text.TextUtils;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.file.FileManager;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.util.StringUtility;

import java.io.File;

/**
 * A remote image shown in lists, kept in a local file once downloaded: in the selected event's
 * asset folder, or in the app's for {@link DBContext.DBContextType#APP} images.
 * Without a local path, the file is named after the url.
 */
public class ListLoadable extends BaseLoadable {

    private final String relPath;
    private final String url;
    private final DBContext.DBContextType dbContextType;
    /**
     * Icon by default; setIcon(false) opts out.
     */
    private boolean isIcon = true;

    public ListLoadable(String url) {
        this(null, url, DBContext.DBContextType.EVENT);
    }

    public ListLoadable(String url, DBContext.DBContextType dbContextType) {
        this(null, url, dbContextType);
    }

    public ListLoadable(String path, String url, DBContext.DBContextType dbContextType) {
        this.url = url;
        // A null or empty path falls back to a name made from the url.
        this.relPath = !TextUtils.isEmpty(path) ? path : FilesystemUtil.sanitizeWebPath(url);
        // A null context type defaults to EVENT, so getAssetPath always has a root.
        this.dbContextType = dbContextType != null ? dbContextType : DBContext.DBContextType.EVENT;
    }

    public void setIcon(boolean isIcon) {
        this.isIcon = isIcon;
    }

    @Override
    public boolean isIcon() {
        return isIcon;
    }

    @Override
    public String getAssetPath() {
        if (relPath == null) {
            return null;
        }
        String root = dbContextType == DBContext.DBContextType.APP ? FileManager.getAssetAbsolutePath()
                : FileManager.getEventAssetAbsolutePath();
        // A path that already starts with the root is taken as absolute and returned unchanged, so
        // the root is not prefixed twice.
        if (relPath.startsWith(root)) {
            return relPath;
        }
        return StringUtility.stringByAddingPathComponent(root, relPath);
    }

    @Override
    public String getAssetUrl() {
        return url;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public boolean exists() {
        String path = getAssetPath();
        // Only the local file counts; a url alone does not make the image exist until it is
        // downloaded.
        return path != null && new File(path).exists();
    }

    @Override
    public boolean isBundled() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ListLoadable)) {
            return false;
        }
        ListLoadable l = (ListLoadable) o;
        // Instances built with different path arguments are still equal if they resolve to the
        // same file and share a url.
        return TextUtils.equals(l.getAssetPath(), getAssetPath()) && TextUtils.equals(l.getAssetUrl(), getAssetUrl());
    }

    @Override
    public int hashCode() {
        // Url only: equal instances share a url, so they share a hash.
        return url != null ? url.hashCode() : 0;
    }

    @Override
    public void didStartLoad(boolean fromLocal) {
    }

    @Override
    public void didFinishLoad(boolean fromLocal) {
    }

    @Override
    public void didFailLoad(boolean fromLocal) {
    }
}
