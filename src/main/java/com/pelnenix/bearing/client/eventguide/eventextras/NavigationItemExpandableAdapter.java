/*
 * Feeds an ExpandableListView for a navigation menu. Each group is one NavigationItemsModel, in
 * the fixed order switch-event, home, notifications, my items, event guide, skipping any passed as
 * null, and each model's JSON items are its children. Group headers are drawn by the models
 * themselves, and children by the shared JSONViewBinder. The adapter observes every model and
 * refreshes the list when any of them notifies. Expand, collapse, stop and reload calls are passed
 * on to the models.
 */
package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.pelnenix.bearing.client.global.controller.list.binder.JSONViewBinder;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.view.util.ColorSetter;
import com.pelnenix.bearing.widget.MenuItemSelectionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class NavigationItemExpandableAdapter extends BaseExpandableListAdapter implements Observer {

    private JSONViewBinder viewBinder;

    private List<NavigationItemsModel> models;
    private final EventGuideItemsModel eventGuideItemsModel;
    /**
     * Maps each distinct header layout resource to a compact view type index, so headers with the
     * same layout can reuse each other's views.
     */
    private Map<Integer, Integer> headerLayoutRes;

    private ColorSetter colorSetter;
    
    public NavigationItemExpandableAdapter(NavigationItemViewBinder viewBinder,
            SwitchEventItemsModel switchEventItemsModel, HomeItemsModel homeItemsModel,
            NotificationsItemModel notificationsItemModel, MyItemsModel myItemsModel,
            EventGuideItemsModel eventGuideItemsModel) {

        this.viewBinder = viewBinder;

        // Constructing a list of the models in the specific order to be displayed
        models = new ArrayList<>();

        // Each null model is skipped, so group positions shift; e.g. with no notifications model,
        // my items becomes group 2.
        if (switchEventItemsModel != null) {
            models.add(switchEventItemsModel);
        }
        if (homeItemsModel != null) {
            models.add(homeItemsModel);
        }
        if (notificationsItemModel != null) {
            models.add(notificationsItemModel);
        }
        if (myItemsModel != null) {
            models.add(myItemsModel);
        }
        this.eventGuideItemsModel = eventGuideItemsModel;
        if (eventGuideItemsModel != null) {
            models.add(eventGuideItemsModel);
        }

        // Registering for updates to NavigationItemsModel changes
        for (int i = 0; i < models.size(); i++) {
            // Registration comes after the list is complete; from then on update() calls
            // notifyDataSetChanged for any model change.
            models.get(i).addObserver(this);
        }

        // build headerLayoutRes map
        headerLayoutRes = new HashMap<>();
        // the k,v store the header layout resource as the key, and headerLayoutRes group as the value
        int headerLayoutResGroup = 0;
        // Example: header layouts A, B, A for three groups give A→0 and B→1, so getGroupTypeCount
        // is 2 and every getGroupType result is below it, as the list view requires.
        for (int groupPos = 0; groupPos < this.getGroupCount(); groupPos++) {
            int groupHeaderLayoutRes = ((NavigationItemsModel) this.getGroup(groupPos)).getHeaderViewLayoutRes();
            if (!headerLayoutRes.containsKey(groupHeaderLayoutRes)) {
                // this is a new layout resource, assign it to a new group
                headerLayoutRes.put(groupHeaderLayoutRes, headerLayoutResGroup++);
            }
        }
        // A default ColorSetter is used until setColorSetter replaces it; getGroupView passes it
        // to bindHeaderView.
        colorSetter = new ColorSetter();
    }

    public void setColorSetter(ColorSetter colorSetter){
        this.colorSetter = colorSetter;
    }

    @Override
    public int getGroupCount() {
        return models.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return models.get(groupPosition).getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return models.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return models.get(groupPosition).getItem(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // The id equals the child's position in a flattened list where each group header takes one
        // slot. With child counts 3 and 2, group 0's children get ids 1–3, group 1's header would
        // sit at 4, and its children get 5 and 6. The loop sums the children of all earlier
        // groups.
        int offset = 1;
        for (int i = 1; i <= groupPosition; i++) {
            offset += (getChildrenCount(i - 1));
        }

        return groupPosition + offset + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions, which change when the models' contents change, so they are not
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        NavigationItemsModel parentModel = (NavigationItemsModel)getGroup(groupPosition);
        // The model inflates or reuses convertView for its own header layout; getGroupType keeps
        // the convertView it receives on that same layout.
        View headerView = parentModel.bindHeaderView(inflater, convertView, parent, colorSetter, isExpanded);

        // NO affects only the parent list itself, not its descendants, so the headers still get
        // their own info below.
        parent.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // setAccessibilityInfo should be called after the actual bindHeaderView call
        parentModel.setAccessibilityInfo(isExpanded, headerView);

        OpenedEvent openedEvent = new OpenedEvent();
        // Only the switch-event header, and only when login is disabled, gets this touch handling.
        if (!openedEvent.isLoginEnabled() && parentModel instanceof SwitchEventItemsModel) {
            final Context context = headerView.getContext();
            headerView.setOnTouchListener(new View.OnTouchListener(){
                int LONG_PRESS_TIMEOUT = 5000;
                long pressStarted = -1;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()){
                        case MotionEvent.ACTION_DOWN:
                            // Returning true on ACTION_DOWN is what makes the view receive the
                            // later ACTION_UP.
                            pressStarted = System.currentTimeMillis();
                            return true;
                        case MotionEvent.ACTION_UP:
                            if((pressStarted != -1) && (System.currentTimeMillis() - pressStarted > LONG_PRESS_TIMEOUT)){
                                pressStarted = -1;
                                IntentBuilder intentBuilder = new IntentBuilder();
                                context.startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(context,   "nx://debug"));
                                return true;
                            }
                            // A shorter press returns to the event list when the hosting context
                            // supports menu selection actions, then leaves the switch and returns
                            // false.
                            if (context instanceof MenuItemSelectionHandler.MenuItemSelectionActions) {
                                ((MenuItemSelectionHandler.MenuItemSelectionActions) context).backToAllEvents();
                            }
                    }
                    return false;
                }
            });
        }
        return headerView;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Returns the compact index built in the constructor, so groups sharing a header layout
        // share a view type.
        return headerLayoutRes.get(((NavigationItemsModel) this.getGroup(groupPosition)).getHeaderViewLayoutRes());
    }

    @Override
    public int getGroupTypeCount() {
        return headerLayoutRes.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Reads the child JSON from the group's model; the binder turns it into a row, reusing
        // convertView.
        JSONObject item = ((NavigationItemsModel) getGroup(groupPosition)).getItem(childPosition);

        return viewBinder.bindView(inflater, item, convertView, parent);
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Keeps the model's expanded flag in step, so isGroupExpanded can answer from the model.
        super.onGroupCollapsed(groupPosition);
        ((NavigationItemsModel)getGroup(groupPosition)).onCollapsed();
    }

    // When a group is expanded, let its model keep track of that.
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        ((NavigationItemsModel)getGroup(groupPosition)).onExpanded();
    }

    /**
     * Reads the model's own expanded flag, which onGroupExpanded and onGroupCollapsed keep
     * updated.
     */
    boolean isGroupExpanded(int groupPosition) {
        return ((NavigationItemsModel)getGroup(groupPosition)).getExpandedState();
    }

    void onStop() {
        for (int i = 0; i < models.size(); i++) {
            models.get(i).onStop();
        }
    }

    void reloadModel() {
        for (int i = 0; i < models.size(); i++) {
            // Each model repopulates; models whose items change then notify this adapter through
            // update().
            models.get(i).populateItems();
        }
    }

    LaunchItem getLaunchItem(String iconName) {
        // Launch items come only from the event guide model; without it the result is null.
        if (eventGuideItemsModel != null) {
            return eventGuideItemsModel.getLaunchItem(iconName);
        }
        return null;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Runs for a change in any observed model and redraws every group.
        this.notifyDataSetChanged();
    }
}
