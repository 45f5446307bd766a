/*
 * Turns a contact into the batch of ContentProviderOperation inserts that the device's contacts
 * provider needs. The first operation inserts the raw contact. Every later one, built by newData,
 * inserts a data row that points back to index 0 of the batch and so attaches to that raw contact
 * when the batch is applied. Apart from the name row, each data row is added only when its field
 * has a value. Each address book detail therefore appears only if the contact has it.
 */
package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.pelnenix.bearing.client.model.Contact;

import java.util.ArrayList;

/**
 * Builds the operations that add a contact of the event to the device's address book.
 */
public class ContactContentProviderBuilder
{
    /**
     * @param account the account the contact is added to, or null for the device's own contacts
     * @param contact the contact to add
     * @param groupId the address book group of the event, or a negative value for none
     * @return the operations, to be applied in one batch
     */
    public ArrayList<ContentProviderOperation> generateContentProviderContactOperation( Account account, Contact contact, long groupId )
    {
        // The insertion order matters: the raw contact must stay first because every data row
        // refers back to index 0.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Null account type and name make the raw contact a local one, not tied to any sync
        // account.
        operations.add( ContentProviderOperation.newInsert( RawContacts.CONTENT_URI )
                .withValue( RawContacts.ACCOUNT_TYPE, account != null ? account.type : null )
                .withValue( RawContacts.ACCOUNT_NAME, account != null ? account.name : null )
                .build() );

        // The name row is always added, even when every name part is empty.
        operations.add( newData( CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE )
                .withValue( CommonDataKinds.StructuredName.GIVEN_NAME, contact.getFirstName() )
                .withValue( CommonDataKinds.StructuredName.FAMILY_NAME, contact.getLastName() )
                .withValue( CommonDataKinds.StructuredName.SUFFIX, contact.getSuffix() )
                .build() );

        // Each phone number is skipped when empty. The "other" number is stored with a custom type
        // and carries the contact's own type text as its label.
        addPhone( operations, contact.getPhoneWork(), CommonDataKinds.Phone.TYPE_WORK, null );
        addPhone( operations, contact.getPhoneMobile(), CommonDataKinds.Phone.TYPE_MOBILE, null );
        addPhone( operations, contact.getPhoneOther(), CommonDataKinds.Phone.TYPE_CUSTOM, contact.getPhoneOtherType() );

        // The email is always stored with the work type.
        if ( !TextUtils.isEmpty( contact.getEmail() ) )
        {
            operations.add( newData( CommonDataKinds.Email.CONTENT_ITEM_TYPE )
                    .withValue( CommonDataKinds.Email.ADDRESS, contact.getEmail() )
                    .withValue( CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_WORK )
                    .build() );
        }

        // One organization row holds both values and is added when either the company or the job
        // title is present.
        if ( !TextUtils.isEmpty( contact.getOrganizationName() ) || !TextUtils.isEmpty( contact.getJobTitle() ) )
        {
            operations.add( newData( CommonDataKinds.Organization.CONTENT_ITEM_TYPE )
                    .withValue( CommonDataKinds.Organization.COMPANY, contact.getOrganizationName() )
                    .withValue( CommonDataKinds.Organization.TITLE, contact.getJobTitle() )
                    .withValue( CommonDataKinds.Organization.TYPE, CommonDataKinds.Organization.TYPE_WORK )
                    .build() );
        }

        // Each website gets its own row, and an empty one is skipped.
        addWebsite( operations, contact.getWebsite() );
        addWebsite( operations, contact.getWebsite2() );

        // A postal row is only added when the address, city, zipcode or country is present; a
        // state on its own adds nothing.
        if ( !TextUtils.isEmpty( contact.getAddress() ) || !TextUtils.isEmpty( contact.getCity() )
                || !TextUtils.isEmpty( contact.getZipcode() ) || !TextUtils.isEmpty( contact.getCountry() ) )
        {
            String street = contact.getAddress();
            if ( !TextUtils.isEmpty( contact.getAddress2() ) )
            {
                // Example: "1 Main St" with "Suite 2" becomes "1 Main St\nSuite 2". With only
                // "Suite 2", the street is just "Suite 2".
                street = TextUtils.isEmpty( street ) ? contact.getAddress2() : street + "\n" + contact.getAddress2();
            }
            operations.add( newData( CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE )
                    .withValue( CommonDataKinds.StructuredPostal.STREET, street )
                    .withValue( CommonDataKinds.StructuredPostal.CITY, contact.getCity() )
                    .withValue( CommonDataKinds.StructuredPostal.REGION, contact.getState() )
                    .withValue( CommonDataKinds.StructuredPostal.POSTCODE, contact.getZipcode() )
                    .withValue( CommonDataKinds.StructuredPostal.COUNTRY, contact.getCountry() )
                    .withValue( CommonDataKinds.StructuredPostal.TYPE, CommonDataKinds.StructuredPostal.TYPE_WORK )
                    .build() );
        }

        // Example: -1 adds no group row, while 0 or any higher id adds the contact to that group.
        if ( groupId >= 0 )
        {
            operations.add( newData( CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE )
                    .withValue( CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId )
                    .build() );
        }
        return operations;
    }

    /**
     * @return an insert of a data row of the given kind into the raw contact inserted first in the batch
     */
    private static ContentProviderOperation.Builder newData( String mimeType )
    {
        // The back reference to index 0 is replaced, when the batch is applied, by the id of the
        // raw contact inserted first.
        return ContentProviderOperation.newInsert( Data.CONTENT_URI )
                .withValueBackReference( Data.RAW_CONTACT_ID, 0 )
                .withValue( Data.MIMETYPE, mimeType );
    }

    private static void addPhone( ArrayList<ContentProviderOperation> operations, String number, int type, String label )
    {
        if ( TextUtils.isEmpty( number ) )
        {
            return;
        }
        ContentProviderOperation.Builder builder = newData( CommonDataKinds.Phone.CONTENT_ITEM_TYPE )
                .withValue( CommonDataKinds.Phone.NUMBER, number )
                .withValue( CommonDataKinds.Phone.TYPE, type );
        // The label only means something for the custom type, so other numbers get none.
        if ( type == CommonDataKinds.Phone.TYPE_CUSTOM )
        {
            builder.withValue( CommonDataKinds.Phone.LABEL, label );
        }
        operations.add( builder.build() );
    }

    private static void addWebsite( ArrayList<ContentProviderOperation> operations, String url )
    {
        if ( TextUtils.isEmpty( url ) )
        {
            return;
        }
        operations.add( newData( CommonDataKinds.Website.CONTENT_ITEM_TYPE )
                .withValue( CommonDataKinds.Website.URL, url )
                .withValue( CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_WORK )
                .build() );
    }
}
