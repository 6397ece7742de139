package app.camera.settings;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.view.View;

import app.prefs.PrefsManager;
import masih.vahida.securitycamera.CameraViewActivity;

/**
 * Accepts the privacy policy and then locks the camera screen to landscape.
 */
public class LandscapePrivacyListener implements View.OnClickListener {

	public final CameraViewActivity activity;
	public final AlertDialog dialog;
	
	public LandscapePrivacyListener(CameraViewActivity activity, AlertDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		PrefsManager.getInstance(activity).setPrivacyAccepted(true);
		// Orientation is set only after acceptance, so it stays unlocked while the dialog is open.
		this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
}
