package com.pelnenix.bearing.client.eventguide.contacts.viewmodel;

import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the view models of the contacts lists: builds the selection of the list's cursor loader
 * from the list's own base selection and the search query.
 */
public abstract class BaseContactsViewModel
{
    private String query;
    private String loaderSelection;
    private String[] loaderSelectionArgs;

    /**
     * @return the where clause choosing the contacts of this list
     */
    public abstract String getBaseSelection();

    public void setQuery( String query )
    {
        this.query = query;
    }

    /**
     * Builds the loader's selection and its arguments from the base selection and the current query.
     */
    public void initializeSelectionParams()
    {
        StringBuilder selection = new StringBuilder( "( " ).append( getBaseSelection() ).append( " )" );
        loaderSelectionArgs = null;
        if ( !TextUtils.isEmpty( query ) )
        {
            List<String> fields = getSearchFields();
            loaderSelectionArgs = new String[fields.size()];
            selection.append( " AND ( " );
            for ( int i = 0; i < fields.size(); i++ )
            {
                if ( i > 0 )
                {
                    selection.append( " OR " );
                }
                selection.append( fields.get( i ) ).append( DatabaseQueryHelper.getBoundedLikeStatement() );
                loaderSelectionArgs[i] = DatabaseQueryHelper.getBoundedLikeValue( query );
            }
            selection.append( " )" );
        }
        loaderSelection = selection.toString();
    }

    public String getLoaderSelection()
    {
        return loaderSelection;
    }

    public String[] getLoaderSelectionArgs()
    {
        return loaderSelectionArgs;
    }

    /**
     * @return contacts sorted by first name, last name and suffix
     */
    public String getSortOrder()
    {
        return "(COALESCE(UPPER(first_name),'') || COALESCE(UPPER(last_name),'') || COALESCE(UPPER(suffix),'')) ASC";
    }

    private static List<String> getSearchFields()
    {
        List<String> fields = new ArrayList<>();
        fields.add( "first_name" );
        fields.add( "last_name" );
        fields.add( "display_name" );
        fields.add( "suffix" );
        fields.add( "job_title" );
        fields.add( "organization_name" );
        fields.add( "city" );
        fields.add( "state" );
        if ( ApplicationSettings.isFeatureEnabled( "custom_attendee_fields" ) )
        {
            fields.add( "custom_fields_search_data" );
        }
        return fields;
    }
}
