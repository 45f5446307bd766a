package com.pelnenix.bearing.client.global.controller.list.binder;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * Supplies the image (as an {@link ILoadable}) of a list row's data to the
 * image view with the bound resource id.
 */
public abstract class ImageBinder
{
    private final int boundResource;
    private final DBContext.DBContextType dbContextType;

    public ImageBinder(int boundResource)
    {
        this(boundResource, DBContext.DBContextType.EVENT);
    }

    public ImageBinder(int boundResource, DBContext.DBContextType dbContextType)
    {
        this.boundResource = boundResource;
        this.dbContextType = dbContextType;
    }

    /**
     * @return the id of the image view the image is bound to, or -1 for none.
     */
    public int getBoundResource()
    {
        return boundResource;
    }

    /**
     * @return the database (app or event) the images' assets belong to.
     */
    public DBContext.DBContextType getDbContextType()
    {
        return dbContextType;
    }

    /**
     * @return the image of the given row data, or null if it has none.
     */
    public abstract ILoadable getLoadable(Object data);

    /**
     * @return true if this binder knows which keys of the row data hold the image.
     */
    public abstract boolean hasLoadableKeys();
}
