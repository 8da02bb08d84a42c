// Stand-in for the servers the app and its speed-test engine talk to, which can't be reached here:
// - the speed-test SOAP service NetUtils.invokeService calls (method invokeInterface, whose
//   "parameter" holds an InputData XML text: getIpAddress, getPrereadingInfo, getSpeedConfigList,
//   setSpeedTermInfo);
// - the account SOAP service CommShell.callService calls at the ServiceUrl getPrereadingInfo hands
//   out (getAccountByIpAddress, getAreaInfo, getAccountNetType);
// - the download endpoint SpeedProbeThread reads ("GET /?<_METHOD_NAME_>GetVirtualData</...>"),
//   streamed at the account's band rate until the client closes (at most 60 s);
// - the JSON endpoint at http.properties' extranet.url (POST /extranet): the AP-join report
//   (SubCmd 021), the speed report (023), the SMS code request (031) and the register (032).
// Answers come from the request and from the data file (accounts by IP, their area and band).
// Listens on 127.0.0.1 only. Run: java stubs/server/StandInServer.java [port] [dataFile]
// (port 0 = a free port; the first stdout line is "listening on 127.0.0.1:<port>"). Reports, codes
// and registrations are logged one line each on stdout.

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String ACCOUNT_SERVICE_PATH = "/AccountService";
    static final long STREAM_MAX_MS = 60_000;
    static final long STREAM_MAX_BYTES = 4L << 30;
    static final int LINE_MAX = 16 * 1024;
    static final int BODY_MAX = 1 << 20;
    static final Pattern PHONE = Pattern.compile("1\\d{10}");

    /** One line of the data file. */
    record Account(String ip, String name, String province, String city, String carrier,
            String bandType, String bandRate) {
    }

    final Map<String, Account> accountsByIp = new LinkedHashMap<>();
    final Properties data = new Properties();
    final Map<String, String> codesByPhone = new ConcurrentHashMap<>();
    final Map<String, String> passwordsByPhone = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    final ScheduledExecutorService watchdog = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stream-watchdog");
        t.setDaemon(true);
        return t;
    });
    int port;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dataFile = Path.of(args.length > 1 ? args[1] : "stubs/server/accounts.properties");
        new StandInServer(dataFile).serve(port);
    }

    StandInServer(Path dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, UTF_8)) {
            data.load(r);
        }
        for (String key : data.stringPropertyNames()) {
            if (!key.startsWith("ip.")) {
                continue;
            }
            String[] f = data.getProperty(key).trim().split("\\s*,\\s*");
            if (f.length != 6) {
                throw new IllegalArgumentException(dataFile + ": " + key + " needs 6 fields");
            }
            String ip = key.substring(3);
            accountsByIp.put(ip, new Account(ip, f[0], f[1], f[2], f[3], f[4], f[5]));
        }
        loopNums("");
    }

    void serve(int wantedPort) throws IOException {
        ServerSocket server = new ServerSocket(wantedPort, 50, InetAddress.getByName("127.0.0.1"));
        port = server.getLocalPort();
        log("listening on 127.0.0.1:" + port);
        ExecutorService pool = Executors.newCachedThreadPool();
        while (true) {
            Socket socket = server.accept();
            pool.execute(() -> handle(socket));
        }
    }

    // ---- HTTP: one request per connection, answered with Connection: close ----

    void handle(Socket socket) {
        try (socket) {
            socket.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                            line.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine.split(" ");
            if (parts.length != 3) {
                respond(socket, 400, "text/plain", "bad request line\n");
                return;
            }
            String method = parts[0];
            String target = parts[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            String query = q < 0 ? "" : target.substring(q + 1);
            String client = socket.getInetAddress().getHostAddress();
            if (method.equals("GET") && query.contains("GetVirtualData")) {
                stream(socket, client);
            } else if (!method.equals("POST")) {
                respond(socket, 404, "text/plain", "no such resource\n");
            } else if (path.equals("/extranet")) {
                String body = new String(readBody(in, headers), UTF_8);
                respond(socket, 200, "application/json; charset=utf-8", extranet(body));
            } else {
                soap(socket, new String(readBody(in, headers), UTF_8), client);
            }
        } catch (IOException | RuntimeException e) {
            log("error " + e);
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                if (line.size() == 0) {
                    return null;
                }
                throw new EOFException("connection closed inside a line");
            }
            if (line.size() >= LINE_MAX) {
                throw new IOException("line too long");
            }
            line.write(b);
        }
        String s = line.toString(ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        if (length > BODY_MAX) {
            throw new IOException("body too large");
        }
        return readExactly(in, length);
    }

    static byte[] readExactly(InputStream in, int n) throws IOException {
        byte[] b = in.readNBytes(n);
        if (b.length < n) {
            throw new EOFException("connection closed inside the body");
        }
        return b;
    }

    static void respond(Socket socket, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found"
                : status == 500 ? "Internal Server Error" : "Bad Request";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        OutputStream out = socket.getOutputStream();
        out.write(head.getBytes(ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    // ---- download endpoint ----

    /**
     * Streams ASCII digits (so a reader counting chars counts bytes) until the client closes, the
     * time limit closes the socket, or the byte limit is reached. For a known client the rate is its
     * BandRate divided among the parallel downloads getSpeedConfigList asks for.
     */
    void stream(Socket socket, String client) throws IOException {
        Account account = accountsByIp.get(client);
        int downloads = Arrays.stream(loopNums(account == null ? "" : account.province())).sum();
        long bytesPerSecond = account == null ? 0 : bitsPerSecond(account.bandRate()) / 8 / downloads;
        ScheduledFuture<?> limit = watchdog.schedule(() -> closeQuietly(socket), STREAM_MAX_MS,
                TimeUnit.MILLISECONDS);
        OutputStream out = socket.getOutputStream();
        byte[] chunk = new byte[16 * 1024];
        Arrays.fill(chunk, (byte) '0');
        long start = System.nanoTime();
        long sent = 0;
        try {
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
                    + "Connection: close\r\n\r\n").getBytes(ISO_8859_1));
            while (sent < STREAM_MAX_BYTES) {
                out.write(chunk);
                sent += chunk.length;
                if (bytesPerSecond > 0) {
                    long dueMs = sent * 1000 / bytesPerSecond;
                    long elapsedMs = (System.nanoTime() - start) / 1_000_000;
                    if (dueMs > elapsedMs) {
                        Thread.sleep(dueMs - elapsedMs);
                    }
                }
            }
        } catch (IOException e) {
            // the client closed, or the time limit did
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            limit.cancel(false);
        }
        log("stream " + sent + " bytes to " + client + " in "
                + (System.nanoTime() - start) / 1_000_000 + " ms"
                + (bytesPerSecond > 0 ? " (paced at " + bytesPerSecond + " B/s)" : ""));
    }

    /** "100M" = 100 Mbit/s; K and G are read too; a bare number means M, as CommShell reads it. */
    static long bitsPerSecond(String rate) {
        Matcher m = Pattern.compile("(\\d+)\\s*([KMG]?)", Pattern.CASE_INSENSITIVE).matcher(rate.trim());
        if (!m.matches()) {
            return 0;
        }
        long n = Long.parseLong(m.group(1));
        switch (m.group(2).toUpperCase(Locale.ROOT)) {
            case "K": return n * 1_000;
            case "G": return n * 1_000_000_000;
            default: return n * 1_000_000;
        }
    }

    int[] loopNums(String province) {
        String list = data.getProperty("speed.loopnums." + province, data.getProperty("speed.loopnums", "3,1,1"));
        int[] nums = Arrays.stream(list.trim().split("\\s*,\\s*")).mapToInt(Integer::parseInt).toArray();
        if (nums.length < 3 || Arrays.stream(nums).anyMatch(n -> n < 1)) {
            throw new IllegalArgumentException("speed.loopnums needs at least three numbers >= 1: " + list);
        }
        return nums;
    }

    static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---- SOAP services ----

    void soap(Socket socket, String body, String client) throws IOException {
        Element call;
        Map<String, String> params = new HashMap<>();
        try {
            Element envelope = parseXml(body).getDocumentElement();
            Element soapBody = children(envelope).stream()
                    .filter(e -> SOAP_ENV.equals(e.getNamespaceURI()) && "Body".equals(e.getLocalName()))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("no Body"));
            call = children(soapBody).get(0);
            for (Element p : children(call)) {
                params.put(p.getLocalName(), p.getTextContent());
            }
        } catch (Exception e) {
            respond(socket, 500, "text/xml; charset=utf-8", fault("not a SOAP 1.1 call: " + e.getMessage()));
            return;
        }
        String method = call.getLocalName();
        String parameter = params.getOrDefault("parameter", "");
        String answer;
        switch (method) {
            case "invokeInterface":
                answer = invokeInterface(parameter, client);
                break;
            case "getAccountByIpAddress": {
                Account a = accountsByIp.get(parameter.trim());
                answer = a == null ? "" : a.name();
                break;
            }
            case "getAreaInfo": {
                Account a = accountNamed(parameter);
                answer = a == null ? output("1", "no account " + parameter, "")
                        : output("0", "ok", areaInfo(a));
                break;
            }
            case "getAccountNetType": {
                Account a = accountNamed(parameter);
                answer = a == null ? output("1", "no account " + parameter, "")
                        : output("0", "ok", "<NetType><BandType>" + esc(a.bandType()) + "</BandType><BandRate>"
                                + esc(a.bandRate()) + "</BandRate></NetType>");
                break;
            }
            default:
                respond(socket, 500, "text/xml; charset=utf-8", fault("unknown method " + method));
                return;
        }
        if (!method.equals("invokeInterface")) {
            log("soap " + method + "(" + parameter + ") -> " + (answer.isEmpty() ? "empty" : answer));
        }
        String ns = call.getNamespaceURI();
        String open = ns == null ? "<" + method + "Response>"
                : "<ns:" + method + "Response xmlns:ns=\"" + esc(ns) + "\">";
        String close = ns == null ? "</" + method + "Response>" : "</ns:" + method + "Response>";
        respond(socket, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\"><soapenv:Body>" + open
                + "<return>" + esc(answer) + "</return>" + close + "</soapenv:Body></soapenv:Envelope>");
    }

    /** The speed-test service: the InputData's InterfaceName picks the operation. */
    String invokeInterface(String parameter, String client) {
        Document in;
        try {
            in = parseXml(parameter);
        } catch (Exception e) {
            log("soap invokeInterface refused: parameter is not InputData XML");
            return output("1", "parameter is not InputData XML", "");
        }
        String op = text(in, "InterfaceName");
        log("soap invokeInterface " + op + " from " + client);
        switch (op) {
            case "getIpAddress":
                return output("0", "ok", "<DataPart><IpAddr>" + esc(client) + "</IpAddr></DataPart>");
            case "getPrereadingInfo": {
                String ip = text(in, "IpAddr");
                Account a = accountsByIp.get(ip);
                String service = "<Service><ServiceUrl>http://127.0.0.1:" + port + ACCOUNT_SERVICE_PATH
                        + "</ServiceUrl></Service>";
                return a == null ? output("1", "no account at " + ip, "<DataPart>" + service + "</DataPart>")
                        : output("0", "ok", "<DataPart>" + service + areaInfo(a) + "</DataPart>");
            }
            case "getSpeedConfigList": {
                StringBuilder list = new StringBuilder();
                for (int loops : loopNums(text(in, "PovCd"))) {
                    list.append("<SpeedConfig><Url>http://127.0.0.1:").append(port).append("/</Url><LoopNum>")
                            .append(loops).append("</LoopNum></SpeedConfig>");
                }
                return output("0", "ok", "<DataPart><SpeedConfigList>" + list + "</SpeedConfigList></DataPart>");
            }
            case "setSpeedTermInfo": {
                NodeList infos = in.getElementsByTagName("SpeedInfo");
                if (infos.getLength() == 0) {
                    return output("1", "no SpeedInfo", "");
                }
                Map<String, Object> fields = new LinkedHashMap<>();
                for (Element field : children(infos.item(0))) {
                    fields.put(field.getNodeName(), field.getTextContent());
                }
                keep("setSpeedTermInfo", Json.write(fields));
                return output("0", "ok", "");
            }
            default:
                return output("1", "unknown interface " + op, "");
        }
    }

    Account accountNamed(String name) {
        return accountsByIp.values().stream().filter(a -> a.name().equals(name.trim())).findFirst().orElse(null);
    }

    static String areaInfo(Account a) {
        return "<AreaInfo><ProvinceCode>" + esc(a.province()) + "</ProvinceCode><CityCode>" + esc(a.city())
                + "</CityCode><CarrCode>" + esc(a.carrier()) + "</CarrCode></AreaInfo>";
    }

    /** The answer text of every service operation: Code 0 = done. */
    static String output(String code, String message, String inner) {
        return "<OutputData><Code>" + code + "</Code><Message>" + esc(message) + "</Message>" + inner
                + "</OutputData>";
    }

    static String fault(String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV
                + "\"><soapenv:Body><soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
                + esc(text) + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
    }

    static Document parseXml(String text) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler());
        return builder.parse(new InputSource(new StringReader(text)));
    }

    static List<Element> children(Node node) {
        List<Element> list = new ArrayList<>();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static String text(Document doc, String tag) {
        NodeList list = doc.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- extranet JSON endpoint ----

    /** Answers in bean.Currency's shape; Body.Res "0" = done. */
    String extranet(String text) {
        Map<String, Object> request;
        try {
            request = Json.object(Json.parse(text.trim()));
        } catch (RuntimeException e) {
            log("extranet refused: not a JSON object: " + e.getMessage());
            return reply(Map.of(), "1");
        }
        String subCmd = Json.string(request.get("SubCmd"));
        Map<String, Object> body = request.get("Body") instanceof Map ? Json.object(request.get("Body")) : null;
        String res;
        if (!"903-1".equals(request.get("CmdType")) || body == null) {
            res = "1";
        } else if (subCmd.equals("021") || subCmd.equals("023")) {
            keep(subCmd, Json.write(request));
            res = "0";
        } else if (subCmd.equals("031")) {
            res = sendCode(Json.string(body.get("contactPhone")));
        } else if (subCmd.equals("032")) {
            res = register(Json.string(body.get("contactPhone")), Json.string(body.get("password")),
                    Json.string(body.get("SMSVerificationCode")));
        } else {
            res = "1";
        }
        if (!res.equals("0")) {
            log("extranet refused " + Json.write(request) + " (Res " + res + ")");
        }
        return reply(request, res);
    }

    /** Res: 0 sent, 2 malformed phone. */
    String sendCode(String phone) {
        if (!PHONE.matcher(phone).matches()) {
            return "2";
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codesByPhone.put(phone, code);
        log("code for " + phone + ": " + code);
        return "0";
    }

    /** Res: 0 registered, 2 malformed phone, 3 empty password, 4 phone taken, 5 wrong or no code. */
    String register(String phone, String password, String code) {
        if (!PHONE.matcher(phone).matches()) {
            return "2";
        }
        if (password.isEmpty()) {
            return "3";
        }
        if (passwordsByPhone.containsKey(phone)) {
            return "4";
        }
        if (code.isEmpty() || !code.equals(codesByPhone.get(phone))) {
            return "5";
        }
        codesByPhone.remove(phone);
        passwordsByPhone.put(phone, password);
        log("registered " + phone);
        return "0";
    }

    static String reply(Map<String, Object> request, String res) {
        String subCmd = Json.string(request.get("SubCmd"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("Cmd", subCmd);
        body.put("Res", res);
        body.put("ResSequence", Json.string(request.get("Sequence")));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("CmdType", request.getOrDefault("CmdType", "903-1"));
        reply.put("Session", request.getOrDefault("Session", "0"));
        reply.put("TerminalFlag", request.getOrDefault("TerminalFlag", ""));
        reply.put("TerminalType", request.getOrDefault("TerminalType", ""));
        reply.put("Sequence", request.getOrDefault("Sequence", "1"));
        reply.put("Timestamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        reply.put("SubCmd", subCmd);
        reply.put("Body", body);
        return Json.write(reply);
    }

    void keep(String kind, String json) {
        log("report " + kind + " " + json);
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** A minimal JSON reader (objects become LinkedHashMaps) and writer (ASCII output). */
    static final class Json {
        static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?");
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object value = p.value();
            p.skipSpace();
            if (p.i != text.length()) {
                throw p.error("text after the value");
            }
            return value;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(Object value) {
            if (!(value instanceof Map)) {
                throw new IllegalArgumentException("not an object");
            }
            return (Map<String, Object>) value;
        }

        static String string(Object value) {
            return value == null ? "" : value.toString();
        }

        private Object value() {
            skipSpace();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                skipSpace();
                if (take('}')) {
                    return map;
                }
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    map.put(key, value());
                    skipSpace();
                } while (take(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<>();
                skipSpace();
                if (take(']')) {
                    return list;
                }
                do {
                    list.add(value());
                    skipSpace();
                } while (take(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            Matcher m = NUMBER.matcher(s).region(i, s.length());
            if (m.lookingAt()) {
                i = m.end();
                return new BigDecimal(m.group());
            }
            throw error("unexpected '" + c + "'");
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c != '\\' || i >= s.length()) {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: b.append(e); // \" \\ \/
                }
            }
            throw error("unterminated string");
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean take(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!take(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at " + i);
        }

        static String write(Object value) {
            StringBuilder b = new StringBuilder();
            if (value instanceof Map) {
                b.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    b.append(b.length() > 1 ? "," : "").append(quote(e.getKey().toString())).append(':')
                            .append(write(e.getValue()));
                }
                return b.append('}').toString();
            }
            if (value instanceof List) {
                b.append('[');
                for (Object v : (List<?>) value) {
                    b.append(b.length() > 1 ? "," : "").append(write(v));
                }
                return b.append(']').toString();
            }
            return value instanceof String ? quote((String) value) : String.valueOf(value);
        }

        static String quote(String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            return b.append('"').toString();
        }
    }
}
