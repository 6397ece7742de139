package app.camera.settings;

import android.app.ProgressDialog;

import masih.vahida.securitycamera.PreviewActivity;
import masih.vahida.securitycamera.R;

/**
 * Shows a wait dialog and starts the connection timeout; must run on the UI thread.
 */
public class ShowProgressRunnable implements Runnable {

	public final PreviewActivity activity;

	public ShowProgressRunnable(PreviewActivity activity){
		this.activity = activity;		
	}
	
	@Override
	public void run() {
		this.activity.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getResources().getString(R.string.PLEASE_WAIT));
		// The timer is started after the dialog exists, so a timeout handler can dismiss it.
		this.activity.connectionTimeoutTimer.start();
	}
}
