package com.selrodor.live.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.selrodor.live.CUEActivity;
import com.selrodor.engine.CUEEngine;
import com.selrodor.live.StringResources;
import com.selrodor.live.ViewIds;
import com.selrodor.live.utils.helpers.ShareJobs;
import com.selrodor.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import com.selrodor.live.ScreenTests;

/**
 * A selfie-cam tone of the bundled configuration, routed through CUEActivity, opens the front
 * camera: the countdown runs, the picture is taken and shown with the filter strip, and it is
 * saved, shared and sent to the video board of the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SelfieCamTest.JpegCamera.class)
public class SelfieCamTest {
    private static final String TRIGGER = "3.5.1";

    /** Robolectric's camera delivers no bytes; this one hands over a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        static byte[] jpeg;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback picture) {
            shutter.onShutter();
            picture.onPictureTaken(jpeg, null);
        }
    }

    private Application app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The host's part: Fresco's native memory and transcoder do not load under Robolectric.
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
        File dataDir = Files.createTempDirectory("selfie").toFile();
        server = BackendServer.start(BackendServer.PORT, dataDir);
        // the bundled selfie cam's "Frame" filter: a red frame, 40 x 50
        Bitmap frame = Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        new Canvas(frame).drawRect(0, 0, 40, 50, paint);
        try (FileOutputStream out = new FileOutputStream(new File(dataDir, "filter_frame.png"))) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a landscape photo as the sensor shoots it, blue on the left and green on the right
        int[] pixels = new int[640 * 480];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 640 < 320 ? Color.BLUE : Color.GREEN;
        }
        Bitmap photo = Bitmap.createBitmap(pixels, 640, 480, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        JpegCamera.jpeg = jpeg.toByteArray();

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("pref:terms", true).commit();
    }

    @After
    public void tearDown() {
        // The recorder thread of this test's app must not run into the next test's start.
        CUEEngine.getInstance().setReceiverCallback(null);
        server.stop();
    }

    @Test
    public void selfieCamToneTakesSavesSharesAndSendsPicture() {
        Intent intent = new Intent(app, CUEActivity.class)
                .putExtra(CUEActivity.EXTRA_CUE_API_KEY, app.getString(StringResources.cue_client_api_key))
                .putExtra(CUEActivity.EXTRA_CUE_TRIGGER, TRIGGER);
        CUEActivity activity = Robolectric.buildActivity(CUEActivity.class, intent).setup().get();
        ScreenTests.waitFor(() -> ScreenTests.screen(activity) instanceof CUESelfieCamFragment);
        View view = ScreenTests.screen(activity).requireView();
        // Robolectric's TextureView never gets a surface; the screen hears it appear.
        TextureView camera = view.findViewById(ViewIds.cue_texture_view);
        camera.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 600);

        // The shot window's time left shows during the delay, then counts down to the shot.
        TextView countDown = view.findViewById(ViewIds.selfie_cam_count_down_view);
        float left = Float.parseFloat(countDown.getText().toString());
        ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertTrue(Float.parseFloat(countDown.getText().toString()) < left);
        ShadowLooper.idleMainLooper(30000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, countDown.getVisibility());

        // The photo is shown mirrored and turned as the preview, with the filter strip.
        ScreenTests.waitFor(() -> view.findViewById(ViewIds.selfie_cam_filters_recycler_view) != null);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        View photo = view.findViewById(ViewIds.selfie_cam_image);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(View.GONE, camera.getVisibility());
        assertEquals(90, photo.getRotation(), 0);
        assertEquals(-1, photo.getScaleX(), 0);
        RecyclerView filters = view.findViewById(ViewIds.selfie_cam_filters_recycler_view);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < filters.getChildCount(); i++) {
            names.append(((TextView) filters.getChildAt(i)).getText()).append(',');
        }
        assertTrue(names.toString(), names.toString().startsWith("Frame,Stars,No filter,Frame,"));
        // "No filter" is chosen first; a tap on "Frame" snaps it to the centre and lays it over.
        assertEquals(View.GONE, view.findViewById(ViewIds.selfie_cam_filters_image).getVisibility());
        filters.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.selfie_cam_filters_image).getVisibility());
        // The photo and the filter over it take the area the preview had.
        assertEquals(camera.getHeight(), photo.getHeight());
        assertEquals(camera.getHeight(), view.findViewById(ViewIds.selfie_cam_filters_image).getHeight());

        // Save: the gallery gets the 4:5 picture with the frame drawn over it.
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        view.findViewById(ViewIds.selfie_cam_filters_save_text).performClick();
        ScreenTests.waitFor(() -> gallery.size() > 0);
        Bitmap saved = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
        assertEquals(480, saved.getWidth());
        assertEquals(600, saved.getHeight());
        // mirrored, then turned a quarter clockwise: the photo's right half (green) is on top
        assertColor(Color.RED, saved.getPixel(10, 300));
        assertColor(Color.GREEN, saved.getPixel(240, 150));
        assertColor(Color.BLUE, saved.getPixel(240, 450));

        // Share offers the video board and other apps; the stub server gets the photo for the service.
        view.findViewById(ViewIds.selfie_cam_filters_share_button).performClick();
        ScreenTests.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Send your selfie to the video board?", options.getItemAtPosition(0));
        assertEquals(app.getString(StringResources.selfie_cam_share_dialog_share), options.getItemAtPosition(1));
        options.performItemClick(null, 0, 0);
        ScreenTests.waitFor(() -> server.photos("201").size() == 1);
        byte[] sent = Base64.decode(server.photos("201").get(0).get("photo-bytes").getAsString(), Base64.DEFAULT);
        Bitmap board = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(480, board.getWidth());
        assertEquals(600, board.getHeight());

        // Sharing with other apps goes through the chooser with a content URI of CUEFileProvider.
        view.findViewById(ViewIds.selfie_cam_filters_share_button).performClick();
        ScreenTests.waitFor(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != options);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("At the game with Sample Stadium!", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.rader.southcarolina.fileprovider",
                ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void countDownWaitsWhileTheScreenIsStoppedDuringTheDelay() {
        Intent intent = new Intent(app, CUEActivity.class)
                .putExtra(CUEActivity.EXTRA_CUE_API_KEY, app.getString(StringResources.cue_client_api_key))
                .putExtra(CUEActivity.EXTRA_CUE_TRIGGER, TRIGGER);
        ActivityController<CUEActivity> controller = Robolectric.buildActivity(CUEActivity.class, intent).setup();
        ScreenTests.waitFor(() -> ScreenTests.screen(controller.get()) instanceof CUESelfieCamFragment);
        TextView countDown = ScreenTests.screen(controller.get()).requireView()
                .findViewById(ViewIds.selfie_cam_count_down_view);

        controller.pause().stop();
        ShadowLooper.idleMainLooper(10000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, countDown.getVisibility());

        controller.start().resume();
        ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, countDown.getVisibility());
    }

    @Test
    public void failedUploadIsRetriedAndGivesUpAfterThirdTry() throws Exception {
        // The server refuses a photo without bytes.
        File empty = File.createTempFile("photo", ".jpg");
        ShareJobs.scheduleUpload(app, 201, Uri.fromFile(empty));
        ScreenTests.waitFor(() -> uploads().size() == 3);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        Thread.sleep(500);
        assertEquals(Collections.nCopies(3, "POST /videoboard/upload 400"), uploads());
    }

    private List<String> uploads() {
        List<String> uploads = server.requests();
        uploads.removeIf(request -> !request.contains("/videoboard/"));
        return uploads;
    }

    private static void assertColor(int expected, int pixel) {
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(expected) - Color.red(pixel)) < 16
                && Math.abs(Color.green(expected) - Color.green(pixel)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(pixel)) < 16);
    }
}
