/*
 * Shows a DialogFragment holding a single ProgressBar inside an AlertDialog. The type chooses a
 * spinner or a bar running from 0 to 100, and the style chooses the tint. Style and type are read
 * only in onCreateDialog, so they must be set before the dialog is shown, while setTitle and
 * setProgress also update a dialog that already exists. Title, style, type and progress survive
 * re-creation through the saved state, but the cancel listener does not.
 */
package com.pelnenix.bearing.client.eventguide.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.pelnenix.bearing.R

/**
 * A progress dialog: a spinner (or a bar, for [Type.DETERMINATE]) under a title, tinted with the
 * event's theme colour, or the app's for [Style.APP] (when no event is open).
 */
open class ThemedProgressDialogFragment : DialogFragment() {

    enum class Style {
        EVENT,
        APP
    }

    enum class Type {
        INDETERMINATE,
        DETERMINATE
    }

    private var title: String? = null
    private var style = Style.EVENT
    private var type = Type.INDETERMINATE
    private var progress = 0
    private var progressBar: ProgressBar? = null
    private var onCancelListener: DialogInterface.OnCancelListener? = null

    fun setTitle(title: String?) {
        this.title = title
        (dialog as? AlertDialog)?.setTitle(title)
    }

    fun setStyle(style: Style) {
        this.style = style
    }

    fun setType(type: Type) {
        this.type = type
    }

    /**
     * The value is kept in the field as well as pushed to the bar, so a bar created later starts
     * from it; with max 100, setProgress(40) shows the bar 40 percent full.
     */
    fun setProgress(progress: Int) {
        this.progress = progress
        progressBar?.progress = progress
    }

    fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        onCancelListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            title = it.getString(KEY_TITLE)
            // Enums are restored by ordinal to match onSaveInstanceState, so reordering the
            // entries of Style or Type would change what a saved value means.
            style = Style.values()[it.getInt(KEY_STYLE)]
            type = Type.values()[it.getInt(KEY_TYPE)]
            progress = it.getInt(KEY_PROGRESS)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireActivity()
        val bar = if (type == Type.DETERMINATE) {
            ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
                max = 100
                progress = this@ThemedProgressDialogFragment.progress
            }
        } else {
            ProgressBar(context).apply { isIndeterminate = true }
        }
        // Both the progress and the indeterminate tint are set, so either kind of bar is coloured.
        val tint = if (style == Style.APP) R.color.app_button_color else R.color.nav_bar_background
        ColorStateList.valueOf(context.resources.getColor(tint)).let {
            bar.progressTintList = it
            bar.indeterminateTintList = it
        }
        progressBar = bar

        // This converts 24 dp to pixels; at a density of 2.0 the padding is 48 pixels on each
        // side.
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        val content = FrameLayout(context).apply {
            setPadding(padding, padding, padding, padding)
            addView(bar, FrameLayout.LayoutParams(
                if (type == Type.DETERMINATE) FrameLayout.LayoutParams.MATCH_PARENT else FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER))
        }

        return AlertDialog.Builder(context)
            .setTitle(title)
            .setView(content)
            .create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelListener?.onCancel(dialog)
    }

    /**
     * Once the bar reference is dropped, setProgress after the view is gone only updates the
     * stored value.
     */
    override fun onDestroyView() {
        progressBar = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_TITLE, title)
        outState.putInt(KEY_STYLE, style.ordinal)
        outState.putInt(KEY_TYPE, type.ordinal)
        outState.putInt(KEY_PROGRESS, progress)
    }

    private companion object {
        const val KEY_TITLE = "title"
        const val KEY_STYLE = "style"
        const val KEY_TYPE = "type"
        const val KEY_PROGRESS = "progress"
    }
}

/**
 * Dismisses the progress dialog if it is shown.
 */
fun dismissProgressDialog(dialog: ThemedProgressDialogFragment?) {
    // isAdded skips a fragment that was never shown or is already removed, and
    // dismissAllowingStateLoss lets the dismissal run after the activity has saved its state.
    if (dialog != null && dialog.isAdded) {
        dialog.dismissAllowingStateLoss()
    }
}
