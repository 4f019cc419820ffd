package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Wi-Fi dash cam (a device), run in-process by the tests.
 *
 * HTTP on host:80: commands GET /?custom=1&cmd=NNNN[&par=N|&str=S], answered in XML from the
 * state below; the files of the media folder at /Novatek/Movie/NAME or /Novatek/Photo/NAME (JPG):
 * GET (Range: bytes=N- gives 206), ?custom=1&cmd=4001 (a JPEG thumbnail), ?custom=1&cmd=4005
 * (Width,Height[,FrameRate],Length); a POST stores a firmware. Unknown commands: Status -256.
 * Notify socket on host:3333: pushEvent sends one {@code <Function><Status>N</Status></Function>}
 * to the app that connected. The live links (2019) take a player's connection on host:554 (RTSP,
 * the movie link) and host:8192 (HTTP, the photo link) and close it: no frames are sent.
 *
 * API: start(host, mediaFolder) / stop(); addFile(name, bytes, locked) (locked = ATTR 33, kept by
 * 4003/4004); pushEvent(status); the public fields: settings (what 3014 reports, changed by the
 * setters), lastValue (the last par or str of each command), recording, recStart (2016 answers the
 * seconds since, within the 2003 loop length; 2017 takes a photo while recording), freePhotos, cardStatus
 * (3024), cardFull (2001 and 1001 answer -11), battery, ssid, password, date, time, version,
 * firmware, sessionOpen, hung (HTTP requests wait without an answer while it is set), rate (the
 * pace of file bodies, bytes a second).
 */
public class CameraStandIn {

    /** Bytes a second of a recording, which gives 4005's length and 2009's free recording time. */
    static final long BYTE_RATE = 1 << 20;
    static final long CARD_BYTES = 32L << 30;
    static final String[][] SIZES = {{"1080P", "1920*1080", "30"}, {"720P", "1280*720", "30"}, {"480P", "848*480", "30"}};
    static final Map<String, List<String>> MENU = new TreeMap<>();
    static final String DEFAULTS = "1002=0 2002=0 2003=1 2004=0 2005=6 2006=0 2007=1 2008=1 2011=2 2012=1 3007=0 3008=0 3009=0 3028=0";
    static final List<String> ACK = Arrays.asList("2015", "3002", "3018", "3021", "3023", "3032", "3033", "3034");

    static {
        MENU.put("1002", Arrays.asList("12M", "8M", "5M", "3M"));
        MENU.put("2003", Arrays.asList("OFF", "1MIN", "2MIN", "3MIN", "5MIN", "10MIN"));
        MENU.put("3028", Arrays.asList("FRONT", "REAR", "PIP"));
    }

    public final Map<String, String> settings = Collections.synchronizedMap(new TreeMap<>());
    public final Map<String, String> lastValue = Collections.synchronizedMap(new HashMap<>());
    public volatile boolean recording, cardFull, hung, sessionOpen = true;
    public volatile int freePhotos = 500;
    /** The Wi-Fi's pace for file bodies, in bytes a second (0: as fast as the link goes). */
    public volatile int rate;
    public volatile String cardStatus = "1", battery = "5", ssid = "DashCam", password = "12345678";
    public volatile String date, time, mode = "1", version = "DC-1.0";
    public volatile byte[] firmware;

    private final String host;
    private final File media;
    private final Set<String> locked = Collections.synchronizedSet(new HashSet<>());
    private HttpServer http;
    private ExecutorService pool;
    private final List<ServerSocket> servers = new ArrayList<>();
    private volatile Socket client;
    /** Every connection taken on the notify socket; a camera that stops drops them all. */
    private final List<Socket> notifyClients = new CopyOnWriteArrayList<>();
    public volatile long recStart;
    private int photoCount;

    private CameraStandIn(String host, File mediaFolder) {
        this.host = host;
        this.media = mediaFolder;
        reset();
    }

    public static CameraStandIn start(String host, File mediaFolder) throws IOException {
        CameraStandIn cam = new CameraStandIn(host, mediaFolder);
        mediaFolder.mkdirs();
        cam.pool = Executors.newCachedThreadPool();
        cam.http = HttpServer.create(new InetSocketAddress(host, 80), 0);
        cam.http.createContext("/", cam::handle);
        cam.http.setExecutor(cam.pool);
        cam.http.start();
        cam.listen(3333, socket -> {
            cam.notifyClients.add(socket);
            cam.client = socket;
        });
        cam.listen(554, Socket::close);
        cam.listen(8192, Socket::close);
        return cam;
    }

    private interface Accept {
        void take(Socket socket) throws IOException;
    }

    private void listen(int port, Accept accept) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        servers.add(server);
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    accept.take(server.accept());
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public void stop() throws IOException {
        http.stop(0);
        for (ServerSocket server : servers) {
            server.close();
        }
        for (Socket socket : notifyClients) {
            socket.close();
        }
        pool.shutdownNow();
    }

    public File addFile(String name, byte[] data, boolean isLocked) throws IOException {
        File f = new File(media, name);
        Files.write(f.toPath(), data);
        if (isLocked) {
            locked.add(name);
        }
        return f;
    }

    /** Sends one event to the connected app (waiting up to 5 s for it to connect), then leaves it 100 ms. */
    public synchronized void pushEvent(int status) throws Exception {
        for (int i = 0; client == null && i < 50; i++) {
            Thread.sleep(100);
        }
        if (client == null) {
            throw new IllegalStateException("no app on the notify socket");
        }
        OutputStream out = client.getOutputStream();
        out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Function><Cmd>3020</Cmd><Status>" + status
                + "</Status></Function>").getBytes(StandardCharsets.UTF_8));
        out.flush();
        Thread.sleep(100);
    }

    private void reset() {
        settings.clear();
        for (String pair : DEFAULTS.split(" ")) {
            settings.put(pair.substring(0, 4), pair.substring(5));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            while (hung) {
                Thread.sleep(50);
            }
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                int eq = kv.indexOf('=');
                q.put(eq < 0 ? kv : kv.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
            String path = ex.getRequestURI().getPath();
            String cmd = q.getOrDefault("cmd", "");
            if ("POST".equals(ex.getRequestMethod())) {
                firmware = ex.getRequestBody().readAllBytes();
                reply(ex, 200, fn("", "0", ""));
            } else if (path.equals("/") || path.equals("/test.htm")) {
                reply(ex, 200, answer(cmd, q.containsKey("par") ? q.get("par") : q.get("str")));
            } else {
                File f = new File(media, path.substring(path.lastIndexOf('/') + 1));
                if (!f.isFile()) {
                    reply(ex, 404, fn(cmd, "-1", ""));
                } else if (cmd.equals("4001")) {
                    send(ex, 200, "image/jpeg", jpeg(f, 160));
                } else if (cmd.equals("4005")) {
                    reply(ex, 200, fn(cmd, "0", "<String>" + info(f) + "</String>"));
                } else {
                    download(ex, f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private String answer(String cmd, String arg) throws IOException {
        if (arg != null) {
            lastValue.put(cmd, arg);
        }
        switch (cmd) {
            case "1001": return takePhoto(cmd);
            case "1003": return value(cmd, freePhotos);
            case "2001":
                if ("1".equals(arg) && cardFull) {
                    return fn(cmd, "-11", "");
                }
                recording = "1".equals(arg);
                recStart = System.currentTimeMillis();
                return fn(cmd, "0", "");
            case "2009": return value(cmd, freeBytes() / BYTE_RATE);
            case "2016": return value(cmd, recording ? loopTime((System.currentTimeMillis() - recStart) / 1000) : 0);
            case "2017": return recording ? takePhoto(cmd) : fn(cmd, "-1", "");
            case "2019": return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><LIST><MovieLiveViewLink>rtsp://" + host
                    + "/xxx.mov</MovieLiveViewLink><PhotoLiveViewLink>http://" + host + ":8192</PhotoLiveViewLink></LIST>";
            case "3001": mode = arg; return fn(cmd, "0", "");
            case "3003": ssid = arg; return fn(cmd, "0", "");
            case "3004": password = arg; return fn(cmd, "0", "");
            case "3005":
            case "3006":
                if (arg == null || !arg.matches(cmd.equals("3005") ? "\\d{4}-\\d{1,2}-\\d{1,2}" : "\\d{1,2}:\\d{1,2}:\\d{1,2}")) {
                    return fn(cmd, "-1", "");
                }
                if (cmd.equals("3005")) {
                    date = arg;
                } else {
                    time = arg;
                }
                return fn(cmd, "0", "");
            case "3010": return deleteAll(true);
            case "3011": reset(); return fn(cmd, "0", "");
            case "3012": return fn(cmd, "0", "<String>" + version + "</String>");
            case "3013": return fn(cmd, firmware == null ? "-1" : "0", "");
            case "3014":
                StringBuilder map = new StringBuilder();
                Map<String, String> all = new TreeMap<>(settings);
                all.put("2016", recording ? "1" : "0");
                all.forEach((k, v) -> map.append("<Cmd>").append(k).append("</Cmd><Status>").append(v).append("</Status>"));
                return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Function>" + map + "</Function>";
            case "3015": return fileList();
            case "3016": return fn(cmd, sessionOpen ? "0" : "-22", "");
            case "3017": return value(cmd, freeBytes());
            case "3019": return value(cmd, battery);
            case "3024": return value(cmd, cardStatus);
            case "3026": return fn(cmd, "0", "<String>http://" + host + "/FW96658A.bin</String>");
            case "3029": return list("<SSID>" + esc(ssid) + "</SSID><PASSPHRASE>" + esc(password) + "</PASSPHRASE>");
            case "3030":
                StringBuilder sizes = new StringBuilder();
                for (int i = 0; i < SIZES.length; i++) {
                    sizes.append("<Item><Name>").append(SIZES[i][0]).append("</Name><Index>").append(i).append("</Index><Size>")
                            .append(SIZES[i][1]).append("</Size><FrameRate>").append(SIZES[i][2]).append("</FrameRate><Type>4</Type></Item>");
                }
                return list(sizes.toString());
            case "3031":
                StringBuilder menu = new StringBuilder();
                MENU.forEach((c, ids) -> {
                    menu.append("<Item><Cmd>").append(c).append("</Cmd><MenuList>");
                    for (int i = 0; i < ids.size(); i++) {
                        menu.append("<Option><Index>").append(i).append("</Index><Id>").append(ids.get(i)).append("</Id></Option>");
                    }
                    menu.append("</MenuList></Item>");
                });
                return list(menu.toString());
            case "3035": sessionOpen = true; return fn(cmd, "0", "");
            case "3036": sessionOpen = false; return fn(cmd, "0", "");
            case "3037": return value(cmd, mode);
            case "4003":
                String name = arg == null ? "" : arg.substring(arg.lastIndexOf('\\') + 1);
                boolean gone = !locked.contains(name) && new File(media, name).delete();
                return fn(cmd, gone ? "0" : "-1", "");
            case "4004": return deleteAll(false);
            default:
                if (settings.containsKey(cmd) && arg != null) {
                    settings.put(cmd, arg);
                } else if (!ACK.contains(cmd)) {
                    return fn(cmd, "-256", "");
                }
                return fn(cmd, "0", "");
        }
    }

    /** A recording's time counts within its loop file: 2003 gives the loop length (OFF: one file). */
    private long loopTime(long seconds) {
        String loop = MENU.get("2003").get(Integer.parseInt(settings.getOrDefault("2003", "0")));
        return "OFF".equals(loop) ? seconds : seconds % (Integer.parseInt(loop.replace("MIN", "")) * 60);
    }

    private String takePhoto(String cmd) throws IOException {
        if (cardFull || freePhotos <= 0) {
            return fn(cmd, "-11", "");
        }
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date()) + String.format("_%03d.JPG", ++photoCount);
        Files.write(new File(media, name).toPath(), jpeg(null, 640));
        freePhotos--;
        return fn(cmd, "0", "<File><NAME>" + name + "</NAME><FPATH>" + fpath(name) + "</FPATH></File><FREEPICNUM>"
                + freePhotos + "</FREEPICNUM>");
    }

    private String deleteAll(boolean format) {
        for (File f : files()) {
            if (format || !locked.contains(f.getName())) {
                f.delete();
            }
        }
        return fn(format ? "3010" : "4004", "0", "");
    }

    private File[] files() {
        File[] files = media.listFiles(File::isFile);
        Arrays.sort(files);
        return files;
    }

    private long freeBytes() {
        long used = 0;
        for (File f : files()) {
            used += f.length();
        }
        return CARD_BYTES - used;
    }

    private static String fpath(String name) {
        return "A:\\Novatek\\" + (name.toUpperCase().endsWith(".JPG") ? "Photo" : "Movie") + "\\" + name;
    }

    private String fileList() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        for (File f : files()) {
            sb.append("<ALLFile><File><NAME>").append(esc(f.getName())).append("</NAME><FPATH>").append(esc(fpath(f.getName())))
                    .append("</FPATH><SIZE>").append(f.length()).append("</SIZE><TIMECODE>").append(f.lastModified() / 1000)
                    .append("</TIMECODE><TIME>").append(fmt.format(new Date(f.lastModified()))).append("</TIME><ATTR>")
                    .append(locked.contains(f.getName()) ? "33" : "32").append("</ATTR></File></ALLFile>\n");
        }
        return sb.append("</LIST>").toString();
    }

    /** A photo's size from its pixels; a movie's from the movie size (2002) and its length from BYTE_RATE. */
    private String info(File f) throws IOException {
        if (f.getName().toUpperCase().endsWith(".JPG")) {
            BufferedImage img = ImageIO.read(f);
            return "Width:" + (img == null ? 0 : img.getWidth()) + ",Height:" + (img == null ? 0 : img.getHeight()) + ",Length:0";
        }
        String[] size = SIZES[Math.min(Integer.parseInt(settings.get("2002")), SIZES.length - 1)];
        String[] wh = size[1].split("\\*");
        return "Width:" + wh[0] + ",Height:" + wh[1] + ",FrameRate:" + size[2] + ",Length:" + f.length() / BYTE_RATE;
    }

    /** A JPEG width pixels wide: the photo scaled down, or (a movie, or no file) a plain 16:9 picture. */
    private static byte[] jpeg(File f, int width) throws IOException {
        BufferedImage src = f == null ? null : ImageIO.read(f);
        int height = src == null ? width * 9 / 16 : Math.max(1, src.getHeight() * width / src.getWidth());
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3060A0));
        g.fillRect(0, 0, width, height);
        if (src != null) {
            g.drawImage(src, 0, 0, width, height, null);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private void download(HttpExchange ex, File f) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        long len = f.length();
        long from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Math.min(len, Long.parseLong(range.substring(6, range.indexOf('-'))));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(range != null ? 206 : 200, len - from == 0 ? -1 : len - from);
        try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.skip(from);
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) != -1; ) {
                out.write(chunk, 0, n);
                if (rate > 0) {
                    out.flush();
                    Thread.sleep(n * 1000L / rate);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String fn(String cmd, String status, String more) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Function><Cmd>" + cmd + "</Cmd><Status>" + status + "</Status>"
                + more + "</Function>";
    }

    private static String value(String cmd, Object value) {
        return fn(cmd, "0", "<Value>" + value + "</Value>");
    }

    private static String list(String items) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><LIST>" + items + "</LIST>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange ex, int code, String xml) throws IOException {
        send(ex, code, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
