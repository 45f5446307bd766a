package com.pelnenix.bearing.client.eventguide.eventextras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.DrawerNavigationHelper;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.bearing.widget.MenuItemSelectionHandler;

import org.json.JSONObject;

/**
 * The event guide's side navigation, in the drawer of its screens: switch event, home, notifications, my items
 * and the event's own menu, each section a {@link NavigationItemsModel} shown by {@link NavigationItemExpandableAdapter}.
 */
public class EventExtrasFragment extends Fragment {

    private NavigationItemExpandableAdapter adapter;
    private ExpandableListView listView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GuideActivity activity = (GuideActivity) requireActivity();
        Event event = activity.getActiveEvent();
        listView = new ExpandableListView(activity);
        NavigationItemViewBinder viewBinder = new NavigationItemViewBinder(R.layout.list_item_event_extras,
                new String[] {NavigationItemsModel.KEY_TITLE}, new int[] {R.id.list_item_title}, null);
        adapter = new NavigationItemExpandableAdapter(viewBinder,
                new SwitchEventItemsModel(getResources(), event),
                new HomeItemsModel(getResources(), event),
                new NotificationsItemModel(getResources(), event),
                new MyItemsModel(getResources(), event, new UriChangeObserver(activity),
                        LocalBroadcastManager.getInstance(activity)),
                new EventGuideItemsModel(getResources(), event));
        listView.setAdapter(adapter);
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            if (adapter.isGroupExpanded(group)) {
                listView.expandGroup(group);
            }
        }
        listView.setOnGroupClickListener((parent, view, group, id) -> {
            Object model = adapter.getGroup(group);
            if (model instanceof SwitchEventItemsModel) {
                ((MenuItemSelectionHandler.MenuItemSelectionActions) activity).backToAllEvents();
            } else if (model instanceof SingleBadgeableItemModel) {
                open(((SingleBadgeableItemModel) model).getButtonItem());
            } else {
                return false;
            }
            return true;
        });
        listView.setOnChildClickListener((parent, view, group, child, id) -> {
            open((JSONObject) adapter.getChild(group, child));
            return true;
        });
        return listView;
    }

    private void open(JSONObject item) {
        GuideActivity activity = (GuideActivity) requireActivity();
        String url = item.optString(NavigationItemsModel.KEY_NX_URL);
        activity.closeDrawer();
        DrawerNavigationHelper.open(url, activity, item.has(EventGuideItemsModel.KEY_LAUNCH_ITEM)
                ? adapter.getLaunchItem(item.optString(EventGuideItemsModel.KEY_ICON_NAME)) : null);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.reloadModel();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.onStop();
    }
}
