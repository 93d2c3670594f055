package com.selrodor.live.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Text files in the app's storage (the configuration JSON) and downloaded asset files.
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private FileUtils() {}

    /**
     * Reads the file saved under name in the app's files, or, when none was saved, the asset of
     * that name bundled with the app. Null when neither can be read.
     */
    public static String readFile(Context context, String name) {
        try {
            InputStream input;
            try {
                input = context.openFileInput(name);
            } catch (FileNotFoundException e) {
                input = context.getAssets().open(name);
            }
            return readStream(input);
        } catch (IOException e) {
            Log.w(TAG, "Fail to read " + name, e);
            return null;
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it. Null when reading fails.
     */
    public static String readStream(InputStream input) {
        try {
            return new String(readBytes(input), UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "Fail to read stream", e);
            return null;
        } finally {
            closeQuietly(input);
        }
    }

    /**
     * Saves content as UTF-8 under name in the app's files, replacing an earlier copy.
     */
    public static boolean saveFile(Context context, String content, String name) {
        OutputStream output = null;
        try {
            output = context.openFileOutput(name, Context.MODE_PRIVATE);
            output.write(content.getBytes(UTF_8));
            return true;
        } catch (IOException e) {
            Log.w(TAG, "Fail to save " + name, e);
            return false;
        } finally {
            closeQuietly(output);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }

    /**
     * True when file holds the asset at url. A missing file is downloaded first; it is written
     * beside the file (one part file per thread, as the demo track and the asset prefetch may fetch
     * one file at once) and renamed only when complete, so an existing file is always whole.
     */
    public static boolean isValid(String url, File file) {
        if (file.length() > 0) {
            return true;
        }

        final File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new URL(url).openStream();
            output = new FileOutputStream(part);
            copy(input, output);
            output.close();
            return part.renameTo(file);
        } catch (IOException e) {
            Log.w(TAG, "Fail to download " + url, e);
            part.delete();
            return false;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    static byte[] readBytes(InputStream input) throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }
}
