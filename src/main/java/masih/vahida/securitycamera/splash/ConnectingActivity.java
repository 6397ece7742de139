package masih.vahida.securitycamera.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import app.billing.Billing;
import app.connect.AcceptClickListener;
import app.connect.RejectClickListener;
import app.connect.ZeroInputStream;
import app.prefs.PrefsManager;
import masih.vahida.securitycamera.GoogleSignInActivity;
import masih.vahida.securitycamera.R;

/**
 * Launch screen: asks for the privacy policy once (MEM21), then checks the purchase and opens the
 * sign-in screen.
 */
public class ConnectingActivity extends Activity {

	/**
	 * The billing answer, handed on to PreviewActivity.isPurchased.
	 */
	public static boolean purchased = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing MEM21 reads as false, so the policy dialog comes back on every launch until
		// Accept stores true.
		if (PrefsManager.getInstance(this).preferences.getBoolean("MEM21", false)) {
			setupBilling();
		} else {
			new ZeroInputStream(this);
			AlertDialog dialog = showPrivacyPolicy(this);
			// showPrivacyPolicy has already shown the dialog, so its buttons can be looked up and
			// given listeners here.
			dialog.findViewById(R.id.Privacy_Policy_Accept_Button).setOnClickListener(new AcceptClickListener(this, dialog));
			dialog.findViewById(R.id.Privacy_Policy_Deny_Button).setOnClickListener(new RejectClickListener(this));
		}
	}

	/**
	 * Shows the policy in the phone's language in a dialog that only its Accept and Deny buttons
	 * close; the caller sets their listeners.
	 */
	public static AlertDialog showPrivacyPolicy(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View dialogLayout = activity.getLayoutInflater().inflate(R.layout.activity_privacy_policy, null);
		// Back and outside touches do not dismiss the dialog; the user has to choose Accept or
		// Deny.
		builder.setCancelable(false);
		builder.setView(dialogLayout);
		builder.setTitle(R.string.PRIVACY_POLICY2);
		AlertDialog dialog = builder.create();
		dialog.show();
		((Button) dialogLayout.findViewById(R.id.Privacy_Policy_Accept_Button)).setText(R.string.ACCEPT);
		((Button) dialogLayout.findViewById(R.id.Privacy_Policy_Deny_Button)).setText(R.string.DENY);
		TextView textView = (TextView) dialogLayout.findViewById(R.id.Privacy_Policy_Text);
		// Only a Farsi locale gets right-aligned text and the Farsi file; every other language
		// gets the English text.
		boolean farsi = Locale.getDefault().getLanguage().equals("fa");
		textView.setGravity(farsi ? Gravity.RIGHT : Gravity.LEFT);
		try (InputStream inputStream = activity.getResources().openRawResource(farsi ? R.raw.privacy_policy_fa : R.raw.privacy_policy_en)) {
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			textView.setText(new String(buffer, "UTF-8"));
		} catch (IOException e) { }
		return dialog;
	}

	public void setupBilling() {
		// purchased is set before the next screen starts, so screens opened after this one read
		// the billing answer.
		purchased = Billing.isFullVersionPurchased(this);
		startActivity(new Intent(this, GoogleSignInActivity.class));
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// Finishing keeps this screen out of the back stack, so Back from sign-in does not return
		// here.
		finish();
	}
}
