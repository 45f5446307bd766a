package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.RatingBar;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

/**
 * Sets the progress drawable of a RatingBar
 */
public class StyledRatingBar extends RatingBar implements IThemeable {

    protected boolean hasRated;
    protected SparseArray<Integer> styleValues;
    protected float stepSize = 1f;
    protected float stepSizeAveraged = 0.5f;
    private Bitmap _sampleTile = null;

    public StyledRatingBar(Context context) {
        this(context, null, 0);
    }

    public StyledRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyledRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hasRated = false;
        SparseArray<Integer> attrMap = new SparseArray<Integer>();
        attrMap.put(1, StyleConstants.DRAWABLE_BACKGROUND);
        attrMap.put(2, StyleConstants.DRAWABLE_PROGRESS);
        attrMap.put(0, StyleConstants.DRAWABLE_AVERAGE_PROGRESS);
        styleValues = StyleManager.initializeStyle(
                getContext(), context.obtainStyledAttributes(attrs, R.styleable.StyledRatingBar), this, attrMap);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StyledRatingBar);
        stepSize = array.getFloat(3, 1f);
        stepSizeAveraged = array.getFloat(4, 0.5f);
        array.recycle();
    }

    /**
     * Set if this view is in the rated state or average state, updating
     * the images as needed.
     * @param hasRated True if this view has been rated by the
     * user. False if this is just the average from the community.
     * @param updateView True to refresh the style of the widget.
     */
    public void setHasRated(boolean hasRated, boolean updateView) {
        if (hasRated == this.hasRated) {
            return;
        }

        this.hasRated = hasRated;
        if(hasRated){
        	this.setStepSize(this.stepSize);
        }
        else{
        	this.setStepSize(this.stepSizeAveraged);
        }
        if(updateView){
        	refreshThemeValues();
        }
    }

    public void setHasRated(boolean hasRated) {
        this.setHasRated(hasRated, true);
    }

    /**
     * Refresh the theme when this view is inflated.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshThemeValues();
    }

    @Override
    public void refreshThemeValues() {
        if (isInEditMode()) {
            return;
        }
        Drawable drawable = StyleManager.loadThemedRatingBar(this, styleValues, hasRated);
        if (drawable != null) {
            setThemedImage(drawable);
        }
    }

    @Override
    public void setThemedImage(Drawable drawable) {
        setProgressDrawable( tileifyHack(drawable, false) );
    }

    @Override
    synchronized protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The tileified stars rendered inside a RatingBar are not laid out correctly.
        // onMeasure() shows that it calculated the total width of the control if all the stars were filled.
        // This "ideal" width is greater than the view's allotted width.
        // We compute the total width of the control by multiplying the number of stars that are to be displayed with the
        // width of a single star.  onMeasure() then manually sets the view dimensions.
        if (_sampleTile != null) {
            setMeasuredDimension(
                    resolveSize(_sampleTile.getWidth() * getNumStars(), widthMeasureSpec),
                    _sampleTile.getHeight());
        }
    }

    /**
     * Converts a drawable to a tiled version of itself. It will recursively
     * traverse layer drawables.
     *
     * @param drawable A Drawable object.
     * @return A new tiled version or the original Drawable if it could not be
     *         processed.
     */
    private Drawable tileifyHack(Drawable drawable, boolean tile) {
        Drawable result = drawable;
        if (drawable instanceof LayerDrawable) {
            LayerDrawable background = (LayerDrawable) drawable;
            Drawable[] drawables = new Drawable[background.getNumberOfLayers()];
            for (int i = 0; i < background.getNumberOfLayers(); i++) {
                int id = background.getId(i);
                drawables[i] = tileifyHack(background.getDrawable(i),
                        (id == android.R.id.progress ||
                        id == android.R.id.secondaryProgress));
            }

            LayerDrawable newBg = new LayerDrawable(drawables);

            for (int i = 0; i < background.getNumberOfLayers(); i++) {
                newBg.setId(i, background.getId(i));
            }

            result = newBg;
        }
        else if (drawable instanceof BitmapDrawable) {
            Bitmap tileBitmap = ((BitmapDrawable) drawable).getBitmap();
            if (_sampleTile == null) {
                _sampleTile = tileBitmap;
            }
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
            BitmapShader bitmapShader = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT,
                    Shader.TileMode.CLAMP);
            shapeDrawable.getPaint().setShader(bitmapShader);
            result = tile ? new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL) : shapeDrawable;
        }
        return result;
    }

    @Override
    public Drawable getThemedImage() {
        return getProgressDrawable();
    }
}
