/*
 * An abstract base class that keeps a person's contact profile as named values on its SyncObject
 * base, reading and writing each one through getAsString, getAsBoolean and put under snake_case
 * keys. propertyNamesAndTypes declares those keys with their types, and propertyNames and
 * propertyType are both derived from it. The static jsonToContentValues turns a server JSON object
 * into ContentValues under the same keys, flattening public_attributes and its nested address and
 * storing "email" as display_email. buildCustomFieldsModelList parses the custom_fields string
 * into display models, which getCustomFieldsModelListByType then filters by section name, and
 * getIcon wraps the avatar URL in a loadable whose cached file is invalidated when the contact is
 * newer.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.text.TextUtils;

import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ListLoadable;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContactablePerson extends SyncObject implements IContact, IContactInfo, IPhoneable, ISocialData {

	/**
	 * Log tag passed to CCLogger.error by both JSON parsing methods in this class.
	 */
	private final static String TAG = ContactablePerson.class.getSimpleName();

	public ContactablePerson() {
	}

	/**
	 * Restores state through SyncObject's Parcel constructor; this class adds no fields of its own
	 * to the parcel.
	 */
	public ContactablePerson(Parcel in) {
		super(in);
	}

	public boolean isPublic() {
		// The Boolean from getIsPublic is unboxed here, so is_public must hold a value before this
		// is called; getProfileVisibility depends on it the same way.
		return getIsPublic();
	}

	public Boolean getIsPublic() {
		return getAsBoolean("is_public");
	}

	public void setIsPublic(Boolean isPublic) {
		put("is_public", isPublic);
	}

	public String getFirstName() {
		return getAsString("first_name");
	}

	public void setFirstName(String firstName) {
		put("first_name", firstName);
	}

	public String getLastName() {
		return getAsString("last_name");
	}

	public void setLastName(String lastName) {
		put("last_name", lastName);
	}

	public String getSuffix() {
		return getAsString("suffix");
	}

	public void setSuffix(String suffix) {
		put("suffix", suffix);
	}

	public String getJobTitle() {
		return getAsString("job_title");
	}

	public void setJobTitle(String jobTitle) {
		put("job_title", jobTitle);
	}

	public String getDisplayEmail() {
		return getAsString("display_email");
	}

	public void setDisplayEmail(String displayEmail) {
		put("display_email", displayEmail);
	}

	public String getAccountEmail() {
		return getAsString("account_email");
	}

	public void setAccountEmail(String accountEmail) {
		put("account_email", accountEmail);
	}

	public String getBio() {
		return getAsString("bio");
	}

	public void setBio(String bio) {
		put("bio", bio);
	}

	public String getCompassUrl() {
		return getAsString("compass_url");
	}

	public void setCompassUrl(String compassUrl) {
		put("compass_url", compassUrl);
	}

	public String getOrganizationName() {
		return getAsString("organization_name");
	}

	public void setOrganizationName(String organizationName) {
		put("organization_name", organizationName);
	}

	@Override
	public String getPhoneWork() {
		return getAsString("phone_work");
	}

	public void setPhoneWork(String phoneWork) {
		put("phone_work", phoneWork);
	}

	@Override
	public String getPhoneMobile() {
		return getAsString("phone_mobile");
	}

	public void setPhoneMobile(String phoneMobile) {
		put("phone_mobile", phoneMobile);
	}

	@Override
	public String getPhoneOther() {
		return getAsString("phone_other");
	}

	public void setPhoneOther(String phoneOther) {
		put("phone_other", phoneOther);
	}

	@Override
	public String getPhoneOtherType() {
		return getAsString("phone_other_type");
	}

	public void setPhoneOtherType(String phoneOtherType) {
		put("phone_other_type", phoneOtherType);
	}

	public String getAvatarUrl() {
		return getAsString("avatar_url");
	}

	public void setAvatarUrl(String avatarUrl) {
		put("avatar_url", avatarUrl);
	}

	@Override
	public String getAddress() {
		return getAsString("address");
	}

	public void setAddress(String address) {
		put("address", address);
	}

	@Override
	public String getAddress2() {
		return getAsString("address_2");
	}

	public void setAddress2(String address2) {
		put("address_2", address2);
	}

	@Override
	public String getCity() {
		return getAsString("city");
	}

	public void setCity(String city) {
		put("city", city);
	}

	@Override
	public String getState() {
		return getAsString("state");
	}

	public void setState(String state) {
		put("state", state);
	}

	@Override
	public String getCountry() {
		return getAsString("country");
	}

	public void setCountry(String country) {
		put("country", country);
	}

	@Override
	public String getZipcode() {
		return getAsString("zipcode");
	}

	public void setZipcode(String zipcode) {
		put("zipcode", zipcode);
	}

	@Override
	public String getEmail() { return getDisplayEmail(); }

	@Override
	public String getEmail2() { return null; }

	@Override
	public String getWebsite() {
		return getAsString("website");
	}

	public void setWebsite(String website) {
		put("website", website);
	}

	@Override
	public String getWebsite2() {
		return getAsString("website_2");
	}

	public void setWebsite2(String website2) {
		put("website_2", website2);
	}

	@Override
	public String getTwitterUrl() {
		return getAsString("twitter_url");
	}

	public void setTwitterUrl(String twitterUrl) {
		put("twitter_url", twitterUrl);
	}

	@Override
	public String getFacebookUrl() {
		return getAsString("facebook_url");
	}

	public void setFacebookUrl(String facebookUrl) {
		put("facebook_url", facebookUrl);
	}

	@Override
	public String getLinkedinUrl() {
		return getAsString("linkedin_url");
	}

	public void setLinkedinUrl(String linkedinUrl) {
		put("linkedin_url", linkedinUrl);
	}

	/**
	 * Holds raw JSON text, not parsed data; buildCustomFieldsModelList expects it in the form
	 * {"sections":[{"name":...,"fields":[{"label":...,"value":...}]}]}.
	 */
	public String getCustomFields() {
		return getAsString("custom_fields");
	}

	public void setCustomFields(String customFields) {
		put("custom_fields", customFields);
	}

	public String getCustomFieldsSearchData() {
		return getAsString("custom_fields_search_data");
	}

	public void setCustomFieldsSearchData(String customFieldsSearchData) {
		put("custom_fields_search_data", customFieldsSearchData);
	}

    /**
     * Builds a list of DetailCustomFieldModel objects from a contactable person
     * @return a list of custom fields DetailCustomFieldModel objects
     */
    public List<DetailCustomFieldModel> buildCustomFieldsModelList() {
        List<DetailCustomFieldModel> customFields = new ArrayList<DetailCustomFieldModel>();
        try {
            // A null or empty string gives an empty list without attempting to parse.
            if (TextUtils.isEmpty(getCustomFields())) {
                return customFields;
            }
            JSONObject customFieldsJsonObject = new JSONObject(getCustomFields());
            JSONArray arraySections = customFieldsJsonObject.getJSONArray("sections");
            for (int i = 0; i < arraySections.length(); i++) {
                JSONObject jsonSection = arraySections.getJSONObject(i);
                JSONArray arrayFields = jsonSection.getJSONArray("fields");
                for (int j = 0; j < arrayFields.length(); j++) {
                    JSONObject jsonField = arrayFields.getJSONObject(j);
                    // getString throws when "label" or "value" is missing, which ends the whole
                    // parse, but entries already added are still returned.
                    String title = jsonField.getString("label");
                    String text = jsonField.getString("value");
                    // Fields whose label or value is empty are skipped. For example, section
                    // "Work" with fields {label:"Team",value:"A"} and {label:"",value:"x"} yields
                    // a single model with title Team, text A and type Work.
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(text)) {

                        // The section name becomes each model's type, which is the value
                        // getCustomFieldsModelListByType matches against.
                        String stringType = jsonSection.getString("name");

                        customFields.add(new DetailCustomFieldModel.Builder()
                                .title(title)
                                .text(text)
                                .stringType(stringType)
                                .build());
                    }
                }
            }
        } catch (JSONException je) {
            // Parse errors are only logged; the caller receives whatever models were built before
            // the failure.
            CCLogger.error(TAG, "buildCustomFieldsModelList", "error parsing JSON " + je.getMessage());
        }
        return customFields;
    }

    /**
     * Returns the models whose string type equals type exactly, in their original order. From
     * [Work/Team, Home/Pet, Work/Desk] with type "Work", the result is [Work/Team, Work/Desk]. The
     * input list is left unchanged.
     */
    public List<DetailCustomFieldModel> getCustomFieldsModelListByType(List<DetailCustomFieldModel> customFieldsModelList, String type) {
        List<DetailCustomFieldModel> listByType = new ArrayList<DetailCustomFieldModel>();
        if (customFieldsModelList.size() > 0) {
            for (int i = 0; i < customFieldsModelList.size(); i++) {
                if (customFieldsModelList.get(i).getStringType().equals(type)) {
                    listByType.add((customFieldsModelList.get(i)));
                }
            }
        }
        return listByType;
    }

	public ILoadable getIcon() {
		String avatarUrl = getAvatarUrl();
		// A contact without an avatar URL has no icon, so callers must handle null.
		if (TextUtils.isEmpty(avatarUrl)) return null;

		ListLoadable listLoadable = new ListLoadable(avatarUrl);
		// The loadable supplies the local path where its asset is cached, and that path is checked
		// here for freshness.
		File resourceFile = new File(listLoadable.getAssetPath());

		if (resourceFile.exists()) {
			// invalidate the cached asset if the contact was updated after it was stored
			Date contactUpdatedAt = getUpdatedAt();
			if (contactUpdatedAt != null) {
				long updatedMilliseconds = contactUpdatedAt.getTime();
				// The contact time and lastModified are both epoch milliseconds. An update at 1000
				// ms against a file written at 900 ms invalidates the cache, but an equal or older
				// update keeps it. The loadable is returned in either case.
				if (updatedMilliseconds > resourceFile.lastModified()) {
					listLoadable.invalidate();
				}
			}
		}
		return listLoadable;
	}

	@Override
	public ProfileVisibility getProfileVisibility() {
		// Any contact whose is_public is not true is reported as PRIVATE.
		return isPublic() ? ProfileVisibility.PUBLIC : ProfileVisibility.PRIVATE;
	}

	@Override
	public LinkedHashMap<String, Class<?>> propertyNamesAndTypes() {
		// Extends the base map from SyncObject, and LinkedHashMap keeps these entries in insertion
		// order after the inherited ones. The keys must match those used by the accessors and by
		// jsonToContentValues, or values will not line up.
		LinkedHashMap<String, Class<?>> propertyNamesAndTypes = super.propertyNamesAndTypes();
		propertyNamesAndTypes.put("is_public", Boolean.class);
		propertyNamesAndTypes.put("updated_at", Date.class);
		propertyNamesAndTypes.put("updated_by", String.class);
		propertyNamesAndTypes.put("first_name", String.class);
		propertyNamesAndTypes.put("last_name", String.class);
		propertyNamesAndTypes.put("suffix", String.class);
		propertyNamesAndTypes.put("account_email", String.class);
		propertyNamesAndTypes.put("display_email", String.class);
		propertyNamesAndTypes.put("bio", String.class);
		propertyNamesAndTypes.put("compass_url", String.class);
		propertyNamesAndTypes.put("organization_name", String.class);
		propertyNamesAndTypes.put("job_title", String.class);
		propertyNamesAndTypes.put("avatar_url", String.class);
		propertyNamesAndTypes.put("phone_work", String.class);
		propertyNamesAndTypes.put("phone_mobile", String.class);
		propertyNamesAndTypes.put("phone_other", String.class);
		propertyNamesAndTypes.put("phone_other_type", String.class);
		propertyNamesAndTypes.put("address", String.class);
		propertyNamesAndTypes.put("address_2", String.class);
		propertyNamesAndTypes.put("city", String.class);
		propertyNamesAndTypes.put("state", String.class);
		propertyNamesAndTypes.put("country", String.class);
		propertyNamesAndTypes.put("zipcode", String.class);
		propertyNamesAndTypes.put("website", String.class);
		propertyNamesAndTypes.put("website_2", String.class);
		propertyNamesAndTypes.put("twitter_url", String.class);
		propertyNamesAndTypes.put("facebook_url", String.class);
		propertyNamesAndTypes.put("linkedin_url", String.class);
		propertyNamesAndTypes.put("custom_fields", String.class);
		propertyNamesAndTypes.put("custom_fields_search_data", String.class);
		propertyNamesAndTypes.put("is_linkedin_connection", Boolean.class);
		return propertyNamesAndTypes;
	}

	@Override
	public Set<String> propertyNames() {
		// Builds a new map on every call, so this and propertyType are not cached lookups.
		return propertyNamesAndTypes().keySet();
	}

	@Override
	public Class<?> propertyType(String propertyName) {
		// Returns null for a name that is not declared.
		return propertyNamesAndTypes().get(propertyName);
	}

	public String fullNameWithSuffix() {
		StringBuilder builder = new StringBuilder();
		// Any part that is empty is left out, along with its separator. If FullName gives "Ana
		// Ruiz" and the suffix is "Jr.", the result is "Ana Ruiz, Jr."; with no name it is "Jr.",
		// and with neither it is "".
		FullName name = new FullName(getFirstName(), getLastName());
		String nameString = name.toString();
		if (!TextUtils.isEmpty(nameString)) {
			builder.append(nameString);
		}

		String suffix = getSuffix();

		if (!TextUtils.isEmpty(suffix)) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(suffix);
		}
		return builder.toString();
	}

	@Override
	public String toString() {
		// Used for logging; it includes the oid and the formatted name, and the string begins with
		// a space.
		return " oid=" + getOid() + " fullName=" + fullNameWithSuffix();
	}

    /**
     * Put a string value for the given key into the provided content values.
     * @param contentValues
     * @param jsonObject
     * @param jsonKey
     */
    private static void setContentValueStringFromJson(ContentValues contentValues, JSONObject jsonObject, String jsonKey) {
        // In org.json, isNull is true both for a missing key and for an explicit JSON null, so
        // either case writes a SQL NULL and clears any earlier value. Non-string values are
        // converted to text, so 5 is stored as "5".
        String valueString = jsonObject.isNull(jsonKey) ? null : jsonObject.optString(jsonKey);
        if (valueString == null) {
            contentValues.putNull(jsonKey);
        } else {
            // The JSON key is used directly as the column name.
            contentValues.put(jsonKey, valueString);
        }
    }

    /**
     * Put the email field into the content values, but use the correct key for the db field name.
     * @param contentValues
     * @param contactJson
     */
    private static void setContentValuesForEmail(ContentValues contentValues, JSONObject contactJson) {
        // Handled separately because the JSON name "email" differs from the column name
        // display_email. A missing or null email clears the column.
        String valueString = contactJson.isNull("email") ? null : contactJson.optString("email");
        if (valueString == null) {
            contentValues.putNull("display_email");
        } else {
            contentValues.put("display_email", valueString);
        }
    }

    /**
     * Parse a JSONObject representing the description of a resource and construct a content values
     * object with key/value pairs representing the state of the props of the underlying resource.
     * @param contactJson a JSONObject any public_attributes representing state of resource
     * @return content values representing the state of the resource
     */
    protected static ContentValues jsonToContentValues(JSONObject contactJson) {
        // Null input, or JSON null, gives empty ContentValues instead of throwing.
        if (contactJson == null || JSONObject.NULL.equals(contactJson)) {
            return new ContentValues();
        }
        ContentValues contentValues = new ContentValues();
        try {
            // pk is written only when present, so an absent pk never overwrites a stored one.
            if (contactJson.has("pk")) {
                contentValues.put("pk", contactJson.optString("pk"));
            }
            // oid and updated_at are always written, and optString stores "" when a key is
            // missing. updated_at is kept as the raw server string, even though the declared
            // property type is Date.
            contentValues.put("oid", contactJson.optString("oid"));
            contentValues.put("updated_at", contactJson.optString("updated_at"));

            if (contactJson.has("is_public")) {
                // getBoolean accepts true and false, along with the strings "true" and "false";
                // any other value throws, and the catch below returns what was collected so far.
                contentValues.put("is_public", contactJson.getBoolean("is_public"));
            }
            if (contactJson.has("is_linkedin_connection")) {
                contentValues.put("is_linkedin_connection", contactJson.getBoolean("is_linkedin_connection"));
            }
            if (contactJson.has("public_attributes")) {
                // optJSONObject returns null when public_attributes is not an object.
                savePublicAttributesContentValues(contentValues, contactJson.optJSONObject("public_attributes"));
            }
        } catch (JSONException je) {
            // Parsing stops at the first failure, but the partial ContentValues is still returned,
            // not discarded.
            CCLogger.error(TAG, "jsonToContentValues", "failed to parse object from JSON." + je.getMessage());
        }
        return contentValues;
    }

    /**
     * Writes every public attribute column, putting NULL for any key missing from publicAttributes
     * so that stale data is cleared.
     */
    protected static void savePublicAttributesContentValues(ContentValues contentValues, JSONObject publicAttributes) {
        setContentValueStringFromJson(contentValues, publicAttributes, "first_name");
        setContentValueStringFromJson(contentValues, publicAttributes, "last_name");
        setContentValueStringFromJson(contentValues, publicAttributes, "suffix");
        setContentValuesForEmail(contentValues, publicAttributes);
        setContentValueStringFromJson(contentValues, publicAttributes, "compass_url");
        setContentValueStringFromJson(contentValues, publicAttributes, "bio");
        setContentValueStringFromJson(contentValues, publicAttributes, "job_title");
        setContentValueStringFromJson(contentValues, publicAttributes, "organization_name");

        setContentValueStringFromJson(contentValues, publicAttributes, "website");
        setContentValueStringFromJson(contentValues, publicAttributes, "website_2");
        setContentValueStringFromJson(contentValues, publicAttributes, "avatar_url");
        setContentValueStringFromJson(contentValues, publicAttributes, "phone_work");
        setContentValueStringFromJson(contentValues, publicAttributes, "phone_mobile");
        setContentValueStringFromJson(contentValues, publicAttributes, "phone_other");
        setContentValueStringFromJson(contentValues, publicAttributes, "phone_other_type");
        setContentValueStringFromJson(contentValues, publicAttributes, "twitter_url");
        setContentValueStringFromJson(contentValues, publicAttributes, "linkedin_url");
        setContentValueStringFromJson(contentValues, publicAttributes, "facebook_url");
        setContentValueStringFromJson(contentValues, publicAttributes, "custom_fields");
        setContentValueStringFromJson(contentValues, publicAttributes, "custom_fields_search_data");

        // Address columns are written only when "address" is a nested object. Without one they are
        // left untouched instead of being set to NULL, unlike the flat keys above.
        if (publicAttributes.optJSONObject("address") != null) {
            JSONObject addressObj = publicAttributes.optJSONObject("address");

            // Each address column keeps its JSON key name, read from inside the nested object.
            setContentValueStringFromJson(contentValues, addressObj, "address");
            setContentValueStringFromJson(contentValues, addressObj, "address_2");
            setContentValueStringFromJson(contentValues, addressObj, "city");
            setContentValueStringFromJson(contentValues, addressObj, "state");
            setContentValueStringFromJson(contentValues, addressObj, "country");
            setContentValueStringFromJson(contentValues, addressObj, "zipcode");
        }
    }

}
