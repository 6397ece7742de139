package app.camera.settings;

import masih.vahida.securitycamera.CameraService;
import masih.vahida.securitycamera.CameraViewActivity;
import masih.vahida.securitycamera.R;

/**
 * Sets the camera screen status label to streaming; must run on the UI thread.
 */
public class StreamingStatusRunnable implements Runnable {

	public StreamingStatusRunnable(CameraService service){
		
	}
	
	@Override
	public void run() {
		
		try{
			
			// The static view may be unset when no camera screen exists, so failures are
			// swallowed.
			CameraViewActivity.streamStatusTextView.setText(R.string.STREAMING);
			
		}catch(Exception e){
			// Errors are ignored
		}
	}
}
