/*
 * Groups contacts read from a database Cursor into sections keyed by the first character of each
 * name, and binds them to RecyclerView rows. swapCursor empties the shared section list, turns
 * each cursor row into a ContactListItem, and files it under its section before notifying the
 * adapter. Item rows show an avatar image, initials or a default drawable, plus name, job title
 * and organization, while header rows show the section title. Subclasses supply
 * onCreateViewHolder.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.adapter;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.view.ListSectionedRecyclerViewAdapter;
import com.pelnenix.view.PersonAvatarPendingImageLayout;
import com.pelnenix.view.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContactsListRecyclerAdapter extends ListSectionedRecyclerViewAdapter {

	protected static class ContactListItem {
		String avatarUrl;
		String displayName;
		String firstName;
		String lastName;
		String suffix;
		String title;
		String status;
		String oid;
		String organization;

		/**
		 * Reads the row the cursor currently points at, looking each column up by name, so the
		 * caller must position the cursor first.
		 */
		protected ContactListItem(Cursor cursor) {

			avatarUrl = cursor.getString(
					cursor.getColumnIndex("avatar_url"));

			displayName = cursor.getString(
					cursor.getColumnIndex("display_name"));

			firstName = cursor.getString(
					cursor.getColumnIndex("first_name"));

			lastName = cursor.getString(
					cursor.getColumnIndex("last_name"));

			suffix = cursor.getString(
					cursor.getColumnIndex("suffix"));

			title = cursor.getString(
					cursor.getColumnIndex("job_title"));

			status = cursor.getString(
					cursor.getColumnIndex("status"));

			oid = cursor.getString(
					cursor.getColumnIndex("oid"));

			organization = cursor.getString(
					cursor.getColumnIndex("organization_name"));
		}

		protected FullName getFullName() {
			FullName fullName = new FullName(firstName, lastName, displayName, suffix);
			return fullName;
		}
	}

	protected static class ContactListSection
			extends SectionedRecyclerViewAdapter.Section {

		protected ContactListSection(String title, List<ContactListItem> list) {
			super(title, list);
		}

	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	protected class SectionHeaderViewHolder extends ViewHolder {
		TextView header;

		SectionHeaderViewHolder(View v) {
			super(v);
			header = v.findViewById(R.id.list_header_title);
		}

		public void bind(SectionedRecyclerViewAdapter.Section section) {
			header.setText(section.getTitle());
		}
	}

	class ItemViewHolder extends ViewHolder {

		PersonAvatarPendingImageLayout contactThumbnail;
		TextView contactName;
		TextView title;
		TextView organization;

		ItemViewHolder(View v) {
			super(v);
			contactThumbnail = v.findViewById(R.id.contact_list_item_async_image_layout);
			contactName = v.findViewById(R.id.cc_my_contact_contact_name);
			title = v.findViewById(R.id.cc_my_contact_contact_title);
			organization = v.findViewById(R.id.cc_my_contact_contact_organization);
		}

		void bindView(ContactListItem item) {
			// This FullName variant, with the extra argument, produces the initials text, whose
			// emptiness decides the second branch below.
			String initials = new FullName(item.firstName, item.lastName, item.displayName, item.suffix, 202).toString();
			// A non-empty avatar URL wins, then non-empty initials, else the default drawable.
			// Each branch sets the visibility of both views because recycled holders may keep the
			// state of an earlier contact.
			if (!TextUtils.isEmpty(item.avatarUrl)) {
				contactThumbnail.getInitialsTextView().setVisibility(View.GONE);
				contactThumbnail.getImageView().setVisibility(View.VISIBLE);
				ImageLoader.Options options = new ImageLoader.Options() {{
					fitCenter = true;
					dontAnimate = true;
					placeHolderId = R.drawable.default_avatar_round;
				}};
				ImageLoader.loadImage(contactThumbnail.getImageView(), item.avatarUrl, options);
			} else if (!TextUtils.isEmpty(initials)) {
				contactThumbnail.getInitialsTextView().setText(initials);
				contactThumbnail.getInitialsTextView().setVisibility(View.VISIBLE);
				contactThumbnail.getImageView().setVisibility(View.GONE);
			} else {
				contactThumbnail.getInitialsTextView().setVisibility(View.GONE);
				contactThumbnail.getImageView().setVisibility(View.VISIBLE);
				contactThumbnail.getImageView().setImageResource(R.drawable.default_avatar_round);
			}
			contactName.setText(new FullName(item.firstName, item.lastName, item.displayName, item.suffix).toString());
			setTextForTextView(item.title, title);
			setTextForTextView(item.organization, organization);
		}

		/**
		 * A null or empty value hides the view so no blank line is left. Visibility is set back to
		 * VISIBLE otherwise, since a recycled row may have hidden it.
		 */
		private void setTextForTextView(final String value, final TextView textView) {
			if (TextUtils.isEmpty(value)) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setText(value);
				textView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public int getItemCount(final int section) {
		// Expects a valid section index from the sectioned base adapter.
		return getSectionByIndex(section).getList().size();
	}

	@Override
	public int getSectionCount() {
		// A null section list counts as zero sections.
		return getSections() != null ? getSections().size() : 0;
	}

	@Override
	public abstract ViewHolder onCreateViewHolder(final ViewGroup parent, final int resource);

	/**
	 * The sections are rebuilt from scratch, so a full notifyDataSetChanged is used rather than
	 * per-item notifications.
	 */
	public void swapCursor(Cursor cursor) {
		processCursor(cursor);
		notifyDataSetChanged();
	}

	private void processCursor(Cursor cursor) {
		// Clearing happens before the null check, so passing a null or empty cursor leaves the
		// list empty.
		getSections().clear();
		//throw out null cursors or empty cursors
		if (cursor == null || cursor.getCount() < 1) {
			return;
		}
		//Make sure we start at the beginning of the cursor
		cursor.moveToFirst();
		// do-while because moveToFirst already placed the cursor on the first row, and the count
		// check guarantees at least one row.
		do {
			ContactListItem contact = new ContactListItem(cursor);
			addToSections(contact);
		} while (cursor.moveToNext());
	}

	private void addToSections(ContactListItem contact) {
		// Locks on the list object returned by getSections while it is read and changed.
		synchronized (getSections()) {
			//Add to the section for the first letter of the name, creating it if needed.
			String name = contact.getFullName().toString();
			// For example, a full name "ada Lovelace" gives title "A". An empty name goes under
			// "#".
			String title = TextUtils.isEmpty(name) ? "#" : name.substring(0, 1).toUpperCase();
			// Sections appear in the order their first contact appears in the cursor. For example,
			// rows Alan, Bob, Ada give section A holding Alan and Ada, then section B holding Bob.
			if (getSections().size() == 0 || !sectionsContains(title)) {
				List<ContactListItem> items = new ArrayList<>();
				items.add(contact);
				getSections().add(new ContactListSection(title, items));
			} else {
				SectionedRecyclerViewAdapter.Section section = getSectionByTitle(title);
				section.getList().add(contact);
			}
		}
	}
}
