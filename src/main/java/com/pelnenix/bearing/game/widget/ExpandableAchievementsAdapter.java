/*
 * Feeds an expandable list in which each category row opens to its achievement rules, with
 * completion shown by colour, checkmarks and points. Three cursors arrive through separate
 * setters; categories are built as soon as their cursor is set, while rules are built only once
 * both the achievements and progress cursors are present, and each rebuild calls
 * notifyDataSetChanged. Rules are attached to a category by looking up its uid in the rules map.
 * Stats sums completed and total counts across all categories for display text and accessibility
 * text.
 */
package com.pelnenix.bearing.game.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.AccessibilityUtility;
import com.pelnenix.bearing.game.model.AchievementRule;
import com.pelnenix.bearing.game.model.Category;

import java.util.List;
import java.util.Map;

public class ExpandableAchievementsAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Category> categories;
    /**
     * Rules per category, keyed by category uid; null until both the achievements and the progress
     * cursor have been set.
     */
    private Map<String, List<AchievementRule>> achievementRules;
    private Cursor categoriesCursor;
    private Cursor achievementsCursor;
    private Cursor playerProgressCursor;


    public ExpandableAchievementsAdapter(Context context) {
        this.context = context;
    }

    public void setCategoriesCursor(Cursor categoriesCursor) {
        this.categoriesCursor = categoriesCursor;
        initCategories();
    }

    public void setAchievementsCursor(Cursor achievementsCursor) {
        this.achievementsCursor = achievementsCursor;
        initAchievementRules();
    }

    public void setPlayerProgressCursor(Cursor playerProgressCursor) {
        this.playerProgressCursor = playerProgressCursor;
        initAchievementRules();
    }

    private void initCategories() {
        if(categoriesCursor == null) { return; }
        categories = Category.loadForAchievementsList(categoriesCursor);
        notifyDataSetChanged();
    }

    private void initAchievementRules() {
        // Returns quietly until both cursors are set, so setAchievementsCursor and
        // setPlayerProgressCursor may be called in either order.
        if(achievementsCursor == null || playerProgressCursor == null) { return; }
        achievementRules = AchievementRule.loadForAchievementsList(achievementsCursor, playerProgressCursor);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() { return categories != null ? categories.size() : 0; }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<AchievementRule> achievementRuleList = getChildrenForGroup(groupPosition);
        // A category with no entry in the rules map, or rules not yet loaded, reports no children.
        return achievementRuleList != null ? achievementRuleList.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) { return categories != null ? categories.get(groupPosition) : null; }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<AchievementRule> achievementRuleList = getChildrenForGroup(groupPosition);
        return achievementRuleList != null ? achievementRuleList.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) { return groupPosition; }

    @Override
    public long getChildId(int groupPosition, int childPosition) { return (long) ((groupPosition + childPosition) * 0.5 * (groupPosition + childPosition + 1) + childPosition); }

    @Override
    public boolean hasStableIds() { return false; }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) { return false; }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        CategoryViewHolder categoryViewHolder;
        // Views are inflated and their holder attached only when no recycled view is passed in; a
        // recycled view already carries its holder as the tag.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.game_my_progress_list_category, parent, false);
            categoryViewHolder = new CategoryViewHolder();

            categoryViewHolder.title = (TextView) view.findViewById(R.id.my_progress_category_name);
            categoryViewHolder.checkmark = (ImageView) view.findViewById(R.id.my_progress_category_checkmark);
            categoryViewHolder.indicator = (ImageView) view.findViewById(R.id.my_progress_category_indicator);

            view.setTag(categoryViewHolder);
        } else {
            categoryViewHolder = (CategoryViewHolder) view.getTag();
        }

        Category category = (Category) getGroup(groupPosition);
        categoryViewHolder.title.setText(category.getName());

        // The title colour, description and checkmark are set in both branches because a recycled
        // view may still show another category's state.
        if(isCategoryCompleted(groupPosition)) {
            categoryViewHolder.title.setContentDescription(buildCategoryName(category.getName(), true));
            categoryViewHolder.title.setTextColor(context.getResources().getColor(R.color.cc_medium_dark_grey));
            categoryViewHolder.checkmark.setVisibility(View.VISIBLE);
        } else {
            categoryViewHolder.title.setContentDescription(buildCategoryName(category.getName(), false));
            categoryViewHolder.title.setTextColor(context.getResources().getColor(R.color.cc_dark_grey));
            categoryViewHolder.checkmark.setVisibility(View.INVISIBLE);
        }

        Drawable drawable;

        if(isExpanded) {
            drawable = ContextCompat.getDrawable(context, R.drawable.arrow_expanded);
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.arrow_collapsed);
        }

        AccessibilityUtility.setExpandCollapseAction(view, AccessibilityNodeInfoCompat.ACTION_CLICK, isExpanded, ApplicationDelegate.getContext());

        // The chosen arrow is tinted with the same grey in both states; SRC_ATOP keeps the
        // drawable's shape and replaces its colour.
        drawable.setColorFilter(context.getResources().getColor(R.color.cc_medium_dark_grey), PorterDuff.Mode.SRC_ATOP);
        categoryViewHolder.indicator.setImageDrawable(drawable);

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        AchievementViewHolder achievementViewHolder;
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.game_my_progress_list_achievement, parent, false);
            achievementViewHolder = new AchievementViewHolder();

            achievementViewHolder.progress = (TextView) view.findViewById(R.id.my_progress_achievement_completion_status);
            achievementViewHolder.title = (TextView) view.findViewById(R.id.my_progress_achievement_name);
            achievementViewHolder.points = (TextView) view.findViewById(R.id.my_progress_achievement_points);
            achievementViewHolder.star = (ImageView) view.findViewById(R.id.my_progress_achievement_star);
            achievementViewHolder.checkmark = (ImageView) view.findViewById(R.id.my_progress_achievement_checkmark);

            view.setTag(achievementViewHolder);
        } else {
            achievementViewHolder = (AchievementViewHolder) view.getTag();
        }

        AchievementRule achievementRule = (AchievementRule) getChild(groupPosition, childPosition);
        achievementViewHolder.progress.setText(achievementRule.getDisplayableProgress());
        achievementViewHolder.title.setText(achievementRule.getName());

        // Incomplete rules show points and a star; completed ones hide both and show a checkmark,
        // and INVISIBLE keeps the row's layout the same in both cases.
        if(!achievementRule.isCompleted()) {
            achievementViewHolder.title.setTextColor(context.getResources().getColor(R.color.cc_dark_grey));
            achievementViewHolder.progress.setTextColor(context.getResources().getColor(R.color.cc_dark_grey));
            achievementViewHolder.points.setVisibility(View.VISIBLE);
            achievementViewHolder.points.setText(achievementRule.getDisplayablePoints());
            achievementViewHolder.star.setVisibility(View.VISIBLE);
            achievementViewHolder.checkmark.setVisibility(View.INVISIBLE);
        } else {
            achievementViewHolder.title.setTextColor(context.getResources().getColor(R.color.cc_medium_dark_grey));
            achievementViewHolder.points.setVisibility(View.INVISIBLE);
            achievementViewHolder.star.setVisibility(View.INVISIBLE);
            achievementViewHolder.checkmark.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public Stats getStats() {
        // Each call recomputes the counts from the current data, so a new Stats is needed after
        // any cursor changes.
        return new Stats();
    }

    private static class CategoryViewHolder {
        TextView title;
        ImageView checkmark;
        ImageView indicator;
    }

    private static class AchievementViewHolder {
        TextView progress;
        TextView title;
        TextView points;
        ImageView star;
        ImageView checkmark;
    }

    /**
     * Returns null before rules load or when the group is not a Category, for example when
     * categories are null and getGroup returns null.
     */
    private List<AchievementRule> getChildrenForGroup(int groupPosition) {
        if(achievementRules == null) { return null; }

        Object object = getGroup(groupPosition);

        if(object instanceof Category) {
            Category category = (Category) getGroup(groupPosition);
            return achievementRules.get(category.getUid());
        } else {
            return null;
        }
    }

    /**
     * Returns false when a category has no rules entry; an empty rule list counts as completed
     * because the loop finds no incomplete rule.
     */
    private boolean isCategoryCompleted(int groupPosition) {
        List<AchievementRule> achievementRuleList = getChildrenForGroup(groupPosition);
        if(achievementRuleList == null) { return false; }

        for (AchievementRule achievementRule : achievementRuleList) {
            if(!achievementRule.isCompleted()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Inner class, so at construction it reads the adapter's current categories and rules through
     * the adapter's own methods.
     */
    public class Stats {

        private String categoriesStats;
        private String achievementsStats;
        private String accessibilityCategories;
        private String accessibilityAchievments;

        public Stats() {
            buildStats();
        }

        private void buildStats() {
            // Leaves every field null when either collection is missing, so each getter then
            // returns "-".
            if(achievementRules == null || categories == null) { return; }

            int completedCategories = 0;
            int totalCategories = getGroupCount();
            int completedAchievements = 0;
            int totalAchievements = 0;

            // For two categories with rules [done, done] and [done, open], the loop yields
            // categories 1/2 and achievements 3/4.
            for(int i=0; i < totalCategories; i++) {
                completedCategories += isCategoryCompleted(i) ? 1 : 0;
                List<AchievementRule> achievementRuleList = getChildrenForGroup(i);
                if(achievementRuleList != null) {
                    totalAchievements += achievementRuleList.size();
                    for(int ii = 0; ii < achievementRuleList.size(); ii++) {
                        completedAchievements += achievementRuleList.get(ii).isCompleted() ? 1 : 0;
                    }
                }
            }

            categoriesStats = completedCategories + "/" + totalCategories;
            // The format strings receive the counts already converted to strings.
            accessibilityCategories = context.getString(R.string.description_accessibility_categories_completed, Integer.toString(completedCategories), Integer.toString(totalCategories));
            achievementsStats = completedAchievements + "/" + totalAchievements;
            accessibilityAchievments = context.getString(R.string.description_accessibility_achievements_completed, Integer.toString(completedAchievements), Integer.toString(totalAchievements));
        }

        public String getCategoriesStats() {
            // "-" is also returned for the other three getters whenever buildStats left its field
            // unset.
            if(TextUtils.isEmpty(categoriesStats)) {
                return "-";
            } else {
                return categoriesStats;
            }
        }

        public String getAchievementsStats() {
            if(TextUtils.isEmpty(achievementsStats)) {
                return "-";
            } else {
                return achievementsStats;
            }
        }

        public String getAccessibilityCategories() {
            if(TextUtils.isEmpty(accessibilityCategories)) {
                return "-";
            } else {
                return accessibilityCategories;
            }
        }

        public String getAccessibilityAchievments() {
            if(TextUtils.isEmpty(accessibilityAchievments)) {
                return "-";
            } else {
                return accessibilityAchievments;
            }
        }

    }

    /**
     * Joins the name, the category label and the complete or incomplete label with single spaces;
     * complete is a Boolean, so a null argument fails on unboxing.
     */
    public String buildCategoryName(String categoryName, Boolean complete) {
        if(complete) {
            return categoryName + " " + context.getString(R.string.description_category) + " " + context.getString(R.string.description_complete);
        } else {
            return categoryName + " " + context.getString(R.string.description_category) + " " + context.getString(R.string.description_incomplete);
        }
    }
}
