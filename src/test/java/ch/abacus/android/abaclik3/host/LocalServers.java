package ch.abacus.android.abaclik3.host;

import java.io.IOException;

import okhttp3.mockwebserver.MockWebServer;

/** Stops a test's local servers, each one even when another gives up: a fixed port must be free for the next test. */
public final class LocalServers {
    private LocalServers() {
    }

    public static void shutdown(Iterable<MockWebServer> servers) {
        for (MockWebServer server : servers) {
            if (server == null) continue;
            try {
                server.shutdown(); // closes the listening socket first, then waits for open connections
            } catch (IOException e) {
                // a connection the app's background work still holds; the port is already let go
            }
        }
    }
}
