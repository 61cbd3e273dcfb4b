package com.beltatro.university;

import java.io.File;
import java.net.Socket;

/** Starts the server in stubs/ once for the whole test run (unless one already listens). */
public final class StubServer {
    private static Process process;

    private StubServer() {
    }

    public static synchronized void start() throws Exception {
        // Because the method is synchronized and checks first, later calls return at once, and a
        // server already listening is reused even if it was not started here.
        if (process != null || listening()) {
            return;
        }
        File root = new File(System.getProperty("user.dir"));
        process = new ProcessBuilder("python3", new File(root, "stubs/server.py").getPath())
                .directory(root).redirectErrorStream(true)
                .redirectOutput(new File(root, "target/stubs.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        // Makes up to 100 probes 100 ms apart, about ten seconds in all, before it gives up.
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
        if (!listening()) {
            throw new IllegalStateException("stubs/server.py did not start: see target/stubs.log");
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", 18080)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
