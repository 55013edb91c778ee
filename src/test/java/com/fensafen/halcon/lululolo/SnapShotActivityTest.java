package com.fensafen.halcon.lululolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.shop.ShopDbHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SnapShotActivityTest.JavaYuvImage.class)
public class SnapShotActivityTest {

    /** A device whose camera service refuses the connection, as Camera.open does then. */
    @Implements(Camera.class)
    public static class UnavailableCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** YuvImage's JPEG encoder is native, which Robolectric lacks: this one encodes the luma as grey. */
    @Implements(YuvImage.class)
    public static class JavaYuvImage {
        @RealObject
        private YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
            int[] pixels = new int[real.getWidth() * real.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                int y = Math.max(0, Math.min(255, ((real.getYuvData()[i] & 0xFF) - 16) * 298 / 256));
                pixels[i] = Color.rgb(y, y, y);
            }
            return Bitmap.createBitmap(pixels, real.getWidth(), real.getHeight(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backCameraAndMountedStorage() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the photo screen with both permissions granted, then brings its surface up as Android does. */
    private SnapShotActivity openWithSurface() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SnapShotActivity photo = Robolectric.buildActivity(SnapShotActivity.class).setup().get();
        idle();
        SurfaceView surface = photo.findViewById(R.id.surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 640);
        }
        return photo;
    }

    private static int frameColor(SnapShotActivity photo) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.frame_view)).getDrawable()).getBitmap();
        return shown.getPixel(2, shown.getHeight() / 2); // the frame's border
    }

    private static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) < 24 && Math.abs(Color.green(color) - Color.green(expected)) < 24
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 24;
    }

    private int photoProgress() {
        try (ShopDbHelper db = new ShopDbHelper(app);
             Cursor c = db.getReadableDatabase().rawQuery("select min(completeCount) from achievement_data where eventType = 2", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void framesChosenFromTheStripAreLaidOverThePhotoSavedToTheGallery() {
        SnapShotActivity photo = openWithSurface();
        ViewGroup strip = (ViewGroup) ((ViewGroup) photo.findViewById(R.id.horizontalScrollView)).getChildAt(0);
        assertEquals(2, strip.getChildCount()); // frame 0's two frames, shipped with the app
        assertTrue(near(frameColor(photo), 0xFF1E88E5));

        strip.getChildAt(1).performClick();
        assertTrue(near(frameColor(photo), 0xFFFDD835));
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) strip.getChildAt(0).getBackground()).getColor());

        int progress = photoProgress();
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(photo.getContentResolver());
        resolver.setNextDatabaseIdForInserts(0);
        resolver.registerOutputStream(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), saved);
        photo.findViewById(R.id.shutterBtn).performClick();
        // the camera hands its next preview frame over: NV21, all dark grey
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, 0, 640 * 480, (byte) 40);
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(photo, "camera"));
        if (camera.hasRequestedAutoFocus()) {
            camera.invokeAutoFocusCallback(true, ReflectionHelpers.getField(photo, "camera"));
        }
        camera.invokePreviewCallback(nv21);
        idle();

        Bitmap picture = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertEquals(480, picture.getWidth());
        assertEquals(640, picture.getHeight());
        assertTrue(near(picture.getPixel(2, 320), 0xFFFDD835)); // the chosen frame's border on top
        assertTrue(near(picture.getPixel(240, 320), 0xFF282828)); // the photo inside the frame
        assertEquals(progress + 1, photoProgress());
    }

    @Test
    public void shutterWithoutStorageWarnsAndSavesNothing() {
        SnapShotActivity photo = openWithSurface();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        photo.findViewById(R.id.shutterBtn).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) photo.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(photo.getString(R.string.warningInfo), ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString());
        assertTrue(shadowOf(photo.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    @Config(shadows = {UnavailableCamera.class, JavaYuvImage.class})
    public void cameraThatCannotOpenSaysSoAndReturnsToDressUp() {
        SnapShotActivity photo = openWithSurface();
        idle();
        DialogFragment dialog = (DialogFragment) photo.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(photo.getString(R.string.camera_disable), ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString());
        dialog.getDialog().findViewById(R.id.okButton).performClick();
        Intent next = shadowOf(photo).getNextStartedActivity();
        assertEquals(DressUpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(photo.isFinishing());
    }

    @Test
    public void previewWaitsForBothPermissions() {
        SnapShotActivity photo = Robolectric.buildActivity(SnapShotActivity.class).setup().get();
        SurfaceView surface = photo.findViewById(R.id.surface_view);
        assertEquals(View.INVISIBLE, surface.getVisibility());
        assertTrue(Arrays.asList(shadowOf(photo).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));

        photo.onRequestPermissionsResult(999, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{0, -1});
        idle();
        assertEquals(View.INVISIBLE, surface.getVisibility());
        photo.onRequestPermissionsResult(999, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{0, 0});
        idle();
        assertEquals(View.VISIBLE, surface.getVisibility());
    }
}
