/*
 * Stand-in for the MDVR recorder device: a TCP server on <address>:5677 (default 127.0.0.1) that
 * answers the client's XML commands (one request per connection, read up to </message>, reply,
 * close) and the "GET /?id=...&key=value" form used by the caching proxy (HTTP 200 header, then
 * the same answer). Every answer is computed from the request and the data folder:
 *
 *   device.properties    identity and status values: 1009, 1010 type 0 (sysinfo), 1015
 *   clip.h264            Annex-B H.264 clip; every frame stream (1001, 1004/1006 store=1) sends it
 *   clip.mp4             the same clip as MP4; a recording made by 1008 is a copy of it
 *   files/               recordings (.mp4, audio in a .g726 of the same base name beside) and
 *                        pictures (.jpg), named <yyyyMMdd>_<HHmmss>_<chn>_<startSec>_<endSec>_<N|A>.ext:
 *                        chn from 1, N normal / A alarm, times are local wall-clock seconds written
 *                        as if UTC (the client's convention; it splits the name with its extension,
 *                        so fields 3 and 4 must not be the last). The device path of a file is
 *                        /mnt/disk1/<name>; any path given by a request maps to files/<base name>.
 *   info/<type>.xml      1010 blocks: 1 imageset, 2 gsensorset, 4 diskset, 7 keyset
 *   settings/<type>.xml  1016 document per setting type: one <SETTYPE> element
 *   usb/                 present = a USB stick is plugged in (1004/1006 store=0 copy into it)
 *   upgrade/             files received by 1013
 *   control.log          1011 timeset/format, 1013 and 1019 commands, one line each
 *
 * 1011 and 1017 merge the received block into the stored one, element by element, because the
 * client sends only the changed entries of some settings. Run: java device.Recorder <dataFolder> [address]
 */
package device;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Recorder {

    public static final int PORT = 5677;
    static final String DEVICE_DIR = "/mnt/disk1/";

    static final String[] STATUS_KEYS = {"hwversion", "swversion", "mcuversion", "devid", "voltage",
            "temperature", "acc", "lock", "iostatus", "gsensor", "gps", "center1", "center2", "G4", "WIFI",
            "DiskArry"};
    static final String[] PRODUCT_KEYS = {"devid", "DevType", "VChnCount", "AChnCount", "InCount", "OutCount",
            "SerialCount", "DiskCount", "AuthRst", "DiskArry"};

    private final File mData;
    private final File mFiles;
    private final String mAddress;
    private final Set<Socket> mSockets = Collections.synchronizedSet(new HashSet<Socket>());
    private ServerSocket mServer;
    private Thread mAcceptor;
    /** Start of the running 1008 recording, -1 when not recording. */
    private long mRecordStart = -1;

    public Recorder(File dataDir, String address) {
        mData = dataDir;
        mFiles = new File(dataDir, "files");
        mAddress = address == null ? "127.0.0.1" : address;
    }

    public void start() throws IOException {
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress(mAddress, PORT));
        mAcceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mServer.isClosed()) {
                    try {
                        final Socket s = mServer.accept();
                        mSockets.add(s);
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "recorder-conn");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "recorder-" + mAddress);
        mAcceptor.setDaemon(true);
        mAcceptor.start();
    }

    public void stop() {
        try {
            if (mServer != null) {
                mServer.close();
            }
            synchronized (mSockets) {
                for (Socket s : mSockets) {
                    s.close();
                }
            }
            if (mAcceptor != null) {
                mAcceptor.join(2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java device.Recorder <dataFolder> [address]");
            System.exit(2);
        }
        Recorder recorder = new Recorder(new File(args[0]), args.length > 1 ? args[1] : null);
        recorder.start();
        System.out.println("recorder on " + recorder.mAddress + ":" + PORT + ", data " + args[0]);
        recorder.mAcceptor.join();
    }

    private void serve(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String request = readRequest(in);
            if (request.startsWith("GET ")) {
                Map<String, String> r = query(request);
                out.write("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                handle(r.get("id"), r, null, in, out);
            } else if (request.length() > 0) {
                Element root = parse(request.getBytes(StandardCharsets.ISO_8859_1)).getDocumentElement();
                Map<String, String> r = new HashMap<>();
                Element body = first(root, "body");
                if ("cmd".equals(root.getTagName())) {
                    // legacy <cmd op="getfile"><file path="..."/></cmd> and a newline: raw file bytes
                    in.read();
                    Element file = first(root, "file");
                    if ("getfile".equals(root.getAttribute("op")) && file != null) {
                        r.put("file", file.getAttribute("path"));
                        handle("1004", r, null, in, out);
                    }
                } else if (body != null) {
                    for (Element e : children(body)) {
                        if (!r.containsKey(e.getTagName())) {
                            r.put(e.getTagName(), e.getTextContent());
                        }
                    }
                    Element head = first(root, "head");
                    Element id = head == null ? null : first(head, "id");
                    handle(id == null ? null : id.getTextContent().trim(), r, body, in, out);
                }
            }
            out.flush();
        } catch (Exception e) {
            // client went away or sent something unreadable: just close
        } finally {
            mSockets.remove(s);
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Reads up to </message> or </cmd>, or for HTTP up to the blank line. Bytes kept as ISO-8859-1. */
    private static String readRequest(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            b.append((char) c);
            boolean http = b.length() >= 4 && b.substring(0, 4).equals("GET ");
            if (http ? endsWith(b, "\r\n\r\n") || endsWith(b, "\n\n") : endsWith(b, "</message>") || endsWith(b, "</cmd>")) {
                break;
            }
        }
        return b.toString();
    }

    private static boolean endsWith(StringBuilder b, String s) {
        return b.length() >= s.length() && b.substring(b.length() - s.length()).equals(s);
    }

    private static Map<String, String> query(String request) throws IOException {
        Map<String, String> r = new HashMap<>();
        String line = request.substring(4, request.indexOf('\n'));
        int space = line.indexOf(' ');
        String target = space < 0 ? line.trim() : line.substring(0, space);
        int q = target.indexOf('?');
        if (q >= 0) {
            for (String kv : target.substring(q + 1).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    r.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return r;
    }

    private void handle(String id, Map<String, String> r, Element body, InputStream in, OutputStream out)
            throws Exception {
        if (id == null) {
            return;
        }
        switch (id) {
            case "1001":
                Frames.live(out, clipUnits(), channel(intOf(r, "chn", 1)));
                break;
            case "1002":
                capture(id, r, out);
                break;
            case "1003":
                reply(out, id, fileList(r));
                break;
            case "1004":
            case "1006":
                download(id, r, out);
                break;
            case "1005":
                reply(out, id, tag("result", delete(body) ? 0 : 1));
                break;
            case "1008":
                reply(out, id, record(r));
                break;
            case "1009":
                reply(out, id, status());
                break;
            case "1010":
                reply(out, id, deviceBlock(intOf(r, "type", -1)));
                break;
            case "1011":
                setDeviceBlock(r, body);
                break;
            case "1012":
                // pairing: "in progress", then "done"
                out.write(head(id).getBytes(StandardCharsets.US_ASCII));
                out.write(tag("result", 2).getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(500);
                out.write((tag("result", 0) + TAIL).getBytes(StandardCharsets.US_ASCII));
                break;
            case "1013":
                upgrade(r, in);
                break;
            case "1015":
                reply(out, id, systemInfo(intOf(r, "type", 1)));
                break;
            case "1016":
                reply(out, id, tag("type", intOf(r, "type", 0)) + "<xmlbody>"
                        + readXml(new File(mData, "settings/" + intOf(r, "type", 0) + ".xml")) + "</xmlbody>");
                break;
            case "1017":
                Element xmlbody = body == null ? null : first(body, "xmlbody");
                List<Element> blocks = xmlbody == null ? new ArrayList<Element>() : children(xmlbody);
                if (!blocks.isEmpty()) {
                    mergeInto(new File(mData, "settings/" + intOf(r, "type", 0) + ".xml"), blocks.get(0));
                }
                break;
            case "1019":
                control(intOf(r, "type", -1), r);
                break;
            default:
                break;
        }
    }

    // ---- commands

    private void capture(String id, Map<String, String> r, OutputStream out) throws IOException {
        File picture;
        synchronized (this) {
            long t = localNow();
            mFiles.mkdirs();
            while ((picture = new File(mFiles, fileName(t, t, intOf(r, "chn", 1), ".jpg"))).exists()) {
                t++;
            }
            BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x30, 0x60, 0xc0));
            g.fillRect(0, 0, 160, 120);
            g.dispose();
            ImageIO.write(image, "jpg", picture);
        }
        if ("1".equals(r.get("upload"))) {
            reply(out, id, tag("filepath", DEVICE_DIR + picture.getName()));
        }
    }

    private String fileList(Map<String, String> r) {
        int chn = intOf(r, "chn", 1);
        int type = intOf(r, "type", 0);
        boolean alarmOnly = intOf(r, "alarm", 0) == 1;
        long from = longOf(r, "starttime", 0);
        long to = longOf(r, "endtime", Long.MAX_VALUE);
        String ext = type == 1 ? ".jpg" : ".mp4";
        StringBuilder b = new StringBuilder();
        for (File f : listFiles()) {
            long[] n = nameFields(f.getName());
            if (n == null || !f.getName().endsWith(ext) || n[0] != chn || (alarmOnly && n[3] == 0)
                    || n[1] < from || n[1] > to) {
                continue;
            }
            b.append("<file>").append(tag("name", DEVICE_DIR + f.getName())).append(tag("size", f.length()))
                    .append(tag("date", n[1])).append(tag("filetype", type)).append("</file>");
        }
        return b.toString();
    }

    private void download(String id, Map<String, String> r, OutputStream out) throws IOException {
        File f = deviceFile(r.get("file"));
        String store = r.get("store");
        if ("0".equals(store)) {
            reply(out, id, copyToUsb(f));
        } else if (f == null) {
            return;
        } else if ("1".equals(store) && f.getName().endsWith(".mp4")) {
            File g726 = new File(mFiles, f.getName().substring(0, f.getName().length() - 4) + ".g726");
            long[] n = nameFields(f.getName());
            Frames.recording(out, clipUnits(), g726.isFile() ? Files.readAllBytes(g726.toPath()) : null,
                    channel(n == null ? 1 : (int) n[0]));
        } else {
            Files.copy(f.toPath(), out);
        }
    }

    /** Copies into usb/, answering the progress in percent, or -1 without a stick, -2 without the file. */
    private String copyToUsb(File f) throws IOException {
        File usb = new File(mData, "usb");
        if (!usb.isDirectory()) {
            return tag("result", -1);
        }
        if (f == null) {
            return tag("result", -2);
        }
        StringBuilder b = new StringBuilder();
        long len = f.length();
        long done = 0;
        byte[] buf = new byte[(int) Math.min(1 << 20, Math.max(1, (len + 3) / 4))];
        try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(new File(usb, f.getName()))) {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                b.append(tag("result", done * 100 / len));
            }
        }
        if (len == 0) {
            b.append(tag("result", 100));
        }
        return b.toString();
    }

    private synchronized boolean delete(Element body) {
        boolean ok = true;
        for (Element e : body == null ? new ArrayList<Element>() : children(body)) {
            if (e.getTagName().equals("file")) {
                File f = deviceFile(e.getTextContent());
                if (f == null || !f.delete()) {
                    ok = false;
                } else {
                    new File(mFiles, f.getName().replaceFirst("\\.[^.]*$", "") + ".g726").delete();
                }
            }
        }
        return ok;
    }

    private synchronized String record(Map<String, String> r) throws IOException {
        if (intOf(r, "action", 0) == 1) {
            if (mRecordStart < 0) {
                mRecordStart = localNow();
            }
            return tag("result", 0);
        }
        if (mRecordStart < 0) {
            return tag("result", 1);
        }
        mFiles.mkdirs();
        File f = new File(mFiles, fileName(mRecordStart, localNow(), intOf(r, "chn", 1), ".mp4"));
        Files.copy(new File(mData, "clip.mp4").toPath(), f.toPath());
        mRecordStart = -1;
        return tag("filepath", DEVICE_DIR + f.getName());
    }

    private String status() throws IOException {
        Properties p = properties();
        long used = 0;
        for (File f : listFiles()) {
            used += f.length();
        }
        return tag("record", mRecordStart >= 0 ? 1 : 0) + tag("diskstatus", mFiles.isDirectory() ? 1 : 0)
                + tag("diskspace", p.getProperty("diskspace", "0")) + tag("usespace", (used + (1 << 20) - 1) >> 20)
                + tag("volate", p.getProperty("voltage", "0"));
    }

    private String deviceBlock(int type) throws IOException {
        if (type != 0) {
            return readXml(new File(mData, "info/" + type + ".xml"));
        }
        Properties p = properties();
        return "<sysinfo>" + tag("sn", p.getProperty("devid", "")) + tag("devtype", p.getProperty("DevType", ""))
                + tag("hwversion", p.getProperty("hwversion", "")) + tag("swversion", p.getProperty("swversion", ""))
                + tag("releasedate", p.getProperty("releasedate", "")) + "</sysinfo>";
    }

    private void setDeviceBlock(Map<String, String> r, Element body) throws Exception {
        int type = intOf(r, "type", -1);
        if (type == 3) {
            // text of <timeset>, i.e. its <datetime>
            log("time set " + r.get("timeset"));
        } else if (type == 6) {
            log("disk formatted");
        } else {
            for (Element e : children(body)) {
                if (!e.getTagName().equals("type")) {
                    mergeInto(new File(mData, "info/" + type + ".xml"), e);
                    break;
                }
            }
        }
    }

    private void upgrade(Map<String, String> r, InputStream in) throws IOException {
        File dir = new File(mData, "upgrade");
        dir.mkdirs();
        File f = new File(dir, new File(r.containsKey("filename") ? r.get("filename") : "upgrade.bin").getName());
        // <filesize> is the size the client counted; read to EOF (it closes)
        long n = Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        log("upgrade " + f.getName() + " " + n + " bytes (filesize " + r.get("filesize") + ")");
    }

    private String systemInfo(int type) throws IOException {
        Properties p = properties();
        String root = type == 0 ? "productinfo" : "sysstatus";
        StringBuilder b = new StringBuilder("<" + root + ">");
        for (String key : type == 0 ? PRODUCT_KEYS : STATUS_KEYS) {
            b.append(tag(key, p.getProperty(key, "")));
        }
        return b.append("</" + root + ">").toString();
    }

    private void control(int type, Map<String, String> r) throws IOException {
        switch (type) {
            case 0:
                log("time set " + r.get("datetime"));
                break;
            case 1:
                log("disk formatted " + r.get("diskname"));
                break;
            case 2:
                log("gsensor calibrated");
                break;
            case 3:
                log("defaults restored");
                break;
            case 4:
                log("restarted");
                break;
            default:
                log("control type " + type);
                break;
        }
    }

    // ---- data folder

    private Properties properties() throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(mData, "device.properties"))) {
            p.load(in);
        }
        return p;
    }

    private List<byte[]> clipUnits() throws IOException {
        return Frames.accessUnits(Files.readAllBytes(new File(mData, "clip.h264").toPath()));
    }

    private List<File> listFiles() {
        File[] list = mFiles.listFiles();
        if (list == null) {
            return new ArrayList<>();
        }
        Arrays.sort(list);
        return Arrays.asList(list);
    }

    /** files/<base name of path>, or null when there is no such file. */
    private File deviceFile(String path) {
        if (path == null) {
            return null;
        }
        File f = new File(mFiles, path.substring(path.lastIndexOf('/') + 1));
        return f.isFile() ? f : null;
    }

    /** {chn, startSec, endSec, alarm 0/1} from <yyyyMMdd>_<HHmmss>_<chn>_<start>_<end>_<N|A>.ext, or null. */
    static long[] nameFields(String name) {
        int dot = name.lastIndexOf('.');
        String[] f = (dot < 0 ? name : name.substring(0, dot)).split("_");
        try {
            return new long[]{Long.parseLong(f[2]), Long.parseLong(f[3]), Long.parseLong(f[4]),
                    f[5].equals("A") ? 1 : 0};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String fileName(long start, long end, int chn, String ext) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(start * 1000)) + "_" + chn + "_" + start + "_" + end + "_N" + ext;
    }

    /** Now as local wall-clock seconds written as if UTC. */
    static long localNow() {
        long ms = System.currentTimeMillis();
        return (ms + TimeZone.getDefault().getOffset(ms)) / 1000;
    }

    private synchronized void log(String line) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(mData, "control.log"), true),
                StandardCharsets.UTF_8)) {
            w.write(format.format(new Date()) + " " + line + "\n");
        }
    }

    /** A stored block as ASCII text, without any XML declaration; "" when missing. */
    private static String readXml(File f) throws IOException {
        if (!f.isFile()) {
            return "";
        }
        String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII).trim();
        return s.startsWith("<?xml") ? s.substring(s.indexOf("?>") + 2).trim() : s;
    }

    /** Merges a received block into the stored one (same root name), or stores it as it is. */
    private synchronized void mergeInto(File f, Element received) throws Exception {
        Document doc = f.isFile() ? builder().parse(f) : null;
        if (doc == null || !doc.getDocumentElement().getTagName().equals(received.getTagName())) {
            doc = builder().newDocument();
            doc.appendChild(doc.importNode(received, true));
        } else {
            merge(doc.getDocumentElement(), received);
        }
        f.getParentFile().mkdirs();
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.setOutputProperty(OutputKeys.ENCODING, "US-ASCII");
        try (OutputStream out = new FileOutputStream(f)) {
            t.transform(new DOMSource(doc), new StreamResult(out));
        }
    }

    private static void merge(Element stored, Element received) {
        for (Element c : children(received)) {
            Element s = first(stored, c.getTagName());
            if (s == null) {
                stored.appendChild(stored.getOwnerDocument().importNode(c, true));
            } else if (!children(c).isEmpty()) {
                merge(s, c);
            } else if (children(s).isEmpty()) {
                s.setTextContent(c.getTextContent());
            }
        }
    }

    // ---- XML helpers

    static final String TAIL = "</body></message>";

    static String head(String id) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><message><head><version>1.1.1.1</version><id>" + id
                + "</id></head><body>";
    }

    static void reply(OutputStream out, String id, String body) throws IOException {
        out.write((head(id) + body + TAIL).getBytes(StandardCharsets.US_ASCII));
    }

    static String tag(String name, Object value) {
        StringBuilder b = new StringBuilder("<" + name + ">");
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '&') {
                b.append("&amp;");
            } else if (c == '<') {
                b.append("&lt;");
            } else if (c == '>') {
                b.append("&gt;");
            } else if (c > 126) {
                b.append("&#").append((int) c).append(';');
            } else {
                b.append(c);
            }
        }
        return b.append("</" + name + ">").toString();
    }

    private static DocumentBuilder builder() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    private static Document parse(byte[] xml) throws Exception {
        return builder().parse(new ByteArrayInputStream(xml));
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private static Element first(Element e, String name) {
        for (Element c : children(e)) {
            if (c.getTagName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    private static int intOf(Map<String, String> r, String key, int def) {
        return (int) longOf(r, key, def);
    }

    private static long longOf(Map<String, String> r, String key, long def) {
        try {
            return Long.parseLong(r.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Record channel field: 0-based, 0..15. */
    private static int channel(int chn) {
        return Math.max(0, Math.min(15, chn - 1));
    }
}
