// Stand-in for the SOAP HTTP transport that the code calls org.a.b.a: POSTs an envelope with
// HttpURLConnection and has the envelope read the reply.
package org.a.b;

import org.a.a.i;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a {
    private static final int TIMEOUT_MS = 20000;

    private final String url;
    /** The callers' debug flag; it changes nothing here. */
    public boolean d;

    public a(String url) {
        this.url = url;
    }

    /** Sends envelope's request to the url with the given SOAPAction and stores the reply in it. */
    public void a(String soapAction, i envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.toRequestXml().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream out = conn.getOutputStream();
            out.write(request);
            out.close();

            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            byte[] reply = readAll(in);
            if (code >= 400) {
                // A SOAP fault comes with an error status: parseResponse throws with its text.
                try {
                    envelope.parseResponse(new ByteArrayInputStream(reply));
                } catch (XmlPullParserException notSoap) {
                    // not an envelope: report the status below
                }
                throw new IOException("HTTP " + code + " from " + url);
            }
            envelope.parseResponse(new ByteArrayInputStream(reply));
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }
}
