// Stand-in for androidx.databinding.adapters.ViewBindingAdapter (databinding-adapters, not served here):
// the "android:onClick" + "android:clickable" adapter the generated bindings call.
package androidx.databinding.adapters;

import android.view.View;

public class ViewBindingAdapter {
    public static void setOnClick(View view, View.OnClickListener clickListener, boolean clickable) {
        view.setOnClickListener(clickListener);
        view.setClickable(clickable);
    }
}
