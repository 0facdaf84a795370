/*
 * Runs a full-screen magnifier on the legacy android.hardware.Camera API: a SurfaceView preview
 * with zoom, screen brightness, torch and focus controls driven by buttons, seek bars and swipe
 * gestures. openCamera is the only place the hardware is opened; it releases any earlier camera,
 * then configureCamera sets orientation, focus, the zoom range and the flash button, and may apply
 * the startup mode read from SharedPreferences. A capture tap or a long press calls takePicture,
 * and onPictureTaken posts an ImageSaver to a HandlerThread. ImageSaver decodes, rotates and
 * re-encodes the JPEG, writes it unless skipSave is set, and sends message 1 to ResultHandler on
 * the main thread, which either shows the save and cancel controls or reopens the camera and
 * restores the UI. The fields capturedBitmap, rotatedBitmap, imageFile, imageBytes and rotation
 * are written on the background thread and read on the main thread.
 */
package com.lorsaria.magnifier.flash.Activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lorsaria.magnifier.flash.R;
import com.lorsaria.magnifier.flash.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * One object serves as picture callback, surface callback and click listener, so picture, surface
 * and click events all reach the fields below through this single instance.
 */
@SuppressWarnings("deprecation")
public class CameraDemoActivity extends Activity implements Camera.PictureCallback, SurfaceHolder.Callback, View.OnClickListener {

    // UI
    String[] requiredPermissions = new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA};
    /**
     * While true, each openCamera call ends by applying the startup mode; the capture and search
     * buttons set it to false, and nothing sets it back.
     */
    boolean startupDone = true;
    /**
     * Chooses what follows a picture: true (long-press freeze) keeps the JPEG in memory for the
     * Save button, false (capture button) writes it at once; ImageSaver and ResultHandler each
     * read it when they run.
     */
    boolean skipSave = true;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Button flipCameraButton, flashButton, captureButton, saveButton, focusButton, searchButton, cancelButton, settingButton;
    LinearLayout saveControlsLayout;
    LinearLayout controlsLayout;
    LinearLayout previewControlsLayout;
    SeekBar zoomSeekBar;
    SeekBar brightnessSeekBar;
    ProgressBar progressBar;

    // Hardware
    private Camera camera;
    /**
     * Inside configureCamera it holds a Surface rotation constant only briefly, then the clockwise
     * degrees passed to setDisplayOrientation and setRotation; ImageSaver also rotates the
     * captured bitmap by it.
     */
    private int rotation;
    SharedPreferences preferences;

    // States
    private boolean flashOn = false;
    /**
     * True while the focus mode is EDOF, false while it is continuous picture or the camera
     * default; toggleFocusMode flips it only after setParameters succeeds.
     */
    private boolean edofFocus = false;
    /**
     * True when the preview, focus, flip and capture views are gone; toggleControls reads it to
     * choose the direction and then inverts it.
     */
    private boolean controlsHidden = false;
    /**
     * Window brightness from 0 to 0.9, derived as seek bar progress divided by 100.
     */
    float brightness;
    float initialBrightness = 0;
    /**
     * Set in onCreate; startup modes 0 and 1 clear it the first time they light the torch, so
     * later reopens of the camera do not light it again.
     */
    boolean firstStart;

    // Objects 
    Bitmap capturedBitmap = null;
    Bitmap rotatedBitmap = null;

    // Settings
    private int cameraId;
    /**
     * The initial 60 is never read, because onSwipeDown refreshes it from getMaxZoom before
     * comparing.
     */
    int maxZoom = 60;
    /**
     * Briefly holds the camera's maximum zoom in configureCamera, then the current zoom step in
     * the swipe handlers.
     */
    int currentZoom = 0;
    /**
     * Brightness seek bar progress, 0 to 90, moved one step per horizontal swipe.
     */
    int brightnessLevel = 0;

    // Handlers
    private Handler backgroundHandler;
    /**
     * Started in onResume and stopped in onPause; backgroundHandler is set together with it and
     * cleared together with it after a successful join, and onPictureTaken relies on that.
     */
    private HandlerThread backgroundThread;
    /**
     * Created on the main thread in onResume, so its messages are handled there; a null value
     * tells onResume that the thread must be started again.
     */
    private ResultHandler resultHandler;


    // To generate the error dialog
    private AlertDialog.Builder buildDialog(Context c, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(c, android.R.style.Theme_Holo_Light_Dialog));
        builder.setIcon(R.mipmap.ic_launcher);

        if (title != null) builder.setTitle(title);
        else builder.setTitle("Information");

        builder.setMessage(message);
        builder.setCancelable(false);
        return builder;
    }

    // To deal with threading. We use a separate thread for image saving
    private void startBackgroundThread() {
        // The null check means repeated calls start at most one thread; the handler is bound to
        // that thread's looper, so work posted to it runs off the main thread.
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("CameraBackground");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    // Decide if flash button should be shown or not
    @SuppressWarnings("deprecation")
    private void updateFlashButton(Camera.Parameters params) {
        // The button is shown only when the device reports a flash, the current flash mode is
        // known and more than one flash mode is supported; a list holding just one mode fails the
        // last test. INVISIBLE keeps the button's space in the layout.
        boolean canFlash = true;
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
            canFlash = false;
        else if (params.getFlashMode() == null)
            canFlash = false;
        else if (params.getSupportedFlashModes() == null)
            canFlash = false;
        else if (params.getSupportedFlashModes().size() <= 1)
            canFlash = false;
        flashButton.setVisibility(canFlash ? View.VISIBLE : View.INVISIBLE);
    }

    // Config to enable the correct image orientation and continuous autofocus
    @SuppressWarnings("deprecation")
    private void configureCamera(Camera c) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        // The display rotation constant is turned into degrees so it can be combined with the
        // sensor mounting angle in info.orientation.
        rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Front cameras are mirrored, so their angle is added and then negated. Example: a front
        // sensor at 270 with the display at 0 gives (270+0)%360 = 270, then (360-270)%360 = 90; a
        // back sensor at 90 with the display at 90 gives (90-90+360)%360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation + degrees) % 360;
            rotation = (360 - rotation) % 360;
        } else {
            rotation = (info.orientation - degrees + 360) % 360;
        }
        // The same angle serves the preview here and, through setRotation below, the picture.
        c.setDisplayOrientation(rotation);

        Camera.Parameters p = c.getParameters();
        // Runs on every open, so flipping to a camera without a usable flash hides the button.
        updateFlashButton(p);
        // Use continuous autofocus
        List<String> focusModes = p.getSupportedFocusModes();
        // Continuous picture focus is requested only when the camera lists it; otherwise the
        // camera keeps its default focus mode.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        p.setRotation(rotation);
        c.setParameters(p);
        //get the maximum zoom
        currentZoom = p.getMaxZoom();
        // set the max zoom to zoom seek bar
        zoomSeekBar.setMax(currentZoom);

        // Handle startup modes
        if (startupDone) {
            // Runs after setParameters, because toggleFlash fetches and sets its own parameters;
            // calling it earlier would let the older p above overwrite the flash mode it sets.
            applyStartupMode();
        }
        Log.e("zoom", currentZoom + "");
    }

    /**
     * Written by ImageSaver on the background thread; the Save button passes it to saveImage.
     */
    public File imageFile = null;
    /**
     * Holds the rotated bitmap as a quality-100 JPEG, kept in memory so a frozen picture can be
     * written later by saveImage.
     */
    ByteArrayOutputStream imageBytes = null;

    // Write the image to the file and register it in the media store
    private void saveImage(File outputImage) {
        // A null file only resets the UI; an IOException while writing also resets the UI but
        // skips reopening the camera.
        try {
            if (outputImage != null) {
                FileOutputStream fos = new FileOutputStream(outputImage);

                try {
                    // Writes the whole buffer in one call; the finally closes the stream even when
                    // write throws, and the IOException then reaches the catch below.
                    fos.write(imageBytes.toByteArray());
                } finally {
                    fos.close();
                }
                Toast.makeText(CameraDemoActivity.this, getString(R.string.imagesave), Toast.LENGTH_SHORT).show();

                ContentValues values = new ContentValues();
                // The record points at the file by absolute path in the DATA column, with the
                // current time as date taken and JPEG as MIME type.
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.DATA, outputImage.getAbsolutePath());

                this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // Reopen camera and reset UI
                if (!openCamera(cameraId == 0 ? 0 : 1))
                    showCameraError();

                // The reopened camera starts with its default flash mode; clearing flashOn makes
                // toggleFlash set TORCH and turn the flag back on, so a torch that was lit stays
                // lit. Example: flashOn true becomes false, toggleFlash sees false, sets TORCH and
                // stores true.
                if (flashOn) {
                    flashOn = !flashOn;
                    toggleFlash();
                }
                // When progress was not already 0, setProgress also fires the zoom listener, which
                // sends zoom 0 to the new camera.
                zoomSeekBar.setProgress(0);
                // Re-enables the Save button that onClick disabled before calling this method;
                // each of the three paths does this.
                saveButton.setEnabled(true);
                capturedBitmap = null;
                rotatedBitmap = null;
                saveControlsLayout.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.GONE);
                previewControlsLayout.setVisibility(View.VISIBLE);
            } else {
                // imageFile stays null until the first ImageSaver run sets it; the UI returns to
                // the preview controls without touching the camera.
                Toast.makeText(CameraDemoActivity.this, "Image file null", Toast.LENGTH_SHORT).show();
                zoomSeekBar.setProgress(0);
                saveButton.setEnabled(true);
                capturedBitmap = null;
                rotatedBitmap = null;
                saveControlsLayout.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                previewControlsLayout.setVisibility(View.VISIBLE);
            }
        } catch (IOException e) {
            e.printStackTrace();
            zoomSeekBar.setProgress(0);
            saveButton.setEnabled(true);
            capturedBitmap = null;
            rotatedBitmap = null;
            saveControlsLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            previewControlsLayout.setVisibility(View.VISIBLE);
        }
    }

    // Call the camera hardware
    private boolean openCamera(int id) {
        // Returns true only when the camera opened, was configured and started its preview; the
        // earlier camera is released first so this activity never holds two.
        boolean result = false;
        // cameraId is stored before the open attempt, so it changes even when opening fails.
        cameraId = id;
        releaseCamera();
        try {
            // Camera.open throws a RuntimeException when the camera cannot be opened; it is caught
            // here and camera stays null, since releaseCamera cleared it.
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (camera != null) {
            try {
                configureCamera(camera);
                camera.setErrorCallback(new Camera.ErrorCallback() {
                    @Override
                    public void onError(int error, Camera camera) {

                    }
                });

                // The preview is drawn into surfaceHolder; if setPreviewDisplay throws
                // IOException, the camera is released and false is returned.
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                releaseCamera();
            }
        }
        return result;
    }

    // Stop thread
    private void stopBackgroundThread() {
        Log.d("zoom", "[stopBackgroundThread]");
        // quitSafely lets messages already due finish, so a pending ImageSaver still completes;
        // join then waits for the thread to end. If the join is interrupted, both fields keep
        // their values.
        if (backgroundThread != null) {
            if (Build.VERSION.SDK_INT > 18)
                backgroundThread.quitSafely();
            else
                backgroundThread.quit();
            try {

                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // Release camera and free up resources
    private void releaseCamera() {
        // Callbacks are cleared before the preview stops and the camera is released; camera
        // becomes null on success and on failure alike, so later null checks treat it as gone.
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.setErrorCallback(null);
                camera.stopPreview();
                camera.release();

                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", e.toString());
            camera = null;
        }
    }

    // Show app in the correct mode based on prefs
    private void applyStartupMode() {
        // The preference is stored as a string; the default "-1" matches no case, so nothing
        // changes.
        int selection = Integer.valueOf(preferences.getString("startupMode", "-1"));
        switch (selection) {
            // Mode 0 lights the torch on the first start, then sets controlsHidden so
            // toggleControls shows the preview and the controls.
            case 0:
                if (firstStart) {
                    toggleFlash();
                    firstStart = false;
                }
                controlsHidden = true;
                toggleControls();
                break;
            // Mode 1 lights the torch on the first start and then flips control visibility; from
            // the initial state, with controlsHidden false, this hides the preview.
            case 1:
                if (firstStart) {
                    firstStart = false;
                    toggleFlash();
                }
                toggleControls();
                break;
            // Mode 2 shows the preview and the controls without touching the torch.
            case 2:
                controlsHidden = true;
                toggleControls();
                break;
        }
    }

    // Toggle the preview and camera controls, then the flash
    private void toggleControls() {
        // flashOn is inverted here because toggleFlash inverts it again, so with a camera open the
        // current torch state is re-sent, not changed. Example: with the torch lit (flashOn true)
        // it becomes false here, toggleFlash sets TORCH and restores true.
        flashOn = !flashOn;

        if (!controlsHidden) {
            // A SurfaceView set to GONE loses its surface; showing it again brings surfaceCreated,
            // which reopens the camera.
            surfaceView.setVisibility(View.GONE);

            focusButton.setVisibility(View.GONE);
            flipCameraButton.setVisibility(View.GONE);
            captureButton.setVisibility(View.GONE);
            controlsHidden = !controlsHidden;
        } else {
            surfaceView.setVisibility(View.VISIBLE);
            focusButton.setVisibility(View.VISIBLE);
            // The flip button returns only when more than one camera exists, as in onCreate.
            flipCameraButton.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
            captureButton.setVisibility(View.VISIBLE);
            controlsHidden = !controlsHidden;
        }
        toggleFlash();
    }

    // Enable/disable continuous autofocus
    private void toggleFocusMode() {
        try {
            Camera.Parameters params = camera.getParameters();
            // Alternates between EDOF and continuous picture focus; the catch covers a null camera
            // and a mode the device rejects, and in both cases edofFocus stays unchanged.
            params.setFocusMode(!edofFocus ? Camera.Parameters.FOCUS_MODE_EDOF : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(params);
            edofFocus = !edofFocus;
            Log.e("zoom", "" + edofFocus);
        } catch (Exception e) {
            // Fail silently
        }
    }

    // Take picture by calling camera hardware
    private void takePicture() {
        // Passing this as the JPEG callback routes the result to onPictureTaken; the shutter and
        // raw callbacks are not used. The preview stops after a picture until openCamera starts it
        // again.
        this.camera.takePicture(null, null, this);
    }

    // Switch to front or back facing camera
    private void flipCamera() {
        // Maps id 0 to 1 and any other id to 0, so only the first two cameras are used.
        if (!openCamera(cameraId == 0 ? 1 : 0))
            showCameraError();
    }

    // Error dialog for when the camera can't be accessed
    private void showCameraError() {
        AlertDialog.Builder dialog = buildDialog(this, "Camera info", "error to open camera");
        dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
        dialog.show();
    }

    // Enable toggle flash, and auto mode if selected in prefs
    private void toggleFlash() {
        // flashOn true here means the torch is lit: the mode becomes AUTO when the autolight
        // preference is on, otherwise OFF; flashOn false sets TORCH. The flag and the icon change
        // only after setParameters succeeds, so with no camera or a rejected mode both stay as
        // they were.
        try {
            if (camera != null) {
                Camera.Parameters parameters = this.camera.getParameters();
                if (flashOn && preferences.getBoolean("autolight", false)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                } else if (flashOn && !preferences.getBoolean("autolight", false)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else if (!flashOn) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                this.camera.setParameters(parameters);

                if (flashOn)
                    flashButton.setBackgroundResource(R.drawable.ic_flash_off);
                else
                    flashButton.setBackgroundResource(R.drawable.ic_flash_on);

                flashOn = !flashOn;
            }
        } catch (Exception e) {
            // Fail silently
        }
    }

    // Set up the window, views and listeners
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_camerademo);

        // Starts on camera 0; surfaceCreated opens it once the permissions are held.
        cameraId = 0;

        flipCameraButton = findViewById(R.id.btnflipCamera);
        flashButton = findViewById(R.id.btnflash);
        captureButton = findViewById(R.id.btncaptureImage);
        focusButton = findViewById(R.id.btnFocus);
        searchButton = findViewById(R.id.btnSearch);
        settingButton = findViewById(R.id.btnSetting);
        cancelButton = findViewById(R.id.btncancel);
        saveButton = findViewById(R.id.btnSave);
        controlsLayout = findViewById(R.id.linearLayout2);
        saveControlsLayout = findViewById(R.id.linearLayout1);
        previewControlsLayout = findViewById(R.id.linearLayout);
        surfaceView = findViewById(R.id.surfaceView);
        zoomSeekBar = findViewById(R.id.seekBarZoom);
        brightnessSeekBar = findViewById(R.id.seekBarbright);
        progressBar = findViewById(R.id.progressBar);

        surfaceHolder = this.surfaceView.getHolder();
        // Registering the callback makes surfaceCreated open the camera once the preview surface
        // exists.
        surfaceHolder.addCallback(this);

        // Click handlers
        flipCameraButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        focusButton.setOnClickListener(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        firstStart = true;

        if (Camera.getNumberOfCameras() > 1) {
            flipCameraButton.setVisibility(View.VISIBLE);
        }

        if (!getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            flashButton.setVisibility(View.GONE);
        }

        // Progress 0 to 90 maps to brightness 0 to 0.9. setProgress(45) runs before the listener
        // is attached, so the window keeps the system brightness until the bar or a swipe changes
        // it.
        brightnessSeekBar.setMax(90);
        brightnessSeekBar.setProgress(45);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 45 gives 0.45f; the value takes effect only through
                // setAttributes.
                brightness = progress / 100f;
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = brightness;
                getWindow().setAttributes(lp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("zoom", "progress:" + progress);
                // Zoom is sent only when a camera exists and reports zoom support; the progress is
                // used directly as the zoom index, within the max set in configureCamera.
                if (camera != null && camera.getParameters().isZoomSupported()) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setZoom(progress);
                    camera.setParameters(parameters);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("zoom", "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("zoom", "onStartTrackingTouch");
            }
        });

        // Swipe gestures for updating the UI
        surfaceView.setOnTouchListener(new SwipeTouchListener() {
            @Override
            public void onSwipeLeft() {

                // Show the seek bars and raise the brightness level
                zoomSeekBar.setVisibility(View.VISIBLE);
                brightnessSeekBar.setVisibility(View.VISIBLE);
                // Example: with progress 45 the window first gets 0.45, then setProgress(46) fires
                // the brightness listener, which applies 0.46; at 90 the level stays put and 0.9
                // is applied.
                brightnessLevel = brightnessSeekBar.getProgress();
                brightness = brightnessLevel / 100f;

                if (brightnessLevel < 90) brightnessLevel = brightnessLevel + 1;

                // Apply the brightness to the window attributes
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = brightness;
                getWindow().setAttributes(lp);
                brightnessSeekBar.setProgress(brightnessLevel);

            }

            @Override
            public void onSwipeRight() {

                zoomSeekBar.setVisibility(View.VISIBLE);
                brightnessSeekBar.setVisibility(View.VISIBLE);

                // Mirrors a left swipe: progress 45 applies 0.45, then setProgress(44) makes the
                // listener apply 0.44; at 0 the level stays 0.
                brightnessLevel = brightnessSeekBar.getProgress();
                brightness = brightnessLevel / 100f;
                if (brightnessLevel > 0) brightnessLevel = brightnessLevel - 1;
                // Apply the brightness to the window attributes
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = brightness;
                getWindow().setAttributes(lp);
                brightnessSeekBar.setProgress(brightnessLevel);

            }

            @Override
            public void onSwipeUp() {
                zoomSeekBar.setVisibility(View.VISIBLE);
                brightnessSeekBar.setVisibility(View.VISIBLE);

                // Change zoom level; without an open camera there is none
                if (camera == null) return;
                // An upward swipe zooms out one step and stops at 0; setProgress also fires the
                // zoom listener, which sends the same value before setParameters below.
                Camera.Parameters parameters = camera.getParameters();
                currentZoom = parameters.getZoom();

                if (currentZoom > 0) currentZoom = currentZoom - 1;

                parameters.setZoom(currentZoom);
                zoomSeekBar.setProgress(currentZoom);
                camera.setParameters(parameters);
            }

            @Override
            public void onSwipeDown() {
                zoomSeekBar.setVisibility(View.VISIBLE);
                brightnessSeekBar.setVisibility(View.VISIBLE);

                if (camera == null) return;
                Camera.Parameters parameters = camera.getParameters();
                // A downward swipe zooms in one step, up to getMaxZoom. Example: zoom 10 of a
                // maximum 30 becomes 11; at 30 it stays 30.
                maxZoom = parameters.getMaxZoom();
                currentZoom = parameters.getZoom();
                if (currentZoom < maxZoom)
                    currentZoom = currentZoom + 1;
                parameters.setZoom(currentZoom);
                zoomSeekBar.setProgress(currentZoom);
                camera.setParameters(parameters);
            }

            @Override
            public void onLongPress() {
                // Freeze image
                if (preferences.getBoolean("freeze", false)) {
                    // With no camera there is nothing to freeze; otherwise skipSave makes
                    // ImageSaver keep the JPEG in memory, and ResultHandler shows the save
                    // controls instead of reopening the camera.
                    if (camera == null) return;
                    skipSave = true;
                    takePicture();
                    progressBar.setVisibility(View.VISIBLE);
                    zoomSeekBar.setVisibility(View.GONE);
                    brightnessSeekBar.setVisibility(View.GONE);

                    previewControlsLayout.setVisibility(View.GONE);
                    controlsLayout.setVisibility(View.GONE);
                } else {
                    Toast.makeText(CameraDemoActivity.this, R.string.freezetoast, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onTouchEnd() {
                // The seek bars are hidden when the finger lifts; the swipe handlers show them
                // again.
                zoomSeekBar.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPause() {
        // The thread is stopped only while a ResultHandler exists; clearing it makes onResume
        // create a new handler and restart the thread. The camera is released on every pause.
        if (resultHandler != null) {
            stopBackgroundThread();
            resultHandler = null;
        }
        releaseCamera();
        super.onPause();
    }

    // Save in background
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // backgroundHandler exists only after onResume has started the thread; a picture that
        // arrives after onPause has stopped it is dropped, and the controls come back.
        if (backgroundHandler != null) {
            // Decoding, rotating and writing the JPEG bytes happen on the background thread, off
            // the main thread.
            backgroundHandler.post(new ImageSaver(resultHandler, data, camera));
        } else {
            captureButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.VISIBLE);
            previewControlsLayout.setVisibility(View.VISIBLE);
        }
        Log.e("onPictureTaken", "onPictureTaken");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code 100 matches the request in surfaceCreated. Unless every permission is
        // granted, the process exits, as on the splash.
        if (requestCode == 100) {
            if (grantResults.length > 0 && AppUtils.hasPermissions(this, permissions)) {
                // Camera 0 is opened here whatever cameraId held before.
                if (!openCamera(0)) {
                    showCameraError();
                }
            } else {
                Toast.makeText(this, "Permissions Denied", Toast.LENGTH_SHORT).show();
                System.exit(0);
            }
        }
    }

    @Override
    protected void onResume() {
        // With autolight on, the camera is reopened here and its flash set to AUTO; otherwise the
        // open is left to surfaceCreated.
        if (preferences.getBoolean("autolight", false)) {
            if (!openCamera(cameraId)) showCameraError();
            if (this.camera != null) {
                Camera.Parameters parameters = this.camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                this.camera.setParameters(parameters);
            }
        }
        // With the null check in onPause, this keeps one handler and one thread for each resumed
        // period.
        if (resultHandler == null) {
            resultHandler = new ResultHandler();
            startBackgroundThread();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Releases again after onPause; releaseCamera does nothing when camera is already null.
        releaseCamera();
        super.onStop();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    // Call camera
    @Override
    public void surfaceCreated(SurfaceHolder holder) {


        // Permissions are checked each time the surface appears; when AppUtils.hasPermissions
        // reports false, the request with code 100 defers the open to onRequestPermissionsResult.
        if (AppUtils.hasPermissions(CameraDemoActivity.this, requiredPermissions)) {
            if (!openCamera(cameraId)) {
                showCameraError();
            }
        } else {
            AppUtils.requestPermissions(CameraDemoActivity.this, requiredPermissions, 100);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    // UI handlers
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnflipCamera:
                flipCamera();
                break;
            case R.id.btnSetting:
                // Request code 7 is not inspected, since onActivityResult only calls super;
                // settings reach this activity through SharedPreferences reads such as those in
                // toggleFlash.
                Intent intent = new Intent(CameraDemoActivity.this, Setting_Activity.class);
                startActivityForResult(intent, 7);
                break;
            case R.id.btnFocus:
                toggleFocusMode();
                break;
            case R.id.btnflash:
                toggleFlash();
                break;
            case R.id.btncaptureImage:
                // A tap with no camera is ignored. skipSave false makes ImageSaver write the file
                // at once, and clearing startupDone keeps the reopen that follows from reapplying
                // the startup mode.
                if (camera == null) break;
                // The capture button stays disabled until ResultHandler reports that the save has
                // ended.
                captureButton.setEnabled(false);
                brightnessSeekBar.setVisibility(View.GONE);
                zoomSeekBar.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                previewControlsLayout.setVisibility(View.GONE);
                skipSave = false;
                startupDone = false;
                progressBar.setVisibility(View.VISIBLE);
                takePicture();
                break;
            case R.id.btnSearch:
                // From now on the user's choice stands; a reopen no longer reapplies the startup mode.
                startupDone = false;
                toggleControls();
                break;
            case R.id.btnSave:
                // Disabled so a second tap cannot start another write; saveImage re-enables it on
                // every path.
                saveButton.setEnabled(false);
                saveImage(imageFile);
                break;
            case R.id.btncancel:
                // Discards the frozen picture: the bitmaps are dropped, but imageFile and
                // imageBytes keep their values until the next ImageSaver run; the reopen below
                // restarts the preview.
                saveControlsLayout.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                previewControlsLayout.setVisibility(View.VISIBLE);
                capturedBitmap = null;
                rotatedBitmap = null;
                zoomSeekBar.setProgress(0);
                if (!openCamera(cameraId == 0 ? 0 : 1))
                    showCameraError();
                if (flashOn) {
                    // Clearing flashOn makes toggleFlash apply the mode and set the flag back to
                    // true.
                    flashOn = !flashOn;
                    toggleFlash();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Message 1 is the only code handled; its obj is the image File, or null when ImageSaver hit
     * an IOException.
     */
    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message inputMessage) {
            super.handleMessage(inputMessage);
            switch (inputMessage.what) {
                case 1:

                    // In freeze mode only the progress bar is hidden and the save controls shown;
                    // the preview stays stopped until Save or Cancel reopens the camera.
                    if (skipSave) {
                        progressBar.setVisibility(View.GONE);
                        saveControlsLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Reset the camera and UI
                        if (!openCamera(cameraId == 0 ? 0 : 1))
                            showCameraError();
                        if (flashOn) {
                            flashOn = !flashOn;
                            toggleFlash();
                        }
                        capturedBitmap = null;
                        rotatedBitmap = null;
                        zoomSeekBar.setProgress(0);
                        // A null obj means the write failed, so neither the toast nor the media
                        // scan runs, though the camera and controls still come back.
                        if (inputMessage.obj != null) {
                            Toast.makeText(CameraDemoActivity.this, getString(R.string.imagesave), Toast.LENGTH_SHORT).show();
                            // The scan is requested by absolute path, with no MIME types and no
                            // completion callback.
                            MediaScannerConnection.scanFile(CameraDemoActivity.this, new String[]{((File) inputMessage.obj).getAbsolutePath()}, null, null);
                        }
                        Log.d("Done", "done");
                        captureButton.setEnabled(true);

                        progressBar.setVisibility(View.GONE);
                        controlsLayout.setVisibility(View.VISIBLE);

                        previewControlsLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Carries the JPEG bytes and the handler to reply to; run takes cameraId, rotation and
     * skipSave from the activity as they are when it executes.
     */
    private class ImageSaver implements Runnable {
        private ResultHandler resultHandler;
        private final byte[] imageData;
        private Camera camera;

        public ImageSaver(ResultHandler handler, byte[] data, Camera camera) {
            this.resultHandler = handler;
            this.imageData = data;
            this.camera = camera;

        }

        @Override
        public void run() {
            FileOutputStream output = null;
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                // cameraId is read again here, so it reflects the camera selected when run
                // executes.
                Camera.getCameraInfo(cameraId, info);

                capturedBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // Adds 180 to the rotation field itself, so the bitmap turns half a turn
                    // further and the field keeps the new value until configureCamera sets it
                    // again. Example: 90 becomes 270.
                    rotation = rotation + 180;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);

                // createBitmap applies the matrix to the whole decoded image, so a 90 or 270
                // degree turn swaps width and height.
                rotatedBitmap = Bitmap.createBitmap(capturedBitmap, 0, 0, capturedBitmap.getWidth(), capturedBitmap.getHeight(), matrix, false);

                File directory;
                // Uses the external storage root when it is mounted, otherwise the data directory,
                // each with the folder "Magnifier and Flash".
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    directory = new File(Environment.getExternalStorageDirectory() + "/Magnifier and Flash/");
                } else {
                    directory = new File(Environment.getDataDirectory() + "/Magnifier and Flash/");
                }

                if (!directory.exists()) {
                    boolean created = directory.mkdirs();
                    Log.i("zoom", "Directory is created? " + created);
                }

                // The file is named by the current time in milliseconds with a .jpg suffix.
                imageFile = new File(directory.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");

                // Convert Bitmap to ByteArray to save later
                imageBytes = new ByteArrayOutputStream();
                // Quality 100 re-encodes the rotated bitmap with the least JPEG compression; these
                // bytes, not the original data, are what gets saved.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageBytes);

                // In freeze mode nothing is written; the message only tells the main thread that
                // the bytes are ready for Save.
                if (skipSave) {
                    Message msg = resultHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = imageFile;
                    resultHandler.sendMessage(msg);
                } else {
                    output = new FileOutputStream(imageFile);

                    output.write(imageBytes.toByteArray());
                    // The message is built before the stream is closed and sent once the file is
                    // registered; the main thread then reopens the camera and restores the controls.
                    Message msg = resultHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = imageFile;

                    output.close();
                    ContentValues values = new ContentValues();

                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.MediaColumns.DATA, imageFile.getAbsolutePath());

                    // Inserts the same kind of media store record as saveImage, but from this
                    // background thread.
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    Log.d("zoom", "Output path=" + imageFile.getAbsolutePath());
                    resultHandler.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write still gets the camera and the controls back, with no file named.
                resultHandler.sendEmptyMessage(1);
            } finally {
                // Closing an already closed FileOutputStream has no effect; this close matters
                // when write threw before the close above, and its own IOException is only logged.
                if (null != output) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
