/*
 * Builds a horizontal, centred row of round dots, each a GradientDrawable oval filled with
 * cue_primary_color, whose size and margins are given in dp and turned into pixels with the
 * display density. setIndicators throws away the old row, builds count new dots and then calls
 * setActive(0); setActive can then be called on its own to move the mark, selecting and making
 * opaque only the dot at the given position.
 */
package com.selrodor.live.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.selrodor.live.ColorRes;

/**
 * Page indicator: a row of dots, one per page; the dot of the active page is selected and drawn
 * opaque, the others faded.
 */
public class IndicatorView extends LinearLayout {
    /**
     * Both values are in dp; with density 2.0, for example, each dot is 16 px wide with an 8 px
     * margin on each side, so dots sit 16 px apart.
     */
    private static final int DOT_SIZE_DP = 8;
    private static final int DOT_MARGIN_DP = 4;
    private static final float INACTIVE_ALPHA = 0.4F;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows count dots with the first one active.
     */
    public void setIndicators(int count) {
        // Earlier dots are removed so the row holds exactly count children; with a count of zero
        // the row stays empty.
        removeAllViews();
        final float density = getResources().getDisplayMetrics().density;
        final int size = Math.round(DOT_SIZE_DP * density);
        final int margin = Math.round(DOT_MARGIN_DP * density);
        for (int index = 0; index < count; index++) {
            final GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(ContextCompat.getColor(getContext(), ColorRes.cue_primary_color));

            final View view = new View(getContext());
            view.setBackground(dot);
            final LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(view, params);
        }
        setActive(0);
    }

    /**
     * Every child is visited, so a position outside 0 to childCount − 1 leaves all dots unselected
     * at INACTIVE_ALPHA.
     */
    public void setActive(int position) {
        for (int index = 0; index < getChildCount(); index++) {
            final View dot = getChildAt(index);
            dot.setSelected(index == position);
            dot.setAlpha(index == position ? 1F : INACTIVE_ALPHA);
        }
    }
}
