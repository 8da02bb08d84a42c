/*
 * Runs shell commands and calls a remote service. execRootShell picks its launcher from
 * SystemControl's chip type, while execShell always uses sh -c; both return stdout lines followed
 * by stderr lines, which NetUtil then parses. The query methods send one request through
 * callService and store what they parse into static Speed fields. Callers therefore read Speed
 * after a query rather than relying on the return value. sendBroadcast turns a BroadcastIntent
 * into an am broadcast command and runs it through execRootShell.
 */
package com.net.shell;

import android.os.Handler;

import com.example.speed.Speed;
import com.net.SystemControl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.a.a.g;
import org.a.a.i;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class CommShell {
    /**
     * These fields are read only by the getters; callService uses Speed.serviceUrl instead.
     */
    private String serviceName;
    private String serviceUrl;

    public CommShell(String serviceName, String serviceUrl) {
        this.serviceName = serviceName;
        this.serviceUrl = serviceUrl;
    }

    /**
     * Stores the reply in Speed.networkMessage, with a reply of "anyType{}", or none, stored as "".
     * Returns the ip passed in, not the reply.
     */
    public static String queryAccountByIp(String ipstr) throws IOException, XmlPullParserException {

        String  reply = CommShell.callService( "getAccountByIpAddress",ipstr);
        if(reply == null || reply.equals("anyType{}"))
            Speed.networkMessage="";
        else
            Speed.networkMessage=reply;
        return ipstr;
    }
    /**
     * Builds the request from the fixed namespace and the method name. It calls b with "parameter"
     * only when param is non-null, then sends the request to Speed.serviceUrl. The result is null
     * when envelope.a() is null and its toString otherwise. Declared exceptions pass straight to
     * the caller.
     */
    public static String callService(String method, String param) throws IOException, XmlPullParserException {
        g soapRPC = new g("http://soap.provider.example",	method);
        if(param != null) {
            soapRPC.b("parameter", param);
        }

        i envelope = new i(110);
        envelope.b = soapRPC;
        org.a.b.a ht = new org.a.b.a(Speed.serviceUrl);
        ht.d = true;
        ht.a(Speed.serviceUrl, envelope);
        String reply = null;
        if (envelope.a() != null) reply = envelope.a().toString();
        return reply;
    }

    /**
     * On MSM8916 the command is run through /system/bin/vendoragent, with a fresh random UUID as
     * the first argument. On any other chip type it runs through sh -c. Stdout is read to the end,
     * then stderr, and both go into one list in that order. That merged output is how
     * setDefaultGateway finds route errors. An IOException is printed and whatever was read so far
     * is returned. The list is never null but may be empty.
     */
    public static List execRootShell(String cmd, Handler handler) {
        ShellLog.logVerbose("CommShell", "postShellComm :" + cmd);
        List<String> lines = new ArrayList<String>();

        String[] shell = new String[3];
        SystemControl.getInstance();
        switch (SystemControl.getChipType()) {
            case MSM8916:
                shell[0] = "/system/bin/vendoragent";
                shell[1] = UUID.randomUUID().toString();
                break;
            default:
                shell[0] = "sh";
                shell[1] = "-c";
                break;
        }
        shell[2] = cmd;

        Process exec;
        try {
            exec = Runtime.getRuntime().exec(shell);
            BufferedReader in = new BufferedReader(new InputStreamReader(exec.getInputStream()));
            BufferedReader err = new BufferedReader(new InputStreamReader(exec.getErrorStream()));

            try {
                String input = null, error = null;
                while ((input = in.readLine()) != null) {
                    if (input != null) lines.add(input);
                }

                while ((error = err.readLine()) != null) {
                    if (error != null) lines.add(error);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Being in finally, this ends the child process even when reading failed.
                exec.destroy();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return lines;
    }

    /**
     * The action becomes " -a 'action'" and each extra " --es 'key' 'value' " on the am broadcast
     * command line.
     */
    public static void sendBroadcast(BroadcastIntent intent) {
        // A null action and null extras add nothing, leaving a bare am broadcast. For action a.b.C
        // and extra k=v the command is am broadcast  -a 'a.b.C' --es 'k' 'v' . Extras follow
        // HashMap order, which is not fixed.
        StringBuffer strbuf = new StringBuffer();
        if (intent.action != null) strbuf.append(" -a ").append(quoteShellArg(intent.action));

        if (intent.extras != null) {
            Set<Map.Entry<String, String>> entrys = intent.extras.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                strbuf.append(" --es ").append(quoteShellArg(entry.getKey())).append(" ").append(quoteShellArg(entry.getValue())).append(" ");
            }
        }
        CommShell.execRootShell("am broadcast " + strbuf.toString(), null);
    }

    private static String quoteShellArg(String arg) {
        // Wraps the text in single quotes and turns each embedded quote into '\'' (close, escaped
        // quote, reopen), so the shell sees one literal word. For example, it's becomes 'it'\''s'.
        // A null argument becomes 'null' through String.valueOf.
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    /**
     * Parses the reply as XML and copies ProvinceCode, CityCode and CarrCode into Speed; a later
     * AreaInfo element overwrites an earlier one; no reply leaves Speed as it is. Results go only
     * through Speed; the return value is always null.
     */
    public static String queryAreaInfo(String account) throws IOException,	ParserConfigurationException, SAXException,XmlPullParserException {
        String reply=CommShell.callService("getAreaInfo", account);
        if (reply == null) return null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // 禁止DOCTYPE声明,防止外部实体
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性时照常解析
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputSource  instream =  new InputSource (new ByteArrayInputStream(reply.getBytes("utf-8")));
        Document doc=builder.parse(instream);
        NodeList areaInfos = doc.getElementsByTagName("AreaInfo");

        // Only direct children of each AreaInfo are checked. Whitespace text nodes are named
        // #text, so they match none of the three names and are skipped.
        for (int i = 0; i < areaInfos.getLength(); i++) {
            Node areaInfo = areaInfos.item(i);
            NodeList children = areaInfo.getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                Node child = children.item(j);

                String nodeName = child.getNodeName();

                if (nodeName.equals("ProvinceCode")) {
                    Speed.provinceCode = child.getFirstChild().getNodeValue().toString();
                } else if (nodeName.equals("CityCode")) {
                    Speed.cityCode = child.getFirstChild().getNodeValue().toString();
                } else if (nodeName.equals("CarrCode")) {
                    Speed.carrierCode = child.getFirstChild().getNodeValue().toString();
                }
            }
        }

        return null;
    }

    /**
     * Copies BandType into Speed.dataInfo and BandRate, minus one trailing "M", into
     * Speed.lastSpeed; no reply leaves them as they are. Returns the account passed in.
     */
    public static String queryNetType(String account) throws IOException,
            ParserConfigurationException, SAXException,
            XmlPullParserException {
        String reply = CommShell.callService("getAccountNetType", account);
        if (reply == null) return account;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // 禁止DOCTYPE声明,防止外部实体
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性时照常解析
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputSource instream = new InputSource(new ByteArrayInputStream(reply.getBytes("utf-8")));
        Document doc = builder.parse(instream);
        NodeList netTypes = doc.getElementsByTagName("NetType");
        String lastSpeed = null;
        for (int i = 0; i < netTypes.getLength(); i++) {
            Node netType = netTypes.item(i);
            NodeList children = netType.getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                Node child = children.item(j);
                String nodeName = child.getNodeName();
                if (nodeName.equals("BandType")) {
                    Speed.dataInfo = child.getFirstChild().getNodeValue().toString();
                } else if (nodeName.equals("BandRate")) {
                    lastSpeed = child.getFirstChild().getNodeValue().toString();
                    // For example, "100M" stores "100". A value without a trailing M, such as
                    // "100", is stored whole.
                    if (lastSpeed.substring(lastSpeed.length() - 1).equals("M")) {
                        Speed.lastSpeed = lastSpeed.substring(0, lastSpeed.length() - 1);
                    } else {
                        Speed.lastSpeed = lastSpeed.substring(0, lastSpeed.length());
                    }
                }
            }
        }

        return account;
    }

    /**
     * Reads output and handles errors the same way as execRootShell, but always uses sh -c
     * whatever the chip type.
     */
    public static List execShell(String cmd, final Handler handler) {
        ShellLog.logVerbose("CommShell", "postShellComm :" + cmd);
        List<String> lines = new ArrayList<String>();

        String[] shell = new String[3];
        shell[0] = "sh";
        shell[1] = "-c";
        shell[2] = cmd;

        Process exec;
        try {
            exec = Runtime.getRuntime().exec(shell);
            BufferedReader in = new BufferedReader(new InputStreamReader(exec.getInputStream()));
            BufferedReader err = new BufferedReader(new InputStreamReader(exec.getErrorStream()));

            try {
                String input = null, error = null;
                while ((input = in.readLine()) != null) {
                    if (input != null) lines.add(input);
                }

                while ((error = err.readLine()) != null) {
                    if (error != null) lines.add(error);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                exec.destroy();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return lines;
    }

}
