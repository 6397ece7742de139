package masih.vahida.securitycamera;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.camera.settings.FinishDeviceNameCancelListener;
import app.camera.settings.FinishDeviceNameClickListener;
import app.prefs.PrefsManager;

/**
 * Names this phone as a camera (MEM3), marks the user as set up (MEM1), then asks for the camera
 * and microphone before opening the camera screen.
 */
public class SetDeviceNameActivity extends Activity {
	public EditText nameEditText;
	public Button   okButton;

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions, int[] grantResults) {
		// Request code 0 is the CAMERA plus RECORD_AUDIO request from the button.
		if (requestCode == 0 && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED
			 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				startCameraView();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(SetDeviceNameActivity.this);
				builder.setMessage(R.string.PERMISSION_DENIED)
					.setPositiveButton(R.string.EXIT, new FinishDeviceNameClickListener(SetDeviceNameActivity.this))
					.setOnCancelListener(new FinishDeviceNameCancelListener(SetDeviceNameActivity.this))
					.show();
			}
		}
	}

	public void startCameraView() {
		startActivity(new Intent(this, CameraViewActivity.class));
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_device_name);

		nameEditText = (EditText) findViewById(R.id.Set_Device_Name_Edit_Text);
		okButton     = (Button)   findViewById(R.id.Set_Device_Name_Ok_Button);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = nameEditText.getText().toString().trim();
				if (name.isEmpty()) {
					Toast.makeText(SetDeviceNameActivity.this, R.string.EMPTY_NAME_TOAST, Toast.LENGTH_SHORT).show();
					return;
				}
				SharedPreferences.Editor editor = PrefsManager.getInstance(SetDeviceNameActivity.this).preferences.edit();
				editor.putString("MEM3", name);
				editor.putBoolean("MEM1", true);
				editor.commit();
				if ((ContextCompat.checkSelfPermission(SetDeviceNameActivity.this, permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				  ||(ContextCompat.checkSelfPermission(SetDeviceNameActivity.this, permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
					ActivityCompat.requestPermissions(SetDeviceNameActivity.this, new String[]{permission.CAMERA, permission.RECORD_AUDIO}, 0);
				} else {
					startCameraView();
				}
			}
		});
	}
}
