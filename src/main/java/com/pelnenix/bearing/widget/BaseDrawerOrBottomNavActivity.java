package com.pelnenix.bearing.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.messaging.PendingNotificationsCount;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * A toolbar activity whose layout may hold a navigation drawer ({@link DrawerLayout}) and a bottom
 * navigation bar ({@link BottomNavigationView}). The toolbar's navigation button opens the drawer;
 * on badgeable screens it carries a dot while there are unread messages.
 */
public abstract class BaseDrawerOrBottomNavActivity extends BaseToolbarActivity {

    private DrawerLayout drawerLayout;
    private BottomNavigationView bottomNavigationView;
    private ActionBarDrawerToggle drawerToggle;
    private BadgedDrawerArrowDrawable drawerArrow;
    private BroadcastReceiver unreadMessagesReceiver;

    /**
     * @return whether the drawer button shows that there are unread messages
     */
    protected abstract boolean isBadgeable();

    protected abstract void onDrawerOpen();

    protected abstract void onDrawerClose();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = findViewById(android.R.id.content);
        drawerLayout = findChild(content, DrawerLayout.class);
        bottomNavigationView = findChild(content, BottomNavigationView.class);

        if (drawerLayout != null && toolbar != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    onDrawerOpen();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    onDrawerClose();
                }
            };
            drawerArrow = new BadgedDrawerArrowDrawable(toolbar.getContext());
            drawerToggle.setDrawerArrowDrawable(drawerArrow);
            drawerLayout.addDrawerListener(drawerToggle);
            showDrawerButton();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (drawerToggle != null && isBadgeable()) {
            unreadMessagesReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateDrawerBadge();
                }
            };
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
                    .registerReceiver(unreadMessagesReceiver, new IntentFilter("com.pelnenix.unreadMessages"));
        }
        updateDrawerBadge();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (unreadMessagesReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(unreadMessagesReceiver);
            unreadMessagesReceiver = null;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the button that opens the drawer in place of the up button.
     */
    public void showDrawerButton() {
        if (drawerToggle == null) {
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState();
    }

    @Override
    public void showUpButton() {
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
        super.showUpButton();
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void showBottomNavigationView(boolean show) {
        if (bottomNavigationView != null) {
            bottomNavigationView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the fragment in the container, replacing the one there, under the tag given.
     */
    protected void exchangeFragmentByTag(Fragment fragment, String tag, int containerId) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .commit();
    }

    private void updateDrawerBadge() {
        if (drawerArrow != null) {
            drawerArrow.setBadged(isBadgeable() && PendingNotificationsCount.getInstance().aggregate() > 0);
        }
    }

    private static <T extends View> T findChild(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findChild(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The drawer button's icon with a dot in its top right corner when badged.
     */
    private static class BadgedDrawerArrowDrawable extends DrawerArrowDrawable {
        private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean badged;

        BadgedDrawerArrowDrawable(Context context) {
            super(context);
            badgePaint.setColor(Color.RED);
        }

        void setBadged(boolean badged) {
            if (this.badged != badged) {
                this.badged = badged;
                invalidateSelf();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (badged) {
                Rect bounds = getBounds();
                float radius = bounds.width() / 8f;
                canvas.drawCircle(bounds.right - radius, bounds.top + radius, radius, badgePaint);
            }
        }
    }
}
