package com.pelnenix.bearing.client.eventguide.banner;

import com.pelnenix.bearing.client.model.Banner;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.GroupRestriction;
import com.pelnenix.bearing.client.model.SyncObject;

import java.util.List;

/**
 * Reads the banners of the selected event from its database.
 */
public class BannerDAO
{
    private static BannerDAO instance;

    public static synchronized BannerDAO getInstance()
    {
        if ( instance == null )
        {
            instance = new BannerDAO();
        }
        return instance;
    }

    /**
     * @return the banners of the selected event that the user may see
     * @throws ApplicationException when no event is selected or the banners cannot be read
     */
    public List<Banner> getAvailableBanners() throws ApplicationException
    {
        if ( Event.getSelectedEventOid() == null )
        {
            throw new ApplicationException( "No event is selected, there are no banners to show." );
        }
        try
        {
            return SyncObject.findByRawQuery( Banner.class, GroupRestriction.getRawQueryForEntity( "banners" ) );
        }
        catch ( RuntimeException e )
        {
            throw new ApplicationException( "Unable to read the banners: " + e.getMessage(), e );
        }
    }
}
