/*
 * Reads Flash JSON with a Gson that has FlashTypeAdapter registered for Flash, and checks the
 * fields it fills: defaults for absent, null or unknown keys, the start time from "time", the
 * duration and the colours with their probabilities, and the sections.
 */
package com.selrodor.live.model;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.utils.helpers.adapters.FlashTypeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Flash read as CueDataRepository reads it. Robolectric runs the colour parsing; the plain
 * Application keeps the app's start-up out of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlashTypeAdapterTest {
    /**
     * Registered only for Flash; LightShow is read by Gson's reflection, but the elements of its
     * sequence still go through this adapter.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Flash.class, new FlashTypeAdapter())
            .create();

    private Flash read(String json) {
        return gson.fromJson(json, Flash.class);
    }

    @Test
    public void absentNullAndUnknownKeysKeepTheKotlinDefaults() {
        assertEquals(new Flash(), read("{}"));
        assertEquals(new Flash(), read("{\"type\":null,\"url\":null,\"colors\":null,\"other\":5}"));
        // An empty element inside a LightShow sequence must come out equal to the default Flash
        // too.
        assertEquals(new Flash(), gson.fromJson("{\"sequence\":[{}]}", LightShow.class).getSequence().get(0));

        // "time" fills the start time; the keys left out keep a zero duration, zero probabilities,
        // no sections and null colours.
        Flash flash = read("{\"type\":2,\"time\":3500,\"url\":\"http://h/a.mp3\"}");
        assertEquals(2, flash.getType());
        assertEquals(3500L, flash.getStartTime());
        assertEquals("http://h/a.mp3", flash.getUrl());
        assertEquals(0L, flash.getDuration());
        assertArrayEquals(new float[]{0f, 0f, 0f}, flash.getProbabilities(), 0f);
        assertTrue(flash.getSections().isEmpty());
        assertNull(flash.getColors());
    }

    @Test
    public void colorsParseInOrderWithTheirProbabilities() {
        Flash flash = read("{\"type\":0,\"duration\":1.5,"
                + "\"colors\":[\"#FF0000\",\"#00FF00\",\"#800000FF\"],"
                + "\"primaryProb\":0.5,\"secondaryProb\":0.3,\"tertiaryProb\":0.2}");

        // #RRGGBB strings get full alpha (0xFF), while #800000FF keeps its 0x80 alpha; the list
        // order is kept.
        assertArrayEquals(new int[]{0xFFFF0000, 0xFF00FF00, 0x800000FF}, flash.getColors());
        assertArrayEquals(new float[]{0.5f, 0.3f, 0.2f}, flash.getProbabilities(), 0f);
        // The duration is given in seconds and stored in milliseconds: 1.5 × 1000 = 1500.
        assertEquals(1500L, flash.getDuration());
    }

    @Test
    public void sectionListWinsOverSection() {
        assertEquals(Collections.singleton("A"), read("{\"section\":\"A\"}").getSections());
        // When sectionList is present it replaces section, so "A" is dropped.
        assertEquals(new HashSet<>(Arrays.asList("B", "C")),
                read("{\"section\":\"A\",\"sectionList\":[\"B\",\"C\"]}").getSections());
        // An empty sectionList gives an empty set, even with no section key.
        assertTrue(read("{\"sectionList\":[]}").getSections().isEmpty());
    }
}
