package app.camera.settings;

import android.content.DialogInterface;

import masih.vahida.securitycamera.PreviewActivity;

/**
 * Cancelling the dialog leaves everything as it was.
 */
public class IgnoreCancelListener implements DialogInterface.OnCancelListener {

	public IgnoreCancelListener(PreviewActivity activity){
		
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// No action
	}
}
