// Stand-in for the SOAP envelope that the code calls org.a.a.i: writes the request held in field b
// as a SOAP 1.1 envelope and reads the reply's return value back.
package org.a.a;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class i {
    public static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    /** What an empty return value reads as. */
    public static final String EMPTY_ANSWER = "anyType{}";

    /** The request to send (a g); set by the caller. */
    public Object b;
    /** The parsed return value; null until a reply has been read. */
    private Object response;

    /** version is the SOAP version; both callers pass 110, SOAP 1.1, the one written here. */
    public i(int version) {
    }

    /** The return value of the last reply (its toString is the returned text), or null. */
    public Object a() {
        return response;
    }

    /** The request in field b as a SOAP 1.1 envelope. */
    public String toRequestXml() {
        if (!(b instanceof g)) {
            throw new IllegalStateException("envelope has no request object");
        }
        g req = (g) b;
        StringBuilder sb = new StringBuilder();
        sb.append("<soapenv:Envelope xmlns:soapenv=\"").append(ENV_NS).append("\">");
        sb.append("<soapenv:Body>");
        sb.append("<n0:").append(req.getMethod())
                .append(" xmlns:n0=\"").append(escape(req.getNamespace())).append("\">");
        for (int k = 0; k < req.getPropertyCount(); k++) {
            String name = req.getPropertyName(k);
            Object value = req.getPropertyValue(k);
            sb.append('<').append(name).append('>');
            if (value != null) {
                sb.append(escape(value.toString()));
            }
            sb.append("</").append(name).append('>');
        }
        sb.append("</n0:").append(req.getMethod()).append('>');
        sb.append("</soapenv:Body></soapenv:Envelope>");
        return sb.toString();
    }

    /**
     * Reads a reply envelope. The response is the text of the first child element of the body's
     * response element; no such child, or empty text, gives "anyType{}". A fault throws an
     * IOException with its faultstring.
     */
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser p = factory.newPullParser();
        p.setInput(in, null);
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV_NS, "Envelope");
        // Skip an optional Header up to the Body.
        while (true) {
            p.nextTag();
            p.require(XmlPullParser.START_TAG, ENV_NS, null);
            if ("Body".equals(p.getName())) {
                break;
            }
            skip(p);
        }
        if (p.nextTag() != XmlPullParser.START_TAG) {
            response = EMPTY_ANSWER;
            return;
        }
        if (ENV_NS.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
            throw new IOException("SOAP fault: " + readFaultString(p));
        }
        // Inside the response element: the first child element holds the value.
        String text = null;
        int ev = p.next();
        while (ev == XmlPullParser.TEXT) {
            ev = p.next();
        }
        if (ev == XmlPullParser.START_TAG) {
            text = readText(p);
        }
        response = (text == null || text.length() == 0) ? EMPTY_ANSWER : text;
    }

    /** Text directly inside the current element (nested elements are skipped); ends on its end tag. */
    private static String readText(XmlPullParser p) throws IOException, XmlPullParserException {
        StringBuilder sb = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int ev = p.next();
            if (ev == XmlPullParser.START_TAG) {
                depth++;
            } else if (ev == XmlPullParser.END_TAG) {
                depth--;
            } else if (ev == XmlPullParser.TEXT && depth == 1) {
                sb.append(p.getText());
            } else if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of reply", p, null);
            }
        }
        return sb.toString();
    }

    private static String readFaultString(XmlPullParser p) throws IOException, XmlPullParserException {
        String fault = "";
        while (p.nextTag() == XmlPullParser.START_TAG) {
            if ("faultstring".equals(p.getName())) {
                fault = readText(p);
            } else {
                skip(p);
            }
        }
        return fault;
    }

    private static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
        readText(p);
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
