package com.pelnenix.bearing.client.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.LocalizationResIdHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the contact info section of a detail page, of one of the kinds ContactInfoRowDataBinder draws:
 * 0 a subheader (a divider when it has no title), 1 the address (opens the map), 2 an e-mail address
 * (opens the mail app), 3 a phone number (opens the dialer), 4 a website (a link), 5 a custom field.
 */
public class ContactInfoRow implements Parcelable {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ADDRESS = 1;
    private static final int TYPE_EMAIL = 2;
    private static final int TYPE_PHONE = 3;
    private static final int TYPE_WEBSITE = 4;

    private int type;
    private String title;
    private String detail;

    private ContactInfoRow(int type, String title, String detail) {
        this.type = type;
        this.title = title;
        this.detail = detail;
    }

    protected ContactInfoRow(Parcel parcel) {
        type = parcel.readInt();
        title = parcel.readString();
        detail = parcel.readString();
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Builds the contact info rows of an entity: its address, its phone numbers, then its e-mail addresses
     * and its websites each under a subheader. Values the entity does not have get no row.
     *
     * @param contact the entity shown
     * @param resIdHelper finds the labels in the entity's wording
     * @return the rows, empty when the entity has no contact info
     */
    public static <T extends IContact & IContactInfo & IPhoneable> List<ContactInfoRow> buildContactInfoData(
            T contact, LocalizationResIdHelper resIdHelper) {
        List<ContactInfoRow> rows = new ArrayList<>();
        if (contact == null) {
            return rows;
        }
        Resources resources = ApplicationDelegate.getContext().getResources();

        String address = buildAddress(contact);
        if (!TextUtils.isEmpty(address)) {
            rows.add(new ContactInfoRow(TYPE_ADDRESS, label(resources, resIdHelper, "detail_contact_info_address"), address));
        }

        addRow(rows, TYPE_PHONE, label(resources, resIdHelper, "detail_contact_info_phone_work"), contact.getPhoneWork());
        addRow(rows, TYPE_PHONE, label(resources, resIdHelper, "detail_contact_info_phone_mobile"), contact.getPhoneMobile());
        String otherPhoneLabel = contact.getPhoneOtherType();
        if (TextUtils.isEmpty(otherPhoneLabel)) {
            otherPhoneLabel = label(resources, resIdHelper, "detail_contact_info_phone_other");
        }
        addRow(rows, TYPE_PHONE, otherPhoneLabel, contact.getPhoneOther());

        addSection(rows, TYPE_EMAIL, label(resources, resIdHelper, "detail_contact_info_email"),
                contact.getEmail(), contact.getEmail2());
        addSection(rows, TYPE_WEBSITE, label(resources, resIdHelper, "detail_contact_info_website"),
                contact.getWebsite(), contact.getWebsite2());

        return rows;
    }

    /**
     * @return the address on up to four lines (street, second line, "city, state zipcode", country), or an
     * empty string
     */
    private static String buildAddress(IContact contact) {
        StringBuilder cityLine = new StringBuilder();
        if (!TextUtils.isEmpty(contact.getCity())) {
            cityLine.append(contact.getCity());
        }
        if (!TextUtils.isEmpty(contact.getState())) {
            if (cityLine.length() > 0) {
                cityLine.append(", ");
            }
            cityLine.append(contact.getState());
        }
        if (!TextUtils.isEmpty(contact.getZipcode())) {
            if (cityLine.length() > 0) {
                cityLine.append(' ');
            }
            cityLine.append(contact.getZipcode());
        }

        List<String> lines = new ArrayList<>();
        for (String line : new String[]{contact.getAddress(), contact.getAddress2(), cityLine.toString(), contact.getCountry()}) {
            if (!TextUtils.isEmpty(line)) {
                lines.add(line);
            }
        }
        return TextUtils.join("\n", lines);
    }

    private static void addRow(List<ContactInfoRow> rows, int type, String title, String detail) {
        if (!TextUtils.isEmpty(detail)) {
            rows.add(new ContactInfoRow(type, title, detail));
        }
    }

    /**
     * Adds a subheader followed by a row for each of the values present; nothing when none is.
     */
    private static void addSection(List<ContactInfoRow> rows, int type, String header, String... details) {
        boolean headerAdded = false;
        for (String detail : details) {
            if (!TextUtils.isEmpty(detail)) {
                if (!headerAdded) {
                    rows.add(new ContactInfoRow(TYPE_HEADER, header, null));
                    headerAdded = true;
                }
                rows.add(new ContactInfoRow(type, null, detail));
            }
        }
    }

    private static String label(Resources resources, LocalizationResIdHelper resIdHelper, String textKey) {
        int resId = resIdHelper != null ? resIdHelper.getStringResId(resources, textKey) : 0;
        return resId != 0 ? resources.getString(resId) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeString(title);
        parcel.writeString(detail);
    }

    public static final Parcelable.Creator<ContactInfoRow> CREATOR = new Parcelable.Creator<ContactInfoRow>() {
        @Override
        public ContactInfoRow createFromParcel(Parcel parcel) {
            return new ContactInfoRow(parcel);
        }

        @Override
        public ContactInfoRow[] newArray(int size) {
            return new ContactInfoRow[size];
        }
    };
}
