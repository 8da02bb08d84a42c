/*
 * Checks NetUtils.isValidIp on four addresses that must pass and on null, empty, a zero first
 * number, numbers over 255, leading zeros, three or five parts, a leading space and letters, which
 * must all fail.
 */
package com.example.speed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** NetUtils.isValidIp: a dotted IPv4 address whose first number is 1..255, the others 0..255. */
public class NetUtilsTest {

    @Test
    public void validIpsAreDottedQuadsWithoutLeadingZerosAndNonZeroFirstNumber() {
        for (String ip : new String[] {"127.0.0.1", "1.0.0.0", "10.20.199.249", "255.255.255.255"}) {
            assertTrue(ip, NetUtils.isValidIp(ip));
        }
        for (String ip : new String[] {null, "", "0.1.2.3", "256.1.1.1", "1.2.3.256", "01.2.3.4",
                "1.2.3.04", "1.2.3", "1.2.3.4.5", " 1.2.3.4", "a.b.c.d"}) {
            assertFalse(ip, NetUtils.isValidIp(ip));
        }
    }
}
