package com.pelnenix.bearing.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleActivity;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.view.util.CCToolbar;
import com.pelnenix.view.util.MenuStyleHelper;
import com.pelnenix.view.util.StyleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This {@link AViewController} extension addresses app theme style for the toolbar
 * and its event driven items (navigation clicks, search, etc).
 * Also, this class offers methods aimed to configure the up button (back button) based on
 * the requirements of the descendant class, through {@link ActionBar} API.
 *
 * This class should not be instantiated directly and should be simply used as
 * an intermediate layer by descendant classes to obtain custom toolbar functionality.
 *
 * Descendant classes are advised to remember to call the {@code BaseToolbarActivity} lifecycle methods
 */
public abstract class BaseToolbarActivity extends AViewController {
    /**
     * The activity's toolbar
     */
    protected CCToolbar toolbar;
    private BroadcastReceiver receiver;
    private List<BaseToolbarActivity.ExpandSearchDelegate> expandDelegates = new ArrayList<BaseToolbarActivity.ExpandSearchDelegate>();
    private boolean isNavIconChanged;

    /**
     * Initializes the {@link ActionBar} and sets it to hide the up enabled button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        hideUpButton();
    }

    /**
     * Calls to refresh the themes for the {@link ActionBar}, status bar and broadcast receiver.
     */
    @Override
    protected void onStart() {
        super.onStart();
        updateTheme();
        initBroadcastReceiver();
    }

    /**
     * Unregisters the receiver from the {@link LocalBroadcastManager}
     */
    @Override
    protected void onStop() {
        super.onStop();
        if( this.receiver != null ){
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                    .getInstance(ApplicationDelegate.getContext());

            if( localBroadcastManager != null ){
                localBroadcastManager.unregisterReceiver(this.receiver);
            }
        }
    }

    @Override
    protected DBContext.DBContextType getDBContextType() {
        return DBContext.DBContextType.EVENT;
    }

    /**
     * Overrides the default behavior for intercepting the Menu key press.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch( keyCode )
        {
            case KeyEvent.KEYCODE_MENU:
                // disable the 3 dots press
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Do not use this method. Instead, prefer overriding @{link BaseToolbarActivity#onPrepareOptionsMenu}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        themeToolbar();
        return true;
    }

    /**
     * This is an override for {@link AViewController#onPrepareOptionsMenu(Menu)}. Calls {@code super} and
     * then adds an expand/collapse listener to the search item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        
        if( searchItem != null ) {
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    onExpandSearchView(menuItem);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    onCollapseSearchView(menuItem);
                    return true;
                }
            });
        }
        themeToolbar();
        return true;
    }

    /**
     * Call to set the {@link ActionBar}.
     */
    protected void initActionBar(){
        toolbar = (CCToolbar) findViewById(R.id.toolbar);
        if( toolbar != null ){
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Sets up the {@link BroadcastReceiver} and registers it to {@link LocalBroadcastManager}.
     */
    private void initBroadcastReceiver(){
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                switch( action ){
                    case "com.pelnenix.themeUpdated":
                        // Refresh the style colors starting from the window's root view
                        View rootView = BaseToolbarActivity.this.getWindow().getDecorView();
                        StyleManager.refreshColorValues(rootView);
                        BaseToolbarActivity.this.updateTheme();
                        break;
                    default:
                        break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnenix.themeUpdated");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(ApplicationDelegate.getContext());
        if( localBroadcastManager != null ){
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Tints the status bar and the toolbar with the current theme colors.
     */
    protected void updateTheme(){
        tintStatusColor();
        themeToolbar();
    }
    
    /**
     * Re-themes the toolbar and notifies the delegates that the search view was expanded.
     * @param item
     */
    protected void onExpandSearchView(MenuItem item){
        themeToolbar();

        for (BaseToolbarActivity.ExpandSearchDelegate delegate : expandDelegates) {
            delegate.onExpandSearchView(item);
        }
    }

    /**
     * Notifies the delegates that the search view was collapsed
     */
    protected void onCollapseSearchView(MenuItem item){
        for (BaseToolbarActivity.ExpandSearchDelegate delegate : expandDelegates) {
            delegate.onCollapseSearchView();
        }
    }

    /**
     * Tints toolbar.
     */
    private void themeToolbar(){
        if (toolbar == null) return;
        toolbar.updateTheme(this, getActionBarTitleColor(), getActionBarBackgroundColor());
    }

    /**
     * Hides the up enabled button from the {@code ActionBar}
     */
    public void hideUpButton() {
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Shows the default back button on the {@code ActionBar}, which will return to the previous activity
     * on click.
     */
    public void showUpButton(){
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setHomeButtonEnabled(true);
        if (isNavIconChanged) {
            //reset navigation icon back to default drawable
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            isNavIconChanged = false;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MenuStyleHelper.tintDrawerUpButton(toolbar, getActionBarTitleColor());
    }

    /**
     * Shows a cancel button. This also calls {@link #getContentDescription()} which provides
     * different cancel button descriptions depending on which activity is the current caller
     */
    public void showCancelButton(){
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_close);
        toolbar.setNavigationContentDescription(getContentDescription());
        isNavIconChanged = true;
        MenuStyleHelper.tintDrawerUpButton(toolbar, getActionBarTitleColor());
    }

    /**
     * @return A context-specific cancel button content description. By default, the accessibility
     * content description for a cancel button is {@code R.string.universal_cancel}
     */
    public CharSequence getContentDescription(){
        if (this.getCallingActivity() == null)
            return getString(R.string.universal_cancel);

        if (this.getCallingActivity().getClassName().equals(ScheduleActivity.class.getName()))
            return getString(R.string.description_cancel_filtered_search);

        return getString(R.string.universal_cancel);
    }

    /**
     * Adds a delegate to be notified when a search view is expanded (clicked)
     *
     * @param delegate The {@link BaseToolbarActivity.ExpandSearchDelegate} you want to add
     */
    public void addExpandSearchDelegate(BaseToolbarActivity.ExpandSearchDelegate delegate) {
        if (expandDelegates.contains(delegate)) return;
        expandDelegates.add(delegate);
    }

    /**
     * Removes an {@link BaseToolbarActivity.ExpandSearchDelegate} from the list of
     * delegates notified about search expansion
     *
     * @param delegate The {@link BaseToolbarActivity.ExpandSearchDelegate} you want removed

     */
    public void removeExpandSearchDelegate(BaseToolbarActivity.ExpandSearchDelegate delegate) {
        expandDelegates.remove(delegate);
    }

    /**
     * Interface that allows coordination between the {@link BaseToolbarActivity} and a delegate
     * that is responsible for handling visibility attributes to certain views in the application
     * when an event related with the search expansion occurs
     */
    public interface ExpandSearchDelegate {
        /**
         * Delegation method called when a menu item is clicked to expand a search.
         * Gives the delegate an opportunity to hide elements that should be out of the way while the user types a search query.
         */
        void onExpandSearchView(MenuItem menuItem);

        /**
         * Delegation method called when a collapse search is called on the menu item
         */
        void onCollapseSearchView();
    }

    /**
     * Tints the status bar with a color derived from the action bar background color.
     */
    protected void tintStatusColor(){
        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        int statusBarColor = getActionBarBackgroundColor();
        float[] hsv = new float[3];
        Color.colorToHSV(statusBarColor, hsv);

        float saturation = hsv[1];
        float value = hsv[2];

        if( value < 0.8 )
            hsv[2] = value + 0.1f;
        else
            hsv[2] = value - 0.1f;

        if( saturation < 0.8 )
            hsv[1] = saturation + 0.1f;
        else
            hsv[1] = saturation - 0.1f;

        int darkVibrantColor = Color.HSVToColor(hsv);

        // Finally, set the status bar color
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darkVibrantColor);
    }
}
