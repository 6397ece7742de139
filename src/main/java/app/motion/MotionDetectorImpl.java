/*
 * Frame-difference motion detection over ARGB pixel arrays. All state is static, so every instance
 * shares the stored previous frame and the thresholds, which CameraStreamer rewrites before each
 * call.
 */
package app.motion;

public class MotionDetectorImpl implements MotionDetector {

    public static int pixelDiffThreshold = 5;
    public static int changedPixelLimit = 2000;
    public static int[] previousFrame;
    public static int previousFrameWidth;
    public static int previousFrameHeight;

    // Compares the low byte of each pixel with the previous frame, marks changed pixels red in rgb
    // and reports a change of frame size or more changed pixels than changedPixelLimit as motion
    public boolean detect(final int[] rgb, final int width, final int height) {
        // Cloned before the red marking, so the next call compares against unmarked pixels.
        final int[] currentFrame = rgb.clone();
        boolean status;
        // The first call only stores the frame and reports no motion.
        if (previousFrame != null) {
            if (rgb.length == previousFrame.length && previousFrameWidth == width && previousFrameHeight == height) {
                int changedPixels = 0;
                int index = 0;
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++, index++) {
                        // Only the low byte, the blue channel of an ARGB pixel, is compared; e.g.
                        // 40 against 60 differs by 20, which counts at a threshold of 14.
                        int currentPixel = rgb[index] & 0xff;
                        int previousPixel = previousFrame[index] & 0xff;
                        if (currentPixel < 0) currentPixel = 0;
                        if (currentPixel > 255) currentPixel = 255;
                        if (previousPixel < 0) previousPixel = 0;
                        if (previousPixel > 255) previousPixel = 255;
                        if (Math.abs(currentPixel - previousPixel) >= pixelDiffThreshold) {
                            changedPixels++;
                            rgb[index] = 0xffff0000;
                        }
                    }
                }
                if (changedPixels <= 0) changedPixels = 1;
                status = changedPixels > changedPixelLimit;
            } else {
                status = true;
            }
        } else {
            status = false;
        }
        // Stored even after a size change, so the next frame is compared at the new size.
        previousFrame = currentFrame;
        previousFrameWidth = width;
        previousFrameHeight = height;
        return status;
    }
}
