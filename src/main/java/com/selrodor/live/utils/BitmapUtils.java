package com.selrodor.live.utils;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {
    private BitmapUtils() {}

    /**
     * The bytes of the image file at path as Base64 without line breaks, or null when the file
     * cannot be read.
     */
    public static String encodeBase64(String path) {
        try (InputStream input = new FileInputStream(path)) {
            return Base64.encodeToString(FileUtils.readBytes(input), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}
