package app.camera.settings;

import android.content.DialogInterface;

import masih.vahida.securitycamera.SetDeviceNameActivity;

/**
 * Cancelling the dialog closes the device name screen.
 */
public class FinishDeviceNameCancelListener implements DialogInterface.OnCancelListener {

	public final SetDeviceNameActivity activity;
	
	public FinishDeviceNameCancelListener(SetDeviceNameActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.finish();
	}
}
