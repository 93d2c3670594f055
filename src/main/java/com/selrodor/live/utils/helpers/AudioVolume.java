package com.selrodor.live.utils.helpers;

import android.content.Context;
import android.media.AudioManager;

/**
 * Volume of the music stream: read it, raise it for the app's sounds and put it back afterwards.
 * Saved levels are stream volume indexes; -1 means nothing is saved.
 */
public final class AudioVolume {
    private AudioVolume() {}

    private static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The current music volume index.
     */
    public static int getVolume(Context context) {
        return audioManager(context).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void restoreVolume(Context context, int volume) {
        restore(context, volume);
    }

    /**
     * Raises the music stream to its maximum and returns the index it had before.
     */
    public static int adjust(Context context) {
        final AudioManager audioManager = audioManager(context);
        return changeVolumeIndex(audioManager, AudioManager.STREAM_MUSIC,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Sets the music stream back to saved unless it is -1, and returns -1, the new saved value.
     */
    public static int restore(Context context, int saved) {
        if (saved != -1) {
            setVolumeIndex(context, AudioManager.STREAM_MUSIC, saved);
        }
        return -1;
    }

    /**
     * Sets the stream to a share of its maximum and returns the index it had before. volume is a
     * percentage (50 is 50 %).
     */
    public static int changeVolume(Context context, int streamType, float volume) {
        final AudioManager audioManager = audioManager(context);
        final float fraction = volume / 100F;
        return changeVolumeIndex(audioManager, streamType,
                Math.round(audioManager.getStreamMaxVolume(streamType) * fraction));
    }

    public static void setVolumeIndex(Context context, int streamType, int index) {
        audioManager(context).setStreamVolume(streamType, index, 0);
    }

    private static int changeVolumeIndex(AudioManager audioManager, int streamType, int index) {
        final int previous = audioManager.getStreamVolume(streamType);
        audioManager.setStreamVolume(streamType, index, 0);
        return previous;
    }
}
