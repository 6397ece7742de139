package masih.vahida.securitycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import app.prefs.PrefsManager;

/**
 * Sign-in, mode choice and device name, as a new user goes through them.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {

	@Before
	public void freshPrefs() {
		// Drops the cached PrefsManager so every test starts with this test's preferences.
		PrefsManager.instance = null;
	}

	private static SharedPreferences prefs() {
		return PrefsManager.getInstance(RuntimeEnvironment.getApplication()).preferences;
	}

	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Null when the activity started nothing.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/**
	 * GoogleSignInAccount is built by reflection; the parameter types must match its declared
	 * constructor exactly or getDeclaredConstructor throws.
	 */
	static GoogleSignInAccount ann() throws Exception {
		Constructor<GoogleSignInAccount> constructor = GoogleSignInAccount.class.getDeclaredConstructor(int.class, String.class,
				String.class, String.class, String.class, Uri.class, String.class, long.class, String.class, List.class,
				String.class, String.class);
		constructor.setAccessible(true);
		// Long.MAX_VALUE / 2000 lies far in the future and still fits in a long when multiplied by
		// 1000, about Long.MAX_VALUE / 2.
		return constructor.newInstance(3, "1001", "token-1", "ann@example.com", "Ann Lee", Uri.parse("content://photos/ann"),
				null, Long.MAX_VALUE / 2000, "ann", new ArrayList<>(), "Ann", "Lee");
	}

	/** Presses the sign-in button and answers the sign-in intent as Play services would. */
	private static GoogleSignInActivity signIn(Intent result) {
		GoogleSignInActivity activity = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
		activity.signInButton.performClick();
		// The intent the button started is answered with RESULT_OK; passing a null result is how
		// cancelledSignInStoresNothingAndStays stands for a cancelled sign-in.
		Intent signInIntent = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_OK, result);
		return activity;
	}

	@Test
	public void signInSavesTheAccountAndOpensTheModeScreen() throws Exception {
		GoogleSignInActivity activity = signIn(new Intent().putExtra("googleSignInAccount", ann()));
		assertEquals("Ann Lee", prefs().getString("MEM4", null));
		assertEquals("1001", prefs().getString("MEM5", null));
		assertEquals("ann@example.com", prefs().getString("MEM6", null));
		assertEquals("token-1", prefs().getString("MEM7", null));
		assertEquals("content://photos/ann", prefs().getString("MEM8", null));
		assertEquals(AppModeSelectActivity.class.getName(), next(activity));
	}

	@Test
	public void cancelledSignInStoresNothingAndStays() {
		GoogleSignInActivity activity = signIn(null);
		assertFalse(prefs().contains("MEM6"));
		assertNull(next(activity));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void signInRoutesBySavedMode() throws Exception {
		// With MEM1 true, MEM2 1 routes sign-in to CameraViewActivity and MEM2 2 routes it to
		// PreviewActivity.
		prefs().edit().putBoolean("MEM1", true).putInt("MEM2", 1).commit();
		assertEquals(CameraViewActivity.class.getName(), next(signIn(new Intent().putExtra("googleSignInAccount", ann()))));
		prefs().edit().putInt("MEM2", 2).commit();
		assertEquals(PreviewActivity.class.getName(), next(signIn(new Intent().putExtra("googleSignInAccount", ann()))));
	}

	private static void pickMode(AppModeSelectActivity activity, int mode) {
		(mode == 1 ? activity.cameraButton : activity.viewerButton).performClick();
		activity.nextButton.performClick();
		// A mode is saved only after the confirmation dialog's OK.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Dialog_Ok_Button).performClick();
	}

	@Test
	public void modeScreenWantsAChoiceAndRoutesIt() {
		AppModeSelectActivity activity = Robolectric.buildActivity(AppModeSelectActivity.class).setup().get();
		// Next with no mode chosen only shows a toast; no dialog opens.
		activity.nextButton.performClick();
		assertEquals(activity.getString(R.string.SELECT_MODE_TOAST_TXT), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		pickMode(activity, 1);
		assertEquals(1, prefs().getInt("MEM2", 0));
		assertEquals(SetDeviceNameActivity.class.getName(), next(activity));

		// With RECORD_AUDIO and WAKE_LOCK granted, viewer mode goes straight on;
		// viewerWithoutPermissionsCanOnlyExit covers the request path.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.RECORD_AUDIO, permission.WAKE_LOCK);
		AppModeSelectActivity viewer = Robolectric.buildActivity(AppModeSelectActivity.class).setup().get();
		pickMode(viewer, 2);
		assertEquals(2, prefs().getInt("MEM2", 0));
		assertEquals(PreviewActivity.class.getName(), next(viewer));
	}

	/** The permission dialog's EXIT closes the screen. */
	private static void exitFromDenial(Activity activity) {
		AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.PERMISSION_DENIED), shadowOf(denied).getMessage().toString());
		// The positive button is EXIT; idling runs the work it posts, after which the screen is
		// finishing.
		denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void viewerWithoutPermissionsCanOnlyExit() {
		AppModeSelectActivity activity = Robolectric.buildActivity(AppModeSelectActivity.class).setup().get();
		pickMode(activity, 2);
		assertEquals(permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// One denied permission is enough for the denial dialog, even with the other granted.
		activity.onRequestPermissionsResult(0, new String[]{permission.RECORD_AUDIO, permission.WAKE_LOCK},
				new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
		exitFromDenial(activity);
	}

	private static SetDeviceNameActivity nameCamera(String name) {
		SetDeviceNameActivity activity = Robolectric.buildActivity(SetDeviceNameActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.Set_Device_Name_Edit_Text)).setText(name);
		activity.okButton.performClick();
		return activity;
	}

	@Test
	public void deviceNameIsSavedAndOpensTheCamera() {
		// An empty name is refused with a toast and leaves MEM1 unset.
		SetDeviceNameActivity empty = nameCamera("");
		assertEquals(empty.getString(R.string.EMPTY_NAME_TOAST), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("MEM1", false));

		// Camera mode needs CAMERA and RECORD_AUDIO before it opens the camera screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CAMERA, permission.RECORD_AUDIO);
		SetDeviceNameActivity activity = nameCamera("Garage");
		assertEquals("Garage", PrefsManager.getInstance(activity).getCameraName());
		assertTrue(PrefsManager.getInstance(activity).isLoggedIn());
		assertEquals(CameraViewActivity.class.getName(), next(activity));
	}

	@Test
	public void deviceNameWithoutPermissionsCanOnlyExit() {
		// Without the grants the screen asks for them; the answer below denies RECORD_AUDIO only.
		SetDeviceNameActivity activity = nameCamera("Garage");
		activity.onRequestPermissionsResult(0, new String[]{permission.CAMERA, permission.RECORD_AUDIO},
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		exitFromDenial(activity);
	}
}
