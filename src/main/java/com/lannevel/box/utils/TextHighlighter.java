/*
 * Puts the text on the view with one part of it recoloured.
 */
package com.lannevel.box.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Shows a text with one part of it in another colour.
 */
public class TextHighlighter {
    public static void highlight(TextView view, String text, String part, int color) {
        SpannableString spannable = new SpannableString(text);
        // Only the first match is coloured, and a null or absent part gives -1 and no colour. For
        // example, part "10" in "get 10 coins" spans 4 to 6.
        int start = part == null ? -1 : text.indexOf(part);
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
    }
}
