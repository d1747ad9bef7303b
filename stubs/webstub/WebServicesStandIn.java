// Stand-in for the app's web services (contact form, survey, version check,
// dictionary download), which can't be had here. It answers only from what it
// receives (request bodies, the assets dir, the given version): no canned replies.
package webstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WebServicesStandIn {
    private static final Pattern ZIP_PATH = Pattern.compile("^/([A-Za-z_]+)\\.zip$");
    private static final String[] CONTACT_FIELDS = {"email_reply", "nome", "assunto", "mensagem"};
    private static final String[] SURVEY_FIELDS =
            {"device", "is_deaf", "profession", "user_id", "app_version", "is_man", "ip_address"};
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File assetsDir;
    private final File storeDir;
    private final String newestVersion;

    private WebServicesStandIn(HttpServer server, File assetsDir, File storeDir, String newestVersion) {
        this.server = server;
        this.assetsDir = assetsDir;
        this.storeDir = storeDir;
        this.newestVersion = newestVersion;
    }

    public static WebServicesStandIn Start(int port, File assetsDir, File storeDir, String newestVersion)
            throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        WebServicesStandIn ws = new WebServicesStandIn(server, assetsDir, storeDir, newestVersion);
        server.createContext("/contact", ws::Contact);
        server.createContext("/survey", ws::Survey);
        server.createContext("/version", ws::Version);
        server.createContext("/", ws::Dictionary);
        server.setExecutor(ws.executor);
        server.start();
        return ws;
    }

    public void Stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void Contact(HttpExchange ex) throws IOException {
        Map<String, String> form = ParseForm(ex);
        List<String> missing = new ArrayList<>();
        for (String f : CONTACT_FIELDS) {
            String v = form.get(f);
            if (v == null || v.trim().isEmpty()) missing.add(f);
        }
        if (!missing.isEmpty()) {
            Send(ex, 400, "text/plain", "Erro: campos ausentes: " + String.join(", ", missing));
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String f : CONTACT_FIELDS) sb.append(f).append(": ").append(form.get(f)).append('\n');
        Append("contact.txt", sb.append("----\n").toString());
        Send(ex, 200, "text/plain", "Sucesso");
    }

    private void Survey(HttpExchange ex) throws IOException {
        Map<String, String> form = ParseForm(ex);
        if (!IsBit(form.get("is_deaf")) || !IsBit(form.get("is_man"))) {
            Send(ex, 400, "text/xml", XML_HEAD + "<boolean>false</boolean>");
            return;
        }
        List<String> pairs = new ArrayList<>();
        for (String f : SURVEY_FIELDS) pairs.add(f + "=" + form.getOrDefault(f, ""));
        Append("survey.txt", String.join("\t", pairs) + "\n");
        Send(ex, 200, "text/xml", XML_HEAD + "<boolean>true</boolean>");
    }

    private void Version(HttpExchange ex) throws IOException {
        Send(ex, 200, "text/plain", newestVersion);
    }

    private void Dictionary(HttpExchange ex) throws IOException {
        Matcher m = ZIP_PATH.matcher(ex.getRequestURI().getPath());
        File list = m.matches() ? new File(assetsDir, m.group(1) + ".txt") : null;
        if (list == null || !list.isFile()) {
            Send(ex, 404, "text/plain", "Not found");
            return;
        }
        String content = Files.readString(list.toPath(), StandardCharsets.UTF_8).trim();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            for (String item : content.split(":")) {
                int sep = item.indexOf('~');
                if (sep <= 0) continue;
                zip.putNextEntry(new ZipEntry("f" + item.substring(0, sep).trim() + ".txt"));
                zip.write(item.substring(sep + 1).trim().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        byte[] bytes = buf.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static boolean IsBit(String v) {
        return v != null && (v.trim().equals("0") || v.trim().equals("1"));
    }

    private static Map<String, String> ParseForm(HttpExchange ex) throws IOException {
        // The form's charset is the one its Content-Type names, else the HTTP client's default, ISO-8859-1.
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher named = Pattern.compile("charset=([\\w-]+)").matcher(type);
        Charset charset = named.find() ? Charset.forName(named.group(1)) : StandardCharsets.ISO_8859_1;
        String body = new String(ex.getRequestBody().readAllBytes(), charset);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
        }
        return form;
    }

    private synchronized void Append(String name, String text) throws IOException {
        storeDir.mkdirs();
        Files.writeString(new File(storeDir, name).toPath(), text, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static void Send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File assets = new File(args.length > 1 ? args[1] : "src/main/assets");
        File store = new File(args.length > 2 ? args[2] : "target/webstub");
        String version = args.length > 3 ? args[3] : "1.0";
        Start(port, assets, store, version);
        System.out.println("listening on http://localhost:" + port);
    }
}
