package masih.vahida.securitycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jsibbold.zoomage.ZoomageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import app.billing.Billing;
import app.motion.MotionDetectorImpl;
import app.prefs.PrefsManager;
import app.zoom.ZoomAnimationListener;
import masih.vahida.securitycamera.splash.ConnectingActivity;

/**
 * The viewer phone against the server stand-in and a real CameraService named Door.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	static final String ANN = "ann@example.com";
	final Application app = RuntimeEnvironment.getApplication();
	ServiceController<CameraService> camera;
	ServiceController<PreviewService> preview;
	PreviewActivity activity;

	@Before
	public void startDoorCamera() throws Exception {
		TestServer.start();
		// Drops the cached PrefsManager so each test reads its own preferences.
		PrefsManager.instance = null;
		// MEM6 is the account Door registers under; Peers under the same account see it listed.
		PrefsManager.getInstance(app).preferences.edit().putString("MEM3", "Door").putString("MEM6", ANN).commit();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "door-id");
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		MotionDetectorImpl.previousFrame = null;
		camera = Robolectric.buildService(CameraService.class).create();
		TestServer.await(() -> CameraService.connectedFlag);
	}

	@After
	public void stop() {
		// Suppressed before destroy so that destroying CameraService does not start it again.
		CameraService.restartSuppressed = true;
		camera.destroy();
		if (preview != null)
			preview.destroy();
		// Purchase state is static; resetting it keeps boughtVersionSendsEveryFrameRate from
		// leaking into later tests.
		Billing.setPurchasedForTest(false);
		ConnectingActivity.purchased = false;
	}

	private void openViewer() {
		preview = Robolectric.buildService(PreviewService.class).create();
		// Binding hands out this PreviewService's binder, so the activity uses the same instance
		// the test destroys.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PreviewService.class), preview.get().onBind(null));
		activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
	}

	/** Waits for a list dialog (cameras, resolutions, frame rates) and returns its list. */
	private static ListView list() throws Exception {
		// Cameras, resolutions and frame rates share Camera_List_View; the latest dialog may be a
		// different one, so the wait is on the list itself.
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Camera_List_View) != null);
		return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Camera_List_View);
	}

	/** Picks a camera from the list dialog and waits for its first frame. */
	private void watch(String name) throws Exception {
		ListView list = list();
		int position = 0;
		while (!list.getAdapter().getItem(position).equals(name))
			position++;
		list.performItemClick(null, position, position);
		// Lets the work posted by the click run before waiting for the stream.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestServer.await(() -> CameraService.streamingActive);
		// The image becomes visible only once a frame has arrived.
		frame(50);
		TestServer.await(() -> activity.imageView.getVisibility() == View.VISIBLE);
	}

	private void frame(int luma) {
		TestServer.frame(camera.get(), luma);
	}

	private void pickSetting(int setting, int position) throws Exception {
		activity.showSetting(setting);
		list().performItemClick(null, position, position);
	}

	@Test
	public void listsTheAccountsCamerasShowsTheChosenOneAndItsMotion() throws Exception {
		TestServer.Peer garage = new TestServer.Peer("camera-online", "garage-id", ANN, "Garage");
		garage.awaitCamera(ANN, "garage-id");
		TestServer.Peer shed = new TestServer.Peer("camera-online", "shed-id", "bob@example.com", "Shed");
		shed.awaitCamera("bob@example.com", "shed-id");
		openViewer();
		// Shed belongs to another account, so only Garage and Door are listed.
		assertEquals(2, list().getAdapter().getCount());
		watch("Door");
		Camera.Size size = camera.get().streamer.camera.getParameters().getPreviewSize();
		// The status reads like "320x240 15Fps Vol:50  Motion:On", with two spaces before Motion.
		assertTrue(activity.imageSizeText.getText().toString().matches(size.width + "x" + size.height + " \\d+Fps Vol:\\d+  Motion:On"));
		assertEquals("Door", activity.cameraNameText.getText().toString());
		assertTrue(activity.batteryText.getText().toString().endsWith("%"));
		assertEquals(View.INVISIBLE, activity.noImageText.getVisibility());
		Object image = activity.imageView.getDrawable();
		// A video-stream with an empty image still updates the battery to 7% but keeps the
		// previous picture.
		camera.get().socket.emit("video-stream", "door-id", ANN, new byte[0], 7, 320, 240, false, false, 0f, 0, true, 4);
		TestServer.await(() -> "7%".equals(activity.batteryText.getText().toString())); // an empty frame
		assertEquals(image, activity.imageView.getDrawable());

		// A bright frame after a dark one is motion and posts notification 2 carrying the camera
		// name.
		frame(200);
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		TestServer.await(() -> shadowOf(notifications).getNotification(2) != null);
		assertEquals("Door", shadowOf(shadowOf(notifications).getNotification(2)).getContentText());

		garage.socket.emit("popup-page", "New", "An update", "about:blank", "Back", "Get", "store", "com.example.app");
		TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.popup_go) != null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.popup_go).performClick();
		// A "store" link turns the package name into a market details URI.
		assertEquals("market://details?id=com.example.app", shadowOf(activity).getNextStartedActivity().getDataString());
		garage.socket.close();
		shed.socket.close();
	}

	@Test
	public void settingsSendWhatIsFreeAndShowTheDemoDialogForTheRest() throws Exception {
		// Starts at resolution 1 so that choosing 0 shows as a change to width 320.
		camera.get().streamer.setResolution(1);
		openViewer();
		watch("Door");
		// In the free version frame-rate position 0 and resolution position 1 only bring the demo
		// dialog; frame-rate 3 and resolution 0 reach the camera.
		pickSetting(1, 0);
		assertEquals(app.getString(R.string.DEMO_VERSION), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		pickSetting(1, 3);
		TestServer.await(() -> camera.get().streamer.frameInterval == 3);
		pickSetting(0, 1);
		assertEquals(app.getString(R.string.DEMO_VERSION), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		pickSetting(0, 0);
		TestServer.await(() -> camera.get().streamer.camera.getParameters().getPreviewSize().width == 320);

		activity.showSetting(2);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Privacy_Policy_Deny_Button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Dialog_Ok_Button).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(PreviewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void boughtVersionSendsEveryFrameRate() throws Exception {
		// With the purchase set and the policy accepted, ConnectingActivity sets purchased without
		// a dialog, so position 1 is sent.
		Billing.setPurchasedForTest(true);
		PrefsManager.getInstance(app).setPrivacyAccepted(true);
		Robolectric.buildActivity(ConnectingActivity.class).setup();
		openViewer();
		watch("Door");
		pickSetting(1, 1);
		TestServer.await(() -> camera.get().streamer.frameInterval == 1);
	}

	@Test
	public void waitEndsWithAToastWhenNoCameraOrNoServerAnswers() throws Exception {
		// An account with no cameras ends the wait with NO_ONLINE_CAMERA.
		PrefsManager.getInstance(app).preferences.edit().putString("MEM6", "carol@example.com").commit();
		openViewer();
		TestServer.await(() -> app.getString(R.string.NO_ONLINE_CAMERA).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.progressDialog.isShowing());
		preview.destroy();
		// With the server down the wait lasts until the timeout; 11 s of looper time passes it,
		// and the server is started again for later tests.
		TestServer.stop();
		openViewer();
		assertTrue(activity.progressDialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(activity.progressDialog.isShowing());
		assertEquals(app.getString(R.string.CONNECTION_TIMEOUT), ShadowToast.getTextOfLatestToast());
		TestServer.start();
	}

	private int icon(View button) {
		// A button's state is read from the resource id of its background.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void switchFlashAndVibrateReachTheCameraAndIconsFollow() throws Exception {
		// A second camera lets the switch open camera 1.
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		openViewer();
		watch("Door");
		CameraService door = camera.get();
		activity.camSwitchButton.performClick();
		TestServer.await(() -> door.cameraId == 1);
		Camera.Parameters parameters = door.streamer.camera.getParameters();
		shadowOf(parameters).setSupportedFlashModes("auto", "torch", "off");
		door.streamer.camera.setParameters(parameters);
		// Each pass toggles the flash, first to torch and then off; flashOn and the icon change at
		// once, while the camera's mode follows over the server.
		for (String mode : new String[]{"torch", "off"}) {
			frame(50);
			for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
				Thread.sleep(20); // until the frame's update waits on the main looper
			activity.flashButton.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(mode.equals("torch"), PreviewService.flashOn);
			assertEquals(mode.equals("torch") ? R.drawable.flash_on : R.drawable.flash_off, icon(activity.flashButton));
			TestServer.await(() -> mode.equals(door.streamer.camera.getParameters().getFlashMode()));
		}
		android.os.Vibrator vibrator = app.getSystemService(android.os.Vibrator.class);
		for (boolean on : new boolean[]{true, false}) {
			activity.vibrateButton.performClick();
			TestServer.await(() -> shadowOf(vibrator).isVibrating() == on);
			// vibrateMode reaches PreviewService only with the next frame.
			frame(50);
			TestServer.await(() -> PreviewService.vibrateMode == (on ? 1 : 0));
		}
	}

	@Test
	public void micAndPushToTalkCarrySoundBothWays() throws Exception {
		// The fake microphone fills each read after 100 ms, so audio flows at a steady pace
		// without a busy loop.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		java.util.List<android.media.AudioTrack> played = new java.util.concurrent.CopyOnWriteArrayList<>();
		// Records every track that was handed audio data.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(track));
		openViewer();
		watch("Door");
		activity.micButton.performClick();
		TestServer.await(() -> CameraService.audioEnabled);
		frame(50);
		// The mic icon changes only after a frame arrives, and the camera's sound must play on
		// PreviewService's audioTrack.
		TestServer.await(() -> icon(activity.micButton) == R.drawable.mic_on_icon2 && played.contains(preview.get().audioTrack));
		activity.micButton.performClick();
		TestServer.await(() -> !camera.get().audioThread.isAlive());
		frame(50);
		TestServer.await(() -> icon(activity.micButton) == R.drawable.mic_off_icon2);

		// Holding push-to-talk shows the animation and plays on the camera's talkTrack; releasing
		// it hides the animation and ends talking.
		activity.pttButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.VISIBLE, activity.micAnimation.getVisibility());
		TestServer.await(() -> camera.get().talkTrack != null && played.contains(camera.get().talkTrack));
		activity.pttButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.INVISIBLE, activity.micAnimation.getVisibility());
		assertFalse(preview.get().talking);
	}

	@Test
	public void zoomAnimationMovesAndScalesFromTheStartMatrix() {
		ZoomageView view = new ZoomageView(app);
		view.setImageBitmap(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888));
		view.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
		view.layout(0, 0, 100, 100);
		Matrix start = new Matrix();
		start.setTranslate(10, 20);
		android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofFloat(0f, 1f);
		animator.setCurrentFraction(0.5f);
		// Each value is the start plus the fraction times the argument: 10+0.5*100=60,
		// 20+0.5*200=120, 1+0.5*2=2, 1+0.5*4=3.
		new ZoomAnimationListener(view, start, 100, 200, 2, 4).onAnimationUpdate(animator);
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		assertEquals(Arrays.asList(60f, 120f, 2f, 3f), Arrays.asList(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y],
				values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]));
	}
}
