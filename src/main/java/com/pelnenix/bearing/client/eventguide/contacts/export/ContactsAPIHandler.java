/*
 * Exports selected app contacts into the device contacts provider under a contact group named
 * after the selected event, and reports which selected contacts already exist in that group,
 * matched by email. Both public flows load Contact records through an "oid in (?,...)" criteria
 * built from the given oids. They then make sure the group exists by looking it up by title,
 * account name and type, and inserting it when it is missing. Export applies one provider batch
 * per contact and collects the results. Duplicate detection finds contacts by email and keeps only
 * the ids that have a membership row in the group.
 */
package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsAPIHandler {
    public static final String TAG = ContactsAPIHandler.class.getSimpleName();

    /**
     * Returns the device's Google accounts. When there are none, it returns a single placeholder
     * Account whose name comes from a string resource and whose type is "phone", so the result is
     * never empty.
     */
    public Account[] getAccounts() {
        Account[] accounts = AccountManager.get(ApplicationDelegate.getContext()).getAccountsByType("com.google");
        if (accounts.length == 0) {
            return new Account[] { new Account(ApplicationDelegate.getContext().getString(R.string.contacts_my_contacts_export_action_message), "phone") };
        }
        return accounts;
    }

    /**
     * Exports contacts to android contacts/people db.
     */
    public List<Object> exportContacts(Context context, Account selectedAccount, String... selectedOids) {
        // The criteria has one placeholder per oid, and the same array is bound as the arguments.
        // For example, two oids give "oid in (?,?)".
        List<Contact> contacts = SyncObject.findByCriteria(Contact.class, generateCriteriaFromArray("oid", selectedOids).toString(), selectedOids);

        // The group id can be -1 when the account is null or the lookup finds nothing. It is still
        // passed to the operation builder below.
        long groupId = generateContactGroup(context, selectedAccount);
        if (groupId < 0) {
            CCLogger.warn(TAG, "exportContacts: failed to generate group id.  Contact will not export a group.");
        }

        ContactContentProviderBuilder providerBuilder = new ContactContentProviderBuilder();
        List<Object> contactUris = new ArrayList<>();
        for(Contact contact : contacts)
        {
            ArrayList<ContentProviderOperation> operations = providerBuilder.generateContentProviderContactOperation(selectedAccount, contact, groupId);
            try
            {
                // Each contact is applied in its own batch. When a later contact fails, the rows
                // written for earlier contacts stay in the provider, and the results from all
                // successful batches are appended here in order.
                ContentProviderResult[] result = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                contactUris.addAll(Arrays.asList(result));
            }
            catch (OperationApplicationException
                    | RemoteException e) {
                String error = String.format("Encountered exception while exporting contacts. contact count = %s. Error message = %s", contacts.size(), e.getMessage());
                CCLogger.error(TAG, "exportContacts", error, e);
                // Returns null instead of the partial result list, so a caller cannot tell which
                // contacts were already written.
                return null;
            }
            catch(Exception e)
            {
                CCLogger.error(TAG, "exportContacts", String.format("Error exporting contact. context = %s, account = %s, oids = %s, contact = %s. Error message = %s", context, selectedAccount, Arrays.toString(selectedOids), contact, e.getLocalizedMessage()), e);

                // Logs each operation with its position in the batch, which helps locate the
                // operation the provider rejected.
                int i = 0;
                for(ContentProviderOperation operation : operations)
                {
                    CCLogger.error(TAG, "exportContacts", String.format("i = %s, operation = %s", i, operation));
                    i ++;
                }
                return null;
            }
        }

        return contactUris;
    }

	/**
	 * Helper method responsible for ensuring the contact group is generated.
	 */
	private long generateContactGroup(Context context, Account account) {
        // A group is inserted only when the lookup found none and an account is available. A null
        // account always yields -1.
        long groupId = getGroupId(context, account);
        if (groupId < 0 && account != null) {
            groupId = createContactGroup(context, account);
        }

        return groupId;
    }

	/**
	 * Returns the group id associated with the event id.
	 * 
	 * @return -1 if group does not exist, account is null, or any failure
	 *         occurs; group id otherwise.
	 */
	private long getGroupId(Context context, Account account) {
        // can't ensure group exist because account is null.
        if (account == null) {
            return -1;
        }

        String groupName = buildGroupName();
        StringBuilder whereClause = generateCriteriaForGroup(account);
		// The three bound values follow the order of the placeholders in the clause: title,
		// account name, account type. Groups flagged as deleted are excluded, so a soft-deleted
		// group leads to a new one being created.
		Cursor cursor = context.getContentResolver().query(
				Groups.CONTENT_URI, new String[] { Groups._ID }, whereClause.toString(),
				new String[] { groupName, account.name, account.type }, null);

        try { 
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // When several non-deleted groups share the title and account, the first row
                // returned is used.
                return cursor.getLong(cursor.getColumnIndex(Groups._ID));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }

	/**
	 * Helper method to persist contact group to database.
	 */
	long createContactGroup(Context context, Account account) {
		// Does not check the account for null; generateContactGroup only calls it with a non-null
		// account. The title comes from the same buildGroupName used by getGroupId, so a later
		// lookup finds this row.
		ContentValues groupValues = new ContentValues();

		groupValues.put(Groups.ACCOUNT_NAME, account.name);
		groupValues.put(Groups.ACCOUNT_TYPE, account.type);

		String groupName = buildGroupName();
		groupValues.put(Groups.TITLE, groupName);
        Uri groupUri = context.getContentResolver().insert(Groups.CONTENT_URI, groupValues);
        return ContentUris.parseId(groupUri);
    }

	/**
	 * If the selected event exists, use the event name as the group name,
	 * otherwise default to an empty string.
	 */
	private String buildGroupName() {
        String groupName = "";
        // The name depends on whichever event is selected at the time of the call. A different
        // selection between export and duplicate checks resolves to a different group.
        Event event = Event.getSelectedEvent();
        if (event != null) {
			groupName = event.getName();
        }

        return groupName;
    }

	/**
	 * Generates a sql question mark query for a group membership to an event
	 * and an account. For account, the account name, and type need to be
	 * equivalent for all rows of data. This is sqlite specific.
	 */
	private StringBuilder generateCriteriaForGroup(Account account) {
		// The clause reads title = ? and deleted = 0 and account_name = ? and account_type = ?,
		// with three placeholders.
		StringBuilder whereClause = new StringBuilder(Groups.TITLE).append(
				" = ? and ").append(
				" " + Groups.DELETED + " = 0 and ").append(
				Groups.ACCOUNT_NAME + " = ? and ").append(Groups.ACCOUNT_TYPE)
				.append(" = ?");
		
		return whereClause;
	}

    private StringBuilder generateCriteriaFromArray(String columnName, String[] patterns) {
        // Only the number of patterns matters here; the values themselves are bound later as query
        // arguments.
        StringBuilder criteria = new StringBuilder(columnName + " in (");
        for(String pattern : patterns) {
            criteria.append("?,");
        }
        // Removes the trailing comma. For example, three patterns give "col in (?,?,?)".
        criteria.deleteCharAt(criteria.toString().length() - 1);
        return criteria.append(")");
    }

    private List<Long> filterEmailCursorByGroup(Context context, String[] contactIds, long groupId) {
        Uri groupMembersUri = ContactsContract.Data.CONTENT_URI;

        final String[] projection = new String[] {ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, ContactsContract.Data.CONTACT_ID};
        // The contact ids are bound as arguments, while the group id and MIME type are written
        // into the clause directly. The Data table holds many kinds of rows, and the MIME type
        // filter keeps only group membership rows.
        StringBuilder selectionBuilder =  generateCriteriaFromArray(ContactsContract.Data.CONTACT_ID, contactIds)
                .append(" and ")
                .append(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID)
                .append(" = ")
                .append(groupId)
                .append(" and ")
                .append(ContactsContract.Data.MIMETYPE)
                .append(" = '")
                .append(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                .append("'");

        Cursor cursor = context.getContentResolver().query(groupMembersUri, projection, selectionBuilder.toString(), contactIds, null);
        // A contact id appears once for each matching membership row.
        List<Long> filtered = new ArrayList<>(contactIdsFromQuery(cursor));
        cursor.close();
        return filtered;
    }

    private List<Long> contactIdsFromQuery(Cursor cursor) {
        List<Long> contactIds = new ArrayList<>();
        // Returns an empty list for an empty cursor. The cursor's projection must include the
        // CONTACT_ID column. Afterwards the cursor is left past its last row.
        if(cursor.getCount() > 0) {
            final int idColIndex = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
            cursor.moveToFirst();
            do {
                contactIds.add(cursor.getLong(idColIndex));
            } while(cursor.moveToNext());

        }
        return contactIds;
    }

    private String[] getEmails(List<Contact> contacts) {
        List<String> emails = new ArrayList<>();
        for(Contact contact : contacts) {
            String email = contact.getDisplayEmail();
            if(!StringUtility.isNullOrEmpty(email)) {
                emails.add(email);
            }
        }

        // Contacts with a null or empty display email are skipped, so they can never be reported
        // as duplicates.
        String[] emailArray = new String[emails.size()];
        if(emailArray.length == 0) {
            CCLogger.warn(TAG, "getEmails: could not generate contact emails from contact list");
        }

        return emails.toArray(emailArray);
    }

    public List<String> getDuplicateContacts(Context context, Account selectedAccount, String... selectedOids) {
        final List<String> uniqueDuplicates = new ArrayList<>();
        List<Contact> contacts = SyncObject.findByCriteria(Contact.class, generateCriteriaFromArray("oid", selectedOids).toString(), selectedOids);

        long groupId = generateContactGroup(context, selectedAccount);
        if (groupId < 0) {
            CCLogger.warn(TAG, "exportContacts: failed to generate group id.  Contact will not export a group.");
        }

        String[] emails = getEmails(contacts);
        if(emails.length == 0) {
            // The early return keeps the in-clause from being built with no placeholders.
            return uniqueDuplicates;
        }

        StringBuilder selectionBuilder = generateCriteriaFromArray(ContactsContract.CommonDataKinds.Email.DATA, emails);
        String[] projection = new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA };
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selectionBuilder.toString(), emails, null);

        if(cursor.getCount() > 0) {
            // A contact id repeats when that contact has several email rows that match.
            List<Long> contactIds = contactIdsFromQuery(cursor);
            String[] contactIdStrings = new String[contactIds.size()];
            for(int i = 0; i < contactIds.size(); i++) {
                contactIdStrings[i] = String.valueOf(contactIds.get(i));
            }
            List<Long> uniqueContactsInGroup = filterEmailCursorByGroup(context, contactIdStrings, groupId);

            final int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            final int contactIdIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
            // Rewinds the cursor, because contactIdsFromQuery has already moved it past the last
            // row.
            cursor.moveToFirst();
            List<String> emailsFound = new ArrayList<>();
            do {
                // Matching is per row. For example, if contact 7 has a@x and is in the group, and
                // contact 9 has a@x but is not, a@x is still added from contact 7's row.
                if(uniqueContactsInGroup.contains(cursor.getLong(contactIdIndex))) {
                    emailsFound.add(cursor.getString(index));
                }
            } while (cursor.moveToNext());

            cursor.close();

            for(Contact contact : contacts) {
                // The comparison is an exact string match against the provider's stored email, so
                // a difference in letter case is not counted. Every selected contact whose email
                // matches is reported, even when several share that email.
                if(emailsFound.contains(contact.getDisplayEmail())) {
                    uniqueDuplicates.add(contact.getOid());
                }
            }
        } else {
            cursor.close();
        }

        return uniqueDuplicates;
    }
}
