package com.selrodor.live.utils.helpers.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selrodor.live.model.lightshow.Flash;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads a {@link Flash} through its constructor, so a key that is absent or null keeps the
 * default declared in Flash.kt (the defaults below mirror it). Unknown keys are ignored.
 * <p>
 * The "type" codes of a flash, all timed by "time" (ms from the show start) and "duration"
 * (seconds):
 * <ul>
 * <li>{@link #TYPE_COLOR} 0: the screen takes a colour picked by
 * {@code LightShowUtils.pickWeightedColor(getColors(), getProbabilities())} from "colors" (three
 * "#RRGGBB" entries: primary, secondary, tertiary) with "secondaryProb" and "tertiaryProb" the
 * chances of the second and third; "percentage" (0..1) is the share of the duration spent fading
 * into it, the rest holds it.</li>
 * <li>{@link #TYPE_IMAGE} 1: shows the image "url" for the duration.</li>
 * <li>{@link #TYPE_AUDIO} 2: plays the audio "url" at "volume" (0..1), positioned so that its
 * start falls on the flash time.</li>
 * <li>{@link #TYPE_VIBRATE} 3: vibrates the device once.</li>
 * <li>{@link #TYPE_STROBE} 4: blinks the camera torch "intensity" times a second for the
 * duration.</li>
 * </ul>
 * Any type plays only on a device whose section is in "sectionList" (or equals "section");
 * with neither key it plays everywhere. Other codes, and the default -1, play nothing.
 */
public class FlashTypeAdapter implements JsonDeserializer<Flash> {
    public static final short TYPE_COLOR = 0;
    public static final short TYPE_IMAGE = 1;
    public static final short TYPE_AUDIO = 2;
    public static final short TYPE_VIBRATE = 3;
    public static final short TYPE_STROBE = 4;

    @Override
    public Flash deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject o = json.getAsJsonObject();

        Set<String> sections = null;
        if (has(o, "sectionList")) {
            String[] list = context.deserialize(o.get("sectionList"), String[].class);
            sections = new LinkedHashSet<>(Arrays.asList(list));
        }

        return new Flash(
                has(o, "type") ? o.get("type").getAsShort() : -1,
                has(o, "time") ? o.get("time").getAsLong() : 0L,
                has(o, "duration") ? o.get("duration").getAsFloat() : 0f,
                has(o, "url") ? o.get("url").getAsString() : null,
                has(o, "extension") ? Integer.valueOf(o.get("extension").getAsInt()) : null,
                has(o, "percentage") ? o.get("percentage").getAsFloat() : 0f,
                has(o, "primaryProb") ? o.get("primaryProb").getAsFloat() : 0f,
                has(o, "secondaryProb") ? o.get("secondaryProb").getAsFloat() : 0f,
                has(o, "tertiaryProb") ? o.get("tertiaryProb").getAsFloat() : 0f,
                has(o, "intensity") ? o.get("intensity").getAsFloat() : 0f,
                has(o, "volume") ? o.get("volume").getAsFloat() : 0f,
                has(o, "section") ? o.get("section").getAsString() : null,
                sections,
                has(o, "colors") ? context.<String[]>deserialize(o.get("colors"), String[].class) : null);
    }

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }
}
