package app.camera.settings;

import android.content.DialogInterface;

import masih.vahida.securitycamera.AppModeSelectActivity;

/**
 * Cancelling the dialog closes the whole mode selection screen.
 */
public class FinishAppModeCancelListener implements DialogInterface.OnCancelListener {

	public final AppModeSelectActivity activity;
	
	public FinishAppModeCancelListener(AppModeSelectActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.finish();
	}
}
