/*
 * A stand-in for the game's servers, for tests and local runs; not the real product's server.
 * The app calls fixed https hosts (server.example, points.example, app.example, upload.example; studio.example
 * only in a browser). Settings, not code, send them here: the client JVM gets -Djdk.net.hosts.file=<this folder>/hosts
 * and this folder's truststore.p12 as its trust store; this JDK HttpsServer answers on 127.0.0.1:443 with standin.p12,
 * a self-signed certificate for those names. Written from the app's callers (AdsActivity, ShopDbHelper,
 * PointSyncManager, PointPurchaseTask, DateRateUpdater, StartupCheckTask, DressUpActivity): every reply is computed
 * from the request, catalogue.txt beside this file and what earlier calls stored for the device (its IPATH), in memory.
 *
 * Start: StandIn.start() (does nothing when something already answers on 127.0.0.1:443).
 * For tests: StandIn.reset() forgets every device, StandIn.log() lists the calls so far (both go through
 * https://localhost/standin/..., so they work from any class loader, Robolectric's too).
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandIn {
    private static final int PORT = 443;
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    /** savepoint.php's fields, in the order of the loadpoint.php reply ShopDbHelper.syncShopPoints splits, with their form. */
    private static final String[][] SAVED = {{"POINT", "\\d+"}, {"ITEMLIST", "(\\d+#)*"}, {"EXP", "\\d+"},
            {"FACEBOOK", "\\d+"}, {"TWITTER", "\\d+"}, {"MEMBER", "\\d+(#\\d+)*"}, {"QUEST", "(\\d+\\$\\d+#)*"},
            {"ACHIEVEMENT", "(\\d+\\$\\d+\\$\\d+#)*"}};

    private static HttpsServer server;
    private static Path dir;
    private static Catalogue catalogue;
    private static final Map<String, Device> devices = new HashMap<>();
    private static final List<String> log = new ArrayList<>();
    private static int users;

    /** What one device (IPATH) left on the servers. */
    private static final class Device {
        int flag;                 // data transfer flag: getflag.php, initflag.php; a save sets 1
        String[] saved;           // the last savepoint.php fields, as loadpoint.php gives them back
        final Set<String> codes = new HashSet<>();   // campaign codes registered
        String userId, password;  // given by the first upload
        int uploads;
    }

    /** A failed call: its status and body. */
    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String body) {
            super(body);
            this.status = status;
        }
    }

    private record Reply(int status, String type, byte[] body) {
    }

    private interface Handler {
        Reply answer(Call call) throws IOException, Refusal;
    }

    /** Starts the server in this JVM unless something answers on 127.0.0.1:443 already; true when this JVM serves. */
    public static synchronized boolean start() throws IOException {
        if (server != null) {
            return true;
        }
        if (answers()) {
            return false;
        }
        String trust = System.getProperty("javax.net.ssl.trustStore");
        Path folder = trust == null ? null : Paths.get(trust).toAbsolutePath().getParent();
        dir = folder != null && Files.exists(folder.resolve("catalogue.txt")) ? folder : Paths.get("stubs", "gameserver");
        catalogue();
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(tls(dir.resolve("standin.p12"))));
        s.setExecutor(Executors.newCachedThreadPool(r -> daemon(new Thread(r, "stand-in game server"))));
        String site = "server.example", points = "points.example", app = "app.example";
        route(s, site, "GET", "/apl/lululolo/public_android.html", StandIn::notice);
        route(s, site, "POST", "/client/lululolo/loaditem.php",
                c -> rows(catalogue().items, c.number("ITEMID"), c.number("UPDATE")));
        route(s, site, "GET", "/apl/lululolo/android_xxhdpi/", StandIn::itemImage);
        route(s, points, "POST", "/client/app/datashift/getflag.php",
                c -> text(200, String.valueOf(device(c, "IPATH").flag)));
        route(s, points, "POST", "/client/app/datashift/initflag.php", StandIn::initFlag);
        route(s, points, "POST", "/client/app/loadpoint.php", StandIn::loadPoint);
        route(s, site, "POST", "/savepoint.php", StandIn::savePoint);
        route(s, site, "POST", "/service/get_point.php", c -> campaign(c, false));
        route(s, site, "POST", "/service/register.php", c -> campaign(c, true));
        route(s, site, "POST", "/client/app/loaddate.php", StandIn::loadDate);
        route(s, app, "POST", "/client/frames/loadframe.php",
                c -> rows(catalogue().frames, c.number("FRAMEID"), c.number("UPDATE")));
        route(s, app, "GET", "/apl/frames/android_frame_image/", StandIn::frameZip);
        route(s, "upload.example", "POST", "/client/dressup/uploader.php", StandIn::upload);
        route(s, "localhost", "POST", "/standin/reset", c -> {
            devices.clear();
            log.clear();
            users = 0;
            return text(200, "reset");
        });
        route(s, "localhost", "GET", "/standin/log", c -> text(200, String.join("\n", log)));
        // the dispatcher thread takes the daemon state of the thread that starts it
        Thread starter = daemon(new Thread(s::start));
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
        return true;
    }

    /** Forgets every device and the call log of the running stand-in, wherever it runs. */
    public static void reset() throws IOException {
        control("POST", "reset");
    }

    /** The calls so far, one line each: method, host, path, fields, then the status and the start of the reply. */
    public static List<String> log() throws IOException {
        String lines = control("GET", "log");
        return lines.isEmpty() ? List.of() : List.of(lines.split("\n"));
    }

    private static String control(String method, String what) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("https://localhost/standin/" + what).openConnection();
        c.setRequestMethod(method);
        if (method.equals("POST")) {
            c.setDoOutput(true);
            c.getOutputStream().close();
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        } finally {
            c.disconnect();
        }
    }

    private static Thread daemon(Thread t) {
        t.setDaemon(true);
        return t;
    }

    private static boolean answers() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", PORT), 1000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The JDK's TLS with standin.p12. Inside a Robolectric JVM it must first be used with Conscrypt out of the list. */
    private static SSLContext tls(Path keyFile) throws IOException {
        Provider conscrypt = Security.getProvider("Conscrypt");
        int at = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) {
            Security.removeProvider("Conscrypt");
        }
        try (InputStream in = Files.newInputStream(keyFile)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, STORE_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(store, STORE_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keys.getKeyManagers(), null, null);
            tls.createSSLEngine();
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, at);
            }
        }
    }

    /** One context per path; a path ending in '/' takes the file name after it. */
    private static void route(HttpsServer s, String host, String method, String path, Handler handler) {
        s.createContext(path, exchange -> {
            Reply reply;
            Call call = null;
            String asked = Objects.toString(exchange.getRequestHeaders().getFirst("Host"), "").replaceFirst(":\\d+$", "");
            asked = asked.equals("127.0.0.1") ? "localhost" : asked;
            String got = exchange.getRequestURI().getPath();
            synchronized (StandIn.class) {
                try {
                    if (!host.equals(asked) || !(path.endsWith("/") ? got.length() > path.length() : got.equals(path))) {
                        throw new Refusal(404, "no such page: " + asked + got);
                    }
                    if (!method.equals(exchange.getRequestMethod())) {
                        throw new Refusal(405, method + " only");
                    }
                    call = new Call(exchange, got.substring(path.endsWith("/") ? path.length() : got.length()));
                    if (method.equals("POST") && !host.equals("localhost")) {
                        call.field("ID");
                        call.field("PASS");
                    }
                    reply = handler.answer(call);
                } catch (Refusal r) {
                    reply = text(r.status, r.getMessage());
                } catch (RuntimeException | IOException e) {
                    e.printStackTrace();
                    reply = text(500, e.toString());
                }
                String body = reply.type.startsWith("text/plain") ? new String(reply.body, UTF_8) : reply.body.length + " bytes";
                String line = exchange.getRequestMethod() + " " + asked + " " + got + " " + (call == null ? "" : call.fields)
                        + " -> " + reply.status + " " + body.substring(0, Math.min(body.length(), 160));
                if (!host.equals("localhost")) {
                    log.add(line);
                }
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        });
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(UTF_8));
    }

    private static Device device(Call c, String field) throws Refusal {
        return devices.computeIfAbsent(c.field(field), k -> new Device());
    }

    /** GET the notice page: the catalogue's notice lines. */
    private static Reply notice(Call c) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>お知らせ</title></head><body>\n");
        for (String line : catalogue().notice) {
            html.append("<p>").append(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</p>\n");
        }
        return new Reply(200, "text/html; charset=utf-8", html.append("</body></html>\n").toString().getBytes(UTF_8));
    }

    /**
     * loaditem.php and loadframe.php: the rows whose id is above the last one the app holds or whose update date
     * (column 13 in both) is after the one it gives, by id. The callers skip the first ','-separated token: the count.
     */
    private static Reply rows(List<String[]> rows, int lastId, int update) {
        List<String> out = new ArrayList<>();
        for (String[] row : rows) {
            if (Integer.parseInt(row[0]) > lastId || Integer.parseInt(row[13]) > update) {
                out.add(String.join("#", row));
            }
        }
        out.add(0, String.valueOf(out.size()));
        return text(200, String.join(",", out));
    }

    /**
     * Where each category (1 head ... 8 make) is worn on the doll's 80x142 canvas, which the app scales to the doll's
     * frame: x, y, width, height of the item's image (image_d), then of its back layer (image_m).
     */
    private static final int[][] WORN = {
        {24, 0, 32, 12, 18, 2, 44, 42},     // 1 head: a hat; behind the face, the hair
        {22, 36, 36, 34, 20, 36, 40, 30},   // 2 shirt
        {26, 72, 28, 54, 24, 72, 32, 54},   // 3 pants
        {58, 70, 18, 22, 56, 36, 5, 36},    // 4 bag at one side; behind, its strap
        {20, 66, 40, 46, 17, 66, 46, 50},   // 5 dress
        {18, 34, 44, 42, 15, 34, 50, 58},   // 6 jacket
        {22, 128, 36, 14, 22, 126, 36, 16}, // 7 shoes
        {35, 21, 10, 8, 34, 20, 12, 10},    // 8 make, small on the face
    };

    /**
     * GET /apl/lululolo/android_xxhdpi/NAME.png: a placeholder for every image name of the catalogue's items; the list
     * thumbnail (image_s) a plain square, the others their category's place on the doll.
     */
    private static Reply itemImage(Call c) throws IOException, Refusal {
        String name = c.file.endsWith(".png") ? c.file.substring(0, c.file.length() - 4) : "";
        for (String[] item : catalogue().items) {
            if (!name.isEmpty() && name.equals(item[5])) {
                return new Reply(200, "image/png", png(name, false));
            }
            if (!name.isEmpty() && (name.equals(item[4]) || name.equals(item[6]))) {
                return new Reply(200, "image/png", worn(name, WORN[Integer.parseInt(item[1]) - 1], name.equals(item[4]) ? 0 : 4));
            }
        }
        throw new Refusal(404, "no such image: " + c.file);
    }

    /** GET /apl/frames/android_frame_image/ZIP: the frame's images in an archive with the catalogue's password. */
    private static Reply frameZip(Call c) throws IOException, Refusal {
        Catalogue data = catalogue();
        for (String[] frame : data.frames) {
            if (frame[3].equals(c.file)) {
                if (!data.zips.containsKey(c.file)) {
                    data.zips.put(c.file, zip(data.zipPassword, frame));
                }
                return new Reply(200, "application/zip", data.zips.get(c.file));
            }
        }
        throw new Refusal(404, "no such archive: " + c.file);
    }

    private static Reply initFlag(Call c) throws Refusal {
        Device device = device(c, "IPATH");
        device.flag = c.number("FLAG");
        return text(200, String.valueOf(device.flag));
    }

    /** What the device saved last, or an empty 404 (syncShopPoints then keeps the local data). */
    private static Reply loadPoint(Call c) throws Refusal {
        Device device = device(c, "IPATH");
        if (device.saved == null) {
            throw new Refusal(404, "");
        }
        return text(200, String.join(",", device.saved));
    }

    /** PointSyncManager's upload: kept for loadpoint.php, and the device's transfer flag becomes 1. */
    private static Reply savePoint(Call c) throws Refusal {
        Device device = device(c, "IPATH");
        String[] saved = new String[SAVED.length];
        for (int i = 0; i < SAVED.length; i++) {
            saved[i] = c.fields.get(SAVED[i][0]);
            if (saved[i] == null || !saved[i].matches(SAVED[i][1])) {
                throw new Refusal(400, "0");
            }
        }
        device.saved = saved;
        device.flag = 1;
        return text(200, "1");
    }

    /** get_point.php: 0 for an unknown code, 1 for one this device registered, else its points; register.php records it. */
    private static Reply campaign(Call c, boolean register) throws IOException, Refusal {
        String code = c.field("service_code").strip();
        Integer points = catalogue().campaigns.get(code);
        Device device = device(c, "service_ipath");
        if (points == null || device.codes.contains(code)) {
            String status = points == null ? "0" : "1";
            if (register) {
                throw new Refusal(points == null ? 404 : 409, status);
            }
            return text(200, status);
        }
        if (register) {
            device.codes.add(code);
        }
        return text(200, String.valueOf(points));
    }

    /** "yyyyMMdd,rate,adsCount"; "today" is the date in Japan, as DateRateUpdater counts it. */
    private static Reply loadDate(Call c) throws IOException {
        String[] v = catalogue().loaddate;
        String date = v[0].equals("today") ? LocalDate.now(ZoneId.of("Asia/Tokyo")).format(DateTimeFormatter.BASIC_ISO_DATE) : v[0];
        return text(200, date + "," + v[1] + "," + v[2]);
    }

    /** DressUpActivity's upload: "userId,password,number", an id for each device and the count of its uploads. */
    private static Reply upload(Call c) throws Refusal {
        Device device = device(c, "IPATH");
        byte[] png = c.files.get("DATA");
        if (png == null || png.length < 8 || !Arrays.equals(Arrays.copyOf(png, 8), PNG_SIGNATURE)) {
            throw new Refusal(400, "DATA must be a PNG image");
        }
        if (device.userId == null) {
            device.userId = String.format("lulu%05d", ++users);
            SecureRandom random = new SecureRandom();
            StringBuilder password = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
            }
            device.password = password.toString();
        }
        device.uploads++;
        return text(200, device.userId + "," + device.password + "," + device.uploads);
    }

    /** A plain 64x64 placeholder in a colour of its name; a frame overlay (_l) keeps a border and a clear middle. */
    private static byte[] png(String name, boolean overlay) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        int colour = 0xff808080 + (name.hashCode() & 0x7f7f7f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                boolean border = x < 8 || y < 8 || x >= 56 || y >= 56;
                image.setRGB(x, y, overlay && !border ? 0 : colour);
            }
        }
        return encode(image);
    }

    /** An item's layer: one shape in the colour of its name, at[i..i+3], on a clear canvas of the doll's proportions. */
    private static byte[] worn(String name, int[] at, int i) throws IOException {
        BufferedImage image = new BufferedImage(80, 142, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xff808080 + (name.hashCode() & 0x7f7f7f), true));
        g.fillRect(at[i], at[i + 1], at[i + 2], at[i + 3]);
        g.dispose();
        return encode(image);
    }

    private static byte[] encode(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A frame's archive: its set image, then each frame's overlay (_l) and thumbnail (_m), ZipCrypto-encrypted. */
    private static byte[] zip(String password, String[] frame) throws IOException {
        List<String> names = new ArrayList<>(List.of(frame[6]));
        for (int i = 7; i <= 12; i++) {
            if (!frame[i].isEmpty()) {
                names.add(frame[i] + "_l");
                names.add(frame[i] + "_m");
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, password.toCharArray())) {
            for (String name : names) {
                ZipParameters entry = new ZipParameters();
                entry.setFileNameInZip(name + ".png");
                entry.setEncryptFiles(true);
                entry.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                zip.putNextEntry(entry);
                zip.write(png(name, name.endsWith("_l")));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** catalogue.txt, read again when it changes. */
    private static Catalogue catalogue() throws IOException {
        Path file = dir.resolve("catalogue.txt");
        if (catalogue == null || catalogue.modified != Files.getLastModifiedTime(file).toMillis()) {
            catalogue = new Catalogue(file);
        }
        return catalogue;
    }

    private static final class Catalogue {
        final long modified;
        final List<String> notice = new ArrayList<>();
        final Map<String, Integer> campaigns = new HashMap<>();
        final List<String[]> items = new ArrayList<>();
        final List<String[]> frames = new ArrayList<>();
        final Map<String, byte[]> zips = new HashMap<>();
        String[] loaddate;
        String zipPassword;

        Catalogue(Path file) throws IOException {
            modified = Files.getLastModifiedTime(file).toMillis();
            List<String> lines = Files.readAllLines(file, UTF_8);
            for (int n = 1; n <= lines.size(); n++) {
                String line = lines.get(n - 1).strip();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] words = line.split("\\s+");
                String[] v = Arrays.copyOfRange(words, 1, words.length);
                switch (words[0]) {
                    case "notice" -> notice.add(line.substring(6).strip());
                    case "loaddate" -> loaddate = check(v, n, "(today|\\d{8})", "\\d+(\\.\\d+)?", "\\d+");
                    case "zip_password" -> zipPassword = check(v, n, "\\S+")[0];
                    case "campaign" -> campaigns.put(v[0], Integer.parseInt(check(v, n, "\\S+", "([2-9]|[1-9]\\d+)")[1]));
                    case "item" -> items.add(check(v, n, numbers(21, 4, 5, 6)));
                    case "frame" -> frames.add(check(v, n, numbers(14, 1, 2, 3, 6, 7, 8, 9, 10, 11, 12)));
                    default -> throw new IOException(file + ":" + n + ": unknown record " + words[0]);
                }
            }
            if (loaddate == null || zipPassword == null) {
                throw new IOException(file + ": loaddate and zip_password are needed");
            }
            items.sort(Comparator.comparingInt(row -> Integer.parseInt(row[0])));
            frames.sort(Comparator.comparingInt(row -> Integer.parseInt(row[0])));
        }

        /** count column forms: whole numbers except the given text columns. */
        private static String[] numbers(int count, int... text) {
            String[] forms = new String[count];
            Arrays.fill(forms, "-?\\d+");
            for (int i : text) {
                forms[i] = "[^#,\\s]*";
            }
            return forms;
        }

        /** The fields of one record, "-" read as empty, each of the given form. */
        private static String[] check(String[] v, int n, String... forms) throws IOException {
            if (v.length != forms.length) {
                throw new IOException("catalogue.txt:" + n + ": " + forms.length + " fields expected, " + v.length + " found");
            }
            for (int i = 0; i < v.length; i++) {
                v[i] = v[i].equals("-") ? "" : v[i];
                if (!v[i].matches(forms[i])) {
                    throw new IOException("catalogue.txt:" + n + ": field " + (i + 1) + " '" + v[i] + "' is not " + forms[i]);
                }
            }
            return v;
        }
    }

    /** One request: its query and form fields (url-encoded or multipart) and the file name after a folder path. */
    private static final class Call {
        private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final String file;

        Call(HttpExchange exchange, String file) throws IOException, Refusal {
            this.file = file;
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = Objects.toString(exchange.getRequestHeaders().getFirst("Content-Type"), "");
            form(exchange.getRequestURI().getRawQuery());
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            }
        }

        private void form(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }

        private void multipart(byte[] body, String boundary) throws Refusal {
            String all = "\r\n" + new String(body, ISO_8859_1);
            String delimiter = "\r\n--" + boundary;
            int at = all.indexOf(delimiter);
            while (at >= 0 && !all.startsWith("--", at + delimiter.length())) {
                int head = at + delimiter.length() + 2;
                int content = all.indexOf("\r\n\r\n", head) + 4;
                int end = content < 4 ? -1 : all.indexOf(delimiter, content);
                if (end < 0) {
                    throw new Refusal(400, "bad multipart body");
                }
                String headers = all.substring(head, content);
                byte[] value = all.substring(content, end).getBytes(ISO_8859_1);
                Matcher name = NAME.matcher(headers);
                if (name.find()) {
                    boolean isFile = headers.contains("filename=");
                    fields.put(name.group(1), isFile ? "(" + value.length + " bytes)" : new String(value, UTF_8));
                    if (isFile) {
                        files.put(name.group(1), value);
                    }
                }
                at = end;
            }
        }

        String field(String name) throws Refusal {
            String value = fields.get(name);
            if (value == null || value.isEmpty()) {
                throw new Refusal(400, name + " missing");
            }
            return value;
        }

        int number(String name) throws Refusal {
            try {
                return Integer.parseInt(field(name));
            } catch (NumberFormatException e) {
                throw new Refusal(400, name + " is not a number");
            }
        }
    }
}
