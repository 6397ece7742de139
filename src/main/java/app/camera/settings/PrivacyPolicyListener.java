package app.camera.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.prefs.PrefsManager;
import masih.vahida.securitycamera.PreviewActivity;
import masih.vahida.securitycamera.R;

/**
 * Revokes privacy acceptance right away, then shows a dialog that can only end with the preview
 * closing.
 */
public class PrivacyPolicyListener implements View.OnClickListener {

	public final PreviewActivity activity;
	
	public PrivacyPolicyListener(PreviewActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		PrefsManager prefsManager = PrefsManager.getInstance(activity);
		// The flag is cleared before the dialog appears, so leaving the app by other means still
		// counts as rejected.
		prefsManager.setPrivacyAccepted(false);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
		View dialogView = this.activity.getLayoutInflater().inflate(R.layout.activity_dialog, null);
		dialog.setView(dialogView);
		dialog.setTitle(this.activity.getResources().getString(R.string.PRIVACY_POLICY2));
			
		final AlertDialog resolutionDialog = dialog.create();
		resolutionDialog.show();
		// Non-cancelable so the user must press OK, which stops the preview service.
		resolutionDialog.setCancelable(false);
		
		Button okButton = (Button) dialogView.findViewById(R.id.Dialog_Ok_Button);
		TextView headerTextView = (TextView) dialogView.findViewById(R.id.Dialog_Text_View);
		headerTextView.setText(this.activity.getResources().getString(R.string.PRIVACY_POLICY_REJECT_TEXT));
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resolutionDialog.dismiss();
				// Service is stopped before finishing so it does not outlive the activity.
				activity.stopPreviewService();
				activity.finish();
			}});	
	}
}
