/*
 * Checks the museum guide's sponsors screen and the featured sponsors on the guide card. Each
 * adapter position is rebuilt by creating and binding a fresh view holder. The row's visible texts
 * are then joined with " | ", so rows with a single text, such as "Gold" and "Silver", appear
 * between the sponsor rows. The featured sponsors come from the shared cards provider and are
 * compared by oid.
 */
package com.pelnenix.bearing.client.eventguide.sponsors;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.ProgramStart;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.eventguide.guide.view.GuideCardsProvider;
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SponsorViewModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SponsorsTest extends GuideJobs {

    @Test
    public void theSponsorsAreListedByLevelAndTheFeaturedOneIsOnTheGuideCard() throws Exception {
        openGuide(MUSEUM);

        Activity sponsors = open("nx://sponsors");

        RecyclerView list = ProgramStart.find(sponsors.getWindow().getDecorView(), RecyclerView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Binding a fresh holder for each position reads every item, whichever rows the
            // RecyclerView has laid out.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(String.join(" | ", texts(holder.itemView, new ArrayList<>())));
        }
        assertEquals(List.of("Gold", "Atlantic Instruments | Gallery 2", "Silver", "Douro Shipping | Workshop room",
                "Porto Print House"), rows);

        List<String> featured = new ArrayList<>();
        for (SponsorViewModel sponsor : GuideCardsProvider.INSTANCE.getFeaturedSponsors()) {
            featured.add(sponsor.getOid());
        }
        assertEquals(List.of("orgmu-atlantic"), featured);
    }

    /**
     * Collects, depth first and in child order, the text of each visible TextView under view,
     * appends it to into and returns into. Only each view's own visibility is tested, so a visible
     * TextView inside a hidden group is still collected.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }
}
