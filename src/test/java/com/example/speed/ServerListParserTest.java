/*
 * Checks that ServerListParser.extractHosts and extractPorts return the host and port of each URL,
 * in order, with or without a trailing slash.
 */
package com.example.speed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The speed servers getSpeedConfigList hands out: host and port of the first three URLs. */
public class ServerListParserTest {

    @Test
    public void firstThreeUrlsGiveHostsAndPortsWithOrWithoutTrailingSlash() {
        // The fourth URL is expected to be left out, since only the first three count.
        ArrayList<String> urls = new ArrayList<String>(Arrays.asList("http://127.0.0.1:16039/",
                "http://10.1.2.3:8080", "http://speed.example:80/", "http://10.9.9.9:9999/"));
        assertEquals(Arrays.asList("127.0.0.1", "10.1.2.3", "speed.example"), ServerListParser.extractHosts(urls));
        assertEquals(Arrays.asList("16039", "8080", "80"), ServerListParser.extractPorts(urls));
    }

    @Test
    public void fewerUrlsAndUrlsWithSpacesGiveTheirHostsAndPorts() {
        // Leading and trailing spaces are expected to be ignored, and two URLs give two hosts and
        // two ports.
        ArrayList<String> urls = new ArrayList<String>(Arrays.asList(" http://127.0.0.1:16039/ ", "http://10.1.2.3:8080 "));
        assertEquals(Arrays.asList("127.0.0.1", "10.1.2.3"), ServerListParser.extractHosts(urls));
        assertEquals(Arrays.asList("16039", "8080"), ServerListParser.extractPorts(urls));
    }
}
