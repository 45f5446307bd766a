/*
 * Binds the single header row of a person detail screen: a photo or default avatar, name, job
 * title, organization, and a note/bookmark button bar. The section object passed in supplies both
 * the values and, through getDetailMainCallback, the receiver for button taps. The buttons only
 * report an index, 0 for note and 1 for bookmark, and leave the action itself to that callback.
 * The button bar and its divider appear only while new OpenedEvent().isMyStuffEnabled() returns
 * true.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.DetailButtonUtil;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.PersonDetailMainSection;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.PendingImageLayout;
import com.pelnenix.view.StyledCustomToggleButton;
import com.pelnenix.view.glide.TintableTarget;

public class PersonMainSectionDataBinder extends RecyclerViewDataBinder<PersonMainSectionDataBinder.ViewHolder> {

    /**
     * Log tag for the warning written when an image load throws.
     */
    private static final String TAG = PersonMainSectionDataBinder.class.getSimpleName();

	private PersonDetailMainSection data;

	public PersonMainSectionDataBinder(RecyclerViewDataBindAdapter dataBindAdapter, PersonDetailMainSection mainSection) {
		super(dataBindAdapter);
		data = mainSection;
	}

	@Override
	public ViewHolder newViewHolder(ViewGroup parent) {

        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.view_person_detail_main_section, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void bindViewHolder(ViewHolder holder, int position) {
		if (data == null) {
			return;
		}

		// The photo/avatar choice runs only while both views are GONE. On a holder that has
		// already shown one of them, later binds leave the image as it is and do not reload it.
		if (holder.mainImage.getVisibility() == View.GONE && holder.defaultAvatar.getVisibility() == View.GONE) {
			if (!(TextUtils.isEmpty(data.getImageUrl()))) {

                // Visibility is switched before the load starts. If ImageLoader throws
                // IllegalArgumentException, the image layout stays visible with the avatar hidden,
                // and only a warning is logged.
                try {
                    holder.mainImage.setVisibility(View.VISIBLE);
                    holder.defaultAvatar.setVisibility(View.GONE);

                    ImageLoader.loadImage(new TintableTarget(holder.mainImage.getImageView(), false, R.color.cc_medium_grey), data.getImageUrl(), new ImageLoader.Options() {
                        {
                            fitCenter = true;
                            crossFade = true;
                        }
                    });
                } catch (IllegalArgumentException ex) {
                    CCLogger.warn(TAG, "bindViewHolder: " + ex.getMessage());
                }
            } else {
				// With no image URL, the default avatar stands in for the photo.
				holder.mainImage.setVisibility(View.GONE);
				holder.defaultAvatar.setVisibility(View.VISIBLE);
			}
		}

        // Setup the text fields
        setupTextView(holder.name, data.getName());
        setupTextView(holder.jobTitle, data.getJobTitle());
        setupTextView(holder.organization, data.getOrganization());

        // Setup the buttonbar
        if (new OpenedEvent().isMyStuffEnabled()) {
            holder.buttonArea.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            setupNoteButton(holder.noteButton);
            setupBookmarkButton(holder.bookmarkButton);
        } else {
            holder.buttonArea.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }
    }

    /**
     * Non-empty text is shown. Empty or null text collapses the view with GONE, so the missing
     * field takes no space rather than leaving a blank line.
     */
    private void setupTextView(TextView textView, String descriptor) {
        if (!TextUtils.isEmpty(descriptor)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(descriptor);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * The checked state mirrors data.hasNote() at bind time. The click listener below does not
     * change it, so it is refreshed only when the row is bound again.
     */
    private void setupNoteButton(StyledCustomToggleButton noteButton){
        noteButton.setCheckedState(data.hasNote());
        DetailButtonUtil.setDetailButtonText(noteButton, DetailButtonUtil.DetailButtonType.NOTE);

        noteButton.setOnClickListener(v -> {
            // The callback is read from the section at click time rather than captured at bind
            // time, so a callback set after binding is still used. With none set, the tap does
            // nothing.
            BasicDetailMainCallback callback = data.getDetailMainCallback();
            if (callback != null){
                callback.bottomButtonClicked(0);
            }
        });
    }

    /**
     * Same pattern as the note button, using isBookmarked() for the state and index 1 for the
     * callback.
     */
    private void setupBookmarkButton(StyledCustomToggleButton bookmarkButton){
        bookmarkButton.setCheckedState(data.isBookmarked());
        DetailButtonUtil.setDetailButtonText(bookmarkButton, DetailButtonUtil.DetailButtonType.BOOKMARK);

        bookmarkButton.setOnClickListener(v -> {
            BasicDetailMainCallback callback = data.getDetailMainCallback();
            if (callback != null){
                callback.bottomButtonClicked(1);
            }
        });
    }

	@Override
	public int getItemCount() {
		return 1;
	}

    /**
     * Looks up every view of the row once. The button-bar views are fetched even when the bar will
     * be hidden, so a later bind can show them without another lookup.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
		PendingImageLayout mainImage;
        View defaultAvatar;
        TextView name;
        TextView jobTitle;
        TextView organization;

        public View buttonArea;
        public View divider;
        StyledCustomToggleButton noteButton;
        StyledCustomToggleButton bookmarkButton;

        public ViewHolder(View itemView) {
            super(itemView);

            mainImage = (PendingImageLayout) itemView.findViewById(R.id.view_person_detail_main_image);
            defaultAvatar = itemView.findViewById(R.id.default_avatar);
            name = (TextView) itemView.findViewById(R.id.view_person_detail_name);
            jobTitle = (TextView) itemView.findViewById(R.id.view_person_detail_job_title);
            organization = (TextView) itemView.findViewById(R.id.view_person_detail_organization);

            divider = itemView.findViewById(R.id.view_person_detail_divider);
            buttonArea = itemView.findViewById(R.id.view_person_detail_main_buttonbar);
            noteButton = (StyledCustomToggleButton) itemView.findViewById(R.id.view_basic_detail_buttonbar_note);
            bookmarkButton = (StyledCustomToggleButton) itemView.findViewById(R.id.view_basic_detail_buttonbar_bookmark);

        }
	}

}
