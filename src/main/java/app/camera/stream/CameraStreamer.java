/*
 * Captures camera preview frames and, for each frame the frame interval lets through, JPEG-encodes
 * and deflates it and emits it on the socket with device state from CameraService. When motion
 * detection is enabled in preferences, every frame's raw NV21 data is converted to ARGB and passed
 * to the shared MotionDetectorImpl. A "motion-detect" event is emitted at most once per ten-second
 * cooldown. The camera field must be set before the surface is created, because surfaceCreated
 * starts the preview on it.
 */
package app.camera.stream;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.CountDownTimer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.socket.client.Socket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

import app.motion.MotionDetector;
import app.motion.MotionDetectorImpl;
import app.prefs.PrefsManager;
import masih.vahida.securitycamera.CameraService;

@SuppressWarnings("deprecation")
public class CameraStreamer extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static MotionDetector motionDetector;
    public Socket socket;
    public SurfaceHolder holder;
    public Camera camera;
    public int frameCounter = 0;
    public int jpegQuality = 80;
    public float zoomLevel = 0f;
    /**
     * With frameInterval 2, frameCounter rises 1, 2, 3 and the third frame is sent, so one frame
     * in three goes out; 0 sends every frame.
     */
    public int frameInterval = 0; // 0:1/1 1:1/2 2:1/3 ...
    /**
     * Must match the camera's current preview size, because the NV21 decoding and the JPEG crop
     * rectangle read the frame at these dimensions.
     */
    public int frameWidth = 144;
    public int frameHeight = 176;
    public boolean motionAlertSent = false;
    /**
     * Runs for 10,000 ms and only its finish matters: it clears motionAlertSent so a further
     * motion event can be emitted.
     */
    public CountDownTimer motionCooldownTimer = new CountDownTimer(1000 * 10, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            motionAlertSent = false;
        }
    };

    /**
     * Registers this object as the surface callback so surfaceCreated starts the preview, and
     * replaces the static motion detector that every instance shares.
     */
    public CameraStreamer(Context context, Socket socket, SurfaceView surface) {
        super();
        this.socket = socket;
        surface.setZOrderMediaOverlay(true);
        surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.holder = surface.getHolder();
        this.holder.addCallback(this);
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        CameraStreamer.motionDetector = new MotionDetectorImpl();
    }

    public void startPreview() {
        try {
            // Any exception, including one from a camera field that is still null, is swallowed,
            // so a failed start leaves no preview and reports nothing.
            camera.setPreviewCallback(this);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            frameCounter = 0;
        }

        motionCooldownTimer.cancel();
    }

    public void setFlash(boolean enable) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Flash mode changes only when the camera reports supported modes that include "auto";
            // otherwise the unchanged parameters are written back.
            if(parameters.getSupportedFlashModes() != null) {
                if (parameters.getSupportedFlashModes().contains("auto"))
                    parameters.setFlashMode(enable ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
        }
    }

    public void setResolution(int resolutionLevel) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Any exception here leaves both the camera and the frame size fields unchanged.
            Camera.Size size = CameraService.previewSizes.get(resolutionLevel);
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
            // The fields take the new size only once the camera has accepted it, so the next
            // frame is decoded at the size it has.
            frameHeight = size.height;
            frameWidth = size.width;
        } catch (Exception e) {
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Preferences are read on every frame, so changes to motion detection or its sensitivity
        // take effect on the next frame.
        SharedPreferences sharedPreferences = PrefsManager.getInstance(this).preferences;
        boolean motionDetectionEnabled = sharedPreferences.getBoolean("MEM18", true);
        int motionDetectionSensitivity = sharedPreferences.getInt("MEM20", 4);
        // Checks the camera passed in, not the field; frames between sends only advance the
        // counter.
        if (camera != null && ++frameCounter > frameInterval) {
            frameCounter = 0;
            YuvImage image = new YuvImage(data, ImageFormat.NV21, frameWidth, frameHeight, null);
            Rect rect = new Rect(0, 0, frameWidth, frameHeight);
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            image.compressToJpeg(rect, jpegQuality, byteArrayBitmapStream);
            byte[] b = byteArrayBitmapStream.toByteArray();

            // Calling finish() before the loop marks the input complete so deflate drains all of
            // it; end() then releases the compressor's resources.
            Deflater compressor = new Deflater();
            compressor.setInput(b);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length);
            byte[] buf = new byte[1024];
            compressor.finish();
            while (!compressor.finished()) {
                int count = compressor.deflate(buf);
                bos.write(buf, 0, count);
            }
            compressor.end();
            try {
                bos.close();
            } catch (Exception e) {
            }
            byte[] compressedData = bos.toByteArray();
            // A frame is sent only while the socket is connected and CameraService reports
            // streaming active, but it is compressed either way.
            if (socket.connected() && CameraService.streamingActive) {
                try {
                    socket.emit("video-stream", CameraService.androidId, CameraService.userName, compressedData,
                            CameraService.batteryLevel, frameWidth, frameHeight, CameraService.vibrateEnabled,
                            CameraService.audioEnabled, zoomLevel, CameraService.volumeLevel, motionDetectionEnabled,
                            motionDetectionSensitivity);
                } catch (Exception e) {
                }
            }

            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(b));
            Matrix matrix = new Matrix();
            matrix.preScale(-1, 1);
            matrix.postRotate(90);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // Runs on every frame, outside the frameInterval check, so frames that are not sent are
        // still compared.
        if (camera != null && motionDetectionEnabled) {
            int width = frameWidth, height = frameHeight;
            int frameSize = width * height;
            // Convert the NV21 preview frame to ARGB pixels
            int[] rgb = new int[frameSize];
            for (int j = 0, yp = 0; j < height; j++) {
                // NV21 holds width*height luma bytes followed by interleaved V,U pairs at half
                // resolution, so rows 2k and 2k+1 share the chroma row starting at frameSize +
                // k*width.
                int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
                for (int i = 0; i < width; i++, yp++) {
                    int y = (0xff & data[yp]) - 16;
                    if (y < 0) y = 0;
                    if ((i & 1) == 0) {
                        v = (0xff & data[uvp++]) - 128;
                        u = (0xff & data[uvp++]) - 128;
                    }
                    // Fixed-point BT.601 conversion with coefficients scaled by 1024, e.g. 1192 ≈
                    // 1.164 × 1024; results are clamped to 0..262143, which is 18 bits.
                    int y1192 = 1192 * y;
                    int r = (y1192 + 1634 * v);
                    int g = (y1192 - 833 * v - 400 * u);
                    int b1 = (y1192 + 2066 * u);
                    r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);
                    g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);
                    b1 = b1 < 0 ? 0 : ((b1 > 262143) ? 262143 : b1);
                    // The shifts place the top 8 of the 18 bits in each channel's byte: r << 6
                    // moves bits 10..17 to 16..23, g >> 2 to 8..15 and b1 >> 10 to 0..7, with
                    // alpha opaque.
                    rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b1 >> 10) & 0xff);
                }
            }
            // With the default 144x176 frame and sensitivity 4, changedPixelLimit is 25344 / 22 =
            // 1152 and pixelDiffThreshold is 1152 / 80 = 14; higher sensitivity lowers both.
            MotionDetectorImpl.pixelDiffThreshold = (int) ((width * height) / (10 + motionDetectionSensitivity * 3)) / 80;
            MotionDetectorImpl.changedPixelLimit = (int) ((width * height) / (10 + motionDetectionSensitivity * 3));
            // detect still runs and updates its stored frame on every call; only the event is held
            // back while motionAlertSent is set.
            if (((MotionDetectorImpl) motionDetector).detect(rgb, width, height) && !motionAlertSent) {
                motionAlertSent = true;
                socket.emit("motion-detect", CameraService.installerPackage, CameraService.androidId, CameraService.userName, true);
                motionCooldownTimer.start();
            }
        }
    }
}
