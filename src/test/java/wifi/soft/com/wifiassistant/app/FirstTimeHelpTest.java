/*
 * Checks the first-run help screen: it opens with the "isHelpShow" flag in the "assistants_SP"
 * preferences unset, and its start button sets that flag, starts MainFragmActivity and finishes
 * itself.
 */
package wifi.soft.com.wifiassistant.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.MainFragmActivity;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.utils.SharedPreferencesUtil;

/** The first-run help marks itself shown and opens the main screen. */
public class FirstTimeHelpTest extends AppTestBase {

    @Test
    public void startButtonMarksHelpShownAndOpensMain() {
        FirstTimeHelp help = Robolectric.buildActivity(FirstTimeHelp.class).setup().get();
        SharedPreferencesUtil sp = new SharedPreferencesUtil(help, "assistants_SP");
        // A fresh test run has no stored flag, so the default false comes back and shows that
        // opening the help alone does not mark it shown.
        assertFalse(sp.getBoolean("isHelpShow", false));

        help.findViewById(R.id.help_start_btn).performClick();

        assertTrue(sp.getBoolean("isHelpShow", false));
        assertEquals(MainFragmActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(help.isFinishing());
    }
}
