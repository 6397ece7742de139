package masih.vahida.securitycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import app.motion.MotionDetectorImpl;
import app.prefs.PrefsManager;

/**
 * The camera phone: its screen, CameraService with the server stand-in, streaming and motion.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSideTest {
	static final String ANN = "ann@example.com";
	final Application app = RuntimeEnvironment.getApplication();
	ServiceController<CameraService> controller;
	CameraService service;
	TestServer.Peer viewer;

	@Before
	public void startCamera() throws Exception {
		TestServer.start();
		// Drops the cached PrefsManager so this test's preferences are used, not an object kept
		// from an earlier test.
		PrefsManager.instance = null;
		PrefsManager.getInstance(app).preferences.edit().putString("MEM3", "Garage").putString("MEM4", "Ann Lee")
				.putString("MEM6", ANN).commit();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "garage-id");
		// Two cameras are registered so that switch-camera has a camera 1 to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		// The detector keeps its last frame in a static; clearing it stops one test's frames being
		// compared with another's.
		MotionDetectorImpl.previousFrame = null;
		controller = Robolectric.buildService(CameraService.class).create();
		service = controller.get();
		// The service connects asynchronously; nothing may be emitted to it before connectedFlag
		// is set.
		TestServer.await(() -> CameraService.connectedFlag);
	}

	@After
	public void stopCamera() {
		// Set before destroy, because destroying an unsuppressed service starts it again, as
		// obeysTheViewersCommandsAndSkipsFrames checks.
		CameraService.restartSuppressed = true;
		// Null when a test has already destroyed the service itself.
		if (controller != null)
			controller.destroy();
		if (viewer != null)
			viewer.socket.close();
	}

	private void watch() throws Exception {
		viewer = new TestServer.Peer("viewer-online", ANN);
		viewer.awaitCamera(ANN, "garage-id");
		viewer.socket.emit("stream-request", "garage-id");
		TestServer.await(() -> CameraService.streamingActive);
	}

	private void frame(int luma) {
		TestServer.frame(service, luma);
	}

	private void awaitFrames(long count) throws Exception {
		// Waiting for the count and then 300 ms more lets any extra frame arrive, so the equality
		// also catches frames that should have been skipped.
		TestServer.await(() -> viewer.count("video-stream") >= count);
		Thread.sleep(300);
		assertEquals(count, viewer.count("video-stream"));
	}

	@Test
	public void streamsJpegFramesAndOneMotionAlertPerCooldown() throws Exception {
		assertTrue(shadowOf(service).getLastForegroundNotification() != null);
		watch();
		// Index 3 of resolution-list carries the preview sizes the camera supports.
		assertEquals("[\"320x240\",\"640x480\"]", viewer.last("resolution-list")[3].toString());
		frame(50);
		Object[] video = viewer.last("video-stream");
		assertEquals(Arrays.asList("garage-id", ANN), Arrays.asList(video[1], video[2]));
		// The frame bytes in video-stream go through PreviewService.inflate before they decode as
		// a JPEG.
		byte[] jpeg = PreviewService.inflate((byte[]) video[3]);
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		Camera.Size size = service.streamer.camera.getParameters().getPreviewSize();
		assertEquals(Arrays.asList(size.width, size.height), Arrays.asList(picture.getWidth(), picture.getHeight()));

		// A jump in brightness from 50 to 200 counts as motion; the drop back to 50 within the
		// cooldown raises no second alert.
		frame(200);
		assertEquals("garage-id", viewer.last("motion-detect")[2]);
		frame(50);
		awaitFrames(3);
		assertEquals(1, viewer.count("motion-detect"));
		// Moving the main looper on 11 seconds runs past the alert cooldown, so the next bright
		// frame alerts again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		frame(200);
		TestServer.await(() -> viewer.count("motion-detect") == 2);
	}

	@Test
	public void obeysTheViewersCommandsAndSkipsFrames() throws Exception {
		watch();
		Camera.Parameters parameters = service.streamer.camera.getParameters();
		shadowOf(parameters).setSupportedFlashModes("auto", "torch", "off");
		service.streamer.camera.setParameters(parameters);
		viewer.socket.emit("flash", "garage-id", true);
		TestServer.await(() -> "torch".equals(service.streamer.camera.getParameters().getFlashMode()));
		viewer.socket.emit("resolution", "garage-id", 1);
		TestServer.await(() -> service.streamer.camera.getParameters().getPreviewSize().width == 640);
		assertEquals(480, service.streamer.frameHeight);

		viewer.socket.emit("frame-rate", "garage-id", 2);
		TestServer.await(() -> service.streamer.frameInterval == 2);
		// At frameInterval 2, six frames must give exactly two video-stream events.
		for (int i = 0; i < 6; i++)
			frame(50);
		awaitFrames(2);

		viewer.socket.emit("switch-camera", "garage-id");
		TestServer.await(() -> ShadowCamera.getLastOpenedCameraId() == 1);
		viewer.socket.close();
		// Closing the only viewer's socket ends streaming.
		TestServer.await(() -> !CameraService.streamingActive);
		// Destroying without restartSuppressed starts CameraService again; controller is nulled so
		// that @After does not destroy it twice.
		controller.destroy();
		controller = null;
		assertEquals(CameraService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void cameraScreenShowsStatusDrawerPopupsAndClosesOnDeny() throws Exception {
		// Binding hands out this service's binder, so the activity talks to the same instance the
		// test drives.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CameraService.class), service.onBind(null));
		CameraViewActivity activity = Robolectric.buildActivity(CameraViewActivity.class).setup().get();
		TestServer.await(() -> service.mainActivity == activity);
		assertEquals("Garage", CameraViewActivity.cameraNameTextView.getText().toString());
		assertEquals("Connected", CameraViewActivity.connectionTextView.getText().toString());
		assertEquals(ANN, ((TextView) activity.findViewById(R.id.Nav_Header_Profine_Account)).getText().toString());

		DrawerLayout drawer = activity.findViewById(R.id.Camera_View_Drawer_Layout);
		CameraViewActivity.menuButton.performClick();
		// The drawer opens by animation: computeScroll and 16 ms frames are driven up to 60 times,
		// about one second.
		for (int i = 0; i < 60 && !drawer.isDrawerOpen(Gravity.START); i++) {
			drawer.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		assertTrue(drawer.isDrawerOpen(Gravity.START));

		TestServer.Peer sender = new TestServer.Peer("viewer-online", ANN);
		sender.socket.emit("popup-page", "News", "Hello", "about:blank", "Back", "Go", "link", "https://example.com/");
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello", ((TextView) popup.findViewById(R.id.popup_txt)).getText().toString());
		popup.findViewById(R.id.popup_go).performClick();
		assertEquals("https://example.com/", shadowOf(activity).getNextStartedActivity().getDataString());
		sender.socket.close();

		// Stopping the server drops the connection; the status shows Connecting… until the server
		// is back and reconnected.
		TestServer.stop();
		TestServer.await(() -> CameraViewActivity.connectionTextView.getText().toString().equals("Connecting…"));
		TestServer.start();
		TestServer.await(() -> CameraViewActivity.connectionTextView.getText().toString().equals("Connected"));

		// ActivityManager is made to report CameraService as running, so the deny path finds it
		// and stops it.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, CameraService.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
		activity.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
				activity.findViewById(R.id.Camera_View_Nav_View)).getMenu().findItem(R.id.NAV_PRIVACY));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Privacy_Policy_Deny_Button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Dialog_Ok_Button).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(CameraService.restartSuppressed);
		assertEquals(CameraService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
