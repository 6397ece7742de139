package app.camera.settings;

import java.io.InputStream;

import masih.vahida.securitycamera.PreviewActivity;

/**
 * Yields an endless stream of zero bytes and never reports end of stream.
 */
public class DummyPreviewInputStream extends InputStream {

	public DummyPreviewInputStream(PreviewActivity activity){

	}
	
	@Override
	public int read() {
		return 0;
	}

}
