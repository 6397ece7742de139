package app.camera.settings;

import java.io.InputStream;

import masih.vahida.securitycamera.CameraViewActivity;

/**
 * Yields an endless stream of zero bytes and never reports end of stream.
 */
public class DummyCameraInputStream extends InputStream {

	public DummyCameraInputStream(CameraViewActivity activity){

	}
	
	@Override
	public int read() {
		return 0;
	}

}
