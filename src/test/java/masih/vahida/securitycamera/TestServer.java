package masih.vahida.securitycamera;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Brings the server stand-in (node stubs/server) up on port 3000 for the tests, unless one is up.
 */
public final class TestServer {
	private static Process process;

	public static synchronized void start() throws Exception {
		if (isUp())
			return;
		process = new ProcessBuilder("node", "stubs/server").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/server.log"))).start();
		final Process started = process;
		Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		for (int i = 0; i < 100 && !isUp(); i++)
			Thread.sleep(100);
	}

	public static synchronized void stop() throws Exception {
		if (process != null) {
			process.destroy();
			process.waitFor();
			process = null;
		}
	}

	public static boolean isUp() {
		try (Socket socket = new Socket("localhost", 3000)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
