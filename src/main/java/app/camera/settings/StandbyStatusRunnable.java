package app.camera.settings;

import masih.vahida.securitycamera.CameraService;
import masih.vahida.securitycamera.CameraViewActivity;
import masih.vahida.securitycamera.R;

/**
 * Sets the camera screen status label to standby; must run on the UI thread.
 */
public class StandbyStatusRunnable implements Runnable {

	public StandbyStatusRunnable(CameraService service){
		
	}
	
	@Override
	public void run() {
		
		try{
			
			// The static view may be unset when no camera screen exists, so failures are
			// swallowed.
			CameraViewActivity.streamStatusTextView.setText(R.string.STANDBY);
			
		}catch(Exception e){
			// Errors are ignored
		}
	}
}
