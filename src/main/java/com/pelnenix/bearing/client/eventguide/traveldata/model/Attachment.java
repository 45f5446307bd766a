package com.pelnenix.bearing.client.eventguide.traveldata.model;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * A travel document of the attendee (flight, hotel, ...) as the attachments service sends it:
 * its kind, and its content kept as JSON in the attachments table
 */
public class Attachment {

    private String oid;
    private String createdAt;
    private String updatedAt;
    private String kind;
    private String data;

    /**
     * Reads an attachment from the service's JSON: oid, timestamps, kind and its data object
     */
    public static Attachment buildAttachmentFromJSON(JSONObject json) {
        Attachment attachment = new Attachment();
        attachment.oid = json.optString("oid", null);
        attachment.createdAt = json.optString("created_at", null);
        attachment.updatedAt = json.optString("updated_at", null);
        attachment.kind = json.optString("kind", null);
        Object data = json.opt("data");
        attachment.data = data == null || JSONObject.NULL.equals(data) ? null : data.toString();
        return attachment;
    }

    /**
     * @return the values of the attachment's row in the attachments table
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("oid", oid);
        values.put("created_at", createdAt);
        values.put("updated_at", updatedAt);
        values.put("updated_by", "S");
        values.put("kind", kind);
        values.put("data", data);
        return values;
    }
}
