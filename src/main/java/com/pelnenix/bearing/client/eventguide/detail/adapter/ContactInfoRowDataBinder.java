/*
 * Binds a list of contact rows to recycled row views, choosing one of three alternative
 * sub-layouts for each row from the row's integer type. bindViewHolder passes each row to a setup
 * method that shows one layout and hides the other two, then stores the row model as the view's
 * tag. A single shared click listener is attached once when a holder is created. At click time it
 * reads that tag and starts a dialer, email or map intent depending on the type. Subitem rows of
 * type 4 instead put their own listener on the text view, which opens the text as a web link.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.ContactInfoRow;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.util.List;

public class ContactInfoRowDataBinder extends RecyclerViewDataBinder<ContactInfoRowDataBinder.ViewHolder> {

    // ********************************************************************
    // Instance variables
    // ********************************************************************

    private List<ContactInfoRow> contactInfoList;
    /**
     * Created on first use by getOnCLickListener and shared by every row view this binder
     * inflates. It holds no row state, since each click reads the row from the clicked view's tag.
     */
    private View.OnClickListener clickListener;

    // ********************************************************************
    // Instance methods
    // ********************************************************************

    public ContactInfoRowDataBinder(RecyclerViewDataBindAdapter adapter, List<ContactInfoRow> contactInfoList) {
        super(adapter);

        // Kept by reference, not copied, so getItemCount and binding follow whatever the caller's
        // list holds at the time.
        this.contactInfoList = contactInfoList;
    }

    @Override
    public int getItemCount() {
        return contactInfoList.size();
    }

    // ********************************************************************
    // Super methods
    // ********************************************************************

    @Override
    public ViewHolder newViewHolder(ViewGroup holder) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself, while the
        // parent still supplies layout params.
        View itemView = LayoutInflater.from(holder.getContext()).inflate(R.layout.view_detail_contact_info_row_main, holder, false);
        // Attached once per holder, not on each bind. It still works after recycling only because
        // bindViewHolder refreshes the view's tag every time.
        itemView.setOnClickListener(getOnCLickListener());
        return new ViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        ContactInfoRow itemData = contactInfoList.get(position);
        // Type mapping in this class: 0 is header-only, 1 and 3 are regular rows (3 with a phone
        // icon), 2 and 4 are subitems, and 5 is a custom field. Any other type changes no views.
        switch (itemData.getType()) {
            case 0:
                setupHeaderOnlyView(itemData, holder, position);
                break;
            case 1:
            case 3:
                setupRegularItemView(itemData, holder, position);
                break;
            case 2:
            case 4:
                setupSubitemView(itemData, holder);
                break;
            case 5:
                setupCustomFieldView(itemData, holder, position);
                break;
            default:
        }
        // Set for every type, unknown ones included. The shared click listener reads this tag to
        // choose an action, so a recycled view must not keep an earlier row's tag.
        holder.itemView.setTag(itemData);
    }

    // ********************************************************************
    // Helper classes and methods
    // ********************************************************************

    /**
     * Set up a view that has the format of a regular item in the list, with a phone icon
     * unless the row is an address.
     * This row may have one or both of a title and detail.
     *
     * @param itemData The model object associated with this row.
     * @param holder The view holder for this row.
     * @param position The position of this row in the list.
     */
    private void setupRegularItemView(ContactInfoRow itemData, ViewHolder holder, int position) {
        // Every setup method sets all three layouts' visibility, because a recycled holder may
        // last have shown a different row type.
        holder.regularLayout.setVisibility(View.VISIBLE);
        holder.subitemLayout.setVisibility(View.GONE);
        holder.subheaderLayout.setVisibility(View.GONE);

        // The first row shows no divider; for example, position 0 gives GONE and position 2 gives
        // VISIBLE.
        holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // Clickable so the shared listener fires. Type 1 opens the map with the detail as the
        // address, and type 3 opens the dialer with the detail as the number.
        holder.itemView.setClickable(true);
        holder.name.setText(itemData.getTitle());
        // Type 1 is drawn without an icon. Type 3, the only other type routed here, gets the phone
        // icon.
        if (itemData.getType() == 1) {
            holder.icon.setVisibility(View.GONE);
        }
        else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.phone);
        }
        holder.detail.setText(itemData.getDetail());
    }

    /**
     * Sets up a view that has the format of a subheader (normal text in ALL CAPS) if the title
     * field is present and has the format of a divider if the title field is absent.
     *
     * @param itemData The model object associated with this row.
     * @param holder The view holder for this row.
     * @param position The position of this row in the list.
     */
    private void setupHeaderOnlyView(ContactInfoRow itemData, ViewHolder holder, int position) {
        holder.regularLayout.setVisibility(View.GONE);
        holder.subitemLayout.setVisibility(View.GONE);
        holder.subheaderLayout.setVisibility(View.VISIBLE);

        // Header rows take no clicks, and the shared listener has no case for type 0 either.
        holder.itemView.setClickable(false);

        String headerText = itemData.getTitle();
        holder.subheader.setText(headerText);

        // A null or empty title hides the subheader text entirely.
        if (TextUtils.isEmpty(headerText)) {
            holder.subheader.setVisibility(View.GONE);
        }
        else {
            holder.subheader.setVisibility(View.VISIBLE);
            holder.subheader.setText(headerText);
        }

        // Worked cases: position 0 with a title shows the text but no divider, position 4 with a
        // title shows both, and any position with an empty title shows neither.
        holder.subheaderDivider.setVisibility(position == 0 || TextUtils.isEmpty(headerText) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets up a view that has the format of a subitem.
     * This row may have an icon and detail.
     * This row may be clickable or not.
     *
     * @param itemData The model object associated with this row.
     * @param holder The view holder for this row.
     */
    private void setupSubitemView(final ContactInfoRow itemData, final ViewHolder holder) {
        // Only type 2 counts as clickable here; type 4 is the other type routed to this method.
        final boolean clickable = itemData.getType() == 2;

        holder.regularLayout.setVisibility(View.GONE);
        holder.subitemLayout.setVisibility(View.VISIBLE);
        holder.subheaderLayout.setVisibility(View.GONE);

        holder.subitemIcon.setVisibility(clickable ? View.VISIBLE : View.GONE);
        holder.subitemText.setText(itemData.getDetail());

        if (clickable) {
            // If this detail is clickable, we don't want anything to break it.
            holder.itemView.setClickable(true);
            // The text loses its own background and stops taking clicks, so touches reach the row
            // view. For type 2 the row's shared listener then opens an email to the detail.
            holder.subitemText.setBackground(null);
            holder.subitemText.setClickable(false);
        }
        else {
            // For type 4 the row itself takes no taps. The text view alone handles them and shows
            // the list selector background as feedback.
            holder.itemView.setClickable(false);
            holder.subitemText.setBackgroundResource(R.drawable.list_selector_schedule);
            // Built from the text just set from the detail, so the underline spans the whole
            // string; for example, a 20-character detail gets a span from 0 to 20.
            SpannableString linkedText = new SpannableString(holder.subitemText.getText().toString());
            linkedText.setSpan(new UnderlineSpan(), 0, linkedText.length(), 0);
            holder.subitemText.setText(linkedText);
            holder.subitemText.setClickable(true);
            holder.subitemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL is read back from the tapped view at click time, not captured at
                    // bind time, so it is whatever the text view shows then.
                    String webURL = ((TextView)view).getText().toString();
                    IntentBuilder intentBuilder = new IntentBuilder();

                    try {
                        // buildIntentFromUrl signals an unusable URL by throwing
                        // NullIntentException, and in that case no activity is started.
                        view.getContext().startActivity(intentBuilder.buildIntentFromUrl(view.getContext(), webURL));
                    }
                    catch (NullIntentException e) {
                        // No action taken
                    }

                    // Logged after the try block, so the web page metric is recorded whether or
                    // not an activity was started.
                    AnalyticsEngine.logExternalWebPageMetrics(TrackedParameterContext.ACTION_CONTEXT_DETAIL, webURL);
                }
            });
        }
    }

    private void setupCustomFieldView(ContactInfoRow itemData, ViewHolder holder, int position) {
        holder.regularLayout.setVisibility(View.VISIBLE);
        holder.subitemLayout.setVisibility(View.GONE);
        holder.subheaderLayout.setVisibility(View.GONE);

        holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // Custom field rows reuse the regular layout but have no icon and take no clicks. The
        // shared listener has no case for type 5.
        holder.itemView.setClickable(false);
        holder.name.setText(itemData.getTitle());
        holder.icon.setVisibility(View.GONE);
        holder.detail.setText(itemData.getDetail());
    }

    /**
     * @return One specific click listener that handles all of the view clicks in the list.
     */
    private View.OnClickListener getOnCLickListener() {
        // Created on the first call; later calls return the same instance, so every holder shares
        // one listener.
        if (null == clickListener) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object viewTag = view.getTag();
                    // Views without a row model as their tag are ignored.
                    if (viewTag instanceof ContactInfoRow) {
                        ContactInfoRow itemData = ((ContactInfoRow) viewTag);
                        // Types 0, 4 and 5 fall to default and do nothing here. Type 4 handles
                        // taps on its text view instead.
                        switch (itemData.getType()) {
                            case 3:
                                openDialer(view.getContext(), itemData.getDetail());
                                break;
                            case 2:
                                openEmail(view.getContext(), itemData.getDetail());
                                break;
                            case 1:
                                openMap(view.getContext(), itemData.getDetail());
                                break;
                            default:
                        }
                    }
                }
            };
        }
        return clickListener;
    }

    private void openMap(Context context, String address) {
        Uri uri = Uri.parse("geo:0,0?").buildUpon().appendQueryParameter("q", address).build();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // resolveActivity returns null when no installed app handles the intent. Checking first
        // avoids the ActivityNotFoundException that startActivity would throw.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
        // The analytics event is logged even when no app could open the location.
        AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_DETAIL, "geo:", "");
    }

    private void openDialer(Context context, String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The detail is appended as-is after tel:, so "+1 555 0100" becomes "tel:+1 555 0100".
        intent.setData(Uri.parse("tel:" + phoneNumber));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
        AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_DETAIL, "tel:", "");
    }

    private void openEmail(Context context, String emailAddress) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // SENDTO with a bare mailto: URI targets email apps. The recipient travels in EXTRA_EMAIL
        // as a one-element array.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailAddress});
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
        AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_DETAIL, "mailto:", "");
    }

    // ********************************************************************
    // Helper classes
    // ********************************************************************

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Regular layout views, used by types 1, 3 and 5.
         */
        View regularLayout;
        ImageView icon;
        TextView name;
        TextView detail;
        View divider;

        /**
         * Subheader layout views, used by type 0.
         */
        View subheaderLayout;
        TextView subheader;
        View subheaderDivider;

        /**
         * Subitem layout views, used by types 2 and 4.
         */
        View subitemLayout;
        ImageView subitemIcon;
        TextView subitemText;

        public ViewHolder(View itemView) {
            super(itemView);
            // Each view is looked up once per inflated row, so every later bind reuses these
            // references.
            regularLayout = itemView.findViewById(R.id.view_detail_contact_info_row_regular_layout);
            icon = (ImageView) itemView.findViewById(R.id.view_detail_contact_info_icon);
            name = (TextView) itemView.findViewById(R.id.view_detail_contact_info_name);
            detail = (TextView) itemView.findViewById(R.id.view_detail_contact_info_detail);
            divider = itemView.findViewById(R.id.view_detail_contact_info_divider);

            subheaderLayout = itemView.findViewById(R.id.view_detail_contact_info_row_subheader_layout);
            subheader = (TextView) itemView.findViewById(R.id.view_detail_contact_info_subheader);
            subheaderDivider = itemView.findViewById(R.id.view_detail_contact_info_subheader_divider);

            subitemLayout = itemView.findViewById(R.id.view_detail_contact_info_row_subitem_layout);
            subitemIcon = (ImageView) itemView.findViewById(R.id.view_detail_contact_info_subitem_icon);
            subitemText = (TextView) itemView.findViewById(R.id.view_detail_contact_info_subitem_detail);
        }
    }
}
