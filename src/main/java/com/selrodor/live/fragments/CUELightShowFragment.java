package com.selrodor.live.fragments;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrodor.live.CUEControllerHolder;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.ViewIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.helpers.ColorAnimations;
import com.selrodor.live.utils.helpers.CueHelper;
import com.selrodor.live.utils.helpers.LightShowUtils;
import com.selrodor.live.utils.helpers.PermissionGate;
import com.selrodor.live.utils.helpers.adapters.FlashTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The Live screen. Tone listening is on while it is shown, and it plays the light show of each
 * light-show tone routed to it: every flash of the show's sequence at its start time, from the
 * point of the show that the tone was heard at, until the show ends or the screen leaves. The
 * flash types are those of FlashTypeAdapter; a colour flash goes back to black at its end unless
 * the next colour flash starts by then, and strobe flashes (the camera torch) are not played here.
 */
@Keep
public class CUELightShowFragment extends ToneFragment {

    /**
     * The screen's colour outside colour flashes.
     */
    private static final int BASE_COLOR = Color.BLACK;

    /**
     * Flashes, the show end and colour fades run on the main looper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<MediaPlayer> mPlayers = new ArrayList<>();

    private CUEControllerHolder mControllerHolder;
    private CUEData mCueData;
    private View mShowLayout;
    private SimpleDraweeView mImageView;
    private boolean mPlaying;

    @Keep
    public static CUELightShowFragment newInstance() {
        return new CUELightShowFragment();
    }

    /**
     * The Live screen opened for a light-show tone plays it as soon as the data is there.
     */
    public static CUELightShowFragment newInstance(CUETone tone) {
        final CUELightShowFragment fragment = new CUELightShowFragment();
        final Bundle args = new Bundle(1);
        args.putParcelable(BUNDLE_ARG_TONE, tone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mControllerHolder = SupportFragmentUtils.getListener(this, CUEControllerHolder.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cue_fragment_live, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mShowLayout = view.findViewById(ViewIds.cue_light_show_layout);
        mImageView = view.findViewById(ViewIds.cue_light_show_image);
    }

    @Override
    protected void onCUEDataUpdate(CUEData data) {
        mCueData = data;
        // The tone this screen was opened with plays once.
        final CUETone tone = getTone();
        if (tone != null) {
            clearTone();
            playTone(tone);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mControllerHolder.startToneListening();
    }

    @Override
    public void onPause() {
        mControllerHolder.stopToneListening();
        stopShow();
        super.onPause();
    }

    @Override
    public boolean isRunning() {
        return mPlaying;
    }

    /**
     * Plays the light show of the tone from where the show is now; a show that has already ended
     * plays nothing. Any show playing before stops.
     */
    public void playTone(CUETone tone) {
        stopShow();
        final LightShow show = findLightShow(tone);
        if (show == null) {
            return;
        }
        // ms into the show: the time since the tone was heard plus the trigger's place in the show
        // (with the detection latency)
        final long position = System.currentTimeMillis() - tone.getTimestamp()
                + CueHelper.getTriggerTime(show, tone.getTrigger(), tone.getDetectionLatency());
        if (position >= show.getLength()) {
            return;
        }

        mPlaying = true;
        final List<Flash> flashes = flashesForSection(show);
        for (int i = 0; i < flashes.size(); i++) {
            final Flash flash = flashes.get(i);
            final long end = flash.getStartTime() + flash.getDuration();
            // A flash over before this point is missed; one under way starts now.
            if (flash.getStartTime() < position && end <= position) {
                continue;
            }
            final long late = Math.max(0, position - flash.getStartTime());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFlash(flash, late);
                }
            }, Math.max(0, flash.getStartTime() - position));
            if (flash.getType() == FlashTypeAdapter.TYPE_IMAGE
                    || (flash.getType() == FlashTypeAdapter.TYPE_COLOR && !isColorFollowing(flashes, i, end))) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        endFlash(flash);
                    }
                }, end - position);
            }
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopShow();
                showAlert(show);
            }
        }, show.getLength() - position);
    }

    @Nullable
    private LightShow findLightShow(CUETone tone) {
        for (LightShow show : mCueData.getServices().getLightShows()) {
            if (CueHelper.instance.matchesTone(show, tone)) {
                return show;
            }
        }
        return null;
    }

    /**
     * Drops the flashes meant only for sections other than the chosen one.
     */
    private List<Flash> flashesForSection(LightShow show) {
        final String section = PermissionGate.create(requireContext()).getSection();
        final List<Flash> flashes = new ArrayList<>();
        for (Flash flash : show.getSequence()) {
            final Set<String> sections = flash.getSections();
            if (sections.isEmpty() || sections.contains(section)) {
                flashes.add(flash);
            }
        }
        return flashes;
    }

    /**
     * Whether the colour flash after the given one starts by the given time, so the screen need
     * not go back to black in between. The sequence is in time order.
     */
    private static boolean isColorFollowing(List<Flash> flashes, int index, long time) {
        for (int i = index + 1; i < flashes.size(); i++) {
            if (flashes.get(i).getType() == FlashTypeAdapter.TYPE_COLOR) {
                return flashes.get(i).getStartTime() <= time;
            }
        }
        return false;
    }

    /**
     * late: how many ms of the flash have already passed, where the audio starts.
     */
    private void startFlash(Flash flash, long late) {
        switch (flash.getType()) {
            case FlashTypeAdapter.TYPE_COLOR:
                final int color = LightShowUtils.pickWeightedColor(flash.getColors(), flash.getProbabilities());
                // "percentage" of the duration fades into the colour, the rest holds it
                final long fade = (long) (flash.getPercentage() * flash.getDuration());
                LightShowUtils.animateColor(mShowLayout, new ColorAnimations.ColorSpec(null, color, fade), BASE_COLOR, false);
                break;
            case FlashTypeAdapter.TYPE_IMAGE:
                mImageView.setVisibility(View.VISIBLE);
                LightShowUtils.showImage(mImageView, flash.getUrl(), null, true);
                break;
            case FlashTypeAdapter.TYPE_AUDIO:
                final MediaPlayer player = LightShowUtils.createPlayer(requireContext(), flash.getUrl(),
                        flash.getVolume(), System.currentTimeMillis() - late);
                if (player != null) {
                    mPlayers.add(player);
                }
                break;
            case FlashTypeAdapter.TYPE_VIBRATE:
                LightShowUtils.vibrate(requireContext());
                break;
        }
    }

    private void endFlash(Flash flash) {
        if (flash.getType() == FlashTypeAdapter.TYPE_IMAGE) {
            mImageView.setVisibility(View.GONE);
        } else {
            LightShowUtils.animateColor(mShowLayout, new ColorAnimations.ColorSpec(null, BASE_COLOR, 0), BASE_COLOR, false);
        }
    }

    private void stopShow() {
        mHandler.removeCallbacksAndMessages(null);
        for (MediaPlayer player : mPlayers) {
            player.release();
        }
        mPlayers.clear();
        if (mPlaying) {
            mPlaying = false;
            mImageView.setVisibility(View.GONE);
            LightShowUtils.animateColor(mShowLayout, new ColorAnimations.ColorSpec(null, BASE_COLOR, 0), BASE_COLOR, false);
        }
    }

    private void showAlert(LightShow show) {
        final String url = show.getAlertUrl();
        if (url != null) {
            LightShowUtils.buildAlertDialog(requireContext(), Uri.parse(url), show);
        }
    }
}
