package wifi.soft.com.wifiassistant;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

/**
 * Test rule: runs the stand-in server (stubs/server/StandInServer.java, see the README) as its own
 * process on a free port for one test, and points the app at it: the system property
 * speed.service.url (NetUtils.invokeService) and extranet.url, through an http.properties in
 * target/test-classes/assets that comes before the app's own on the class path (PropertiesUtil
 * reads it afresh on each call). Everything the server prints is kept, so a test can wait for
 * its "report 023 ..." or "code for ..." lines. Afterwards the process is stopped and both
 * settings are removed.
 */
public class ServerStandIn extends ExternalResource {
    static final File PROPERTIES = new File("target/test-classes/assets/http.properties");
    static final String LISTENING = "listening on 127.0.0.1:";

    private final List<String> lines = new ArrayList<String>();
    private Process process;
    private int port;

    public int port() {
        return port;
    }

    @Override
    protected void before() throws Throwable {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/server/StandInServer.java", "0")
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread("stand-in output") {
            @Override
            public void run() {
                try {
                    for (String line = out.readLine(); line != null; line = out.readLine()) {
                        synchronized (lines) {
                            lines.add(line);
                            lines.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    // the process has ended
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        try {
            String first = awaitLine(LISTENING, 30000);
            port = Integer.parseInt(first.substring(LISTENING.length()).trim());
        } catch (Throwable e) {
            process.destroy();
            throw e;
        }

        System.setProperty("speed.service.url", "http://127.0.0.1:" + port + "/IWebSpeedUnify.ws");
        PROPERTIES.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(PROPERTIES)) {
            o.write(("extranet.url=http://127.0.0.1:" + port + "/extranet\n").getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    @Override
    protected void after() {
        PROPERTIES.delete();
        System.clearProperty("speed.service.url");
        process.destroy();
        try {
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The first line the server printed that starts with prefix; fails after timeoutMs. On the
     * main thread it keeps running the main looper meanwhile, so the app's callbacks and the
     * messages its worker threads post go on.
     */
    public String awaitLine(String prefix, long timeoutMs) throws InterruptedException {
        boolean onMain = Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            if (onMain) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            List<String> found = linesStartingWith(prefix);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            if (System.currentTimeMillis() > end) {
                synchronized (lines) {
                    throw new AssertionError("the stand-in server printed no \"" + prefix + "\" line in "
                            + timeoutMs + " ms; it printed: " + lines);
                }
            }
            synchronized (lines) {
                lines.wait(20);
            }
        }
    }

    /** Every line printed so far that starts with prefix. */
    public List<String> linesStartingWith(String prefix) {
        List<String> found = new ArrayList<String>();
        synchronized (lines) {
            for (String line : lines) {
                if (line.startsWith(prefix)) {
                    found.add(line);
                }
            }
        }
        return found;
    }
}
