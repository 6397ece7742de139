package app.camera.settings;

import masih.vahida.securitycamera.PreviewActivity;
import masih.vahida.securitycamera.PreviewService;

/**
 * Shows connection text on the preview screen; must run on the UI thread.
 */
public class SetPreviewTextRunnable implements Runnable {

	public final String text;

	public SetPreviewTextRunnable(PreviewService service, String text){
		this.text = text;
	}
	
	@Override
	public void run() {
		try{
			// Static view may be absent, so errors are ignored.
			PreviewActivity.connectionText.setText(this.text);
		}catch(Exception e){
			// Errors are ignored
		}
	}
}
