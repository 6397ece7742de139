package app.camera.settings;

import masih.vahida.securitycamera.CameraService;
import masih.vahida.securitycamera.CameraViewActivity;

/**
 * Shows connection text on the camera screen; must run on the UI thread.
 */
public class SetCameraTextRunnable implements Runnable {

	public final String text;

	public SetCameraTextRunnable(CameraService service ,String text){
		this.text = text;
	}
	
	@Override
	public void run() {
		try{
			// Static view may be absent, so errors are ignored.
			CameraViewActivity.connectionTextView.setText(this.text);
		}catch(Exception e){
			// Errors are ignored
		}
	}
}
