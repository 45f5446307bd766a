/*
 * Turns a view's styled XML attributes into a map from StyleConstants keys to resource ids, then
 * applies those ids to views. initializeStyle builds the map once. The other methods read it to
 * set background colors, highlight state lists, themed images, selected and unselected state
 * drawables, and rating-bar layers. Image lookups go through the view's Resources only when they
 * implement IThemedResources. Otherwise those methods return null. refreshColorValues walks a view
 * tree to repaint it and re-read theme values.
 */
package com.pelnenix.view.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.util.resource.IThemedResources;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ResLoadable;
import com.pelnenix.bearing.client.util.resource.processor.LayerDrawableProcessor;
import com.pelnenix.bearing.client.util.resource.processor.StateListDrawableProcessor;
import com.pelnenix.view.IThemeable;
import com.pelnenix.view.StyledLinearLayout;

public class StyleManager {

	/**
	 * Depth-first walk over the tree. Only ViewGroups are invalidated directly. For each
	 * IThemeable view, refreshThemeValues is posted to the view's message queue, so it runs after
	 * the current call returns rather than inline.
	 */
	public static void refreshColorValues(View view) {
		if (view instanceof ViewGroup) {
			view.invalidate();
			final ViewGroup vg = (ViewGroup) view;
			final int childCount = vg.getChildCount();

			for (int i = 0; i < childCount; i++) {
				View childView = vg.getChildAt(i);
				refreshColorValues(childView);
			}
		}

		// Copied into a final local so the anonymous Runnable can capture it.
		final View finalView = view;

		if (view instanceof IThemeable) {
			view.post(new Runnable() {

				@Override
				public void run() {
					((IThemeable) finalView).refreshThemeValues();
				}
			});
		}
	}

	/**
	 * keyMap maps a styleable attribute index to a StyleConstants key, and the result maps that
	 * key to a resource id. The method returns null when context or styledAttrs is null, or in the
	 * layout editor. The view must be non-null once both of those are present.
	 */
	public static SparseArray<Integer> initializeStyle(Context context, TypedArray styledAttrs, View view, SparseArray<Integer> keyMap) {
        SparseArray<Integer> styleValues = null;

        if (context != null && styledAttrs != null && !view.isInEditMode()) {
			styleValues = new SparseArray<Integer>();

			for(int i = 0; i < keyMap.size(); i++) {
				int key = keyMap.keyAt(i);
				// A -1 result means the attribute was not set or is not a resource reference, so
				// that key is left out. For example, if keyMap maps index 3 to BACKGROUND and
				// attribute 3 references a color, the result holds BACKGROUND mapped to that
				// color's id.
				int resId = styledAttrs.getResourceId(key, -1);

				if (resId != -1)
					styleValues.put(keyMap.get(key), resId);
			}

			// The TypedArray is recycled here, so callers must not read it afterwards. This
			// happens only when the map was built.
			styledAttrs.recycle();
		}

		return styleValues;
	}

	/**
	 * The BACKGROUND entry must be a color resource id. A highlightable StyledLinearLayout gets a
	 * pressed/selected state list instead of a flat color.
	 */
	public static void refreshBackgroundForView(View view, SparseArray<Integer> styleValues){
		if (view != null && styleValues != null && !view.isInEditMode() ) {
			if (styleValues.get(StyleConstants.BACKGROUND) != null) {
				if(view instanceof StyledLinearLayout && ((StyledLinearLayout) view).getHighlightable()) {
					view.setBackground(generateHighlightStateList(styleValues.get(StyleConstants.BACKGROUND), view.getResources()));
				}
				else {
					// This holds the resolved ARGB color, not a resource id. Recoloring an
					// existing GradientDrawable keeps its shape and corners, while
					// setBackgroundColor would replace the drawable.
					int colorId = view.getResources().getColor(styleValues.get(StyleConstants.BACKGROUND));
					Drawable backgroundDrawable = view.getBackground();
					if (backgroundDrawable != null && backgroundDrawable instanceof GradientDrawable) {
						((GradientDrawable)backgroundDrawable).setColor(colorId);
					}
					else {
						view.setBackgroundColor(colorId);
					}
				}
			}
		}
	}

	/**
	 * A StateListDrawable uses the first entry whose states match. The empty-state default must
	 * therefore be added last, or it would hide the selected, pressed and focused entries, which
	 * all share the highlight color.
	 */
	public static Drawable generateHighlightStateList(int colorId, Resources res) {
		StateListDrawable drawable = new StateListDrawable();
		ColorDrawable unpressedDrawable = new ColorDrawable(res.getColor(colorId));
		ColorDrawable pressedDrawable = new ColorDrawable(res.getColor(R.color.button_highlight));
		drawable.addState(new int[] { android.R.attr.state_selected }, pressedDrawable);
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		drawable.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
		drawable.addState(new int[] {}, unpressedDrawable);
		return drawable;
	}

	/**
	 * Backgrounds are applied only to ViewGroups. The themed image is set only when IMAGE_KEY is
	 * present and the view is IThemeable.
	 */
	public static void loadTheme(View view, SparseArray<Integer> styleValues) {
		if (view instanceof ViewGroup) {
			refreshBackgroundForView(view, styleValues);
		}

		if (styleValues != null && styleValues.get(StyleConstants.IMAGE_KEY) != null) {
			if (view instanceof IThemeable) {
				((IThemeable)view).setThemedImage(StyleManager.getImage(StyleConstants.IMAGE_KEY, view, styleValues));
			}
		}
	}

	/**
	 * Returns null when the key is missing, when referenceView is null, or when its Resources are
	 * not IThemedResources. If the theme has a loadable for the id, that loadable is used.
	 * Otherwise the drawable is loaded by plain resource id.
	 */
	public static Drawable getImage(int imageConstant, View referenceView, SparseArray<Integer> styleValues) {
		Drawable image = null;

		if (styleValues != null && styleValues.get(imageConstant) != null) {
			if (referenceView != null && referenceView.getResources() instanceof IThemedResources) {
				IThemedResources resources = (IThemedResources)referenceView.getResources();
				ILoadable loadable = resources.getLoadable(styleValues.get(imageConstant));
				if(loadable.exists()) {
					image = resources.getDrawable(loadable, null);
				} else {
					image = resources.getDrawable(styleValues.get(imageConstant), referenceView);
				}
			}
		}

		return image;
	}

	/**
	 * Builds a two-state drawable through StateListDrawableProcessor, passing the unselected
	 * loadable first and the selected one second. A missing unselected entry in the theme falls
	 * back to a ResLoadable for the raw id, while a missing selected key stays null.
	 * Non-IThemeable views get null.
	 */
	public static Drawable loadThemedStates(View referenceView, SparseArray<Integer> styleValues) {
		Drawable image = null;
		if(styleValues == null) {
			return null;
		}

		//Get the two variables as ints. We check if they're null to see if the caller actually set them.
		Integer selectedResource = styleValues.get(StyleConstants.STATE_SELECTED);
		Integer unselectedResource = styleValues.get(StyleConstants.STATE_UNSELECTED);

		if ((selectedResource != null || unselectedResource != null) && referenceView != null && referenceView.getResources() instanceof IThemedResources) {
			IThemedResources resources = (IThemedResources)referenceView.getResources();
			ILoadable selectedLoadable = null, unselectedLoadable = null;

			//set the loadables if the ints aren't null. Otherwise leave them null.
			if(selectedResource != null)
				selectedLoadable = resources.getLoadable(selectedResource);

			//Get the unselected loadable. If it doesn't exist in the theme, get the res.
			if(unselectedResource != null) {
				ILoadable unselState = resources.getLoadable(unselectedResource);

				if(unselState == null)
					unselectedLoadable = new ResLoadable(unselectedResource);
				else
					unselectedLoadable = unselState;
			}

			// Now we've got both the loadables, pass them onto the processor.
			if (referenceView instanceof IThemeable) {
				StateListDrawableProcessor processor = new StateListDrawableProcessor();
				image = resources.getDrawable(new ILoadable[] {unselectedLoadable, selectedLoadable}, referenceView, processor);
			}

		}
		return image;
	}

	/**
	 * Unlike loadThemedStates, this requires styleValues to be non-null. setAsProgress chooses
	 * DRAWABLE_PROGRESS; otherwise DRAWABLE_AVERAGE_PROGRESS is used. The layers are passed
	 * background first, then progress, to LayerDrawableProcessor.
	 */
	public static Drawable loadThemedRatingBar(View referenceView, SparseArray<Integer> styleValues, boolean setAsProgress) {
		Drawable image = null;
		Integer backgroundId = styleValues.get(StyleConstants.DRAWABLE_BACKGROUND);
		Integer progressId = setAsProgress? styleValues.get(StyleConstants.DRAWABLE_PROGRESS):styleValues.get(StyleConstants.DRAWABLE_AVERAGE_PROGRESS);

		if ((backgroundId != null || progressId != null) && referenceView != null && referenceView.getResources() instanceof IThemedResources) {
			IThemedResources resources = (IThemedResources)referenceView.getResources();
			ILoadable backgroundLoadable = null, progressLoadable = null;

			if(backgroundId != null)
				backgroundLoadable = resources.getLoadable(backgroundId);

			if(progressId != null)
				progressLoadable = resources.getLoadable(progressId);

			if (referenceView instanceof IThemeable) {
				LayerDrawableProcessor processor = new LayerDrawableProcessor();
				image = resources.getDrawable(new ILoadable[] {backgroundLoadable, progressLoadable}, referenceView, processor);
			}

		}

		return image;
	}

	/**
	 * Clamps requestedAlpha to the range 0 to 1 and scales it to 0 to 255, replacing the color's
	 * own alpha. For example, 0.5 gives round(127.5) = 128, and 1.7 is clamped to 1, giving 255.
	 */
	public static int applyAlpha(int color, float requestedAlpha) {
		int alphaInt = 255;
		if (requestedAlpha > 1f) {
			requestedAlpha = 1f;
		}

		if (requestedAlpha < 0f) {
			requestedAlpha = 0f;
		}

		alphaInt = Math.round(alphaInt * requestedAlpha);
		return Color.argb(alphaInt, Color.red(color), Color.green(color), Color.blue(color));
	}
}
