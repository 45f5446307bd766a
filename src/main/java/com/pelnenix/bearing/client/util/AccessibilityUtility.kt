package com.pelnenix.bearing.client.util

import android.content.Context
import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate
import com.pelnenix.bearing.R

object AccessibilityUtility {
    /**
     * Reports an empty collection so that the list size is not announced.
     */
    @JvmStatic
    fun removeListIndicator(view: RecyclerView) {
        view.setAccessibilityDelegateCompat(object : RecyclerViewAccessibilityDelegate(view) {
            override fun onInitializeAccessibilityNodeInfo(host: View?, info: AccessibilityNodeInfoCompat?) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info?.setCollectionInfo(AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(0, 0, false))
            }
        })
    }

    /**
     * Updates the accessibility role, content description and expand/collapse action label of a
     * navigation item. This is used when menu items can be expanded and collapsed.
     */
    @JvmStatic
    fun setExpandableMenuRoleStateDescr(view: View, role:CharSequence, isExpanded: Boolean, contentDesc: CharSequence, context: Context) {
        ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View?, info: AccessibilityNodeInfoCompat?) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                val expandActionLabel = if (isExpanded) {
                    context.getString(R.string.description_collapse_category)
                } else {
                    context.getString(R.string.description_expand_category)
                }

                val expandAction = AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        AccessibilityNodeInfoCompat.ACTION_CLICK, expandActionLabel)

                info?.addAction(expandAction)
                info?.contentDescription = contentDesc
                info?.className = role
            }
        })
    }

    /**
     * This method is used to set the implement the Expand Collapse action in order to read only
     * the Expand or Collapse state when the Navigation item is clicked.
     */
    @JvmStatic
    fun setExpandCollapseAction(view: View?, action: Int, isExpanded: Boolean, context: Context) {
        ViewCompat.setAccessibilityDelegate(view!!, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                val expandAction =
                        if (isExpanded) {
                            AccessibilityNodeInfoCompat.AccessibilityActionCompat(action, context.getString(R.string.description_collapse_category))
                        } else {
                            AccessibilityNodeInfoCompat.AccessibilityActionCompat(action, context.getString(R.string.description_expand_category))
                        }
                info.addAction(expandAction)
            }
        })
    }

    /**
     * This method is used to set the label spoken for the click (double tap) action of the view.
     */
    @JvmStatic
    fun setDoubleTapContent(view: View, contentDesc: CharSequence) {
        ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, contentDesc))
            }
        })
    }

    /**
     * This method is used to set the content description to read only the contentDesc spoken when
     * the view receives a touch.
     */
    @JvmStatic
    fun setContentDescription(view: View, accessibilityContent: CharSequence) {
        ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.contentDescription = accessibilityContent
            }
        })
    }
}
