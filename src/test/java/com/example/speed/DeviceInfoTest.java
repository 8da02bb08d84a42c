/*
 * Checks DeviceInfo against the host's own /proc/meminfo and /proc/cpuinfo and the app's version
 * string. It also checks that NetWorkStatusThread posts a message with what 1 to its handler. The
 * handler records the first message and then throws from sendMessageAtTime, which ends the
 * thread's loop.
 */
package com.example.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import wifi.soft.com.wifiassistant.AppTestBase;

/** DeviceInfo reads what the engine's setSpeedTermInfo report tells of the device. */
public class DeviceInfoTest extends AppTestBase {

    @Test
    public void memoryCpuAndVersionComeFromTheSystemAndTheApp() throws Exception {
        DeviceInfo info = new DeviceInfo(RuntimeEnvironment.getApplication());

        // MEM_SIZE: /proc/meminfo's MemTotal (kB) in MB, kept in bytes for MEM_USAGE
        long memTotalKb = -1;
        // If several MemTotal lines appeared, the last would win; replaceAll removes every
        // non-digit, so "MemTotal: 16384000 kB" gives 16384000.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemTotal:")) {
                memTotalKb = Long.parseLong(line.replaceAll("\\D", ""));
            }
        }
        // Integer division: 16384000 kB is 16000 MB.
        assertEquals(String.valueOf(memTotalKb / 1024), info.getTotalMemory());
        // The same total in bytes: kB times 1024.
        assertEquals(memTotalKb * 1024, DeviceInfo.memTotal);

        // CPU_USAGE: busy share of /proc/stat's times, in percent
        int usage = Integer.parseInt(DeviceInfo.getCpuUsage());
        assertTrue(String.valueOf(usage), usage >= 0 && usage <= 100);
        // CPU_TYPE: what follows the colon of /proc/cpuinfo's first line
        String firstCpuLine = Files.readAllLines(Paths.get("/proc/cpuinfo")).get(0);
        // Only the end of the first line is compared, after the colon and space.
        assertTrue(firstCpuLine, firstCpuLine.endsWith(": " + DeviceInfo.getCpuModel()));

        assertEquals("1.1", info.getAppVersion());
    }

    @Test
    public void networkStatusThreadPostsEachCheckToItsHandler() throws Exception {
        // Capacity 1: only the first posted what is kept, and any later offer returns false.
        BlockingQueue<Integer> posted = new ArrayBlockingQueue<Integer>(1);
        NetWorkStatusThread thread = new NetWorkStatusThread(new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                posted.offer(msg.what);
                throw new IllegalStateException("enough"); // ends the thread's endless loop
            }
        });
        // Swallows the deliberate exception so it is not reported as an uncaught error.
        thread.setUncaughtExceptionHandler((t, e) -> { });
        thread.start();
        // Waits up to 10 s; a null from the timeout fails the equality check.
        assertEquals(Integer.valueOf(1), posted.poll(10, TimeUnit.SECONDS));
        // Bounded join so a thread that does not end cannot hang the test.
        thread.join(5000);
    }
}
