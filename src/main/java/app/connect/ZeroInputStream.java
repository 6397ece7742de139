/*
 * An endless input stream: every read returns the byte 0 and never signals end of stream.
 */
package app.connect;

import java.io.InputStream;

import masih.vahida.securitycamera.splash.ConnectingActivity;

public class ZeroInputStream extends InputStream {
    @Override
    public int read() {
        return 0;
    }

    public ZeroInputStream(ConnectingActivity connectingActivity) {
    }
}
