package com.pelnenix.bearing.client.eventguide.banner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.model.Banner;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.util.analytics.TrackedActionType;

/**
 * The rotating banner of the guide's home: while it is on screen it is bound to {@link BannerService}, whose
 * rotation tells it when to show the next banner's header image; it hides when there is no banner. A tap on it
 * logs the tap and shows the banner's body image.
 */
public class BannerView extends AppCompatImageView implements IBannerServiceDelegate, ServiceConnection {

    private BannerService service;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        setOnClickListener(this::showBody);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().bindService(new Intent(getContext(), BannerService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (service != null) {
            service.setDelegate(null);
            service = null;
        }
        getContext().unbindService(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder instanceof BannerService.BannerServiceBinder) {
            service = ((BannerService.BannerServiceBinder) binder).getService();
            service.setDelegate(this);
        }
        bannerTimerFired();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    @Override
    public void bannerTimerFired() {
        Banner banner = service == null ? null : service.getNextBanner();
        setVisibility(banner == null ? GONE : VISIBLE);
        if (banner != null) {
            ImageLoader.loadImage(this, banner.getHeaderImageUrl());
        }
    }

    private void showBody(View view) {
        Banner banner = service == null ? null : service.getNextBanner();
        if (banner != null) {
            AnalyticsEngine.logBannerTap(TrackedActionType.EVENT_BANNER_TAPPED, banner.getOid());
            ImageView body = new ImageView(getContext());
            body.setAdjustViewBounds(true);
            FrameLayout frame = new FrameLayout(getContext()); // the dialog stretches its view; in a frame the image takes its own height
            frame.addView(body, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            ImageLoader.loadImage(body, banner.getBodyImageUrl());
            new AlertDialog.Builder(getContext()).setView(frame).show();
        }
    }
}
