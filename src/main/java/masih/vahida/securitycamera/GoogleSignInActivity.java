/*
 * Signs the user in with a Google account and stores its name, id, e-mail, ID token and photo URI
 * in PrefsManager's preferences under MEM4 to MEM8. onCreate reuses an account that is already
 * signed in and moves on at once. Otherwise the button launches the sign-in intent, and
 * onActivityResult handles the result under RC_SIGN_IN. Both paths call saveAccount, then
 * startNextActivity, which picks the next screen from the login state and the saved app mode.
 */
package masih.vahida.securitycamera;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.prefs.PrefsManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInActivity extends Activity {
	/**
	 * The string and Uri fields below hold the values of the last account passed to saveAccount.
	 */
	public    GoogleSignInClient signInClient;
	public    Button      signInButton;
	public    String      displayName;
	public    String      accountId;
	public    String      accountEmail;
	public    String      idToken;
	public    Uri         photoUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		// The default sign-in options with the e-mail scope added.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
		signInClient = GoogleSignIn.getClient(this, gso);
		signInButton = (Button)findViewById(R.id.Sign_In_Log_In_Button);
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		// A remembered account skips the button: its values are stored again, refreshing them, and
		// the next screen starts.
		if (account != null) {
			saveAccount(account);
			startNextActivity();
		}
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sign-in intent depends on the implementation the client reports
				Intent intent = signInClient.getSignInIntent();
				startActivityForResult(intent, RC_SIGN_IN);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN) {
			// The task succeeds only when the result reports success and carries an account;
			// otherwise it carries the failure.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				GoogleSignInAccount account = task.getResult(ApiException.class);
				if (account != null) {
					saveAccount(account);
					startNextActivity();
				}
			} catch (ApiException e) {
				// A failed or cancelled sign-in only reads the status code, so the user stays here
				// and can press the button again.
				int statusCode = e.getStatusCode();
			}
		}
	}

	public void startNextActivity() {
		Intent intent;
		// Not logged in by PrefsManager's account leads to mode selection; mode 1 leads to the
		// camera screen, and any other mode, 2 included, to the preview screen.
		if (!PrefsManager.getInstance(this).isLoggedIn())
			intent = new Intent(this, AppModeSelectActivity.class);
		else if (PrefsManager.getInstance(this).getAppMode() == 1)
			intent = new Intent(this, CameraViewActivity.class);
		else
			intent = new Intent(this, PreviewActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	public final void saveAccount(GoogleSignInAccount account) {
		displayName  = account.getDisplayName();
		accountId    = account.getId();
		accountEmail = account.getEmail();
		idToken      = account.getIdToken();
		photoUri     = account.getPhotoUrl();
		// Each value is committed through its own editor, giving five synchronous writes; MEM4 to
		// MEM7 take the account's values exactly as returned.
		SharedPreferences.Editor nameEditor = PrefsManager.getInstance(this).preferences.edit();
		nameEditor.putString("MEM4", displayName);
		nameEditor.commit();
		SharedPreferences.Editor idEditor = PrefsManager.getInstance(this).preferences.edit();
		idEditor.putString("MEM5", accountId);
		idEditor.commit();
		SharedPreferences.Editor emailEditor = PrefsManager.getInstance(this).preferences.edit();
		emailEditor.putString("MEM6", accountEmail);
		emailEditor.commit();
		SharedPreferences.Editor tokenEditor = PrefsManager.getInstance(this).preferences.edit();
		tokenEditor.putString("MEM7", idToken);
		tokenEditor.commit();
		SharedPreferences.Editor photoEditor = PrefsManager.getInstance(this).preferences.edit();
		// A null photo URI throws here, and MEM8 is removed so no earlier account's photo stays.
		try { photoEditor.putString("MEM8", photoUri.toString()); } catch (Exception e) { photoEditor.remove("MEM8"); }
		photoEditor.commit();
	}

	/**
	 * Request code that matches the result in onActivityResult to the sign-in intent launched by
	 * the button.
	 */
	private static final int RC_SIGN_IN = 9001;
}
