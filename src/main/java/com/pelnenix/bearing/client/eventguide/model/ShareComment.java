package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.socialsharing.interfaces.FlagIncludesYou;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * model for managing incoming remote data objects for social
 * comments.
 *
 */
public class ShareComment implements Parcelable, FlagIncludesYou {
    
    
    /**
     * properties of a comment object
     */
    private ContentValues contentValues;
    
    /**
     * get all properties of the comment
     */
    public ContentValues getContentValues() { return this.contentValues; }
    
    /**
     * Constructs a ShareComment object directly from a JSON object
     * @param data The JSON object containing social comment data.
     */
    public ShareComment(JSONObject data) {
        initFromJSON(data);
    }
    
    /**
     * Initialize the comment from JSON object data
     * @param data The JSON object containing social comment data.
     */
    private void initFromJSON(JSONObject data) {
        
        this.contentValues = new ContentValues();
        
        if (data == null) return;
        
        if (data.has("type"))
            setType(data.optString("type"));
        
        if (data.has("id"))
            setID(data.optString("id"));
        
        if (data.has("attributes")) {
            JSONObject attrs = data.optJSONObject("attributes");
            if (attrs != null) {
                setAttributes(attrs);
                
                if (attrs.has("oid"))
                    setOid(attrs.optString("oid"));
                
                if (attrs.has("body"))
                    setBody(attrs.optString("body"));
                
                if (attrs.has("created_at"))
                    setCreatedAt(attrs.optString("created_at"));
                
                if (attrs.has("contact_name"))
                    setContactName(attrs.optString("contact_name"));
                
                if (attrs.has("contact_avatar"))
                    setContactAvatar(attrs.optString("contact_avatar"));
                
                if (attrs.has("contact_oid"))
                    setContactOid(attrs.optString("contact_oid"));
                
                if (attrs.has("contact_ident"))
                    setContactIdent(attrs.optString("contact_ident"));
                
                if (attrs.has("flag_includes_you"))
                    setFlagIncludesYou(attrs.optBoolean("flag_includes_you"));
            }
        }
        
        if (data.has("relationships")) {
            JSONObject relationships = data.optJSONObject("relationships");
            if (relationships != null)
                setRelationships(relationships);
        }
        
        if (data.has("links")) {
            JSONObject links = data.optJSONObject("links");
            if (links != null) {
                setLinks(links);

                if (links.has("flag"))
                    setFlagUrl(links.optString("flag"));
            }
        }
    }
    
    /**
     * set the type of object, typically a social comment
     */
    public void setType(String val) {
        this.contentValues.put("type", val);
    }
    
    /**
     * get the type of object, typically a social comment
     */
    public String getType() {
        return this.contentValues.getAsString("type");
    }
    
    /**
     * set the unique ID string for the comment
     */
    public void setID(String val) {
        this.contentValues.put("id", val);
    }
    
    /**
     * get the unique ID string for the comment
     */
    public String getID() {
        return this.contentValues.getAsString("id");
    }
    
    /**
     * set the attributes for the comment
     */
    public void setAttributes(JSONObject val) {
        if (val != null)
            this.contentValues.put("attributes", val.toString());
    }
    
    /**
     * get the attributes JSON object for the comment
     */
    public JSONObject getAttributes() {
        String jsonData = this.contentValues.getAsString("attributes");
        if (jsonData == null) return new JSONObject();
        try {
            return new JSONObject(jsonData);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
    
    /**
     * set the 'oid' value for the comment
     * pulled out from the comment attributes
     */
    public void setOid(String val) {
        try {
            JSONObject attrs = getAttributes();
            attrs.put("oid", val);
            setAttributes(attrs);
        } catch (JSONException e) {
        }
    }
    
    /**
     * get the 'oid' value for the comment
     * pulled out from the comment attributes
     */
    public String getOid() {
        JSONObject attrs = getAttributes();
        return attrs != null ? attrs.optString("oid") : null;
    }
    
    /**
     * set the body of the comment
     */
    public void setBody(String val) {
        try {
            JSONObject attrs = getAttributes();
            attrs.put("body", val);
            setAttributes(attrs);
        } catch (JSONException e) {
        }
    }
    
    /**
     * get the body of the comment
     */
    public String getBody() {
        JSONObject attrs = getAttributes();
        return attrs != null ? attrs.optString("body") : null;
    }
    
    /**
     * set the creation date for the comment
     */
    public void setCreatedAt(String val) {
        try {
            JSONObject attrs = getAttributes();
            attrs.put("created_at", val);
            setAttributes(attrs);
        } catch (JSONException e) {
        }
    }
    
    /**
     * get the creation date of the comment
     */
    public String getCreatedAt() {
        JSONObject attrs = getAttributes();
        return attrs != null ? attrs.optString("created_at") : null;
    }
    
    /**
     * set the author name of the comment
     */
    public void setContactName(String val) {
        try {
            JSONObject attrs = getAttributes();
            attrs.put("contact_name", val);
            setAttributes(attrs);
        } catch (JSONException e) {
        }
    }
    
    /**
     * get the author name of the comment
     */
    public String getContactName() {
        JSONObject attrs = getAttributes();
        return attrs != null ? attrs.optString("contact_name") : null;
    }
    
    /**
     * set the author avatar of the comment
     */
    public void setContactAvatar(String val) {
        try {
            JSONObject attrs = getAttributes();
            attrs.put("contact_avatar", val);
            setAttributes(attrs);
        } catch (JSONException e) {
        }
    }
    
    /**
     * get the author avatar url of the comment
     */
    public String getContactAvatar() {
        JSONObject attrs = getAttributes();
        return attrs != null ? attrs.optString("contact_avatar") : null;
    }
    
    /**
     * set the author contact oid of the comment
     */
    public void setContactOid(String val) {
        try {
            JSONObject attrs = getAttributes();
            attrs.put("contact_oid", val);
            setAttributes(attrs);
        } catch (JSONException e) {
        }
    }
    
    /**
     * get the author oid of the comment
     */
    public String getContactOid() {
        JSONObject attrs = getAttributes();
        return attrs != null ? attrs.optString("contact_oid") : null;
    }
    
    /**
     * set the author ident of the comment
     */
    public void setContactIdent(String val) {
        try {
            JSONObject attrs = getAttributes();
            attrs.put("contact_ident", val);
            setAttributes(attrs);
        } catch (JSONException e) {
        }
    }
    
    /**
     * get the author ident of the comment
     */
    public String getContactIdent() {
        JSONObject attrs = getAttributes();
        return attrs != null ? attrs.optString("contact_ident") : null;
    }
    
    /**
     * set the FlagIncludesYou flag indicating this comment includes the user.
     */
    public void setFlagIncludesYou(boolean val) {
      try {
        JSONObject attrs = getAttributes();
        attrs.put("flag_includes_you", val);
        setAttributes(attrs);
      } catch (JSONException e) {
      }
    }
    
    /**
     * see if this comment should be flagged/highlighted because it includes the user.
     */
    @Override
    public boolean getFlagIncludesYou() {
        JSONObject attrs = getAttributes();
        return attrs != null && attrs.optBoolean("flag_includes_you", false);
    }
    
    /**
     * set any related objects for the comment
     */
    public void setRelationships(JSONObject val) {
        if (val != null)
            this.contentValues.put("relationships", val.toString());
    }
    
    /**
     * set any links to services that can be used with this comment,
     * such as "flag"
     */
    public void setLinks(JSONObject val) {
        if (val != null)
            this.contentValues.put("links", val.toString());
    }
    
    /**
     * get the links to any services that can be used with this comment
     */
    public JSONObject getLinks() {
        String jsonData = this.contentValues.getAsString("links");
        if (jsonData == null) return new JSONObject();
        try {
            return new JSONObject(jsonData);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
    
    /**
     * set 'flag' link for comment.
     */
    public void setFlagUrl(String val) {
        try {
            JSONObject links = getLinks();
            links.put("flag", val);
            setLinks(links);
        } catch (JSONException e) {
        }
    }
    
    /**
     * get the 'flag' service link for comment.
     */
    public String getFlagUrl() {
        JSONObject links = getLinks();
        return links.optString("flag", null);
    }

    
    /*
     * Required to support the Parcelable interface
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    /*
     * Required to support the Parcelable interface
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.contentValues, flags);
    }
    
    /*
     * Required to support the Parcelable interface
     */
    public static final Parcelable.Creator<ShareComment> CREATOR = new Parcelable.Creator<ShareComment>() {
        @Override
        public ShareComment createFromParcel(Parcel in) {
            return new ShareComment(in);
        }
        
        @Override
        public ShareComment[] newArray(int size) {
            return new ShareComment[size];
        }
    };
    
    /*
     * Required to support the Parcelable interface
     */
    public ShareComment(Parcel in) {
        this.contentValues = in.readParcelable(ContentValues.class.getClassLoader());
    }

}
