/*
 * Shows a scrolling column built in code, starting with a box that turns flag overriding on or
 * off. One box follows for each name in DebugApplicationSettings.debugFeatureNames. Every change
 * is written to DebugApplicationSettings and saved straight away, so nothing else has to save it.
 */
package com.pelnenix.bearing.client.debug.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.DebugApplicationSettings;

/**
 * Debug page (nx://debugFeatureFlags) that overrides the app's feature flags; the overrides are saved.
 */
public class DebugFeatureFlagsFragment extends Fragment
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        LinearLayout layout = new LinearLayout( inflater.getContext() );
        layout.setOrientation( LinearLayout.VERTICAL );
        CheckBox override = new CheckBox( inflater.getContext() );
        override.setText( R.string.debug_feature_flags_override );
        // The master box starts from the stored override setting, so the page reflects what was
        // saved earlier.
        override.setChecked( DebugApplicationSettings.getOverrideFlags() );
        override.setOnCheckedChangeListener( ( button, checked ) -> {
            DebugApplicationSettings.setOverrideFlags( checked );
            DebugApplicationSettings.save();
        } );
        layout.addView( override );
        for ( final String featureName : DebugApplicationSettings.debugFeatureNames )
        {
            CheckBox flag = new CheckBox( inflater.getContext() );
            flag.setText( featureName );
            // Each box starts from the overridden value of the flag, not from the value configured
            // in the app settings.
            flag.setChecked( DebugApplicationSettings.isOverriddenFeatureEnabled( featureName ) );
            flag.setOnCheckedChangeListener( ( button, checked ) -> {
                // featureName is captured per loop pass, so each box's listener changes and saves
                // only its own flag.
                DebugApplicationSettings.overrideFeatureFlag( featureName, checked );
                DebugApplicationSettings.save();
            } );
            layout.addView( flag );
        }
        // The layout is wrapped in a ScrollView because the number of flags decides its height and
        // it can outgrow the screen.
        ScrollView scroll = new ScrollView( inflater.getContext() );
        scroll.addView( layout );
        return scroll;
    }
}
