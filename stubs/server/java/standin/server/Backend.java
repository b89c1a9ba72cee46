/* Stand-in backend: replaces the app's backend service on every API host, its media and share-page host, and the
   Qiniu storage hosts the real upload SDK talks to (zone query, form upload, upload log). JDK only: plain http on
   port 80 for every host, https (TLS 1.2) on port 443 when ${tls.dir}/server.p12 exists. State lives in Api. */
package standin.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

public final class Backend {
    private static final String SEED = "/standin/server/seed.tsv";
    private static final String SEED_FILE = "stubs/server/resources" + SEED;
    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"?)([^\";]+)\\1");
    private static final Pattern PART_NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");

    private static final List<String> SECRETS = Arrays.asList("Token", "token", "Mobile", "ValidateCode", "code", "Code",
            "OpenId");

    private static Backend running;

    private final Api api;
    private final List<HttpServer> servers = new ArrayList<>();
    private final List<String> cleartextSecrets = Collections.synchronizedList(new ArrayList<>());

    private Backend(Api api) {
        this.api = api;
    }

    /** Starts the backend once (per class loader) on ports 80 and 443 and returns the running instance. */
    public static synchronized Backend start() {
        if (running == null) {
            Backend b = new Backend(new Api(seed()));
            b.listen();
            running = b;
        }
        return running;
    }

    /** For tests: marks a recharge order paid and credits its coins (orders otherwise stay unpaid). */
    public void payOrder(String orderId) {
        api.payOrder(orderId);
    }

    /** For tests: the id of the user's latest recharge order, or null. */
    public String lastOrder(String uid) {
        return api.lastOrder(uid);
    }

    /** For tests: the SMS code last sent to a mobile number and not used yet, or null. */
    public String smsCode(String mobile) {
        return api.smsCode(mobile);
    }

    /** For tests: the user took the daily prize yesterday, on day {@code streak} of a streak. */
    public void prizeTakenYesterday(String uid, int streak) {
        api.prizeTakenYesterday(uid, streak);
    }

    /** For tests: the API paths called over plain http with a token or sign-in secret since the last call. */
    public List<String> takeCleartextSecrets() {
        synchronized (cleartextSecrets) {
            List<String> taken = new ArrayList<>(cleartextSecrets);
            cleartextSecrets.clear();
            return taken;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static List<String> seed() {
        try {
            InputStream in = Backend.class.getResourceAsStream(SEED);
            if (in == null) {
                in = new FileInputStream(SEED_FILE);
            }
            List<String> lines = new ArrayList<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    lines.add(line);
                }
            }
            return lines;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the seed " + SEED + " or " + SEED_FILE, e);
        }
    }

    /** Binds from a daemon thread, so that the servers' own threads are daemons too. */
    private void listen() {
        IOException[] failure = new IOException[1];
        Thread t = new Thread(() -> {
            try {
                bind();
            } catch (IOException e) {
                failure[0] = e;
            }
        }, "standin-backend-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            for (HttpServer s : servers) {
                s.stop(0);
            }
            throw new UncheckedIOException("Stand-in backend cannot listen on ports 80/443", failure[0]);
        }
    }

    private void bind() throws IOException {
        // the address the host setting gives the app's hosts (127.0.0.1 in stubs/hosts)
        InetAddress loopback;
        try {
            loopback = InetAddress.getByName("api.service.example");
        } catch (UnknownHostException e) {
            loopback = InetAddress.getLoopbackAddress();
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "standin-backend");
            th.setDaemon(true);
            return th;
        });
        servers.add(HttpServer.create(new InetSocketAddress(loopback, 80), 64));
        SSLContext tls = tls();
        ServerSocket tlsSocket = null;
        if (tls != null) {
            // TLS ends in an SSLServerSocket that resumes no session (Ion's TLS client stalls on a resumed handshake,
            // and HttpsServer can't turn resumption off); each connection is relayed, decrypted, to an inner http
            // server on a free port
            tlsSocket = tls.getServerSocketFactory().createServerSocket(443, 64, loopback);
            ((SSLServerSocket) tlsSocket).setEnabledProtocols(new String[] {"TLSv1.2"});
            servers.add(HttpServer.create(new InetSocketAddress(loopback, 0), 64));
        }
        for (HttpServer s : servers) {
            s.createContext("/", this::serve);
            s.setExecutor(pool);
            s.start();
        }
        if (tlsSocket != null) {
            ServerSocket accepting = tlsSocket;
            InetSocketAddress inner = servers.get(1).getAddress();
            pool.execute(() -> relay(accepting, inner, pool));
        }
        System.out.println("Stand-in backend: http on " + loopback.getHostAddress() + ":80"
                + (tls != null ? ", https on :443" : " (no keystore in tls.dir: no https)"));
    }

    private static void relay(ServerSocket tls, InetSocketAddress inner, ExecutorService pool) {
        while (!tls.isClosed()) {
            try {
                SSLSocket outer = (SSLSocket) tls.accept();
                outer.addHandshakeCompletedListener(done -> done.getSession().invalidate());
                Socket plain = new Socket(inner.getAddress(), inner.getPort());
                pool.execute(() -> pump(outer, plain));
                pool.execute(() -> pump(plain, outer));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Copies one direction of a relayed connection; when it ends, both sockets close. */
    private static void pump(Socket from, Socket to) {
        byte[] buf = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed, or the TLS handshake failed
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static SSLContext tls() throws IOException {
        String dir = System.getProperty("tls.dir");
        File store = dir == null ? null : new File(dir, "server.p12");
        if (store == null || !store.isFile()) {
            return null;
        }
        System.setProperty("jdk.tls.server.enableSessionTicketExtension", "false");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(store)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot use the keystore " + store, e);
        }
    }

    // ---------------------------------------------------------------- requests

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                bytes(ex, api.media(path.substring(7)), path);
            } else if (path.startsWith("/files/")) {
                bytes(ex, api.file(path.substring(7)), path);
            } else if (path.equals("/video/share")) {
                String page = api.sharePage(form(ex.getRequestURI().getRawQuery()).getOrDefault("videoid", ""));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", utf8(page != null ? page
                        : "<!DOCTYPE html><html><body><p>No such video.</p></body></html>"));
            } else if (path.equals("/v2/query")) {
                Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                storage(ex, () -> api.zone(q.get("ak"), q.get("bucket")));
            } else if (path.equals("/log/3")) {
                read(ex);
                storage(ex, () -> "{}");
            } else if (path.equals("/") && ex.getRequestMethod().equals("POST")) {
                upload(ex);
            } else {
                api(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", utf8(Json.write(Json.obj("Code", 500,
                    "Msg", "Server error: " + e, "Result", null))));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        byte[] body = read(ex);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String json;
        if (body.length > 0 && type != null
                && !type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            json = refusal("Expected an application/x-www-form-urlencoded body");
        } else {
            try {
                Map<String, String> fields = form(new String(body, StandardCharsets.UTF_8));
                if (ex.getLocalAddress().getPort() == 80 && !Collections.disjoint(fields.keySet(), SECRETS)) {
                    cleartextSecrets.add(path);
                }
                json = api.handle(path, fields);
            } catch (IllegalArgumentException e) {
                json = refusal("Malformed form body");
            }
        }
        if (json == null) {
            send(ex, 404, "application/json; charset=utf-8", utf8(Json.write(Json.obj("Code", 404,
                    "Msg", "No such endpoint: " + path, "Result", null))));
        } else {
            send(ex, 200, "application/json; charset=utf-8", utf8(json));
        }
    }

    private static String refusal(String msg) {
        return Json.write(Json.obj("Code", 1, "Msg", msg, "Result", null));
    }

    /** Qiniu form upload: multipart fields token, key (optional) and file. */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = BOUNDARY.matcher(type == null ? "" : type);
        byte[] body = read(ex);
        if (!m.find()) {
            storage(ex, () -> {
                throw new Api.Refusal(400, "multipart/form-data expected");
            });
            return;
        }
        Map<String, byte[]> parts = multipart(body, m.group(2));
        byte[] token = parts.get("token");
        byte[] key = parts.get("key");
        byte[] file = parts.get("file");
        storage(ex, () -> {
            if (token == null || file == null) {
                throw new Api.Refusal(400, "token and file are required");
            }
            return api.upload(new String(token, StandardCharsets.UTF_8),
                    key == null ? null : new String(key, StandardCharsets.UTF_8), file);
        });
    }

    /** A storage-host answer: JSON with a request id; a refusal's code is the HTTP status. */
    private static void storage(HttpExchange ex, Supplier<String> answer) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        String json;
        int status = 200;
        try {
            json = answer.get();
        } catch (Api.Refusal r) {
            status = r.code;
            json = Json.write(Json.obj("error", r.getMessage()));
        }
        send(ex, status, "application/json", utf8(json));
    }

    /** Serves stored bytes, honouring a single "Range: bytes=" request. */
    private static void bytes(HttpExchange ex, byte[] data, String name) throws IOException {
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", utf8("Not found"));
            return;
        }
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        int from = 0;
        int to = data.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] r = range.substring(6).trim().split("-", -1);
            try {
                if (r[0].isEmpty()) {
                    from = Math.max(0, data.length - Integer.parseInt(r[1]));
                } else {
                    from = Integer.parseInt(r[0]);
                    if (!r[1].isEmpty()) {
                        to = Math.min(to, Integer.parseInt(r[1]));
                    }
                }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                from = data.length;
            }
            if (from > to) {
                h.set("Content-Range", "bytes */" + data.length);
                send(ex, 416, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            status = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        send(ex, status, Media.contentType(name), Arrays.copyOfRange(data, from, to + 1));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        InputStream in = ex.getRequestBody();
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Decodes application/x-www-form-urlencoded text (also a query string) as UTF-8. */
    static Map<String, String> form(String s) {
        Map<String, String> out = new HashMap<>();
        if (s == null) {
            return out;
        }
        try {
            for (String pair : s.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Splits a multipart/form-data body into its parts by field name. */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // the first delimiter may stand at the very start, without the leading CRLF
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (at >= 0) {
            int start = at + delimiter.length - 2;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, blank, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            Matcher name = PART_NAME.matcher(new String(body, start, headersEnd - start, StandardCharsets.UTF_8));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next));
            }
            at = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
