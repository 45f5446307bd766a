/*
 * Supplies a single banner row to a RecyclerViewDataBindAdapter, built in code as a horizontal
 * LinearLayout with a text view and a close button. The row exists while dismissed is false.
 * Tapping close sets the flag, tells the adapter the row was removed, and then calls the
 * callback's onDismiss. The flag lives only in this object and is never reset.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.AlertBannerCallback;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;

/**
 * A banner row calling the user to an action: tapping it runs the callback's click, its close button dismisses
 * it (the row goes away)
 */
public class AlertBannerDataBinder extends RecyclerViewDataBinder<AlertBannerDataBinder.ViewHolder> {

    private final String text;
    private final AlertBannerCallback callback;
    /**
     * A separate reference to the adapter is kept so the close listener can look up this binder's
     * position and report the removal.
     */
    private final RecyclerViewDataBindAdapter adapter;
    private boolean dismissed;

    public AlertBannerDataBinder(RecyclerViewDataBindAdapter adapter, String text, AlertBannerCallback callback) {
        super(adapter);
        this.adapter = adapter;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_standard);

        LinearLayout banner = new LinearLayout(context);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setPadding(padding, padding, padding, padding);
        // RecyclerView.LayoutParams are used because this view becomes a RecyclerView item,
        // filling the width and wrapping its height.
        banner.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(context);
        // Zero width with weight 1 gives the text whatever space the close button leaves, so long
        // text wraps instead of pushing the button out.
        banner.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        ImageButton close = new ImageButton(context);
        close.setImageResource(R.drawable.ic_toolbar_close);
        // Removing the background drops the default button frame, leaving only the icon.
        close.setBackground(null);
        close.setContentDescription(context.getString(android.R.string.cancel));
        banner.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ViewHolder(banner, textView, close);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(text);
        // Both listeners are replaced on every bind because holders are reused.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBannerClick();
                }
            }
        });
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at click time rather than taken from bind's argument,
                // because rows before the banner may have changed since bind. dismissed is set
                // before notifyItemRemoved, so the count the adapter reports already matches the
                // removal.
                int position = adapter.getPosition(AlertBannerDataBinder.this, 0);
                dismissed = true;
                adapter.notifyItemRemoved(position);
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 1 until the user closes the banner, and 0 after.
        return dismissed ? 0 : 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageButton close;

        ViewHolder(View itemView, TextView text, ImageButton close) {
            super(itemView);
            this.text = text;
            this.close = close;
        }
    }
}
