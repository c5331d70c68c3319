// Small working replacement for the app's backend (the real server can't be had): serves the
// catalogue, category lists, previews, videos and encrypted proxy replies from the data files
// under stubs/data.
//
// Run by hand from the project root:
//   java stubs/server/backend/BackendServer.java [port] [dataDir] [configFile]
// Tests start it in-process with BackendServer.start(0, dataDir, configFile).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BackendServer {
    /** One locale entry of proxies.json: "code": { flat object of string and number fields }. */
    private static final Pattern ENTRY = Pattern.compile("\"(\\w+)\"\\s*:\\s*\\{([^}]*)}");
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"[^\"]*\"|-?[\\d.]+)");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final SecretKeySpec key;
    private final Map<String, String> proxies;
    private final List<String> requests = new ArrayList<>();

    private BackendServer(int port, Path dataDir, Path configFile) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        // The secret and the proxies are read once, at start.
        Properties config = new Properties();
        try (Reader reader = Files.newBufferedReader(configFile)) {
            config.load(reader);
        }
        key = new SecretKeySpec(sha256(config.getProperty("secret_key", "")), "AES");
        proxies = readProxies(this.dataDir.resolve("proxies.json"));
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-replacement");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port, Path dataDir, Path configFile) throws IOException {
        BackendServer backend = new BackendServer(port, dataDir, configFile);
        // The dispatcher thread takes its daemon status from the thread that starts the server, so
        // start it from a (daemon) pool thread: a test JVM can then exit even without stop().
        try {
            backend.executor.submit(backend.server::start).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IOException("Could not start the backend replacement", e);
        }
        return backend;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataDir = Path.of(args.length > 1 ? args[1] : "stubs/data");
        Path configFile = Path.of(args.length > 2 ? args[2] : "stubs/config/remote_config.properties");
        BackendServer backend = start(port, dataDir, configFile);
        System.out.println("Backend replacement serving " + dataDir + " on " + backend.url());
        Thread.currentThread().join(); // The server's threads are daemons: run until killed.
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The paths requested so far, in order, without the leading slash and the query. */
    public List<String> requests() {
        synchronized (requests) {
            return List.copyOf(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getRawPath().substring(1);
            synchronized (requests) {
                requests.add(path);
            }
            if (!exchange.getRequestMethod().equals("GET")) {
                exchange.sendResponseHeaders(405, -1);
            } else if (path.equals("proxy2")) {
                sendProxy(exchange);
            } else {
                sendFile(exchange);
            }
        }
    }

    private void sendProxy(HttpExchange exchange) throws IOException {
        String proxy = proxies.get(queryParameters(exchange.getRequestURI().getRawQuery()).get("locale"));
        if (proxy == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = Base64.getEncoder().encode(encrypt(proxy.getBytes(StandardCharsets.UTF_8)));
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private void sendFile(HttpExchange exchange) throws IOException {
        Path file;
        try {
            file = dataDir.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        } catch (InvalidPathException e) {
            file = null;
        }
        if (file == null || !file.startsWith(dataDir) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
        exchange.sendResponseHeaders(200, Files.size(file));
        try (InputStream in = Files.newInputStream(file)) {
            in.transferTo(exchange.getResponseBody());
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static Map<String, String> queryParameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            parameters.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return parameters;
    }

    /** Maps each locale code to its proxy object, re-serialized as compact JSON. */
    private static Map<String, String> readProxies(Path file) throws IOException {
        Map<String, String> proxies = new HashMap<>();
        Matcher entry = ENTRY.matcher(Files.readString(file));
        while (entry.find()) {
            List<String> fields = new ArrayList<>();
            Matcher field = FIELD.matcher(entry.group(2));
            while (field.find()) {
                fields.add("\"" + field.group(1) + "\":" + field.group(2));
            }
            proxies.put(entry.group(1), "{" + String.join(",", fields) + "}");
        }
        return proxies;
    }

    /** A fresh random 16-byte IV followed by the AES-256-CBC ciphertext, as the app expects. */
    private byte[] encrypt(byte[] plain) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain);
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
