package com.selrodor.live.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextLinks {
    /**
     * A link is marked in the text as [label](url).
     */
    private static final Pattern LINK = Pattern.compile("\\[([^\\]]+)\\]\\(([^)\\s]+)\\)");

    private TextLinks() {}

    /**
     * Replaces each [label](url) in the view's text with label linked to url. The view needs a
     * LinkMovementMethod for the links to respond to taps.
     */
    public static void applyLinks(TextView textView) {
        final SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
        final Matcher matcher = LINK.matcher(textView.getText());
        // Each replacement shortens the text, so later matches move left by this much.
        int removed = 0;
        while (matcher.find()) {
            final String label = matcher.group(1);
            final int start = matcher.start() - removed;
            text.replace(start, matcher.end() - removed, label);
            text.setSpan(new URLSpan(matcher.group(2)), start, start + label.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            removed += matcher.end() - matcher.start() - label.length();
        }
        textView.setText(text);
    }
}
