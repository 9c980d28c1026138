/*
 * Stand-in for the car camera (the Wi-Fi dash camera device the app pairs with). It is not the
 * device and no code of it: a plain Java program (JDK only) that keeps its own state and answers
 * from it in the XML the app's parsers read.
 *
 * It serves, on the loopback address only:
 *  - HTTP 127.0.0.1:80: commands "/?custom=1&cmd=N[&par=P|&str=S]" (settings by command number,
 *    mode, recording (a stopped recording leaves a clip in CARDV/MOVIE), photos, the memory card,
 *    SSID, PIP, sensor read-outs, the four tires of the tire-pressure unit); the card's files
 *    under "/CARDV/..." (bytes, "?custom=1&cmd=4001" a thumbnail, "?custom=1&cmd=4005" file
 *    info); a still frame at the live-view links. A command it does not know gets Status -256.
 *  - TCP 127.0.0.1:3333: the event socket. Pushes 3020 (Status 8 recording started, 9 stopped)
 *    and a 2020 tick every second while recording; answers each heartbeat with a 3016 frame.
 * The card is a folder holding CARDV/MOVIE, CARDV/EMR and CARDV/PHOTO.
 *
 * Tests and the start command start it in-process; it also runs alone:
 *   java -cp <classes> standin.CameraStandIn [files folder]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class CameraStandIn {
    public static final int HTTP_PORT = 80;
    public static final int EVENT_PORT = 3333;
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
    private static final String[] FOLDERS = {"MOVIE", "EMR", "PHOTO"};
    private static final long CARD_BYTES = 8L << 30;        // an 8 GB card
    private static final long MOVIE_BYTES_PER_SEC = 1L << 20;
    private static final long PHOTO_BYTES = 1L << 20;
    private static final String[] OFF_ON = {"OFF", "ON"};
    private static final long FRAME_GAP_MS = 200;

    /** Menu (3031): the options of each list setting, by command number; index = position. */
    private static final Map<Integer, String[]> MENU = new TreeMap<>();
    /** Status (3014) settings and their defaults, by command number; 2016 is added live. */
    private static final Map<Integer, String> STATUS_DEFAULTS = new LinkedHashMap<>();
    static {
        MENU.put(1002, new String[]{"12M", "8M", "5M"});
        MENU.put(1007, new String[]{"Auto", "Daylight", "Cloudy", "Tungsten", "Fluorescent"});
        MENU.put(2002, new String[]{"1080P", "720P"});
        MENU.put(2003, new String[]{"OFF", "3MIN", "5MIN"});
        MENU.put(2005, new String[]{"+2.0", "+1.3", "+0.7", "0.0", "-0.7", "-1.3", "-2.0"});
        MENU.put(2011, new String[]{"OFF", "LOW", "MED", "HIGH"});
        MENU.put(2024, new String[]{"Fine", "Normal", "Economy"});
        MENU.put(3007, new String[]{"OFF", "1MIN", "3MIN"});
        MENU.put(3008, new String[]{"English", "Chinese", "Traditional Chinese"});
        MENU.put(3009, new String[]{"NTSC", "PAL"});
        MENU.put(3025, new String[]{"50Hz", "60Hz"});
        MENU.put(5012, new String[]{"Strong", "Normal", "Soft"});
        MENU.put(5013, new String[]{"Auto", "100", "200", "400"});
        MENU.put(5014, new String[]{"Low", "Medium", "High"});
        MENU.put(8005, new String[]{"Off", "1", "2", "3"});
        MENU.put(8103, new String[]{"OFF", "LOW", "HIGH"});
        MENU.put(8104, new String[]{"Color", "B&W"});
        MENU.put(8105, new String[]{"1", "2", "3"});
        MENU.put(8106, new String[]{"1", "2", "3"});
        MENU.put(8130, new String[]{"OFF", "1S", "5S", "10S"});
        MENU.put(8131, new String[]{"MP4", "TS"});
        for (int cmd : new int[]{2004, 2006, 2007, 2008, 2012, 5010, 5016, 8101, 8102, 8107, 8108,
                8109, 8120, 8134, 8135, 8136}) {
            MENU.put(cmd, OFF_ON);
        }
        int[][] defaults = {{8101, 1}, {8107, 1}, {8108, 1}, {8109, 1}, {8120, 1}, {8135, 0},
                {8102, 0}, {8103, 0}, {8104, 0}, {8105, 1}, {8106, 1}, {2012, 1}, {2002, 0},
                {1002, 0}, {8130, 0}, {2006, 0}, {5010, 0}, {2023, 0}, {2004, 1}, {2003, 1},
                {8131, 0}, {2008, 1}, {1007, 0}, {5014, 1}, {3025, 0}, {8134, 0}, {8136, 0},
                {2007, 1}, {2005, 3}, {3008, 0}, {5016, 1}, {3007, 0}, {2024, 0}, {5012, 1},
                {5013, 0}, {2011, 2}, {3009, 0}, {8005, 0}};
        for (int[] d : defaults) {
            STATUS_DEFAULTS.put(d[0], String.valueOf(d[1]));
        }
    }

    private File root;
    private final Map<Integer, String> settings = new HashMap<>();
    private final Map<Integer, String> sensors = new HashMap<>();
    private final int[][] tires = new int[4][];
    private final int[] limits = new int[3];
    private boolean recording;
    private long recordingSince;
    private boolean cardIn;
    private int fileCount;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private HttpServer http;
    private ServerSocket eventServer;
    /** Connected event sockets and when each was last written to. */
    private final Map<Socket, Long> eventClients = new ConcurrentHashMap<>();
    private ScheduledExecutorService ticker;
    private ScheduledFuture<?> ticks;

    public CameraStandIn(File root) {
        reset(root);
    }

    public static void main(String[] args) throws IOException {
        CameraStandIn camera = new CameraStandIn(new File(args.length > 0 ? args[0] : "camera-files"));
        camera.start();
        System.out.println("camera stand-in: http://127.0.0.1:" + HTTP_PORT + "/ and events on 127.0.0.1:"
                + EVENT_PORT + ", files in " + camera.root().getAbsolutePath());
    }

    // ---- life cycle ----

    /** Binds both ports or neither (a BindException leaves nothing open). */
    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try {
            http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 50);
            eventServer = new ServerSocket();
            eventServer.setReuseAddress(true);
            eventServer.bind(new InetSocketAddress(loopback, EVENT_PORT));
        } catch (IOException e) {
            stop();
            throw e;
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(CameraStandIn::daemon));
        http.start();
        ServerSocket server = eventServer;
        daemon(() -> acceptEvents(server)).start();
        ticker = Executors.newSingleThreadScheduledExecutor(CameraStandIn::daemon);
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (ticker != null) {
            ticker.shutdownNow();
            ticker = null;
        }
        close(eventServer);
        for (Socket s : eventClients.keySet()) {
            close(s);
        }
        eventClients.clear();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "camera-standin");
        t.setDaemon(true);
        return t;
    }

    /** Fresh default state on a new files folder. Connected event sockets stay open. */
    public synchronized void reset(File root) {
        this.root = root;
        for (String folder : FOLDERS) {
            new File(root, "CARDV/" + folder).mkdirs();
        }
        settings.clear();
        settings.putAll(STATUS_DEFAULTS);
        settings.put(3001, "1");            // mode: 0 photo, 1 movie, 2 playback
        settings.put(3012, "SI-CAM V1.0.3"); // firmware version
        settings.put(3019, "0");            // battery: full
        settings.put(3028, "0");            // PIP
        settings.put(3003, "CARDV-STANDIN"); // SSID
        settings.put(3004, "12345678");     // passphrase
        setRecording(false);
        cardIn = true;
        fileCount = 0;
        setTire(1, 300, 25);
        setTire(0, 280, 24);
        setTire(2, 290, 26);
        unpairTire(3);
        limits[0] = 350;
        limits[1] = 200;
        limits[2] = 80;
        // These sensor read-outs stay fixed until setSensor changes them, whereas a real camera's
        // sensor read-outs change as they are measured.
        setSensor(8111, "N22.5431,E114.0579");
        setSensor(8117, "NE:45");
        setSensor(8118, "101.3kPa,120m,25C");
        setSensor(8119, "2,-1");
        setSensor(8110, "12.5m");
        requests.clear();
    }

    // ---- state the starting code may read or set ----

    public synchronized File root() {
        return root;
    }

    public synchronized String setting(int cmd) {
        return cmd == 2016 ? (recording ? "1" : "0") : settings.get(cmd);
    }

    public synchronized void setSetting(int cmd, String value) {
        settings.put(cmd, value);
    }

    public synchronized boolean recording() {
        return recording;
    }

    public synchronized void setCardIn(boolean in) {
        cardIn = in;
    }

    /** 0 left back, 1 left front, 2 right front, 3 right back; pairs the tire. */
    public synchronized void setTire(int index, int kpa, int celsius) {
        tires[index] = new int[]{kpa, celsius};
    }

    public synchronized void unpairTire(int index) {
        tires[index] = null;
    }

    public synchronized int[] tire(int index) {
        return tires[index] == null ? null : tires[index].clone();
    }

    /** {upperKpa, lowerKpa, upperCelsius} */
    public synchronized int[] limits() {
        return limits.clone();
    }

    public synchronized void setSensor(int cmd, String text) {
        sensors.put(cmd, text);
    }

    /** Query strings received, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String query = ex.getRequestURI().getQuery();
            String path = ex.getRequestURI().getPath();
            if (query != null) {
                requests.add(query);
            }
            Map<String, String> params = params(ex.getRequestURI().getRawQuery());
            String cmdText = params.get("cmd");
            if (path.startsWith("/CARDV/")) {
                File file = fileAt(path);
                if (file == null || !file.isFile()) {
                    send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else if ("4001".equals(cmdText)) {
                    send(ex, 200, "image/jpeg", jpeg(file.getName(), file, 160, 120));
                } else if ("4005".equals(cmdText)) {
                    send(ex, 200, "text/xml", xml(reply(4005, 0, null,
                            file.getName() + "," + file.length() + "," + time(file))));
                } else {
                    send(ex, 200, contentType(file), Files.readAllBytes(file.toPath()));
                }
            } else if (path.startsWith("/live/")) {
                send(ex, 200, "image/jpeg", jpeg(recording() ? "REC" : "LIVE", null, 320, 180));
            } else if (cmdText != null) {
                String body;
                try {
                    body = command(Integer.parseInt(cmdText), params.get("par"), params.get("str"), host(ex));
                } catch (RuntimeException e) {
                    body = reply(parseOr(cmdText), -1, null, null);
                }
                send(ex, 200, "text/xml", xml(body));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static int parseOr(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(name, URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String host(HttpExchange ex) {
        InetSocketAddress local = ex.getLocalAddress();
        String host = local.getAddress().getHostAddress();
        return local.getPort() == 80 ? host : host + ":" + local.getPort();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] xml(String body) {
        return (XML + body).getBytes(StandardCharsets.UTF_8);
    }

    /** One command; every reply is built from the state. */
    private synchronized String command(int cmd, String par, String str, String host) throws IOException {
        switch (cmd) {
            case 2001:  // record: par 1 starts, anything else stops
                if ("1".equals(par) && !cardIn) {
                    return reply(cmd, -1, null, null);
                }
                if (!"1".equals(par)) {
                    saveClip();
                }
                setRecording("1".equals(par));
                return reply(cmd, 0, null, null);
            case 2016:  // record time so far, in seconds
                return reply(cmd, 0, String.valueOf(recordedSeconds()), null);
            case 1001:
            case 2017:  // photo; 2017 while recording
                return photo(cmd);
            case 3014:
                return status();
            case 3031:
                return menu();
            case 3030:
                return movieSizes();
            case 3015:
                return fileList();
            case 3029:
                return "<LIST><SSID>" + esc(settings.get(3003)) + "</SSID><PASSPHRASE>"
                        + esc(settings.get(3004)) + "</PASSPHRASE></LIST>";
            case 2019:
                return "<LIST><MovieLiveViewLink>http://" + host + "/live/movie</MovieLiveViewLink>"
                        + "<PhotoLiveViewLink>http://" + host + "/live/photo</PhotoLiveViewLink></LIST>";
            case 3012:
                return reply(cmd, 0, null, settings.get(3012));
            case 3019:
                return reply(cmd, 0, settings.get(3019), null);
            case 3024:
                return reply(cmd, 0, cardIn ? "1" : "0", null);
            case 3017:
                return reply(cmd, 0, String.valueOf(freeBytes()), null);
            case 2009:
                return reply(cmd, 0, String.valueOf(freeBytes() / MOVIE_BYTES_PER_SEC), null);
            case 1003:
                return reply(cmd, 0, String.valueOf(freeBytes() / PHOTO_BYTES), null);
            case 3016:
                return reply(cmd, 0, settings.get(3001), null);
            case 3035:
                return reply(cmd, 0, settings.get(3028), null);
            case 8110:
            case 8111:
            case 8117:
            case 8118:
            case 8119:
                return reply(cmd, 0, null, sensors.get(cmd));
            case 4003:
                File file = str == null ? null : fileAt(str.substring(str.indexOf(':') + 1).replace('\\', '/'));
                return reply(cmd, file != null && file.isFile() && file.delete() ? 0 : -1, null, null);
            case 4004:
            case 3010:  // delete all / format the card
                if (!cardIn) {
                    return reply(cmd, -1, null, null);
                }
                // Formatting here only deletes the entries directly inside the three card folders,
                // and does nothing to any other files; a real format rebuilds the card's file
                // system and so removes everything on it.
                for (String folder : FOLDERS) {
                    File[] files = new File(root, "CARDV/" + folder).listFiles();
                    for (File f : files == null ? new File[0] : files) {
                        f.delete();
                    }
                }
                return reply(cmd, 0, null, null);
            case 3007:
                if ("99".equals(par)) {     // shut the camera down now; the timer setting stays
                    saveClip();
                    setRecording(false);
                    return reply(cmd, 0, null, null);
                }
                return store(cmd, cmd, par);
            case 5015:  // frequency is set by 5015 and reported as 3025
                return store(cmd, 3025, par);
            case 3011:  // system reset: default settings, files kept
                settings.putAll(STATUS_DEFAULTS);
                return reply(cmd, 0, null, null);
            case 3002: case 3018: case 3021: case 3023:
                return reply(cmd, 0, null, null);
            case 3001: case 3003: case 3004: case 3005: case 3006: case 3028: case 3032: case 3033:
            case 2015: case 2031: case 8037:
                return store(cmd, cmd, par != null ? par : str);
            case 8052:  // pair a tire; a new one reads between the limits
                int pair = Integer.parseInt(str.trim());
                if (tires[pair] == null) {
                    tires[pair] = new int[]{(limits[0] + limits[1]) / 2, 25};
                }
                return reply(cmd, 0, null, null);
            case 8054:  // limits: "0-hh" upper kPa/10, "1-hh" lower kPa/10, "2-hh" upper °C
                int which = Integer.parseInt(str.substring(0, str.indexOf('-')));
                int value = Integer.parseInt(str.substring(str.indexOf('-') + 1), 16);
                limits[which] = which == 2 ? value : value * 10;
                return reply(cmd, 0, null, null);
            case 8056:
                return reply(cmd, 0, null, null, String.format("%02X%02X%02X", limits[0] / 10, limits[1] / 10, limits[2]));
            case 8057:
                String[] data = new String[4];
                for (int i = 0; i < 4; i++) {
                    int[] t = tires[i];
                    data[i] = t == null ? "" : String.format("%02X%02X%02X00", t[0] & 0xFF, t[0] >> 8 & 0xFF, t[1]);
                }
                return reply(cmd, 0, null, null, data);
            case 8058:  // swap two tires' readings: "0100" swaps 01 and 00
                int a = Integer.parseInt(str.substring(0, 2));
                int b = Integer.parseInt(str.substring(2, 4));
                int[] t = tires[a];
                tires[a] = tires[b];
                tires[b] = t;
                return reply(cmd, 0, null, null);
            default:
                if (STATUS_DEFAULTS.containsKey(cmd)) {
                    return store(cmd, cmd, par);
                }
                // not known here, firmware update (3013, 3026) and TV out (3022) among them
                return reply(cmd, -256, null, null);
        }
    }

    /** Stores a set command's par/str under key; replies as cmd. */
    private String store(int cmd, int key, String value) {
        if (value == null) {
            return reply(cmd, -1, null, null);
        }
        settings.put(key, value);
        return reply(cmd, 0, null, null);
    }

    private static String reply(int cmd, int status, String value, String string, String... data) {
        StringBuilder sb = new StringBuilder("<Function><Cmd>").append(cmd).append("</Cmd><Status>")
                .append(status).append("</Status>");
        if (value != null) {
            sb.append("<Value>").append(esc(value)).append("</Value>");
        }
        if (string != null) {
            sb.append("<String>").append(esc(string)).append("</String>");
        }
        for (int i = 0; i < data.length; i++) {
            sb.append("<Data").append(i).append('>').append(data[i]).append("</Data").append(i).append('>');
        }
        return sb.append("</Function>").toString();
    }

    private String status() {
        StringBuilder sb = new StringBuilder("<Function>");
        for (Integer cmd : STATUS_DEFAULTS.keySet()) {
            sb.append("<Cmd>").append(cmd).append("</Cmd><Status>").append(esc(settings.get(cmd))).append("</Status>");
        }
        sb.append("<Cmd>2016</Cmd><Status>").append(recording ? 1 : 0).append("</Status>");
        return sb.append("</Function>").toString();
    }

    private static String menu() {
        StringBuilder sb = new StringBuilder("<Function>");
        for (Map.Entry<Integer, String[]> item : MENU.entrySet()) {
            sb.append("<Item><Cmd>").append(item.getKey()).append("</Cmd><MenuList>");
            String[] options = item.getValue();
            for (int i = 0; i < options.length; i++) {
                sb.append("<Option><Index>").append(i).append("</Index><Id>").append(esc(options[i]))
                        .append("</Id></Option>");
            }
            sb.append("</MenuList></Item>");
        }
        return sb.append("</Function>").toString();
    }

    private static String movieSizes() {
        StringBuilder sb = new StringBuilder("<LIST>");
        String[] sizes = MENU.get(2002);
        for (int i = 0; i < sizes.length; i++) {
            sb.append("<Item><Name>").append(sizes[i]).append("</Name><Index>").append(i)
                    .append("</Index><Type>4</Type></Item>");
        }
        return sb.append("</LIST>").toString();
    }

    private String fileList() {
        StringBuilder sb = new StringBuilder("<LIST><ALLFile>");
        if (cardIn) {
            for (String folder : FOLDERS) {
                File[] files = new File(root, "CARDV/" + folder).listFiles(File::isFile);
                if (files == null) {
                    continue;
                }
                Arrays.sort(files);
                for (File f : files) {
                    sb.append("<File><NAME>").append(esc(f.getName())).append("</NAME><FPATH>A:\\CARDV\\")
                            .append(folder).append('\\').append(esc(f.getName())).append("</FPATH><SIZE>")
                            .append(f.length()).append("</SIZE><TIMECODE>").append(timecode(f))
                            .append("</TIMECODE><TIME>").append(time(f)).append("</TIME></File>");
                }
            }
        }
        return sb.append("</ALLFile></LIST>").toString();
    }

    private String photo(int cmd) throws IOException {
        if (!cardIn) {
            return reply(cmd, -1, null, null);
        }
        File file = newFile("PHOTO", "JPG");
        String name = file.getName();
        Files.write(file.toPath(), jpeg(name, null, 640, 360));
        String fpath = "A:\\CARDV\\PHOTO\\" + name;
        return "<Function><Cmd>" + cmd + "</Cmd><Status>0</Status><File><NAME>" + name + "</NAME><FPATH>"
                + fpath + "</FPATH></File><FREEPICNUM>" + freeBytes() / PHOTO_BYTES + "</FREEPICNUM></Function>";
    }

    /** A new file in CARDV/folder, named by the time and a count: 2026_0102_030405_001.JPG */
    private File newFile(String folder, String extension) {
        File file;
        do {
            file = new File(root, "CARDV/" + folder + "/"
                    + new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date())
                    + String.format("_%03d.", ++fileCount) + extension);
        } while (file.exists());
        return file;
    }

    /**
     * When recording, writes the clip into CARDV/MOVIE: an MP4 holding only its header (ftyp, and a
     * moov whose mvhd gives the recorded length in milliseconds); the stand-in records no frames.
     */
    private void saveClip() throws IOException {
        if (!recording) {
            return;
        }
        long now = System.currentTimeMillis();
        long macTime = now / 1000 + 2082844800L;    // seconds since 1904
        ByteBuffer mp4 = ByteBuffer.allocate(24 + 8 + 108);
        mp4.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        mp4.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        mp4.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0)
                .putInt((int) macTime).putInt((int) macTime).putInt(1000).putInt((int) (now - recordingSince))
                .putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            mp4.putInt(m);
        }
        mp4.put(new byte[24]).putInt(1);   // next track ID
        Files.write(newFile("MOVIE", "MP4").toPath(), mp4.array());
    }

    // ---- files ----

    /** The card file at "/CARDV/..." (or "CARDV/..."); null outside the card or with the card out. */
    private synchronized File fileAt(String path) {
        String rel = path.startsWith("/") ? path.substring(1) : path;
        if (!cardIn || !rel.startsWith("CARDV/") || rel.contains("..")) {
            return null;
        }
        return new File(root, rel);
    }

    private long freeBytes() {
        long used = 0;
        for (String folder : FOLDERS) {
            File[] files = new File(root, "CARDV/" + folder).listFiles();
            for (File f : files == null ? new File[0] : files) {
                used += f.length();
            }
        }
        // Free space is the fixed 8 GB less the sizes of the files in the three folders, with no
        // file-system overhead and whatever card is really meant, whereas a real camera reports
        // the inserted card's actual free space.
        return cardIn ? Math.max(0, CARD_BYTES - used) : 0;
    }

    private static String time(File f) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(f.lastModified()));
    }

    /** FAT date/time code of the file's modification time, as the card keeps it. */
    @SuppressWarnings("deprecation")
    private static long timecode(File f) {
        Date d = new Date(f.lastModified());
        return ((long) (d.getYear() + 1900 - 1980) << 25) | ((long) (d.getMonth() + 1) << 21)
                | ((long) d.getDate() << 16) | (d.getHours() << 11) | (d.getMinutes() << 5) | (d.getSeconds() / 2);
    }

    private static String contentType(File f) {
        String name = f.getName().toUpperCase();
        return name.endsWith(".JPG") ? "image/jpeg" : name.endsWith(".MP4") ? "video/mp4"
                : name.endsWith(".MOV") ? "video/quicktime" : "application/octet-stream";
    }

    /** A JPEG: the picture file scaled down when it is one, else a plain colour block named by label. */
    private static byte[] jpeg(String label, File source, int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        BufferedImage picture = null;
        try {
            picture = source != null ? ImageIO.read(source) : null;
        } catch (IOException e) {
            // not a picture: a movie gets the colour block
        }
        if (picture != null) {
            g.drawImage(picture, 0, 0, w, h, null);
        } else {
            // A movie, or any file ImageIO cannot read, gets a colour block with its label instead
            // of a picture taken from the clip, which a real camera's thumbnail would show.
            g.setColor(new Color(0x404040 | (label.hashCode() & 0x7F7F7F)));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.WHITE);
            g.drawString(label, 8, h / 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- recording and the event socket ----

    private void setRecording(boolean on) {
        if (on == recording) {
            return;
        }
        recording = on;
        recordingSince = System.currentTimeMillis();
        push("<Function><Cmd>3020</Cmd><Status>" + (on ? 8 : 9) + "</Status></Function>");
        if (ticks != null) {
            ticks.cancel(false);
            ticks = null;
        }
        if (on && ticker != null) {
            ticks = ticker.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
        }
    }

    private synchronized long recordedSeconds() {
        return recording ? (System.currentTimeMillis() - recordingSince) / 1000 : 0;
    }

    private void tick() {
        if (recording()) {
            push("<Function><Cmd>2020</Cmd><Status>" + recordedSeconds() + "</Status></Function>");
        }
    }

    private void acceptEvents(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                client.setTcpNoDelay(true);
                eventClients.put(client, 0L);
                daemon(() -> readEvents(client)).start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Any text a client sends is a heartbeat; each read gets one 3016 frame back. */
    private void readEvents(Socket client) {
        byte[] buffer = new byte[1024];
        try {
            InputStream in = client.getInputStream();
            while (in.read(buffer) > 0) {
                write(client, "<Function><Cmd>3016</Cmd><Status>0</Status></Function>");
            }
        } catch (IOException e) {
            // client gone
        }
        eventClients.remove(client);
        close(client);
    }

    private void push(String frame) {
        for (Socket client : eventClients.keySet()) {
            write(client, frame);
        }
    }

    /**
     * One frame in one write. The app reads a frame per read and drops the socket on two frames
     * read together, so frames to one client are kept FRAME_GAP_MS apart.
     */
    private void write(Socket client, String frame) {
        synchronized (client) {
            try {
                Long last = eventClients.get(client);
                long wait = last == null ? 0 : last + FRAME_GAP_MS - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                eventClients.replace(client, System.currentTimeMillis());
                OutputStream out = client.getOutputStream();
                out.write(frame.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException | InterruptedException e) {
                eventClients.remove(client);
                close(client);
            }
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
