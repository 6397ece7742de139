package app.camera.settings;

import android.content.DialogInterface;

import masih.vahida.securitycamera.SetDeviceNameActivity;

/**
 * Any button closes the device name screen, whatever button was pressed.
 */
public class FinishDeviceNameClickListener implements DialogInterface.OnClickListener {

	public final SetDeviceNameActivity activity;
	
	public FinishDeviceNameClickListener(SetDeviceNameActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
