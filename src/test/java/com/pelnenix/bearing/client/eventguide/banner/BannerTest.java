/*
 * Binds the app to a BannerService created in the test, then opens an event's guide. It checks
 * that the banner view is shown and turns between the event's two banners after five seconds of
 * main looper time. A tap opens a dialog with the banner's body image. The analytics service
 * started for the tap must carry the banner-tapped action and the oid of the banner on show.
 */
package com.pelnenix.bearing.client.eventguide.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;

import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BannerTest extends GuideJobs {

    @Test
    public void theGuideHomeShowsTheEventsBannersInTurnAndATapShowsTheBannersBody() throws Exception {
        // the system creates the banner service for whoever binds to it
        BannerService banners = Robolectric.buildService(BannerService.class).create().get();
        ComponentName name = new ComponentName(app, BannerService.class);
        // Any bind with an intent for this component now receives this service's binder, so the
        // guide talks to the instance the test holds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                banners.onBind(new Intent()));

        openGuide("ev-2024-ribeiranights");

        View banner = guide.findViewById(R.id.banner_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // getNextBanner is read as the banner on show; the second value is later matched against
        // the oid logged for the tap.
        String first = banners.getNextBanner().getOid();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String second = banners.getNextBanner().getOid();
        assertNotEquals(first, second);
        // Order does not matter, only that the two are the event's two banners.
        assertEquals(Set.of("bnhn-atlantic", "bnhn-douro"), Set.of(first, second));

        // a tap shows the banner's body image and is logged
        shadowOf(app).clearStartedServices();
        banner.performClick();
        ImageView body = ProgramStart.find(ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom), ImageView.class);
        // The body image is set later, so the app is settled up to 20 times until a drawable
        // appears.
        for (int i = 0; i < 20 && body.getDrawable() == null; i++) {
            ProgramStart.settle();
        }
        assertNotNull(body.getDrawable());
        Intent logged = shadowOf(app).getNextStartedService();
        assertEquals(TrackedActionType.EVENT_BANNER_TAPPED, logged.getSerializableExtra("com.pelnenix.analytics.actionType"));
        assertEquals(second, ((TrackedParameterMap) logged.getSerializableExtra("com.pelnenix.trackedParameterMap"))
                .get(TrackedParameterType.BANNER_OID));
    }
}
