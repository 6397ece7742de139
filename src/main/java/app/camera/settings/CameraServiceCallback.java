package app.camera.settings;

/**
 * Marker interface with no methods.
 */
public interface CameraServiceCallback {
}
