/*
 * Drives FlowSettingActivity through its plan and correction cycle: stored plan values are put in
 * the "assistants_SP" preferences before the screen opens, the correct button sends an SMS query
 * to the operator, and a faked SMS_RECEIVED broadcast delivers the reply. receiveSms builds real
 * 3GPP PDUs, so the activity's own receiver parses the message end to end. The tests then read the
 * text views, the private water level of the wave view and the stored floats to see what the reply
 * changed. The replies cover a plain plan, first-month prorated labels, a foreign sender, a reply
 * without the plan header, and a plan item with no number.
 */
package wifi.soft.com.wifiassistant.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import wifi.soft.com.wifiassistant.AppTestBase;
import wifi.soft.com.wifiassistant.R;
import wifi.soft.com.wifiassistant.utils.SharedPreferencesUtil;
import wifi.soft.com.wifiassistant.view.WaterWaveView;

/** The flow plan screen shows the stored plan, asks the operator by SMS and reads its reply. */
public class FlowSettingActivityTest extends AppTestBase {
    /** An operator reply in the numbered "1、…；2、…" wording queryMsg cuts up; 400 of 1524 MB used. */
    static final String REPLY = "尊敬的客户，截至12月17日，您订购套餐的消费情况如下："
            + "1、手机上网国内流量1024.00MB，已使用300.00MB，剩余724.00MB；"
            + "2、手机上网本地流量（4G专用）500.00MB，已使用100.00MB，剩余400.00MB；"
            + "3、语音通话国内拨打国内时长500.00分钟，已使用120.00分钟，剩余380.00分钟；"
            + "4、WiFi国内时长60.00分钟，已使用20.00分钟，剩余40.00分钟。【中国电信】";

    private FlowSettingActivity screen;

    /**
     * The SMS_RECEIVED broadcast as the telephony stack sends it: one 3GPP SMS-DELIVER PDU per part,
     * UCS-2 text, parts of a long message joined by a concatenation header.
     */
    static void receiveSms(String from, String text) {
        // Ceiling division into 67-character parts. Each UCS-2 character takes two bytes, and 67
        // characters plus the 6-byte concatenation header fill the 140-byte user data. For
        // example, 134 characters give (134+66)/67 = 2 parts and 135 give 3.
        int parts = (text.length() + 66) / 67;
        Object[] pdus = new Object[parts];
        for (int p = 0; p < parts; p++) {
            // The last part takes whatever is left, so it can be shorter than 67 characters;
            // Math.min keeps substring inside the string.
            byte[] body = text.substring(p * 67, Math.min(text.length(), (p + 1) * 67))
                    .getBytes(StandardCharsets.UTF_16BE);
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            pdu.write(0x00); // no SMSC
            pdu.write(parts > 1 ? 0x44 : 0x04); // SMS-DELIVER, with a user data header when split
            // The sender length counts digits, not octets; for "10001" it is 5.
            pdu.write(from.length());
            // Type-of-address octet written ahead of the digits.
            pdu.write(0x81);
            // Digits go in swapped semi-octets, two per byte with the second digit in the high
            // nibble, and an odd count pads the last high nibble with 0xF. "10001" becomes 0x01,
            // 0x00, 0xF1.
            for (int i = 0; i < from.length(); i += 2) {
                // Only decimal digits encode correctly here, since each character is turned into a
                // nibble by subtracting '0'.
                int lo = from.charAt(i) - '0';
                int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
                pdu.write(hi << 4 | lo);
            }
            pdu.write(0x00); // protocol id
            pdu.write(0x08); // UCS-2
            // Seven-octet service-centre time stamp, a fixed field every SMS-DELIVER PDU must
            // carry.
            pdu.write(new byte[] {0x62, 0x21, 0x71, (byte) 0x80, 0x00, 0x00, 0x23}, 0, 7);
            if (parts > 1) {
                // For UCS-2 the user data length is counted in octets, and it includes the 6
                // header bytes when the message is split.
                pdu.write(6 + body.length);
                // Concatenation header. Every part carries the same reference byte, the total part
                // count and its own 1-based number, so the receiver can join the parts back into
                // one text.
                pdu.write(new byte[] {0x05, 0x00, 0x03, 0x2A, (byte) parts, (byte) (p + 1)}, 0, 6);
            } else {
                pdu.write(body.length);
            }
            pdu.write(body, 0, body.length);
            pdus[p] = pdu.toByteArray();
        }
        // Both "pdus" and "format" are read by SmsMessage.createFromPdu on the receiving side;
        // "3gpp" picks the GSM PDU parser.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", pdus);
        sms.putExtra("format", "3gpp");
        // Robolectric hands a broadcast to a receiver registered with a sender permission only when
        // the send names that permission: the telephony stack holds BROADCAST_SMS.
        RuntimeEnvironment.getApplication().sendBroadcast(sms, "android.permission.BROADCAST_SMS");
        // The broadcast is only queued; idling the main looper runs the activity's receiver before
        // the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The wave view keeps its level in a private field with no getter, so the field is read by
     * reflection.
     */
    private float waterLevel() {
        return ReflectionHelpers.getField(screen.findViewById(R.id.wave_view), "mWaterLevel");
    }

    /**
     * The SIM operator and plan values are set before the activity is built, because setup() runs
     * onCreate, which reads both. Stored values are 300 of 1000 MB used, 50 minutes of voice and
     * 10 minutes of WiFi.
     */
    private FlowSettingActivity open(String simOperator) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
        SharedPreferencesUtil sp = new SharedPreferencesUtil(app, "assistants_SP");
        sp.setFloat("minFlow", 300f);
        sp.setFloat("maxFlow", 1000f);
        sp.setFloat("voice", 50f);
        sp.setFloat("wifiTime", 10f);
        screen = Robolectric.buildActivity(FlowSettingActivity.class).setup().get();
        return screen;
    }

    @Test
    public void storedPlanShownThenOperatorReplyUpdatesTextsLevelAndStore() {
        // "46003" is the operator code the screen sends its query for; compare the test with
        // "46001" below.
        open("46003");
        assertEquals("300.0M/1000.0M", text(R.id.power));
        assertEquals("50.0分钟", text(R.id.cs_str));
        assertEquals("10.0分钟", text(R.id.wifi_str));
        // The level is used divided by total: 300/1000 = 0.3.
        assertEquals(0.3f, waterLevel(), 1e-6f);

        Button correct = (Button) screen.findViewById(R.id.correctBtn);
        // The click sends the query SMS and disables the button with an in-progress text until a
        // reply arrives.
        correct.performClick();
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10001", sent.getDestinationAddress());
        assertEquals("108", sent.getText());
        assertEquals("矫正中...", correct.getText().toString());
        assertFalse(correct.isEnabled());

        receiveSms("10001", REPLY);

        // Used and total are summed over both data items: 300+100 = 400 used and 1024+500 = 1524
        // in total. Voice and WiFi come from their remaining figures, 380 and 40.
        assertEquals("400.0M/1524.0M", text(R.id.power));
        assertEquals("380.0分钟", text(R.id.cs_str));
        assertEquals("40.0分钟", text(R.id.wifi_str));
        assertEquals(400f / 1524f, waterLevel(), 1e-6f);
        assertEquals("一键矫正", correct.getText().toString());
        assertTrue(correct.isEnabled());
        // The reply is also written back to preferences, so a later open starts from these
        // numbers.
        SharedPreferencesUtil sp = new SharedPreferencesUtil(screen, "assistants_SP");
        assertEquals(400f, sp.getFloat("minFlow", 0f), 0f);
        assertEquals(1524f, sp.getFloat("maxFlow", 0f), 0f);
        assertEquals(380f, sp.getFloat("voice", 0f), 0f);
        assertEquals(40f, sp.getFloat("wifiTime", 0f), 0f);
    }

    @Test
    public void firstMonthProratedItemsAreReadUnderTheirLongerLabels() {
        open("46003");
        // Prorated items carry a "首月按天折算" label and a bracketed note between the figures. The last
        // item is cut off after "4、", so the text ends without the full stop REPLY has.
        receiveSms("10001", "您订购套餐的消费情况如下："
                + "1、语音通话国内拨打国内时长（首月按天折算）250.00分钟，已使用20.00分钟；"
                + "2、手机上网国内流量（首月按天折算）512.00MB（按当月剩余天数折算后的套餐内流量），已使用100.00MB；"
                + "3、1元流量翻倍包国内流量（首月按天折算）256.00MB（按当月剩余天数折算后的套餐内流量），已使用56.00MB；4、");

        // The two data items add up to 100+56 = 156 used of 512+256 = 768. Voice is total minus
        // used, 250-20 = 230, because no remaining figure is given.
        assertEquals("156.0M/768.0M", text(R.id.power));
        assertEquals("230.0分钟", text(R.id.cs_str));
        // This reply has no WiFi item, and the screen shows 0.0 even though 10 was stored before.
        assertEquals("0.0分钟", text(R.id.wifi_str));
        assertEquals(156f / 768f, waterLevel(), 1e-6f);
    }

    @Test
    public void otherSimSendsNothingAndRepliesFromOthersWithoutHeaderOrMisworded() {
        // With any other operator code the button does nothing: no SMS is sent and it stays
        // enabled.
        open("46001");
        Button correct = (Button) screen.findViewById(R.id.correctBtn);
        correct.performClick();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertTrue(correct.isEnabled());

        // These three replies are ignored: one comes from another number, one lacks the plan
        // header, and one gives a plan item with no figure, so the stored plan of 300/1000 stays
        // on screen and in preferences.
        receiveSms("10086", REPLY);
        receiveSms("10001", "尊敬的客户，您的话费余额为12.00元。");
        receiveSms("10001", "您订购套餐的消费情况如下：1、手机上网国内流量不限量，已使用300.00MB；2、");

        assertEquals("300.0M/1000.0M", text(R.id.power));
        assertEquals("50.0分钟", text(R.id.cs_str));
        assertEquals(0.3f, waterLevel(), 1e-6f);
        assertEquals(1000f, new SharedPreferencesUtil(screen, "assistants_SP").getFloat("maxFlow", 0f), 0f);
    }
}
