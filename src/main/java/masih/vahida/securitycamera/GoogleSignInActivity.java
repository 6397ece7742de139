package masih.vahida.securitycamera;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.prefs.PrefsManager;

import b.b.b.b.b.a.d.a_2;
import b.b.b.b.b.a.d.b_2;
import b.b.b.b.b.a.d.c.h;
import b.b.b.b.l.i;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Signs the user in with Google, stores the account fields under MEM4 to MEM8, then routes by
 * login state and saved mode.
 */
public class GoogleSignInActivity extends Activity {
	public    a_2         signInClient;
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
		GoogleSignInOptions gso = GoogleSignInOptions.q;
		new HashSet<>();
		new HashMap<>();
		if (gso == null)
			throw new NullPointerException("null reference");
		// Copies the default sign-in options, since GoogleSignInOptions is rebuilt from its parts
		// with the scope changes applied.
		Set scopes = new HashSet<>(gso.c);
		boolean serverAuthRequested = gso.f;
		boolean forceRefresh = gso.g;
		boolean idTokenRequested = gso.e;
		String serverClientId = gso.h;
		Account optionsAccount = gso.d;
		String hostedDomain = gso.i;
		Map<Integer, b.b.b.b.b.a.d.c.a_2> extensions = GoogleSignInOptions.B(gso.j);
		String sessionId = gso.k;
		scopes.add(GoogleSignInOptions.m);
		if (scopes.contains(GoogleSignInOptions.p)) {
			Scope scope = GoogleSignInOptions.o;
			if (scopes.contains(scope))
				scopes.remove(scope);
		}
		if (idTokenRequested && (optionsAccount == null || !scopes.isEmpty()))
			scopes.add(GoogleSignInOptions.n);
		signInClient = a.t.a_2.h(this, new GoogleSignInOptions(3, new ArrayList<>(scopes), optionsAccount,
				idTokenRequested, serverAuthRequested, forceRefresh, serverClientId, hostedDomain, extensions, sessionId));
		signInButton = (Button)findViewById(R.id.Sign_In_Log_In_Button);
		GoogleSignInAccount account = a.t.a_2.j(this);
		// An account already signed in skips the button and continues at once.
		if (account != null) {
			saveAccount(account);
			startNextActivity();
		}
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				a_2 client = signInClient;
				Context clientContext = client.a;
				Intent intent;
				// The sign-in intent depends on the implementation the client reports
				switch (b.b.b.b.b.a.d.h.a[client.c() - 1]) {
					case 1: {
						GoogleSignInOptions options = (GoogleSignInOptions) client.c;
						h.a.a("getFallbackSignInIntent()");
						intent = h.a(clientContext, options);
						intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
						break;
					}
					case 2:
						intent = h.a(clientContext, (GoogleSignInOptions) client.c);
						break;
					default: {
						GoogleSignInOptions options = (GoogleSignInOptions) client.c;
						h.a.a("getNoImplementationSignInIntent()");
						intent = h.a(clientContext, options);
						intent.setAction("com.google.android.gms.auth.NO_IMPL");
						break;
					}
				}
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
			b_2 signInAccountResult;
			// No result data is treated as a failure carrying status h.
			if (data == null) {
				signInAccountResult = new b_2(null, Status.h);
			} else {
				Status resultStatus = (Status) data.getParcelableExtra("googleSignInStatus");
				GoogleSignInAccount resultAccount = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
				// A missing account gives a failed result, keeping the returned status when there
				// is one.
				if (resultAccount == null)
					signInAccountResult = new b_2(null, resultStatus == null ? Status.h : resultStatus);
				else
					signInAccountResult = new b_2(resultAccount, Status.f);
			}
			GoogleSignInAccount googleSignInAccount = signInAccountResult.c;
			// The task succeeds only when the status reports success and an account is present;
			// otherwise it carries the failure.
			i<GoogleSignInAccount>task = signInAccountResult.b.A() && googleSignInAccount != null ?
			                            b.b.b.b.c.a_2.J(googleSignInAccount) :
			                            b.b.b.b.c.a_2.I(b.b.b.b.c.a_2.K(signInAccountResult.b));
			try {
				GoogleSignInAccount account = task.j(b.b.b.b.e.l.b_2.class);
				if (account != null) {
					saveAccount(account);
					startNextActivity();
				}
			} catch (b.b.b.b.e.l.b_2 e) {
				int statusCode = e.b.c;
			}
		}
	}

	public void startNextActivity() {
		Intent intent;
		// Not logged in goes to mode select; mode 1 opens the camera screen; any other saved mode
		// opens the preview.
		if (!PrefsManager.getInstance(this).isLoggedIn())
			intent = new Intent(this, AppModeSelectActivity.class);
		else if (PrefsManager.getInstance(this).getSavedCount() == 1)
			intent = new Intent(this, CameraViewActivity.class);
		else
			intent = new Intent(this, PreviewActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}

	public final void saveAccount(GoogleSignInAccount account) {
		displayName  = account.f;
		accountId    = account.m;
		accountEmail = account.e;
		idToken      = account.c;
		photoUri     = account.g;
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
		// A null photo URI throws here and is skipped, so MEM8 keeps its earlier value.
		try { photoEditor.putString("MEM8", photoUri.toString()); } catch (Exception e) { }
		photoEditor.commit();
	}

	/**
	 * Request code for the sign-in intent, checked in onActivityResult.
	 */
	private static final int RC_SIGN_IN = 9001;
}
