package app.camera.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.prefs.PrefsManager;
import masih.vahida.securitycamera.CameraViewActivity;
import masih.vahida.securitycamera.R;

/**
 * Revokes privacy acceptance and forces the camera screen to close through a non-cancelable
 * dialog.
 */
public class CameraPrivacyListener implements View.OnClickListener {

	public final CameraViewActivity activity;
	
	public CameraPrivacyListener(CameraViewActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		// Cleared up front so the rejection holds even if the dialog never gets confirmed.
		PrefsManager.getInstance(activity).setPrivacyAccepted(false);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
		View dialogView = this.activity.getLayoutInflater().inflate(R.layout.activity_dialog, null);
		dialog.setView(dialogView);
		dialog.setTitle(this.activity.getResources().getString(R.string.PRIVACY_POLICY2));
			
		final AlertDialog resolutionDialog = dialog.create();
		resolutionDialog.show();
		// Without this, back or an outside tap would leave the camera running after rejection.
		resolutionDialog.setCancelable(false);
		
		Button okButton = (Button) dialogView.findViewById(R.id.Dialog_Ok_Button);
		TextView headerTextView = (TextView) dialogView.findViewById(R.id.Dialog_Text_View);
		headerTextView.setText(this.activity.getResources().getString(R.string.PRIVACY_POLICY_REJECT_TEXT));
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resolutionDialog.dismiss();
				// The camera service is stopped before the activity ends so it does not keep
				// capturing.
				activity.stopCameraService();
				activity.finish();
			}});
	}
}
