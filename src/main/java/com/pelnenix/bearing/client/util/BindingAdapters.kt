/*
 * Binding adapters for layout XML attributes: list data and changed positions go to a RecyclerView
 * adapter that implements BindableAdapter, image URLs go through ImageLoader, and the rest set
 * visibility, typeface, padding, size and avatar content on the view directly. Each is a stateless
 * function that the binding framework calls with the view and the bound value.
 */
package com.pelnenix.bearing.client.util

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pelnenix.bearing.R
import com.pelnenix.view.PersonAvatarPendingImageLayout

@BindingAdapter("data")
fun <T> setRecyclerViewData(recyclerView: RecyclerView, list: List<T>?) {
    // A null list, or an adapter that does not implement BindableAdapter, leaves the RecyclerView
    // untouched rather than clearing it.
    if (recyclerView.adapter is BindableAdapter && list != null) {
        val adapter = recyclerView.adapter as BindableAdapter
        adapter.setData(list)
    }
}

@BindingAdapter("changedPositions")
fun <T> setRecyclerViewChangedPositions(recyclerView: RecyclerView, changedPositions: Set<Int>?) {
    if (recyclerView.adapter is BindableAdapter && changedPositions != null) {
        val adapter = recyclerView.adapter as BindableAdapter
        adapter.notifyItemsChanged(changedPositions)
    }
}

@BindingAdapter("visible")
fun setViewVisibility(view: View, visible: Boolean) {
    // GONE is used rather than INVISIBLE, so a hidden view takes no layout space.
    view.visibility = if (visible) View.VISIBLE else View.GONE
}

@BindingAdapter("imageUrl")
fun loadImage(imageView: ImageView, url: String?) {
    url?.let {
        ImageLoader.loadImage(imageView, url)
    }
}

@BindingAdapter("imageUrl", "placeHolderId")
fun loadImageWithPlaceHolder(imageView: ImageView, imageUrl: String, placeHolder: Int) {
    // Only a positive resource id loads anything; with 0 the URL is not loaded either.
    if (placeHolder > 0) {
        ImageLoader.loadImage(imageView, imageUrl, object : ImageLoader.Options() {
            init {
                placeHolderId = placeHolder
            }
        })
    }
}

@BindingAdapter("textStyle")
fun setTextViewStyle(tv: TextView, style: Int) {
    if (listOf(Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC).contains(style)) {
        tv.setTypeface(null, style)
    }
}

@BindingAdapter("imgResId")
fun setImageViewResourceId(imageView: ImageView, resId: Int) {
    if (resId != 0) {
        imageView.setImageResource(resId)
    }
}

@BindingAdapter("drawableLeft")
fun setTextViewLeftIcon(tv: TextView, icon: Int) {
    // Top, right and bottom drawables are cleared, and an icon of 0 removes the left one too.
    tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
}

@BindingAdapter("paddingLeft")
fun setViewPaddingLeft(view: View, padding: Int) {
    // Each padding adapter reads the other three sides from the view at call time, so several of
    // them on one view combine.
    view.setPadding(padding, view.paddingTop, view.paddingRight, view.paddingBottom)
}

@BindingAdapter("paddingTop")
fun setViewPaddingTop(view: View, padding: Int) {
    view.setPadding(view.paddingLeft, padding, view.paddingRight, view.paddingBottom)
}

@BindingAdapter("paddingRight")
fun setViewPaddingRight(view: View, padding: Int) {
    view.setPadding(view.paddingLeft, view.paddingTop, padding, view.paddingBottom)
}

@BindingAdapter("paddingBottom")
fun setViewPaddingBottom(view: View, padding: Int) {
    view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, padding)
}

@BindingAdapter("layout_height")
fun setLayoutHeight(view: View, value: Float) {
    val layoutParams = view.layoutParams
    // The float is truncated to whole pixels, e.g. 48.7 becomes 48; reassigning layoutParams makes
    // the view lay out again.
    layoutParams.height = value.toInt()
    view.layoutParams = layoutParams
}

@BindingAdapter("layout_width")
fun setLayoutWidth(view: View, value: Float) {
    val layoutParams = view.layoutParams
    layoutParams.width = value.toInt()
    view.layoutParams = layoutParams
}

@BindingAdapter("text_size")
fun setTextSize(view: TextView, value: Float) {
    // The value is in raw pixels, not sp, so it is not scaled by the user's font size setting.
    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
}

@BindingAdapter("avatarImageUrl", "initials")
fun loadAvatarImage(avatarLayout: PersonAvatarPendingImageLayout, avatarUrl: String?, initials: String?) {
    // Priority is image URL, then initials, then the default avatar drawable; the progress bar is
    // hidden in every branch.
    if (!avatarUrl.isNullOrEmpty()) {
        with(avatarLayout) {
            initialsTextView.visibility = View.GONE
            progressBar.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            ImageLoader.loadImage(imageView, avatarUrl)
        }
    } else if (!initials.isNullOrEmpty()) {
        with(avatarLayout) {
            initialsTextView.text = initials
            initialsTextView.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            imageView.visibility = View.GONE
        }
    } else {
        with(avatarLayout) {
            initialsTextView.visibility = View.GONE
            progressBar.visibility = View.GONE
            imageView.visibility = View.VISIBLE

            imageView.setImageResource(R.drawable.default_contact_avatar)
        }
    }
}
