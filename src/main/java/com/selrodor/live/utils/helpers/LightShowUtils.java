/*
 * Carries out light-show effects: images from bundled resources or loaded by URI through Fresco,
 * background color animations, alert dialogs, vibration and timed audio playback. Image and audio
 * names are first looked up with ResourceLoader. A zero id falls back to a URI load for images, or
 * a file in the app's files directory for audio. Audio players seek to a position computed from
 * the clock and a caller offset. A VolumeDucker sets the music stream volume for the track and
 * restores it when playback completes or fails. animateColor either starts a new color animation
 * or makes a running one, found in the view tag, hand over to a new one.
 */
package com.selrodor.live.utils.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import androidx.appcompat.app.AlertDialog;

import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.utils.FileUtils;
import com.selrodor.live.utils.helpers.ColorAnimations.AnimationHandle;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

public class LightShowUtils {
    /**
     * A resolved resource is set directly, with no animation or visibility change; only the URI
     * path runs the animation once the image arrives.
     */
    public static void showImage(SimpleDraweeView imageView, String imageUrl, Animation animation, boolean isVisible) {
        Context context = imageView.getContext();

        int imgResource = ResourceLoader.getResourceId(context, imageUrl);
        if (imgResource != 0) {
            imageView.setImageResource(imgResource);
        } else {
            loadImageWithFresco(imageView, imageUrl, animation, isVisible);
        }
    }

    /**
     * Two names that differ only in punctuation or case map to the same file.
     */
    public static String getFilePath(Context context, String fileName) {
        // Every character but letters and digits is stripped before lowercasing, e.g. "Song-01.MP3"
        // becomes "song01mp3".
        fileName = fileName.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();

        return context.getFilesDir() + "/" + fileName;
    }

    /**
     * Vibrates once for 500 ms at default amplitude, using VibrationEffect on API 26 and later and
     * the plain millisecond call before that. Without a vibrator, nothing happens.
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            int duration = 500; // ms
            if (Build.VERSION.SDK_INT >= 26) {
                VibrationEffect vibrationEffect = VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
                vibrator.vibrate(vibrationEffect);
            } else {
                vibrator.vibrate(duration);
            }
        }
    }

    /**
     * A null animation leaves visibility unchanged. Otherwise visibility changes only when the
     * animation ends, and hiding uses INVISIBLE, so the view keeps its layout space.
     */
    public static void setVisibilityAfterAnimation(final View view, Animation animation, final boolean visible) {
        if (animation == null) {
            return;
        }

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        // Replaces any listener already set on this animation object.
        animation.setAnimationListener(animationListener);
        view.startAnimation(animation);
    }

    private static void loadImageWithFresco(final SimpleDraweeView imageView, String imageUrl, final Animation animation, final boolean isVisible) {
        // The visibility change runs only after the final image is set, not when loading fails.
        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                setVisibilityAfterAnimation(imageView, animation, isVisible);
            }
        };

        try {
            final Uri uri = Uri.parse(imageUrl);
            Resources resources = imageView.getContext().getResources();
            // A fresh hierarchy is set on every call, scaling the image to fit inside the view.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(resources)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build();
            // Decodes to at most 1920 by 1920, limiting memory for large sources.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(1920, 1920)).build();
            // Passing the old controller lets Fresco reuse it, and animated images start playing
            // once loaded.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(imageView.getController())
                    .setAutoPlayAnimations(true)
                    .setControllerListener(listener)
                    .build();

            imageView.setHierarchy(hierarchy);
            imageView.setController(controller);
        } catch (Exception e) {
            // A bad URI or builder failure is only logged, leaving the view as it was.
            Log.e("LightShowUtils", "Fail to animate image: " + imageUrl, e);
        }
    }

    public static AlertDialog buildAlertDialog(final Context context, final Uri uri, LightShow alert) {
        final String title = alert.getAlertTitle();
        String body = alert.getAlertBody();
        String buttonTitle = alert.getAlertButtonTitle();
        // Title, body, button text and link are all required; if any is null, no dialog is built
        // and null is returned.
        if (title == null || body == null || buttonTitle == null || uri == null) {
            return null;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(body);
        alertDialogBuilder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The button opens the link in whatever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });

        // show builds the dialog, displays it and returns it.
        return alertDialogBuilder.show();
    }

    @SuppressLint("RestrictedApi")
    private static void applyColorAnimation(View view, int fallbackColor, ColorAnimations.ColorSpec colorSpec, boolean reversed) {
        // A plain color background takes precedence over the caller's fallback as the start color.
        Drawable initialBackground = view.getBackground();
        if (initialBackground instanceof ColorDrawable) {
            fallbackColor = ((ColorDrawable) initialBackground).getColor();
        }

        // The tag holds the controller stored by AnimationHandle.start; any other object in the
        // tag would make this cast throw.
        AnimationHandle handle = (AnimationHandle) view.getTag();
        boolean isReplace = handle != null && handle.isRunning();
        if (isReplace) {
            // View is already animated (replace)
            final int stopColor = (colorSpec.startOverride != null) ?
                    colorSpec.startOverride : fallbackColor;

            handle.setListener(new AnimationHandle.FrameListener() {
                @Override
                public void onValue(int frameColor) {
                    AnimationHandle anim = (frameColor == stopColor) ?
                            ColorAnimations.createAnimator(view, colorSpec, stopColor) :
                            ColorAnimations.createReversedAnimator(view, colorSpec, stopColor);
                    anim.start(view);
                }
            });

            Log.d("LightShowUtils", "stopAt: " + toHexColor(stopColor));

            // With reversed, either endpoint counts as a stop, so the handover happens at the
            // first bounce check showing either color.
            handle.setFrames(reversed ? new int[]{stopColor, colorSpec.endColor} : new int[]{stopColor});
        } else {
            // Start
            AnimationHandle anim = ColorAnimations.createAnimator(view, colorSpec, fallbackColor);
            anim.start(view);
        }
    }

    private static String toHexColor(int val) {
        // Drops the alpha byte and prints six hex digits, e.g. 0xFF00FF80 becomes #00FF80.
        return String.format("#%06X", 0xFFFFFF & val);
    }

    public static MediaPlayer createPlayer(Context context, String filePath, float volume, long offset) {
        // A name that resolves to a raw resource plays from the package. Otherwise an empty name
        // returns null, and a non-empty one plays from the files directory.
        int rawId = ResourceLoader.getResourceId(context, filePath);

        // The percentage from normalizeVolume is what VolumeDucker passes to
        // AudioVolume.changeVolume.
        final float fixedVolume = normalizeVolume(volume);

        MediaPlayer mp;

        if (rawId != 0) {
            mp = createResourcePlayer(context, rawId, offset);
        } else {
            if (TextUtils.isEmpty(filePath)) {
                Log.w("LightShowUtils", "Play MP3 skipped: " + filePath);
                return null;
            }

            mp = createFilePlayer(context, filePath, offset);
        }

        if (mp != null) {
            // Ducking happens only once a player exists, and its restore is tied to this player's
            // completion or error callbacks.
            final VolumeDucker ducker = new VolumeDucker(context);

            ducker.lowerVolume(fixedVolume);

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ducker.restoreVolume();
                    // The player is released here, so callers must not reuse it after the track
                    // ends.
                    mp.release();
                }
            });

            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.w("LightShowUtils", "Fail to play track: " + filePath
                            + " Error code=" + what
                            + " Extra=" + extra);
                    ducker.restoreVolume();

                    // Returning false makes MediaPlayer also call the completion listener, which
                    // restores the volume again and releases the player.
                    return false;
                }
            });
        }

        return mp;
    }

    private static MediaPlayer createFilePlayer(final Context context, final String filePath, final long offset) {
        FileInputStream input = null;
        MediaPlayer mp = null;
        try {
            // MP3 from file

            File file = new File(getFilePath(context, filePath));
            // A missing file returns null so the caller can skip playback.
            if (!file.exists()) {
                Log.w("LightShowUtils", "Fail to play track: " + filePath + " File is not ready");
                return null;
            }

            mp = new MediaPlayer();
            input = new FileInputStream(file.getPath());
            // MediaPlayer allows the descriptor to be closed once setDataSource returns, which
            // lets the finally block close the stream while preparation continues.
            mp.setDataSource(input.getFD());
            // Player volume stays at full; loudness comes from the stream volume that the ducker
            // sets.
            mp.setVolume(1f, 1f);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    seekAndStart(mp, offset);
                }
            });
            // Preparation is asynchronous and playback begins in onPrepared, so the returned
            // player may not be playing yet.
            mp.prepareAsync();
        } catch (Exception e) {
            Log.w("LightShowUtils", "Fail to load media player: " + filePath, e);
            if (mp != null) {
                mp.release();
            }
            return null;
        } finally {
            FileUtils.closeQuietly(input);
        }

        return mp;
    }

    private static MediaPlayer createResourcePlayer(Context context, int rawId, final long offset) {
        MediaPlayer mp;
        try {
            // create returns null on failure; the next call then throws, and the catch returns
            // null.
            mp = MediaPlayer.create(context, rawId);
            mp.setVolume(1f, 1f);
            // MediaPlayer.create() returns an already prepared player
            seekAndStart(mp, offset);
        } catch (Exception e) {
            Log.w("LightShowUtils", "Fail to load media player: " + rawId, e);
            return null;
        }

        return mp;
    }

    /**
     * Values in (0, 1] are scaled to a percentage and truncated, e.g. 0.5 becomes 50 and 0.257
     * becomes 25. Zero, negatives and values above 1 become 80.
     */
    private static float normalizeVolume(float volume) {
        // Detect if 0..1
        if (volume > 0 && volume <= 1) {
            volume = (int) (volume * 100);
        } else {
            // Reset to default value
            volume = 80;
        }
        return volume;
    }

    private static void seekAndStart(MediaPlayer mp, long offset) {
        // Mark play time and offset
        long now = System.currentTimeMillis();

        // The offset is read as a start time in epoch milliseconds, so the seek target is how long
        // ago the track began; e.g. an offset 12000 ms before now seeks to 12000 ms.
        int seekTo = (int) ((now - offset));

        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and later, seeks to the sync frame nearest that position.
            mp.seekTo(seekTo, MediaPlayer.SEEK_CLOSEST_SYNC);
        } else {
            mp.seekTo(seekTo);
        }

        mp.start();
    }

    /**
     * Picks colors[0] by default, or colors[1] or colors[2] by weight against one uniform draw;
     * weights[0] is never read, and both arrays need at least three entries. E.g. with weights 0.2
     * and 0.3 and a non-zero colors[2], a draw of 0.1 gives colors[1], 0.4 gives colors[2] and 0.7
     * keeps colors[0].
     */
    public static int pickWeightedColor(int[] colors, float[] weights) {
        Random rnd = new Random(System.currentTimeMillis());
        float rndValue = rnd.nextFloat();

        float p1 = weights[1];
        float p2 = weights[2];
        int mainColor = colors[0];
        if (p1 != 0 || p2 != 0) {
            int toneColor = colors[1];
            int tone2Color = colors[2];

            // Both tone colors are used only when weights[1] is non-zero and colors[2] is set. A
            // zero colors[2] falls to the single-tone branch, and a zero weights[1] keeps the main
            // color whatever weights[2] is.
            if (p1 != 0 && tone2Color != 0) {
                // Play both components
                if (rndValue < (p1 + p2)) {
                    mainColor = (rndValue < p1) ? toneColor : tone2Color;
                }
            } else if (p1 != 0 && rndValue < p1) {
                mainColor = toneColor;
            }
        }

        return mainColor;
    }

    /**
     * Keeps the volume value returned by AudioVolume.changeVolume, with -1 meaning none recorded,
     * and sets it back on restore.
     */
    private static class VolumeDucker {
        private final Context appContext;
        private int previousVolume = -1;

        VolumeDucker(Context context) {
            // The application context stops the ducker from holding the caller's activity while
            // the track plays.
            appContext = context.getApplicationContext();
        }

        void lowerVolume(float volume) {
            previousVolume = AudioVolume.changeVolume(appContext, AudioManager.STREAM_MUSIC, volume);
        }

        void restoreVolume() {
            if (previousVolume != -1) {
                AudioVolume.setVolumeIndex(appContext, AudioManager.STREAM_MUSIC, previousVolume);
            }
        }
    }

    /**
     * Passes its arguments, reordered, to applyColorAnimation.
     */
    public static void animateColor(View view, ColorAnimations.ColorSpec spec, int defaultColor, boolean reversed) {
        applyColorAnimation(view, defaultColor, spec, reversed);
    }
}
