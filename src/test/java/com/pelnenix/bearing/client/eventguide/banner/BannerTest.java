package com.pelnenix.bearing.client.eventguide.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.GuideJobs;

import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BannerTest extends GuideJobs {

    @Test
    public void theGuideHomeShowsTheEventsBannersInTurn() throws Exception {
        // the system creates the banner service for whoever binds to it
        BannerService banners = Robolectric.buildService(BannerService.class).create().get();
        ComponentName name = new ComponentName(app, BannerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                banners.onBind(new Intent()));

        openGuide("ev-2024-ribeiranights");

        assertEquals(View.VISIBLE, guide.findViewById(R.id.banner_view).getVisibility());
        String first = banners.getNextBanner().getOid();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String second = banners.getNextBanner().getOid();
        assertNotEquals(first, second);
        assertEquals(Set.of("bnhn-atlantic", "bnhn-douro"), Set.of(first, second));
    }
}
