package com.pelnenix.bearing.client.contactsharing;

import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that maps model objects to other model objects.
 */
public class DTOMapper {
    private static final String TAG = DTOMapper.class.getSimpleName();

    /**
     * Converts an Attendee object to a Contact object.
     *
     * @param attendee the attendee that will be converted to a contact.
     * @return an equivalent contact object.
     */
    public static Contact getContact(Attendee attendee) {
        Contact contact = new Contact();

        contact.setOid(attendee.getContactId());
        contact.setFirstName(attendee.getFirstName());
        contact.setLastName(attendee.getLastName());
        contact.setJobTitle(attendee.getJobTitle());
        contact.setOrganizationName(attendee.getOrganizationName());
        contact.setDisplayEmail(attendee.getDisplayEmail());
        contact.setPhoneMobile(attendee.getPhoneMobile());
        contact.setPhoneWork(attendee.getPhoneWork());
        contact.setPhoneOther(attendee.getPhoneOther());
        contact.setPhoneOtherType(attendee.getPhoneOtherType());
        contact.setBio(attendee.getBio());
        contact.setWebsite(attendee.getWebsite());
        contact.setWebsite2(attendee.getWebsite2());
        contact.setCompassUrl(attendee.getCompassUrl());
        contact.setAvatarUrl(attendee.getAvatarUrl());
        contact.setIsPublic(attendee.getIsPublic());
        contact.setAddress(attendee.getAddress());
        contact.setAddress2(attendee.getAddress2());
        contact.setCity(attendee.getCity());
        contact.setZipcode(attendee.getZipcode());
        contact.setCountry(attendee.getCountry());
        contact.setSuffix(attendee.getSuffix());

        return contact;
    }

    /**
     * Builds a Contact object from a JSONObject.
     *
     * @param jsonObject The JSONObject representation of a contact.
     * @return a Contact object with values assigned by the values in the JSONObject.
     */
    public static Contact getContact(JSONObject jsonObject) {
        Contact contact = null;
        try {
            contact = new Contact();
            contact = Contact.fromJSON(jsonObject.getJSONObject("contact"));
        } catch (JSONException e) {
            CCLogger.error(TAG, "getContact", String.format("Error getting contact from json!. jsonObject = %s. Error message = %s", jsonObject, e.getLocalizedMessage()), e);
        }

        return contact;
    }
}
