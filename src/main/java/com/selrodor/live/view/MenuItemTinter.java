package com.selrodor.live.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MenuItem;

import com.selrodor.live.ViewIds;

/**
 * Fits a drawer item's icon to its theme colour: in an icon that is a layer-list with a
 * cue_menu_color layer, every other layer (the glyph) is inset inside the colour layer, so the
 * theme colour frames it. Other icons are left as they are.
 */
public final class MenuItemTinter {
    private MenuItemTinter() {}

    public static void tint(Context context, MenuItem item, int insetDp) {
        final Drawable icon = item.getIcon();
        if (!(icon instanceof LayerDrawable)) {
            return;
        }

        final LayerDrawable layers = (LayerDrawable) icon.mutate();
        final int inset = Math.round(insetDp * context.getResources().getDisplayMetrics().density);
        for (int index = 0; index < layers.getNumberOfLayers(); index++) {
            if (layers.getId(index) != ViewIds.cue_menu_color) {
                layers.setLayerInset(index, inset, inset, inset, inset);
            }
        }
    }
}
