package masih.vahida.securitycamera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;

/**
 * Brings the server stand-in (node stubs/server) up on port 3000 for the tests, unless one is up,
 * and gives them bare socket.io peers.
 */
public final class TestServer {
	private static Process process;

	public static synchronized void start() throws Exception {
		// A server already listening is reused; stop() then leaves it running, because process
		// stays null.
		if (isUp())
			return;
		process = new ProcessBuilder("node", "stubs/server").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/server.log"))).start();
		final Process started = process;
		// Kills node when the JVM exits, even if stop() is never called.
		Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		await(() -> isUp());
	}

	public static synchronized void stop() throws Exception {
		if (process != null) {
			process.destroy();
			// Waits for the process to end so that port 3000 is free before start() runs again.
			process.waitFor();
			process = null;
		}
	}

	public static boolean isUp() {
		// A plain TCP connect only shows that something listens on port 3000.
		try (Socket socket = new Socket("localhost", 3000)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Sends one NV21 frame of the camera's preview size, all of one brightness. */
	public static void frame(CameraService service, int luma) {
		android.hardware.Camera.Size size = service.streamer.camera.getParameters().getPreviewSize();
		// NV21 takes width*height*3/2 bytes: 320x240 gives 115200, of which the first 76800 are
		// luma.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(data, 0, size.width * size.height, (byte) luma);
		// A chroma of 128 is neutral, so the frame is an even grey of the given luma.
		java.util.Arrays.fill(data, size.width * size.height, data.length, (byte) 128);
		shadowOf(service.streamer.camera).invokePreviewCallback(data);
	}

	/**
	 * Runs the main looper (where socket callbacks post their work) until the condition holds.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 15 s, running queued main-looper work on each pass.
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * A bare socket.io client that announces itself with the given event first and records
	 * every event it receives as {name, args...}.
	 */
	public static final class Peer {
		public final io.socket.client.Socket socket;
		public final List<Object[]> received = new CopyOnWriteArrayList<>();

		public Peer(final Object... online) throws Exception {
			IO.Options options = new IO.Options();
			// forceNew gives each Peer its own connection instead of a shared one.
			options.forceNew = true;
			socket = IO.socket("http://localhost:3000", options);
			// The listener is attached before connect so that no early event is missed.
			socket.onAnyIncoming(args -> received.add(args));
			socket.connect();
			socket.emit((String) online[0], java.util.Arrays.copyOfRange(online, 1, online.length));
		}

		/** Asks for the account's cameras until the server lists the given one. */
		public void awaitCamera(String userName, String cameraId) throws Exception {
			await(() -> {
				// The request is repeated each pass because the camera may register after the
				// first one.
				socket.emit("get-cameras", userName);
				Thread.sleep(100);
				return received.stream().anyMatch(args -> args[0].equals("camera-list") && args[1].toString().contains(cameraId));
			});
		}

		public long count(String event) {
			return received.stream().filter(args -> args[0].equals(event)).count();
		}

		public Object[] last(String event) throws Exception {
			// Waits for at least one such event, then returns the newest.
			await(() -> count(event) > 0);
			Object[] found = null;
			for (Object[] args : received)
				if (args[0].equals(event))
					found = args;
			return found;
		}
	}
}
