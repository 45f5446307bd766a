/*
 * Stores a personal contact in the contacts table, built either from sync JSON or from a scanned
 * MECARD QR string. fromMecard first splits the string into a key/value map in
 * getContactInfoFromQRCode, where repeated keys get numbered. getContactFromQRCodeInfo then copies
 * that map into fields and marks the contact as scanned, accepted and received. On sync,
 * onSyncSuccess reads the "contact" object from the response and inserts or updates it by oid.
 * Equality and hashing are both based on oid, display name and display email.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.util.CCLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "contacts")
public class Contact extends ContactablePerson implements Parcelable, IUpSyncable
{
    private static final String TAG = Contact.class.getSimpleName();

    @Override
    public String getSocialDataEntityOid()
    {
        // Social data for a contact is keyed by its own oid in the "contacts" table.
        return getOid();
    }

    public enum Status
    {
        pending,
        accepted,
        ignored,
        requested
    }

    public enum SharedOrReceived
    {
        shared, received
    }

    /**
     * Fills the fields from the given values through the inherited initialize.
     */
    public Contact(ContentValues object)
    {
        super();
        initialize(object);
    }

    public Contact()
    {
        super();
    }

    public static Contact fromMecard(String mecard)
    {
        HashMap<String, String> info = Contact
                .getContactInfoFromQRCode(mecard);
        Contact contact = Contact.getContactFromQRCodeInfo(info);
        return contact;
    }

    @Override
    public String getSocialDataEntityTableName()
    {
        return "contacts";
    }

    public boolean isScannedContact()
    {
        // Only contacts built by getContactFromQRCodeInfo have the source "scan".
        return this.getSource() != null && this.getSource().equals("scan");
    }

    @Override
    public String fullNameWithSuffix()
    {
        // A non-empty display name, such as a scanned nickname, takes priority over the name built
        // by the superclass.
        String displayName = this.getDisplayName();
        if (!TextUtils.isEmpty(displayName))
        {
            return displayName;
        }
        return super.fullNameWithSuffix();
    }

    protected static Contact getContactFromQRCodeInfo(HashMap<String, String> info)
    {
        Contact contact = new Contact();
        boolean parsedName = false;
        String name = info.get("N");
        if (name != null)
        {
            // MECARD N lists the last name first, so "Doe,John" sets last name Doe and first name
            // John.
            String[] parts = (String[]) name.split(",");
            parsedName = Contact.parseNameAsLastFirst(parts, contact);
        }
        String displayName = info.get("NICKNAME");
        // A NICKNAME always wins. Otherwise an unparsed N becomes the display name. If N is
        // missing or empty, the display name is set to "". A parsed N with no nickname leaves the
        // display name unset.
        if (!TextUtils.isEmpty(displayName))
        {
            // there is a nickname; use that for the display name
            contact.setDisplayName(displayName);
        }
        else if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(displayName) && !parsedName)
        {
            // we could not parse the first and last names; use the N as the
            // display name
            contact.setDisplayName(name);
        }
        else if (!parsedName)
        {
            contact.setDisplayName("");
        }
        String address = info.get("ADR");
        if (address != null)
        {
            // Empty segments are dropped and the rest are joined with ", ", so ",,1 Main St,Town"
            // becomes "1 Main St, Town".
            String[] addressParts = (String[]) address.split(",");
            StringBuilder builder = new StringBuilder();
            boolean hadPart = false;
            for (String addressPart : addressParts)
            {
                if (addressPart.length() > 0)
                {
                    if (hadPart)
                    {
                        builder.append(", ");
                    }
                    builder.append(addressPart);
                    hadPart = true;
                }
            }
            String addressFull = builder.toString();
            contact.setAddress(addressFull);
        }
        contact.setBio(info.get("NOTE"));

        // TEL2 and EMAIL2 hold the second occurrence of each key, as numbered by
        // getContactInfoFromQRCode.
        contact.setPhoneMobile(info.get("TEL"));
        contact.setPhoneOther(info.get("TEL2"));
        contact.setWebsite(info.get("URL"));
        contact.setDisplayEmail(info.get("EMAIL"));
        contact.setAccountEmail(info.get("EMAIL2"));
        contact.setTwitterUrl(info.get("TWITTER"));

        contact.setSource("scan");
        contact.setStatus(Status.accepted);
        contact.setSharedOrReceived(SharedOrReceived.received);

        return contact;
    }

    protected static HashMap<String, String> getContactInfoFromQRCode(String mecard)
    {
        // Drops the first seven characters, the length of the "MECARD:" prefix. The rest is split
        // into fields on ';' and each field into key and value on ':'.
        String subString = mecard.substring(7);
        String[] parts = subString.split(";");
        HashMap<String, String> result = new HashMap<String, String>();
        for (String part : parts)
        {
            String[] subParts = part.split(":");
            StringBuilder builder = new StringBuilder();
            String key = subParts[0];

            if (subParts.length == 2)
            {
                // A field without ':' leaves the builder empty, so the key is stored with an empty
                // value.
                builder.append(subParts[1]);
            }
            else if (subParts.length > 2)
            {
                builder.append(subParts[1]);

                for (int i = 2; i < subParts.length; i++)
                {
                    builder.append(":" + subParts[i]);
                }
            }

            String value = builder.toString();

            if (key == null)
            {
                continue;
            }

            if (value == null)
            {
                continue;
            }
            // A repeated key gets a number. The first TEL is stored as TEL; the second finds TEL
            // taken, moves count to 2 and is stored as TEL2; a third is stored as TEL3.
            int count = 1;
            String countStr = "";
            while (result.containsKey(key + countStr))
            {
                countStr = String.valueOf(++count);
            }

            result.put(key + countStr, value);
        }
        return result;
    }

    public String getDisplayName()
    {
        return getAsString("display_name");
    }

    public void setDisplayName(String aValue)
    {
        put("display_name", aValue);
    }

    /*
    Schema metadata
     */

    @Override
    public LinkedHashMap<String, Class<?>> propertyNamesAndTypes()
    {
        LinkedHashMap<String, Class<?>> result = super.propertyNamesAndTypes();
        result.put("is_saved", Integer.class);
        result.put("display_name", String.class);
        result.put("source", String.class);
        result.put("status", String.class);
        result.put("shared_or_received", String.class);
        return result;
    }

    @Override
    public Set<String> propertyNames()
    {
        return propertyNamesAndTypes().keySet();
    }

    @Override
    public Class<?> propertyType(String propertyName)
    {
        return propertyNamesAndTypes().get(propertyName);
    }

    private static boolean parseNameAsLastFirst(String[] nameParts, Contact contact)
    {
        // split drops trailing empty strings, so "Doe," also gives one part and is not treated as
        // last-first.
        if (nameParts.length == 1)
        {
            // we must assume this is not a last name first type of name;
            // otherwise we will be putting the full name in the last name's
            // column
            return false;
        }
        String lastName = nameParts[0];
        if (!TextUtils.isEmpty(lastName))
        {
            contact.setLastName(lastName);
        }
        if (nameParts.length > 1)
        {
            String firstName = nameParts[1];
            if (!TextUtils.isEmpty(firstName))
            {
                contact.setFirstName(firstName);
            }
        }
        return true;
    }

    public String getSource()
    {
        return getAsString("source");
    }

    public void setSource(String aValue)
    {
        put("source", aValue);
    }

    public void setIsSaved(Integer aValue)
    {
        put("is_saved", aValue);
    }

    public String getStatus()
    {
        return getAsString("status");
    }

    public Status getStatusEnum()
    {
        // A missing status counts as accepted. A stored string that is not a Status name makes
        // valueOf throw IllegalArgumentException.
        return getStatus() != null ? Status.valueOf(getStatus()) : Status.accepted;
    }

    public void setStatus(Status status)
    {
        // A null status clears the column instead of failing on name().
        String statusString = status == null ? null : status.name();
        put("status", statusString);
    }

    public String getSharedOrReceived()
    {
        return getAsString("shared_or_received");
    }

    public void setSharedOrReceived(SharedOrReceived aValue)
    {
        put("shared_or_received", aValue.name());
    }

    public void setStatus(String aValue)
    {
        put("status", aValue);
    }

    public void setSharedOrReceived(String aValue)
    {
        put("shared_or_received", aValue);
    }

    public void setIsLinkedInConnection(boolean aValue)
    {
        // This column is not in propertyNamesAndTypes, and isIgnorableColumn marks it as
        // ignorable.
        put("is_linkedin_connection", Boolean.valueOf(aValue));
    }

    /**
     * Returns a String with the Contact's oid, display name, and display email.
     */
    @Override
    public String toString()
    {
        return getFormattedValues("oid", "display_name", "display_email");
    }

    /**
     * The hashcode of a Contact is the hashcode of its toString().
     */
    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object object)
    {
        if (object == null)
            return false;
        if (object == this)
            return true;
        else if (!(object instanceof Contact))
        {
            return false;
        }

        Contact rhs = (Contact) object;

        // Equal hashes stand in for equality, so two contacts match when their oid, display name
        // and display email print the same.
        return this.hashCode() == rhs.hashCode();
    }

    public void saveWithStatus(Status status)
    {
        setStatus(status);
        save();
    }

    public static void insertOrUpdateContact(Contact contact)
    {
        if (contact != null)
        {
            // Looks up an existing row by oid: update() is used if one is found, otherwise save()
            // inserts the contact.
            Contact existingRecord = Contact.findFirstByOid(Contact.class, contact.getOid());

            if (existingRecord != null)
            {
                contact.update();
            }
            else
            {
                contact.save();
            }
        }
    }

    /**
     * Creates a Contact object from JSON.
     *
     * @return The Contact object that the method created, or null if passed a null param or if parsing failed.
     */
    public static Contact fromJSON(JSONObject json)
    {
        if ((json == null) || (JSONObject.NULL.equals(json)))
        {
            return null;
        }
        Contact result = null;

        try
        {

            ContentValues values = jsonToContentValues(json);

            // Copies status from the JSON explicitly after the general conversion. A JSONException
            // leaves the result null.
            if (json.has("status"))
            {
                values.put("status", json.getString("status"));
            }

            result = new Contact(values);
        }
        catch (JSONException e)
        {
            CCLogger.error(TAG, "fromJSON", "failed to parse object from JSON.", e);
        }
        return result;

    }

    @Override
    public void onSyncSuccess(Object response)
    {
        Contact newContact = null;
        if (response instanceof JSONObject)
        {
            JSONObject json = (JSONObject) response;
            // Expects the contact under a "contact" key. Any other response, or a missing or
            // unparsable object, makes the method return without writing anything.
            newContact = Contact.fromJSON(json.optJSONObject("contact"));
        }

        if (newContact == null)
        {
            return;
        }

        try
        {
            insertOrUpdateContact(newContact);
        }
        catch (Exception e)
        {
            // Database errors are logged with the response and not passed on to the sync caller.
            CCLogger.error(TAG, "onSyncSuccess", String.format("failed to insert or update contact. response = %s. Error message = %s", response, e.getLocalizedMessage()), e);
        }

    }

    @Override
    protected boolean isIgnorableColumn(String columnName)
    {
        // Adds is_linkedin_connection to the superclass's ignorable columns, because it is stored
        // through put but is not part of the schema.
        return super.isIgnorableColumn(columnName) || "is_linkedin_connection".equals(columnName);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public JSONObject getSyncable()
    {
        return null;
    }

	/*
	 Parcelable implementation start
	 */

    public Contact(Parcel p)
    {
        super(p);
    }

    public static final Parcelable.Creator<Contact> CREATOR =
            new Parcelable.Creator<Contact>()
            {
                public Contact createFromParcel(Parcel p)
                {
                    return new Contact(p);
                }

                public Contact[] newArray(int size)
                {
                    return new Contact[size];
                }
            };
			
   				   /*
				    * Parcelable implementation end
				    */

}
