/*
 * Binds a single section showing a contactable person's name, job title, company, avatar, an
 * optional warning line and a bar of action buttons. The section always reports one item and reads
 * everything from the model passed in at construction; a null model leaves the view unbound.
 * Button taps are forwarded to the model's callback with a button id: 0 for note, 1 for message, 2
 * for contact and 3 for meeting. The button bar appears only when new
 * OpenedEvent().isMyStuffEnabled() and the model's isVisibleOnAttendeeList() are both true.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.DetailButtonUtil;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.ContactablePersonDetailMainSection;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.view.PersonAvatarPendingImageLayout;
import com.pelnenix.view.StyledCustomToggleButton;
import com.pelnenix.view.glide.TintableTarget;

public class ContactablePersonMainSectionDataBinder extends RecyclerViewDataBinder<ContactablePersonMainSectionDataBinder.ViewHolder> {

    /**
     * Held by reference and read again on each bind, so changes to the model appear the next time
     * the section is bound.
     */
    private ContactablePersonDetailMainSection data;

    public ContactablePersonMainSectionDataBinder(RecyclerViewDataBindAdapter adapter, ContactablePersonDetailMainSection data) {
        super(adapter);
        this.data = data;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup holder) {
        View view = LayoutInflater.from(holder.getContext()).inflate(R.layout.view_attendee_detail_main_section, holder, false);
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        // A null model binds nothing, leaving the inflated layout's defaults or a recycled
        // holder's last state in place.
        if (data == null) {
            return;
        }

        // Each text view is hidden when its value is null or empty, so missing fields leave no
        // blank lines.
        setupTextView(holder.name, data.getName());
        setupTextView(holder.title, data.getJobTitle());
        setupTextView(holder.company, data.getCompany());

        // Avatar precedence is image URL first, then initials, then the default drawable. For
        // example, a person with initials but no URL shows the initials.
        if (!TextUtils.isEmpty(data.getImageUrl())) {
            // Launch the image download & Swap in the image when it's loaded
            holder.avatarLayout.getInitialsTextView().setVisibility(View.GONE);
            holder.avatarLayout.getProgressBar().setVisibility(View.VISIBLE);
            holder.avatarLayout.getImageView().setVisibility(View.VISIBLE);
            // Loads the URL into the avatar's image view through a TintableTarget using
            // cc_medium_grey and default ImageLoader options.
            ImageLoader.loadImage(new TintableTarget(holder.avatarLayout.getImageView(), false, R.color.cc_medium_grey), data.getImageUrl(), new ImageLoader.Options());
        }
        else if (!TextUtils.isEmpty(getData().getInitials())) {
            // No image so setup initials
            holder.avatarLayout.getInitialsTextView().setText(getData().getInitials());
            holder.avatarLayout.getInitialsTextView().setVisibility(View.VISIBLE);
            holder.avatarLayout.getProgressBar().setVisibility(View.GONE);
            holder.avatarLayout.getImageView().setVisibility(View.GONE);
        }
        else {  // Hide everything and use default
            holder.avatarLayout.getInitialsTextView().setVisibility(View.GONE);
            holder.avatarLayout.getProgressBar().setVisibility(View.GONE);
            holder.avatarLayout.getImageView().setVisibility(View.VISIBLE);
            holder.avatarLayout.getImageView().setImageResource(R.drawable.default_contact_avatar);
        }

        // Check status to determine what to show in (Inactive State)
        if (data.getWarningTextRes() == 0) {
            // A warning resource id of 0 means no warning. Android never assigns 0 as a valid
            // resource id, so it works as the "none" value.
            holder.inactiveState.setVisibility(View.GONE);
        } else {
            holder.inactiveState.setVisibility(View.VISIBLE);
            holder.inactiveState.setText(data.getWarningTextRes());
        }

        // A new OpenedEvent is created on every bind to read isMyStuffEnabled. Both checks must
        // pass before any button is configured.
        if (new OpenedEvent().isMyStuffEnabled()  && data.isVisibleOnAttendeeList()) { // Show contact buttons
            holder.divider.setVisibility(View.VISIBLE);
            holder.mainButtonbar.setVisibility(View.VISIBLE);
            setupNoteButton(holder.noteButton);
            setupMessageButton(holder.messageButton);
            setupContactButton(holder.contactButton);
            setupMeetingButton(holder.meetingButton);
        } else {    // Hide contact buttons and all their supporting widgets
            holder.divider.setVisibility(View.GONE);
            holder.mainButtonbar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the text when it is non-empty and hides the view otherwise, so callers need no null
     * checks.
     */
    private void setupTextView(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
        else {
            textView.setVisibility(View.GONE);
        }
    }

    private void setupNoteButton(StyledCustomToggleButton button) {
        // Styling
        button.setCheckedState(data.shouldFillNoteButton());
        DetailButtonUtil.setDetailButtonText(button, DetailButtonUtil.DetailButtonType.NOTE);

        // Click Listeners
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is read at click time, so one set on the model after binding is
                // still used. A null callback makes the tap do nothing.
                ContactablePersonDetailMainCallback callback = data.getCallback();
                if (callback != null) {
                    callback.bottomButtonClicked(0);
                }
            }
        });
    }

    private void setupMessageButton(StyledCustomToggleButton button) {

        // Styling ...
        button.setCheckedState(data.shouldFillMessagingIcon());

        // Click Listeners
        if (!data.shouldAddMessagingIcon()) {
            // Returns before the label and listener are set; the checked state above has already
            // been applied.
            button.setVisibility(View.GONE);
            return;
        }

        DetailButtonUtil.setDetailButtonText(button, DetailButtonUtil.DetailButtonType.MESSAGE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbackToMain(1);
            }
        });
    }

    private void setupContactButton(StyledCustomToggleButton button) {
        // Default styling
        button.setCheckedState(false);
        // Clickable is off by default so only state 1 accepts taps. Calling setOnClickListener in
        // that case makes the button clickable again.
        button.setClickable(false);

        // States: 0 hides the button, 2 shows the pending icon with the checked-in text colour, 3
        // shows the accepted icon in the checked state, and 1 is the only state that sends
        // callback id 2.
        switch (data.getContactButtonState()) {
            case 0:
                // Hide contact button
                button.setVisibility(View.GONE);
                break;
            case 2:
                DetailButtonUtil.setDetailButtonText(button, DetailButtonUtil.DetailButtonType.CONTACT);
                button.setTextColor(ContextCompat.getColor(button.getContext(), R.color.session_detail_checked_in_text));
                Drawable imgPending = button.getContext().getDrawable(R.drawable.icon_contact_pending);
                button.setCompoundDrawablesWithIntrinsicBounds(null, imgPending, null, null);
                break;
            case 3:
                Drawable imgAccepted = button.getContext().getDrawable(R.drawable.icon_contact_accepted);
                button.setCompoundDrawablesWithIntrinsicBounds(null, imgAccepted, null, null);
                button.setCheckedState(true);
                DetailButtonUtil.setDetailButtonText(button, DetailButtonUtil.DetailButtonType.CONTACT);
                // Check the button, don't need to handle click
                break;
            case 1:
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callbackToMain(2);
                    }
                });
                break;
            default:
        }
    }

    private void setupMeetingButton(StyledCustomToggleButton button) {
        // Default styling
        button.setCheckedState(false);

        // Without a meeting icon the button is hidden and gets no listener; otherwise a tap sends
        // callback id 3.
        if (!data.shouldAddMeetingIcon()) {
            button.setVisibility(View.GONE);
            return;
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbackToMain(3);
            }
        });
    }

    /**
     * Shared forwarding for the message, contact and meeting buttons. It reads the callback at
     * click time and ignores a null one.
     */
    private void callbackToMain(int buttonId) {
        ContactablePersonDetailMainCallback callback = data.getCallback();
        if (callback != null) {
            callback.bottomButtonClicked(buttonId);
        }
    }

    @Override
    public int getItemCount() {
        // The whole section is one row regardless of the model, even when the model is null.
        return 1;
    }

    public ContactablePersonDetailMainSection getData() {
        return data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mainButtonbar;
        public View divider;
        PersonAvatarPendingImageLayout avatarLayout;

        TextView name;
        TextView company;
        TextView title;
        TextView inactiveState;

        StyledCustomToggleButton noteButton;
        StyledCustomToggleButton messageButton;
        StyledCustomToggleButton contactButton;
        StyledCustomToggleButton meetingButton;

        public ViewHolder(View view) {
            super(view);

            // Views are looked up once per inflated section, so every bind reuses these
            // references.
            name = (TextView) view.findViewById(R.id.view_attendee_detail_name);
            company = (TextView) view.findViewById(R.id.view_attendee_detail_company);
            title = (TextView) view.findViewById(R.id.view_attendee_detail_job_title);
            inactiveState = (TextView) view.findViewById(R.id.view_attendee_inactive_state);
            avatarLayout = (PersonAvatarPendingImageLayout) view.findViewById(R.id.view_attendee_detail_avatar_container);

            noteButton = (StyledCustomToggleButton) view.findViewById(R.id.view_attendee_detail_buttonbar_note);
            messageButton = (StyledCustomToggleButton) view.findViewById(R.id.view_attendee_detail_buttonbar_message);
            contactButton = (StyledCustomToggleButton) view.findViewById(R.id.view_attendee_detail_buttonbar_contact);
            meetingButton = (StyledCustomToggleButton) view.findViewById(R.id.view_attendee_detail_buttonbar_meeting);

            divider = view.findViewById(R.id.view_attendee_divider);
            mainButtonbar = (LinearLayout) view.findViewById(R.id.view_attendee_detail_main_buttonbar);
        }
    }
}
