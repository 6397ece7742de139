/*
 * Camera-side screen that shows the stream surface, the connection state and this device's name,
 * plus a navigation drawer with sign-out, privacy, share, rate, help, about, mode-switch and exit
 * actions. onCreate starts CameraService unless it is already running, using a foreground start on
 * API 26 and up, and onStart binds to it. Once connected, the service receives a reference to this
 * activity and its camera is released and reopened. onPause, onStop and onDestroy each release and
 * reopen the service's camera with CameraService.forceCameraReopen set while still bound; onStop
 * also ends the binding. The views and profile values are static fields, shared by every instance
 * through the class.
 */
package masih.vahida.securitycamera;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;

import app.camera.settings.CameraPrivacyListener;
import app.camera.settings.CameraServiceCallback;
import app.camera.settings.DummyCameraInputStream;
import app.camera.settings.LandscapePrivacyListener;
import app.prefs.PrefsManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class CameraViewActivity extends AppCompatActivity implements CameraServiceCallback, NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Refreshed from PrefsManager in each onCreate and shown in cameraNameTextView; because these
	 * fields are static, the last created instance's values are the ones visible through the
	 * class.
	 */
	public static String           cameraName = "";
	public static String           profileName;
	public static String           profileId;
	public static String           profileEmail;
	public static String           profileToken;
	public static SurfaceView      cameraSurfaceView;
	public static Button           menuButton;
	public static Button           camSwitchButton;
	public static TextView         streamStatusTextView;
	public static TextView         connectionTextView;
	public static TextView         cameraNameTextView;

	/**
	 * Usable only while serviceBound is true; both are set in onServiceConnected, and the flag is
	 * cleared on disconnect and in onStop.
	 */
	public        CameraService    cameraService;
	public        boolean          serviceBound = false;

	public        boolean          isActive = false;

	/**
	 * Shows the privacy policy in a non-cancelable dialog. The screen is first locked to portrait
	 * and the accepted flag cleared, so the user has to answer again; accept and deny go to
	 * LandscapePrivacyListener and CameraPrivacyListener.
	 */
	private void startPrivacyPolicyActivity() {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		PrefsManager.getInstance(this).setPrivacyAccepted(false);

		AlertDialog.Builder builder      = new AlertDialog.Builder(this);
		View                dialogLayout = getLayoutInflater().inflate(R.layout.activity_privacy_policy, null);
		builder.setCancelable(false);
		builder.setView(dialogLayout);
		builder.setTitle(R.string.PRIVACY_POLICY2);

		final AlertDialog  dialog = builder.create();
		dialog.show();

		Button cancelButton  = (Button)dialogLayout.findViewById(R.id.Privacy_Policy_Deny_Button);
		Button acceptButton  = (Button)dialogLayout.findViewById(R.id.Privacy_Policy_Accept_Button);
		TextView textView    = (TextView)dialogLayout.findViewById(R.id.Privacy_Policy_Text);

		acceptButton.setText(R.string.ACCEPT);
		cancelButton.setText(R.string.DENY);

		try {
			InputStream          inputStream = null;
			DummyCameraInputStream d = new DummyCameraInputStream(this);
			// The fa branch loads the Persian policy resource right-aligned; every other case
			// loads the English one left-aligned.
			String lang = Locale.getDefault().getLanguage();
			if (lang == "fa") {
				inputStream = getResources().openRawResource(R.raw.privacy_policy_fa);
				textView.setGravity(Gravity.RIGHT);
			} else {
				inputStream = getResources().openRawResource(R.raw.privacy_policy_en);
				textView.setGravity(Gravity.LEFT);
			}
			// The buffer is sized by available() and filled by one read, then decoded with the
			// platform default charset; an IOException leaves the text unset while the dialog
			// still shows.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			String text = new String(buffer);
			textView.setText(text);
		} catch (IOException e) { }

		acceptButton.setOnClickListener(new LandscapePrivacyListener(this, dialog));
		cancelButton.setOnClickListener(new CameraPrivacyListener(this));
	}

	public void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Scans every running service, with the limit set to Integer.MAX_VALUE, for an exact
	 * class-name match; callers pass CameraService's fully qualified name as a string.
	 */
	public final boolean isServiceRunning(String className) {
		ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		for (RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE))
			if (className.equals(service.service.getClassName()))
				return true;
		return false;
	}

	/**
	 * restartSuppressed is raised only when the service is running, right before the real stop.
	 */
	public void stopCameraService() {
		if (isServiceRunning("masih.vahida.securitycamera.CameraService")) {
			try { CameraService.restartSuppressed = true; } catch (Exception e) { }
			stopService(new Intent(this, CameraService.class));
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Each branch handles one drawer item; afterwards the drawer is closed for every item,
		// even after finish(), and returning true marks the item as handled.
		int id = item.getItemId();
		if (id == R.id.Nav_Sign_Out) {
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
			GoogleSignInClient signInClient = GoogleSignIn.getClient(this, gso);
			// Sign-out is requested only when an account is signed in; its completion is ignored,
			// and the sign-in screen opens at once without waiting for it.
			if (GoogleSignIn.getLastSignedInAccount(this) != null) {
				signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) { }
				});
			}
			Intent intent = new Intent(this, GoogleSignInActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			finish();
		} else if (id == R.id.NAV_PRIVACY) {
			startPrivacyPolicyActivity();
		} else if (id == R.id.NAV_EXIT ) {
			// Exit stops the service, if it runs, before closing this screen.
			stopCameraService();
			finish();
		} else if (id == R.id.NAV_SHARE) {
			android.content.Intent sendIntent = new android.content.Intent();
			sendIntent.setAction(android.content.Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			// The shared text is the SHARE_MESSAGE string, a line break, and a store link built
			// from this app's package name.
			String text = getResources().getString(R.string.SHARE_MESSAGE) + "\n" + "https://play.google.com/store/apps/details?id=" + this.getPackageName();
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(sendIntent, "Share via"));
		} else if (id == R.id.NAV_RATE ) {
			// The market: scheme needs a store app; when none can handle it, a toast is shown
			// instead of the activity crashing.
			Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
			Intent intent = new Intent (Intent.ACTION_VIEW, uri);
			try { startActivity(intent); }
			catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.UNABLE_TO_FIND_APP_IN_MARKET, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.NAV_HELP) {
			String url = "https://www.youtube.com/watch?v=DRWbdgoSrEE";
			openUrl(url);
		} else if (id == R.id.NAV_ABOUT) {
			String url = "http://vendor-site.example";
			openUrl(url);
		} else if (id == R.id.Nav_Switch_Mode) {
			// Performs the same guarded stop as stopCameraService, then returns to mode selection.
			if (isServiceRunning("masih.vahida.securitycamera.CameraService")) {
				try { CameraService.restartSuppressed = true; } catch (Exception e) { }
				stopService(new Intent(this, CameraService.class));
			}
			Intent intent = new Intent(this, AppModeSelectActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			finish();
		}

		DrawerLayout drawer = (DrawerLayout)findViewById(R.id.Camera_View_Drawer_Layout);
		drawer.closeDrawer(Gravity.START);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_view);

		cameraSurfaceView    = (SurfaceView) findViewById(R.id.Camera_Surface_View);
		camSwitchButton      = (Button)      findViewById(R.id.Camera_Cam_Switch_Button);
		menuButton           = (Button)      findViewById(R.id.Camera_Menu_Button);
		connectionTextView   = (TextView)    findViewById(R.id.Camera_Connection_Text_View);
		streamStatusTextView = (TextView)    findViewById(R.id.Camera_Stream_Status_Text_View);
		cameraNameTextView   = (TextView)    findViewById(R.id.Camera_Name_Text_View);

		// connectedFlag is read from CameraService's static state; any exception here leaves the
		// layout's default text.
		try { connectionTextView.setText(CameraService.connectedFlag ? R.string.CONNECTED : R.string.CONNECTING); } catch (Exception e) { }

		cameraName           = PrefsManager.getInstance(this).getCameraName();
		profileName          = PrefsManager.getInstance(this).getProfileName();
		profileId            = PrefsManager.getInstance(this).getProfileId();
		profileEmail         = PrefsManager.getInstance(this).getUsername();
		profileToken         = PrefsManager.getInstance(this).getProfileToken();

		cameraNameTextView.setText(cameraName);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final DrawerLayout drawer = (DrawerLayout)findViewById(R.id.Camera_View_Drawer_Layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				drawer.bringChildToFront(drawerView);
				drawer.requestLayout();
			}
		};
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView  navigationView = (NavigationView) findViewById(R.id.Camera_View_Nav_View);
		navigationView.setNavigationItemSelectedListener(this);
		View            headerView     = navigationView.getHeaderView(0);
		TextView        userName       = (TextView) headerView.findViewById(R.id.Nav_Header_Profine_Name);
		TextView        userEmail      = (TextView) headerView.findViewById(R.id.Nav_Header_Profine_Account);
		ImageView       userPicture    = (ImageView) headerView.findViewById(R.id.Nav_Header_Profine_Image);

		userName.setText(profileName);
		userEmail.setText(profileEmail);
		PrefsManager prefsManager = PrefsManager.getInstance(this);
		Uri uri = null;
		// MEM8 holds the photo URI saved at sign-in; any failure reading or parsing it leaves uri
		// null, and the header keeps its layout image.
		try { uri = Uri.parse(prefsManager.preferences.getString("MEM8", null)); } catch (Exception e) { }
		if (uri != null)
			userPicture.setImageURI(uri);

		Menu menu = navigationView.getMenu();
		// The upgrade and notification items are hidden on this screen.
		menu.findItem(R.id.NAV_UPGRADE).setVisible(false);
		menu.findItem(R.id.Nav_Notification).setVisible(false);

		// The service starts only when it is not already running, so returning to this screen does
		// not start it twice; from API 26 on, a service started from the app must go to the
		// foreground, hence startForegroundService.
		if (!isServiceRunning("masih.vahida.securitycamera.CameraService")) {
			Intent serviceIntent = new Intent(this, CameraService.class);
			if (android.os.Build.VERSION.SDK_INT >= 26)
				startForegroundService(serviceIntent);
			else
				startService(serviceIntent);
		}

		camSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before the binding completes are ignored.
				if (serviceBound == true)
					cameraService.switchCamera();
			}
		});

		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawer.openDrawer(Gravity.START);
			}
		});
	}

	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder serv) {
			// On connect, the service gets a back reference to this activity, and its camera is
			// released before it is opened again.
			CameraService.LocalBinder binder = (CameraService.LocalBinder)serv;
			cameraService = binder.getService();
			serviceBound  = true;
			cameraService.mainActivity = CameraViewActivity.this;
			cameraService.releaseCamera();
			cameraService.openCamera();
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
		}
	};

	@Override
	public void onStart() {
		Intent intent = new Intent(this, CameraService.class);
		// Binds on every start, and BIND_AUTO_CREATE creates the service if needed; onStop undoes
		// this with unbindService.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.Camera_View_Drawer_Layout);
		if (drawer.isDrawerOpen(Gravity.START))
			drawer.closeDrawer(Gravity.START);
		else
			super.onBackPressed();
	}

	@Override
	public void onStop() {
		// While bound, the service's camera is released and reopened with forceCameraReopen set,
		// and then the binding ends. serviceBound is cleared by hand because onServiceDisconnected
		// is not called after an explicit unbind.
		if (serviceBound == true) {
			CameraService.forceCameraReopen = true;
			cameraService.releaseCamera();
			cameraService.openCamera();
		}
		unbindService(serviceConnection);
		serviceBound = false;
		super.onStop();
	}

	@Override
	public void onPause() {
		// Does the same reopen as onStop as soon as the activity loses the foreground, but keeps
		// the binding.
		if (serviceBound == true) {
			CameraService.forceCameraReopen = true;
			cameraService.releaseCamera();
			cameraService.openCamera();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onStop normally runs first and clears serviceBound, so this acts only when the activity
		// is destroyed while still bound.
		if (serviceBound == true) {
			CameraService.forceCameraReopen = true;
			cameraService.releaseCamera();
			cameraService.openCamera();
		}
	}
}
