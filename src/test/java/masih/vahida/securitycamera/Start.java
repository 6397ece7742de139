package masih.vahida.securitycamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as the phone's launcher does (mvn -q test -Dtest=Start), prints what the screen
 * shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() throws Exception {
		// The launched screens may connect to the server, so it is brought up first.
		TestServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest, so this follows whichever activity is the
		// launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Robolectric.buildActivity(launcher, launch).setup();
		// Fresh preferences have no MEM21, so the first screen is the policy dialog and its window
		// is captured.
		View screen = ShadowAlertDialog.getLatestDialog().getWindow().getDecorView();
		// The dialog window is not on a real display: it is measured at 720 wide and at most 1280
		// high, then laid out, so drawing has a size.
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
		screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
		System.out.println("Launched " + launcher.getName() + "; the screen shows:");
		print(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start.png");
	}

	private static void print(View view) {
		// Only text that is shown and not empty is printed; groups are walked depth first.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
