package com.pelnenix.bearing.client.eventguide.banner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelnenix.bearing.client.model.Banner;
import com.pelnenix.bearing.client.util.ImageLoader;

/**
 * The rotating banner of the guide's home: while it is on screen it is bound to {@link BannerService}, whose
 * rotation tells it when to show the next banner's image; it hides when there is no banner.
 */
public class BannerView extends AppCompatImageView implements IBannerServiceDelegate, ServiceConnection {

    private BannerService service;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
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
            ImageLoader.loadImage(this, banner.getBodyImageUrl());
        }
    }
}
