/*
 * Lets the user choose mode 1 (the camera button) or mode 2 (the viewer button), starting from the
 * mode PrefsManager reports. The two mode buttons only set selectedMode and repaint the icons
 * through updateModeButtons. The next button saves the choice under MEM2, shows an explanatory
 * dialog, and the dialog's OK button moves on. Mode 1 goes to SetDeviceNameActivity. Mode 2 first
 * needs RECORD_AUDIO and WAKE_LOCK, requested with code 0; onRequestPermissionsResult answers that
 * request with PreviewActivity or an exit dialog.
 */
package masih.vahida.securitycamera;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.camera.settings.FinishAppModeCancelListener;
import app.camera.settings.FinishAppModeClickListener;
import app.prefs.PrefsManager;

public class AppModeSelectActivity extends Activity {
	public Button cameraButton;
	public Button viewerButton;
	public Button nextButton;

	/**
	 * 0 means no choice yet, 1 comes from the camera button and 2 from the viewer button; the next
	 * button refuses to continue while it is 0.
	 */
	public int selectedMode = 0;

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions, int[] grantResults) {
		// Code 0 is the only request code used here, from the viewer path of the OK button;
		// results for any other code are ignored.
		switch (requestCode) {
		case 0: {
			// An empty result array does nothing and leaves the user on this screen; otherwise
			// both entries must be granted, in the order they were requested: RECORD_AUDIO, then
			// WAKE_LOCK.
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED
				 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					startActivity(new Intent(AppModeSelectActivity.this, PreviewActivity.class));
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();
				} else {
					// Any denial shows a dialog, and both its button and a cancel are handed to
					// listeners built with this activity.
					AlertDialog.Builder builder = new AlertDialog.Builder(AppModeSelectActivity.this);
					builder.setMessage(R.string.PERMISSION_DENIED)
						.setPositiveButton(R.string.EXIT, new FinishAppModeClickListener(AppModeSelectActivity.this))
						.setOnCancelListener(new FinishAppModeCancelListener(AppModeSelectActivity.this))
						.show();
				}
			}
		}
		}
	}

	/**
	 * Exactly the chosen icon gets its selected drawable; any other value, such as the initial 0,
	 * shows both icons unselected.
	 */
	public void updateModeButtons() {
		if (selectedMode == 1) {
			cameraButton.setBackgroundResource(R.drawable.camera_icon_selected);
			viewerButton.setBackgroundResource(R.drawable.monitor_icon);
		} else if (selectedMode == 2) {
			cameraButton.setBackgroundResource(R.drawable.camera_icon);
			viewerButton.setBackgroundResource(R.drawable.monitor_icon_selected);
		} else {
			cameraButton.setBackgroundResource(R.drawable.camera_icon);
			viewerButton.setBackgroundResource(R.drawable.monitor_icon);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_app_mode);

		cameraButton = (Button) findViewById(R.id.Select_App_Mode_Camera_Button);
		viewerButton = (Button) findViewById(R.id.Select_App_Mode_Viewer_Button);
		nextButton = (Button) findViewById(R.id.Select_App_Mode_Next_Button);

		// Restores the saved mode so the icons show the earlier choice when the user returns to
		// this screen.
		selectedMode = PrefsManager.getInstance(this).getAppMode();

		updateModeButtons();

		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedMode = 1;  updateModeButtons();
			}
		});

		viewerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedMode = 2;  updateModeButtons();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectedMode > 0) {
					PrefsManager prefsManager = PrefsManager.getInstance(AppModeSelectActivity.this);
					// The mode is written straight to the shared preferences under MEM2; commit is
					// synchronous, so the choice is stored before the dialog appears or any
					// navigation happens.
					SharedPreferences.Editor editor = prefsManager.preferences.edit();
					editor.putInt("MEM2", selectedMode);
					editor.commit();
					AlertDialog.Builder builder = new AlertDialog.Builder(AppModeSelectActivity.this);
					View dialogLayout = getLayoutInflater().inflate(R.layout.activity_dialog, null);
					builder.setView(dialogLayout);
					builder.setTitle("");
					// The dialog is shown first and its inflated layout filled in afterwards,
					// which is why dialogLayout is kept for the lookups below.
					final AlertDialog dialog = builder.create();
					dialog.show();
					Button okButton = (Button) dialogLayout.findViewById(R.id.Dialog_Ok_Button);
					TextView dialogTextView = (TextView) dialogLayout.findViewById(R.id.Dialog_Text_View);
					if (selectedMode == 1) {
						dialogTextView.setText(R.string.CAMERA_SELECT_DIALOG);
					} else {
						dialogTextView.setText(R.string.VIEWER_SELECT_DIALOG);
					}
					dialogTextView.setGravity(Gravity.LEFT);
					// OK is the only way forward; dismissing the dialog any other way leaves the
					// user here with the mode already saved.
					okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							if (selectedMode == 1) {
								Intent intent = new Intent(AppModeSelectActivity.this, SetDeviceNameActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								finish();
							} else {
								// If either permission is missing, both are requested and the flow
								// continues asynchronously in onRequestPermissionsResult under
								// code 0; with both already granted it goes straight to
								// PreviewActivity.
								if ((ContextCompat.checkSelfPermission(AppModeSelectActivity.this, permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
								  ||(ContextCompat.checkSelfPermission(AppModeSelectActivity.this, permission.WAKE_LOCK  ) != PackageManager.PERMISSION_GRANTED)) {
									ActivityCompat.requestPermissions(AppModeSelectActivity.this, new String[]{permission.RECORD_AUDIO, permission.WAKE_LOCK}, 0);
								} else {
									startActivity(new Intent(AppModeSelectActivity.this, PreviewActivity.class));
									overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
									finish();
								}
							}
						}
					});
				} else {
					// Nothing is saved and no dialog opens until a mode has been picked.
					Toast.makeText(AppModeSelectActivity.this, R.string.SELECT_MODE_TOAST_TXT ,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
