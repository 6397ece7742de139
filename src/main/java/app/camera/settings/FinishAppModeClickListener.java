package app.camera.settings;

import android.content.DialogInterface;

import masih.vahida.securitycamera.AppModeSelectActivity;

/**
 * Any dialog button closes the mode selection screen, whichever button was pressed.
 */
public class FinishAppModeClickListener implements DialogInterface.OnClickListener {

	public final AppModeSelectActivity activity;
	
	public FinishAppModeClickListener(AppModeSelectActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
