/*
 * Empty marker type; CameraStreamer casts it to MotionDetectorImpl to call detect.
 */
package app.motion;

public interface MotionDetector {
}
