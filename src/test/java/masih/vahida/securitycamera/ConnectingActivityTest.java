package masih.vahida.securitycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.prefs.PrefsManager;
import masih.vahida.securitycamera.splash.ConnectingActivity;

@RunWith(RobolectricTestRunner.class)
public class ConnectingActivityTest {

	@Before
	public void freshPrefs() {
		// Drops the cached PrefsManager so a MEM21 stored by one test cannot carry into the next.
		PrefsManager.instance = null;
	}

	private SharedPreferences prefs() {
		return PrefsManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).preferences;
	}

	@Test
	public void acceptedPolicyOpensSignInNowAndOnLaterLaunches() {
		ConnectingActivity first = Robolectric.buildActivity(ConnectingActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String policy = ((TextView) dialog.findViewById(R.id.Privacy_Policy_Text)).getText().toString();
		assertTrue(policy, policy.startsWith("Privacy policy"));
		// Nothing is started while the policy is still unanswered.
		assertNull(shadowOf(first).getNextStartedActivity());

		dialog.findViewById(R.id.Privacy_Policy_Accept_Button).performClick();
		assertTrue(prefs().getBoolean("MEM21", false));
		assertEquals(GoogleSignInActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		// Cleared so that the null check below sees only dialogs from the second launch.
		ShadowAlertDialog.reset();
		ConnectingActivity again = Robolectric.buildActivity(ConnectingActivity.class).setup().get();
		// With MEM21 stored, the second launch skips the dialog and goes straight to sign-in.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(GoogleSignInActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deniedPolicyClosesTheAppAndAsksAgainNextTime() {
		ConnectingActivity activity = Robolectric.buildActivity(ConnectingActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Privacy_Policy_Deny_Button).performClick();
		AlertDialog reject = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.PRIVACY_POLICY_REJECT_TEXT),
				((TextView) reject.findViewById(R.id.Dialog_Text_View)).getText().toString());
		reject.findViewById(R.id.Dialog_Ok_Button).performClick();
		assertTrue(activity.isFinishing());
		// Deny stores nothing, so the next launch asks again.
		assertFalse(prefs().getBoolean("MEM21", false));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
