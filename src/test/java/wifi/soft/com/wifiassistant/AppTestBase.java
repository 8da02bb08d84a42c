package wifi.soft.com.wifiassistant;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the app keeps its database in /sdcard/ass, a real folder here, so each
 * test starts without one and closes and removes it afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final File DB_DIR = new File("/sdcard/ass");

    @BeforeClass
    public static void removeOldDatabase() {
        deleteTree(DB_DIR);
    }

    @After
    public void closeDatabase() throws Exception {
        if (BaseMyApplication.db != null) {
            BaseMyApplication.db.close();
            BaseMyApplication.db = null;
        }
        deleteTree(DB_DIR);
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
