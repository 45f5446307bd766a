package com.pelnenix.bearing.client.util;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.TextView;

import com.pelnenix.util.SafeLinkMovementMethod;

/**
 * Shows descriptions, written in HTML, with their links (and bare web addresses, e-mail addresses
 * and phone numbers) clickable.
 */
public final class NXLinkify {

    private NXLinkify() {
    }

    public static void setDescription(String description, TextView textView, Context context) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(description)) {
            textView.setText(description);
            return;
        }
        Spannable text = new SpannableString(Html.fromHtml(description.trim().replace("\n", "<br/>"), Html.FROM_HTML_MODE_LEGACY));
        Object[] htmlLinks = text.getSpans(0, text.length(), android.text.style.URLSpan.class);
        if (htmlLinks.length == 0) {
            // no HTML links: make links of the addresses in the text
            Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        }
        textView.setText(text);
        textView.setMovementMethod(new SafeLinkMovementMethod());
        textView.setLinksClickable(true);
    }
}
