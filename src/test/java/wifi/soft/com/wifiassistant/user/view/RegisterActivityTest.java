/*
 * Opens LoginActivity, taps register, captures the intent it started for a result and builds
 * RegisterActivity from that intent, then fills the phone, password and code fields and checks the
 * outcome against the lines ServerStandIn logs. requestCode() takes the sent code from the log
 * line, and submit() waits until the progress dialog the submit button shows is dismissed.
 * openRegister() keeps the login activity in a field so a test can hand the register result back
 * to it.
 */
package wifi.soft.com.wifiassistant.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.Button;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.ServerStandIn;

/** Register, opened from the login screen, against the stand-in's extranet endpoint. */
public class RegisterActivityTest extends AppTestBase {
    /**
     * An 11-digit number the phone check accepts.
     */
    static final String PHONE = "13812345678";

    @Rule
    public ServerStandIn server = new ServerStandIn();

    private LoginActivity login;

    private RegisterActivity openRegister() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register_btn).performClick();
        // The register screen is started for a result, so the request carries the intent used to
        // build it.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        return Robolectric.buildActivity(RegisterActivity.class, request.intent).setup().get();
    }

    /**
     * Looks up the EditText inside the given TextInputLayout, sets its text and returns it.
     */
    private static EditText field(RegisterActivity register, int layoutId, String text) {
        EditText edit = ((TextInputLayout) register.findViewById(layoutId)).getEditText();
        edit.setText(text);
        return edit;
    }

    /** Asks for a code for PHONE and returns the one the stand-in made. */
    private String requestCode(RegisterActivity register) throws Exception {
        field(register, R.id.sim_layout, PHONE);
        register.findViewById(R.id.vcode_btn).performClick();
        String line = server.awaitLine("code for " + PHONE + ": ", 10000);
        // The log line ends with the code after its last space, e.g. "code for 13812345678:
        // 123456" gives "123456".
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    /** Submits and waits until the progress dialog the submit shows is dismissed by the answer. */
    private void submit(RegisterActivity register) throws Exception {
        register.findViewById(R.id.submit_btn).performClick();
        // The latest dialog is taken to be the progress dialog the click just opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        // At most 500 rounds of a 20 ms real sleep, about 10 s; the answer arrives off the main
        // thread, and each idle runs the callbacks it has posted.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
    }

    @Test
    public void requestedCodeRegistersAndHandsAccountBackToLogin() throws Exception {
        RegisterActivity register = openRegister();
        String code = requestCode(register);
        Button codeButton = (Button) register.findViewById(R.id.vcode_btn);
        // After a code request the button counts down from 59 and stays disabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("倒计时59", codeButton.getText().toString());
        assertFalse(codeButton.isEnabled());

        field(register, R.id.pwd_layout, "secret88");
        field(register, R.id.vcode_layout, code);
        submit(register);
        // The server logs the account once it has accepted it.
        server.awaitLine("registered " + PHONE, 10000);

        assertTrue(register.isFinishing());
        // The screen finishes with result code 1, and the result intent goes back to login under
        // request code 1, which fills in the phone and password.
        assertEquals(1, shadowOf(register).getResultCode());
        Intent result = shadowOf(register).getResultIntent();
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), 1, result);
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.login_phone)).getText().toString());
        assertEquals("secret88", ((EditText) login.findViewById(R.id.login_pwd)).getText().toString());

        // 61 s runs past the 60 s countdown, so the button has reset and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());
    }

    @Test
    public void malformedPhoneAndEmptyCodeAreRefusedAndWrongCodeFails() throws Exception {
        RegisterActivity register = openRegister();
        TextInputLayout sim = (TextInputLayout) register.findViewById(R.id.sim_layout);
        // Ten digits, one short: the layout shows an error and the button stays enabled.
        field(register, R.id.sim_layout, "1381234567");
        register.findViewById(R.id.vcode_btn).performClick();
        assertEquals("手机号码格式错误。", sim.getError().toString());
        assertTrue(register.findViewById(R.id.vcode_btn).isEnabled());

        String code = requestCode(register);
        // A valid request clears the earlier phone error.
        assertNull(sim.getError());
        field(register, R.id.pwd_layout, "secret88");
        field(register, R.id.vcode_layout, "");
        register.findViewById(R.id.submit_btn).performClick();
        TextInputLayout vcode = (TextInputLayout) register.findViewById(R.id.vcode_layout);
        assertEquals("验证码不能为空。", vcode.getError().toString());
        // With an empty code no progress dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        // a code the stand-in did not send: the same digits, the last one changed
        String wrong = code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
        // For a code ending in 6 the last digit becomes 7, and a 9 wraps to 0 through % 10; this
        // needs a code of at least six digits.
        field(register, R.id.vcode_layout, wrong);
        submit(register);
        server.awaitLine("extranet refused ", 10000);
        assertFalse(register.isFinishing());
        // No registration line was logged for the refused code.
        assertTrue(server.linesStartingWith("registered ").isEmpty());
    }

    @Test
    public void numberWithSecondDigit9GetsACode() throws Exception {
        RegisterActivity register = openRegister();
        // A number whose second digit is 9 still passes the phone check and gets a code.
        field(register, R.id.sim_layout, "19912345678");
        register.findViewById(R.id.vcode_btn).performClick();
        server.awaitLine("code for 19912345678: ", 10000);
    }
}
