package app.camera.settings;

import android.app.AlertDialog;
import android.view.View;

import app.prefs.PrefsManager;
import masih.vahida.securitycamera.PreviewActivity;

/**
 * Records acceptance before dismissing, so the stored flag is set even if dismissal fails.
 */
public class PrivacyAcceptListener implements View.OnClickListener {

	public final PreviewActivity activity;
	public final AlertDialog dialog;
	
	public PrivacyAcceptListener(PreviewActivity activity, AlertDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		PrefsManager.getInstance(this.activity).setPrivacyAccepted(true);
		dialog.dismiss();
	}
}
