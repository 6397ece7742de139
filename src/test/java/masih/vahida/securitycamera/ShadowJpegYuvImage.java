package masih.vahida.securitycamera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Robolectric has no JPEG encoder for YuvImage: this one turns the NV21 frame into pixels and
 * encodes them through Bitmap.compress.
 */
@Implements(YuvImage.class)
public class ShadowJpegYuvImage {
	@RealObject private YuvImage image;

	@Implementation
	protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
		int width = image.getWidth(), height = image.getHeight();
		byte[] data = image.getYuvData();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int luma = data[y * width + x] & 0xff;
				// NV21 has a full-size Y plane followed by interleaved V,U pairs, one pair per 2x2
				// block; at width 4, pixel (3,1) reads its pair at 16 + 0*4 + 2 = 18.
				int chroma = width * height + (y >> 1) * width + (x & ~1);
				// In NV21, V comes before U.
				int v = (data[chroma] & 0xff) - 128, u = (data[chroma + 1] & 0xff) - 128;
				int r = clamp(luma + 1.402 * v), g = clamp(luma - 0.344 * u - 0.714 * v), b = clamp(luma + 1.772 * u);
				pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		// The whole frame is converted first and then cropped to rect.
		return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height()).compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	private static int clamp(double value) {
		// Limits each channel to 0..255 so it cannot spill into the neighbouring colour's bits.
		return (int) Math.max(0, Math.min(255, value));
	}
}
