package masih.vahida.securitycamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jsibbold.zoomage.ZoomageView;

import java.util.ArrayList;
import java.util.Arrays;

import app.camera.settings.DummyPreviewInputStream;
import app.camera.settings.FrameRateListRunnable;
import app.camera.settings.IgnoreCancelListener;
import app.camera.settings.IgnoreClickListener;
import app.camera.settings.PrivacyAcceptListener;
import app.camera.settings.PrivacyPolicyListener;
import app.camera.settings.ResolutionListRunnable;
import app.camera.settings.ShowOverlayRunnable;
import masih.vahida.securitycamera.splash.ConnectingActivity;

/**
 * Viewer screen: binds PreviewService, lets the user pick one of the account's cameras, shows its
 * picture and status, and sends the viewer's controls to it.
 */
public class PreviewActivity extends Activity {

	public static TextView connectionText;
	public ZoomageView     imageView;
	public TextView        noImageText;
	public TextView        batteryText;
	public TextView        imageSizeText;
	public TextView        cameraNameText;
	public Button          camSwitchButton;
	public Button          flashButton;
	public Button          micButton;
	public Button          vibrateButton;
	public Button          settingButton;
	public Button          pttButton;
	public ImageView       micAnimation;
	public ProgressDialog  progressDialog;

	public boolean         isPurchased = ConnectingActivity.purchased;
	public PreviewService  previewService;
	public boolean         serviceBound = false;
	/**
	 * The watched camera's music volume, shown in the status line.
	 */
	public int             volumeLevel = 0;
	public String          lastStatusText = "";

	/**
	 * Ends the wait for the camera list when the server does not answer in time.
	 */
	public CountDownTimer connectionTimeoutTimer = new CountDownTimer(10000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			progressDialog.dismiss();
			Toast.makeText(PreviewActivity.this, R.string.CONNECTION_TIMEOUT, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Asks for the chosen camera's stream once the list dialog has closed.
	 */
	public CountDownTimer streamRequestTimer = new CountDownTimer(500, 500) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			if (serviceBound)
				previewService.requestStream();
		}
	};

	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			previewService = ((PreviewService.LocalBinder) service).getService();
			previewService.activity = PreviewActivity.this;
			serviceBound = true;
			connectionText.setText(previewService.socket.connected() ? R.string.CONNECTED : R.string.CONNECTING);
			previewService.requestCameras();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);

		imageView       = (ZoomageView) findViewById(R.id.Preview_Image_View);
		noImageText     = (TextView)    findViewById(R.id.Preview_No_Image_Text);
		connectionText  = (TextView)    findViewById(R.id.Preview_Connection_Text);
		batteryText     = (TextView)    findViewById(R.id.Preview_Battery_Text);
		imageSizeText   = (TextView)    findViewById(R.id.Preview_Image_Size_Text);
		cameraNameText  = (TextView)    findViewById(R.id.Preview_Camera_Name_Text);
		camSwitchButton = (Button)      findViewById(R.id.Preview_Cam_Switch_Button);
		flashButton     = (Button)      findViewById(R.id.Preview_Flash_Button);
		micButton       = (Button)      findViewById(R.id.Preview_Mic_Button);
		vibrateButton   = (Button)      findViewById(R.id.Preview_Vibrate_Button);
		settingButton   = (Button)      findViewById(R.id.Preview_Setting_Button);
		pttButton       = (Button)      findViewById(R.id.Preview_Ptt_Button);
		micAnimation    = (ImageView)   findViewById(R.id.Preview_Mic_Animation);

		startService(new Intent(this, PreviewService.class));

		noImageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (serviceBound)
					previewService.requestCameras();
			}
		});
		camSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewService.sendCommand("switch-camera");
			}
		});
		flashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreviewService.flashOn = !PreviewService.flashOn;
				previewService.sendCommand("flash", PreviewService.flashOn);
			}
		});
		micButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewService.sendCommand("mic", !PreviewService.micOn);
			}
		});
		vibrateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previewService.sendCommand("vibrate", PreviewService.vibrateMode != 1);
			}
		});
		pttButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					runOnUiThread(new ShowOverlayRunnable(PreviewActivity.this));
					previewService.startTalking();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					previewService.stopTalking();
					micAnimation.setVisibility(View.INVISIBLE);
				}
				return true;
			}
		});
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(PreviewActivity.this)
					.setTitle(R.string.SETTINGS)
					.setItems(R.array.SETTING_ITEMS, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showSetting(which);
						}
					})
					.show();
			}
		});
	}

	public void showSetting(int which) {
		if (which == 0) {
			new ResolutionListRunnable(this, previewService.resolutionWidths, previewService.resolutionLabels).run();
		} else if (which == 1) {
			new FrameRateListRunnable(this, new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.FRAME_RATES)))).run();
		} else {
			new DummyPreviewInputStream(this);
			AlertDialog dialog = ConnectingActivity.showPrivacyPolicy(this);
			dialog.findViewById(R.id.Privacy_Policy_Accept_Button).setOnClickListener(new PrivacyAcceptListener(this, dialog));
			dialog.findViewById(R.id.Privacy_Policy_Deny_Button).setOnClickListener(new PrivacyPolicyListener(this));
		}
	}

	public void showDemoDialog() {
		new AlertDialog.Builder(this)
			.setMessage(R.string.DEMO_VERSION)
			.setPositiveButton(R.string.OK, new IgnoreClickListener(this))
			.setOnCancelListener(new IgnoreCancelListener(this))
			.show();
	}

	public void stopPreviewService() {
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		stopService(new Intent(this, PreviewService.class));
	}

	public void openUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public void onStart() {
		super.onStart();
		bindService(new Intent(this, PreviewService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		super.onStop();
	}
}
