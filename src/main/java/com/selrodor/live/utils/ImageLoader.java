package com.selrodor.live.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.selrodor.live.utils.helpers.ResourceLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ImageLoader {
    private ImageLoader() {}

    /**
     * Shows the image at url (a bundled resource or a remote file loaded through Fresco) in the
     * view once it is loaded. The view keeps its image when loading fails.
     */
    public static void loadImage(final ImageView imageView, String url) {
        ResourceLoader.loadDrawable(imageView.getContext(), url, new Function1<Drawable, Unit>() {
            @Override
            public Unit invoke(final Drawable drawable) {
                if (drawable != null) {
                    // The drawable may arrive on a pipeline thread.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageDrawable(drawable);
                        }
                    });
                }
                return Unit.INSTANCE;
            }
        });
    }
}
