/*
 * Holds the text a person row binds to, and on a tap opens the person's detail page through an nx
 * detail URL built from the table name and oid. Subclasses fill the fields from their own sources.
 * They may point the tap at another table with setTableName, or replace onClick altogether.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

/**
 * A person shown on a Guide card; tapping it opens the person's detail page
 */
public class PersonViewModel {

    /**
     * Null by default, so a person made without an oid is not tappable.
     */
    private String oid;
    private String tableName = "people";
    /**
     * The text fields start empty, so bindings get no null unless a setter passes one.
     */
    private String imageUrl = "";
    private String firstName = "";
    private String lastName = "";
    private String displayName = "";
    private String title = "";
    private String organization = "";
    private String description = "";

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    /**
     * There is no getter; within this class the table name is read only by onClick.
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void onClick(View view) {
        // TextUtils.isEmpty treats null and "" alike, so both make the tap do nothing.
        if (TextUtils.isEmpty(oid)) {
            return;
        }

        CompassUriBuilder builder = new CompassUriBuilder();
        builder.encodedPath("nx://detail");
        builder.appendQueryParameter("tableName", tableName);
        builder.appendQueryParameter("oid", oid);

        Context context = view.getContext();
        context.startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, builder.toString()));
    }
}
