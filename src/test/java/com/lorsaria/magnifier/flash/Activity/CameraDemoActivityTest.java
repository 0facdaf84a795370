/*
 * Robolectric tests that drive CameraDemoActivity on a simulated device, then read the camera
 * through ShadowCamera and check views, window brightness, saved files and media-store inserts.
 * Each test commits any preferences first, grants the three permissions (or leaves them out), and
 * builds the activity with setup(). It then calls surfaceCreated on the preview's holder itself so
 * the preview starts. Helpers read the private fields camera and backgroundThread by reflection,
 * so renaming either field breaks every test that uses them. Picture saving is advanced by idling
 * the background looper and then the main looper, in that order.
 */
package com.lorsaria.magnifier.flash.Activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import com.lorsaria.magnifier.flash.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraDemoActivityTest {
    /**
     * The permissions start() grants; previewWaitsForPermissions also hands them back through
     * onRequestPermissionsResult.
     */
    private final String[] permissions = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA};
    private final Application application = RuntimeEnvironment.getApplication();
    private ActivityController<CameraDemoActivity> controller;
    private CameraDemoActivity activity;

    /**
     * Runs before each test, so every device has a flash and a back camera 0 mounted at 90
     * degrees; a test that adds camera 1 gets two cameras.
     */
    @Before
    public void deviceWithFlashAndBackCamera() {
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
    }

    private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    /** What camera 0 offers; the shadow keeps the same parameters for every open. */
    private static Camera.Parameters parameters() {
        // Opening and releasing camera 0 hands out the Parameters object the activity will also
        // get, so values set on it before start() reach the activity, and reading it afterwards
        // shows what the activity changed.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        return parameters;
    }

    private void start() {
        shadowOf(application).grantPermissions(permissions);
        startWithoutGrant();
    }

    private void startWithoutGrant() {
        // setup() runs the activity through create, start and resume before the surface exists.
        controller = Robolectric.buildActivity(CameraDemoActivity.class).setup();
        activity = controller.get();
        // Calling surfaceCreated by hand is what lets the preview start on the holder.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.surfaceView)).getHolder());
    }

    private Camera camera() {
        // Null until the activity opens a camera, as previewWaitsForPermissions checks.
        return ReflectionHelpers.getField(activity, "camera");
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both 0 and there are no meta flags; only action and
        // position matter to the handlers.
        view(R.id.surfaceView).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A finger moving right (dx > 0) calls onSwipeRight, one moving down (dy > 0) onSwipeDown. */
    private void swipe(float dx, float dy) {
        // There is no ACTION_UP, so whatever a swipe shows stays visible until a test sends one
        // itself, as the zoom test does.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
    }

    private SharedPreferences.Editor preferences() {
        // Callers must commit() before start() so the activity reads the value when it is created.
        return PreferenceManager.getDefaultSharedPreferences(application).edit();
    }

    private void longPress() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Holding a DOWN with no UP while the main looper runs 1500 ms lets a delayed long-press
        // callback fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** Runs the picture through the background saver, then its result on the main thread. */
    private void finishPicture() {
        // The saver runs on backgroundThread and posts its result to the main looper, so the
        // background looper is idled first; the reverse order would leave the result unposted.
        HandlerThread thread = ReflectionHelpers.getField(activity, "backgroundThread");
        shadowOf(thread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File[] savedFiles() {
        // listFiles() returns null when the folder is missing or is a plain file, so both cases
        // count as zero saved files.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Magnifier and Flash").listFiles();
        return files == null ? new File[0] : files;
    }

    private void assertSavedAndRegistered() throws Exception {
        File[] files = savedFiles();
        // Exactly one file, so each capture or save writes a single picture.
        assertEquals(1, files.length);
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        // Every JPEG starts with the bytes FF D8, so this checks the file holds the picture bytes.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
        // The first insert into the media store must point its DATA column at the saved file's
        // path.
        ContentValues values = shadowOf(application.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(files[0].getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(View.VISIBLE, view(R.id.linearLayout2).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.linearLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.linearLayout1).getVisibility());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void previewOpensCameraTurnedByMountAndScreen() {
        // Screen at 270 degrees with the back camera mounted at 90 gives (90 - 270 + 360) % 360 =
        // 180 as the display orientation asserted below.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        start();
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(180, shadowOf(camera()).getDisplayOrientation());
        // the default camera has flash modes and a single focus mode
        assertEquals(View.VISIBLE, view(R.id.btnflash).getVisibility());
        // Only camera 0 exists, so there is nothing to flip to.
        assertEquals(View.GONE, view(R.id.btnflipCamera).getVisibility());
    }

    @Test
    public void previewWaitsForPermissions() {
        startWithoutGrant();
        // Without the grant the activity asks with request code 100 and opens no camera yet.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(camera());
        shadowOf(application).grantPermissions(permissions);
        // The camera opens only once this result arrives.
        activity.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    /**
     * Makes every Camera.open throw, so the activity has to carry on with no camera.
     */
    @Implements(Camera.class)
    public static class ShadowCameraInUse extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("camera in use");
        }
    }

    @Test
    @Config(shadows = ShadowCameraInUse.class)
    public void cameraThatCannotOpenShowsError() {
        // Freeze is turned on so the long press below goes down the freeze path, which also needs
        // a camera.
        preferences().putBoolean("freeze", true).commit();
        start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Camera info", shadowOf(dialog).getTitle().toString());
        assertEquals("error to open camera", shadowOf(dialog).getMessage().toString());
        // swipes, capture and freeze have no camera to use
        swipe(0, 50);
        swipe(0, -50);
        click(R.id.btncaptureImage);
        longPress();
        assertEquals(View.VISIBLE, view(R.id.linearLayout2).getVisibility());
    }

    @Test
    public void zoomFollowsSeekBarAndSwipesWithinRange() {
        // Zoom support and its top value are set on the shared parameters before start(); the seek
        // bar's max is taken from max-zoom.
        Camera.Parameters parameters = parameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "10");
        start();
        SeekBar zoom = (SeekBar) view(R.id.seekBarZoom);
        assertEquals(10, zoom.getMax());
        zoom.setProgress(10);
        assertEquals(10, parameters.getZoom());
        // A swipe down at the top leaves zoom at 10 and shows both seek bars.
        swipe(0, 50);
        assertEquals(10, parameters.getZoom());
        assertEquals(View.VISIBLE, zoom.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.seekBarbright).getVisibility());
        // A swipe up lowers zoom by one step: 10 to 9.
        swipe(0, -50);
        assertEquals(9, parameters.getZoom());
        // Lifting the finger hides the zoom bar again.
        touch(MotionEvent.ACTION_UP, 100, 150);
        assertEquals(View.GONE, zoom.getVisibility());

        zoom.setProgress(0);
        // At 0 a swipe up stays at 0, and a swipe down then gives 1 on both the camera and the
        // seek bar.
        swipe(0, -50);
        assertEquals(0, parameters.getZoom());
        swipe(0, 50);
        assertEquals(1, parameters.getZoom());
        assertEquals(1, zoom.getProgress());
    }

    @Test
    public void brightnessFollowsSeekBarAndSwipesWithinRange() {
        start();
        SeekBar bright = (SeekBar) view(R.id.seekBarbright);
        // The brightness bar starts at 45.
        assertEquals(45, bright.getProgress());
        bright.setProgress(90);
        // Window brightness is progress / 100: 90 gives 0.9.
        assertEquals(0.9f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // A left swipe at 90 leaves it at 90, while a right swipe lowers it by one to 89.
        swipe(-50, 0);
        assertEquals(90, bright.getProgress());
        swipe(50, 0);
        assertEquals(89, bright.getProgress());

        bright.setProgress(0);
        // At 0 a right swipe stays at 0 (brightness 0.0), and a left swipe raises it to 1.
        swipe(50, 0);
        assertEquals(0, bright.getProgress());
        assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        swipe(-50, 0);
        assertEquals(1, bright.getProgress());
    }

    @Test
    public void flashButtonTurnsTorchOnThenOff() {
        start();
        // Each click switches between torch and off, and the button's background follows the flash
        // state.
        click(R.id.btnflash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_on, shadowOf(view(R.id.btnflash).getBackground()).getCreatedFromResId());
        click(R.id.btnflash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_off, shadowOf(view(R.id.btnflash).getBackground()).getCreatedFromResId());
    }

    @Test
    public void focusButtonSwitchesEdofAndContinuous() {
        // Listing three focus modes gives the activity continuous-picture on open; each click then
        // toggles between it and EDOF.
        parameters().set("focus-mode-values", "auto,continuous-picture,edof");
        start();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera().getParameters().getFocusMode());
        click(R.id.btnFocus);
        assertEquals(Camera.Parameters.FOCUS_MODE_EDOF, camera().getParameters().getFocusMode());
        click(R.id.btnFocus);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera().getParameters().getFocusMode());
    }

    @Test
    public void flipReopensOnTheOtherCamera() {
        // A front camera 1 mounted at 270 makes the flip button show. Screen rotation 0 gives (270
        // + 0) % 360 = 270 and then (360 - 270) % 360 = 90 for the front camera.
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        start();
        assertEquals(View.VISIBLE, view(R.id.btnflipCamera).getVisibility());
        click(R.id.btnflipCamera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(90, shadowOf(camera()).getDisplayOrientation());
    }

    @Test
    public void captureWritesJpegAndRegistersIt() throws Exception {
        // External storage must be mounted for the app's folder to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        Camera before = camera();
        click(R.id.btncaptureImage);
        // While a picture is taken, the capture button is disabled and the progress bar is shown.
        assertFalse(view(R.id.btncaptureImage).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.progressBar).getVisibility());
        HandlerThread thread = ReflectionHelpers.getField(activity, "backgroundThread");
        // Only the saver has run here; the main-thread result is still waiting.
        shadowOf(thread.getLooper()).idle();
        // the background saver leaves the camera to the main thread
        assertSame(before, camera());
        // The posted result now writes, registers, restores the controls and restarts the preview.
        shadowOf(Looper.getMainLooper()).idle();
        assertSavedAndRegistered();
        assertTrue(view(R.id.btncaptureImage).isEnabled());
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
    }

    @Test
    public void captureThatCannotBeWrittenGivesBackCameraAndControls() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file with the folder's name means the folder cannot be created, so the save
        // fails.
        Environment.getExternalStorageDirectory().mkdirs();
        // a file where the app's folder should be
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Magnifier and Flash").createNewFile());
        start();
        click(R.id.btncaptureImage);
        finishPicture();
        // Even after a failed write the controls come back and the preview is usable, and no toast
        // is shown.
        assertTrue(view(R.id.btncaptureImage).isEnabled());
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.linearLayout2).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureArrivingAfterPauseIsDropped() {
        start();
        click(R.id.btncaptureImage);
        // Pausing hides the controls row while the picture is still pending.
        controller.pause();
        assertEquals(View.GONE, view(R.id.linearLayout2).getVisibility());
        // A late picture (empty bytes, no camera) is not saved, but the capture button and
        // controls must still come back.
        activity.onPictureTaken(new byte[0], null);
        assertTrue(view(R.id.btncaptureImage).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.linearLayout2).getVisibility());
    }

    @Test
    public void longPressWithoutFreezeTellsWhereToTurnItOn() {
        start();
        // Without the freeze preference a long press only shows a toast pointing to the setting.
        longPress();
        assertEquals(activity.getString(R.string.freezetoast), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.linearLayout2).getVisibility());
    }

    @Test
    public void frozenFrameIsSavedOnSave() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        preferences().putBoolean("freeze", true).commit();
        start();
        // The long press takes a picture; finishing it shows the save/cancel row (linearLayout1)
        // in place of the controls, and nothing is written until Save.
        longPress();
        finishPicture();
        assertEquals(View.VISIBLE, view(R.id.linearLayout1).getVisibility());
        assertEquals(View.GONE, view(R.id.linearLayout2).getVisibility());
        assertEquals(0, savedFiles().length);
        click(R.id.btnSave);
        assertSavedAndRegistered();
    }

    @Test
    public void frozenFrameIsDroppedOnCancel() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        preferences().putBoolean("freeze", true).commit();
        start();
        longPress();
        finishPicture();
        // Cancel hides the save/cancel row, restores the controls, restarts the preview and writes
        // nothing.
        click(R.id.btncancel);
        assertEquals(View.GONE, view(R.id.linearLayout1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.linearLayout2).getVisibility());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(0, savedFiles().length);
    }

    @Test
    public void lightOnlyHidesPreviewAndKeepsTorch() {
        start();
        // The torch is on first, so the test can check that light-only mode keeps it on both ways.
        click(R.id.btnflash);
        // btnSearch toggles light-only mode: preview, capture and focus are hidden, then shown
        // again on the next click.
        click(R.id.btnSearch);
        assertEquals(View.GONE, view(R.id.surfaceView).getVisibility());
        assertEquals(View.GONE, view(R.id.btncaptureImage).getVisibility());
        assertEquals(View.GONE, view(R.id.btnFocus).getVisibility());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        click(R.id.btnSearch);
        assertEquals(View.VISIBLE, view(R.id.surfaceView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btncaptureImage).getVisibility());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
    }

    @Test
    public void startupModesApplyWhenCameraOpens() {
        // Each row is startupMode, expected flash mode and preview visibility: "0" torch with
        // preview, "1" torch with preview hidden, "2" flash off with preview.
        Object[][] modes = {
                {"0", Camera.Parameters.FLASH_MODE_TORCH, View.VISIBLE},
                {"1", Camera.Parameters.FLASH_MODE_TORCH, View.GONE},
                {"2", Camera.Parameters.FLASH_MODE_OFF, View.VISIBLE}};
        for (Object[] mode : modes) {
            preferences().putString("startupMode", (String) mode[0]).commit();
            // Each row builds a new activity; earlier ones are not destroyed.
            start();
            assertEquals(mode[1], camera().getParameters().getFlashMode());
            assertEquals(mode[2], view(R.id.surfaceView).getVisibility());
            assertEquals(View.GONE, view(R.id.btnflipCamera).getVisibility());
        }
    }

    @Test
    public void previewShownAfterLightOnlyStartupStaysWhenItsSurfaceComes() {
        // Startup mode "1" hides the preview; after btnSearch shows it, a later surfaceCreated
        // must not hide it again.
        preferences().putString("startupMode", "1").commit();
        start();
        click(R.id.btnSearch);
        activity.surfaceCreated(((SurfaceView) view(R.id.surfaceView)).getHolder());
        assertEquals(View.VISIBLE, view(R.id.surfaceView).getVisibility());
    }

    @Test
    public void autoLightSetsAutoFlashOnResume() {
        // Flash is set to off on the shared parameters first, so auto can only come from the
        // autolight preference.
        parameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        preferences().putBoolean("autolight", true).commit();
        start();
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera().getParameters().getFlashMode());
    }

    @Test
    public void settingsButtonOpensSettings() {
        start();
        click(R.id.btnSetting);
        // The settings button starts Setting_Activity.
        assertEquals(Setting_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
