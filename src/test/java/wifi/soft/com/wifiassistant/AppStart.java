package wifi.soft.com.wifiassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import wifi.soft.com.wifiassistant.app.FirstTimeHelp;
import wifi.soft.com.wifiassistant.app.LoadingActivity;

/**
 * Starts the app as the launcher would, in Robolectric (the Android host here): LoadingActivity,
 * then every screen it leads to, tapping "开始使用" on the first-run help. Each screen's visible
 * texts are printed and a picture of it goes to target/screens/. On the main screen it also opens
 * the speed-test tab, which talks to the stand-in servers (stubs/server, on the port that
 * assets/http.properties names; -Dspeed.service.url overrides the speed service). Run by the
 * README's start command, not by the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {
    private int shown = 0;

    @Test
    public void start() throws Exception {
        if (System.getProperty("speed.service.url") == null) {
            System.setProperty("speed.service.url", "http://127.0.0.1:18931/IWebSpeedUnify.ws");
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity current = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        show(current);
        while (current != null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null && current instanceof FirstTimeHelp) {
                current.findViewById(R.id.help_start_btn).performClick();
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next == null && current instanceof MainFragmActivity) {
                // the speed test samples once a second for about 20 s of real time
                ((TabLayout) current.findViewById(R.id.main_tabs)).getTabAt(2).select();
                for (int i = 0; i < 250; i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                show(current);
            }
            if (next == null) {
                break;
            }
            Class<? extends Activity> screen =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(screen, next).setup().get();
            show(current);
        }
    }

    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, (++shown) + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getPath());
    }

    private void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
