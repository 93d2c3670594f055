/*
 * Plays short sounds from one process-wide SoundPool. load must run before play or stopAll. It
 * creates the pool once: with game/sonification attributes on API 21 and later, or as a
 * single-stream music pool on older versions. It then loads each raw resource and maps local keys
 * 1 to 4 to pool sample ids. play stops the previous stream of the same key before starting a new
 * one and records the new stream id. stopAll uses those ids to stop every tracked stream.
 */
package com.selrodor.live.utils.helpers;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.selrodor.live.RawIds;

public class SoundPlayer {

    /**
     * Local sound keys. load and stopAll iterate these, and callers pass them to play.
     */
    private final static int soundIds[] = new int[] {
            1,
            2,
            3,
            4
    };

    private static SparseIntArray soundResIds = new SparseIntArray();

    static {
        soundResIds.put(1, RawIds.cue_rules_countdown);
        soundResIds.put(2, RawIds.cue_question_countdown);
        soundResIds.put(3, RawIds.cue_answer_correct);
        soundResIds.put(4, RawIds.cue_answer_incorrect);
    }

    private static SoundPool soundPool = null;
    private static SparseIntArray loadedSoundIds = new SparseIntArray();
    private static SparseIntArray playingStreams = new SparseIntArray();

    public static void load(final Context context) {
        // Later calls return early, so samples are loaded once per process.
        if (soundPool != null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes audioAttributes = new AudioAttributes
                    .Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        }

        for (int resourceId : soundIds) {
            int fileId = soundResIds.get(resourceId);
            // SoundPool.load returns a sample id at once while decoding continues in the
            // background. That id is what play uses.
            int loadedId = soundPool.load(context, fileId, 1);

            loadedSoundIds.put(resourceId, loadedId);
        }
    }

    public static void play(int resourceId, boolean looping) {
        int loadedId = loadedSoundIds.get(resourceId);
        // SparseIntArray.get returns 0 for unknown keys, so a key never played has stream id 0 and
        // nothing is stopped.
        int playingStreamId = playingStreams.get(resourceId);

        if (playingStreamId > 0) {
            soundPool.stop(playingStreamId);
        }

        // Loop count -1 repeats until stopped and 0 plays once. Volume is full on both channels,
        // priority 1, normal rate.
        int streamId = soundPool.play(loadedId, 1.0f, 1.0f, 1, looping ? -1 : 0, 1.0f);

        // Stored even when play returns 0 on failure, which the greater-than-zero checks then
        // skip.
        playingStreams.put(resourceId, streamId);
    }

    /**
     * Stream ids are not cleared here, so a later play still calls stop on the old id first.
     */
    public static void stopAll() {
        for (int resourceId : soundIds) {
            int streamId = playingStreams.get(resourceId);
            if (streamId > 0) {
                soundPool.stop(streamId);
            }
        }
    }
}
