package com.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.net.callback.ResultListener;

/**
 * Test helper for the device stand-in (stubs/device, put first on PATH by the pom with its state
 * in $DEVICE_STATE): powers the stand-in on afresh and makes com.net detect the model again.
 */
public final class DeviceStandIn {

    private DeviceStandIn() {
    }

    /** Runs device-init with the arguments given, then clears com.net's one-time detection. */
    public static void init(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add("device-init");
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        for (String name : new String[] {"driver", "instance"}) {
            Field f = SystemControl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** A file of the stand-in's state folder (commands.log, broadcasts...). */
    public static String read(String name) throws IOException {
        Path dir = Paths.get(System.getenv("DEVICE_STATE"));
        return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
    }

    /** Polls the condition every 100 ms, failing after the seconds given. */
    public static void waitFor(String what, int seconds, BooleanSupplier condition)
            throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** A ResultListener that keeps what com.net reports, for the test to take in order. */
    public static final class Results implements ResultListener {
        private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

        @Override
        public void onResult(int what, int status) {
            results.add(what + "/" + status);
        }

        /** The next report, as "what/status" (null after the seconds given). */
        public String next(int seconds) throws InterruptedException {
            return results.poll(seconds, TimeUnit.SECONDS);
        }
    }
}
