/*
 * Shows one of two messaging screens, picked by the host of the intent's data URI: the inbox list
 * or the send-message screen. Both onCreate and onNewIntent route through openFragment, which
 * wraps the intent data in an argument bundle and swaps the chosen fragment into the container.
 */
package com.pelnenix.bearing.client.eventguide.messaging.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.messaging.view.fragment.MyMessagesRecyclerFragment;
import com.pelnenix.bearing.client.eventguide.messaging.view.fragment.SendMessageFragment;
import com.pelnenix.bearing.widget.GuideActivity;

public class MyMessagesActivity extends GuideActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a first launch the screen is built from the intent; a recreated activity gets its
        // fragments back from saved state.
        if (savedInstanceState == null) {
            openFragment(getIntent());
        } else {
            // The up arrow is re-enabled after recreation whichever screen was showing.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        // Stores the new intent so that later getIntent calls return it instead of the launching
        // one.
        setIntent(i);
        openFragment(i);
    }

    private void openFragment(Intent intent) {
        // An intent with no URI leaves the current screen in place.
        if (intent.getData() == null) return;

        String host = intent.getData().getHost();
        Fragment screenFragment = null;

        Bundle fragmentBundle = new Bundle();

        if (host.equals(getString(R.string.cc_data_host_inbox))) {
            screenFragment = new MyMessagesRecyclerFragment();
            if (intent.getExtras() != null) {
                // The inbox screen receives every extra of the intent, nested under the shared
                // key.
                fragmentBundle.putBundle("com.pelnenix.extraData", intent.getExtras());
            }
        } else if (host.equals(getString(R.string.cc_data_host_send_message))) {
            screenFragment = new SendMessageFragment();
            showUpButton();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The send screen receives only the "channel_bundle" extra, under the same key the
            // inbox uses.
            fragmentBundle.putBundle("com.pelnenix.extraData", intent.getBundleExtra("channel_bundle"));
        }

        // A host matching neither resource string changes nothing.
        if (screenFragment == null) return;

        screenFragment.setArguments(fragmentBundle);
        // Replace, not add, so the container holds a single fragment under this tag.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, screenFragment, "my_messages_fragment_tag").commit();
    }
}
