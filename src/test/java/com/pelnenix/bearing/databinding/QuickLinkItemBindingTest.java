package com.pelnenix.bearing.databinding;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel;
import com.pelnenix.bearing.client.model.LaunchItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A bound view follows its view model: the quick link's title shows the launch item's name, and shows it again
 * when the view model says it changed (the data-binding stand-in and the first commit's generated binding).
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLinkItemBindingTest {

    @Test
    public void theTitleFollowsTheViewModel() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // DataBindingUtil returns the generated QuickLinkItemBinding for this layout. It is
        // inflated with no parent and not attached.
        QuickLinkItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.quick_link_item, null, false);
        LaunchItem item = new LaunchItem();
        item.setDisplayName("Schedule");
        MoreListItemViewModel viewModel = MoreListItemViewModel.newInstance(item);

        binding.setViewModel(viewModel);
        // Bound values reach the views only when pending bindings execute, so the text is read
        // after this call.
        binding.executePendingBindings();
        assertEquals("Schedule", binding.quickLinkTitle.getText().toString());

        item.setDisplayName("Agenda");
        // Changing the item alone leaves the view as it was. notifyChange (property id 0, all
        // properties) makes the binding read every property again.
        viewModel.notifyChange();
        binding.executePendingBindings();
        assertEquals("Agenda", binding.quickLinkTitle.getText().toString());
    }
}
