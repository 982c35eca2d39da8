package receiver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * The receiver stand-in's folder (for tests and the start command): the box's file tree that FTP
 * and SSH work on, and the recordings in it (.ts with .ts.meta, .ts.cuts, cover), read and changed
 * by the web interface. Box paths such as /hdd/movie/x.ts resolve inside the folder.
 */
public final class MovieStore {
    public static final String MOVIE_DIR = "/media/hdd/movie/";
    public static final String PICON_DIR = "/usr/share/enigma2/picon/";
    public static final String TAG_FILE = "/etc/enigma2/movietags";
    private static final List<String> MEDIA = Arrays.asList(".ts", ".mkv", ".mp4", ".avi");

    public final Path root;
    private final ReceiverState state;
    /** Extended descriptions of the recordings, by real path (a .meta has no line for them). */
    private final Map<String, String> extended = new LinkedHashMap<>();

    public MovieStore(Path root, ReceiverState state) {
        this.root = root.toAbsolutePath().normalize();
        this.state = state;
    }

    /** Lays out the tree: movie folders and trash, the /hdd link, picons, the tag file, the recordings. */
    public void create() throws IOException {
        Files.createDirectories(box(MOVIE_DIR + ".Trash"));
        Path hdd = box("/hdd");
        if (!Files.exists(hdd))
            Files.createSymbolicLink(hdd, Paths.get("media/hdd"));
        for (String loc : state.locations)
            Files.createDirectories(box(loc));
        Files.createDirectories(box(PICON_DIR));
        for (ReceiverState.Service s : state.services)
            Files.write(box(PICON_DIR + s.ref.substring(0, s.ref.length() - 1).replace(':', '_') + ".png"),
                    image(s.name, 100, 60, "png", false));
        Files.createDirectories(box(TAG_FILE).getParent());
        Files.write(box(TAG_FILE), state.tags, StandardCharsets.UTF_8);
        for (Map<String, String> m : state.movies) {
            Path ts = box(m.get("file"));
            Files.createDirectories(ts.getParent());
            int minutes = Integer.parseInt(m.getOrDefault("minutes", "60"));
            // four pictures a minute: the stream lasts as long as the recording
            byte[] data = transportStream(minutes * 4, 15 * 90000);
            Files.write(ts, data);
            long time = ReceiverState.now() / 60 * 60 - 86400L * Integer.parseInt(m.getOrDefault("daysago", "1"));
            writeMeta(ts, new String[] {m.get("service"), m.get("title"), m.get("description"), String.valueOf(time),
                    m.getOrDefault("tags", ""), String.valueOf(minutes * 60L * 90000), String.valueOf(data.length)});
            extended.put(key(ts), m.getOrDefault("extended", ""));
            if ("true".equals(m.get("cover")))
                Files.write(base(ts).resolveSibling(base(ts).getFileName() + ".jpg"), image(m.get("title"), 200, 300, "jpg", false));
        }
    }

    /** The folder path of a box path, or null when it would leave the folder. */
    public Path box(String boxPath) {
        Path p = root.resolve(boxPath.replaceFirst("^/+", "")).normalize();
        return p.startsWith(root) ? p : null;
    }

    /** The file of a movie reference "1:0:0:0:0:0:0:0:0:0:/path" or of a plain path. */
    public Path movieFile(String refOrPath) {
        if (refOrPath == null || refOrPath.indexOf('/') < 0)
            return null;
        Path p = box(refOrPath.substring(refOrPath.indexOf('/')));
        return p != null && Files.isRegularFile(p) ? p : null;
    }

    /** The recordings of a folder, as [path as the box names it, file]. */
    public List<Object[]> list(String dirname) throws IOException {
        List<Object[]> list = new ArrayList<>();
        Path dir = box(dirname);
        if (dir == null || !Files.isDirectory(dir))
            return list;
        String prefix = dirname.endsWith("/") ? dirname : dirname + "/";
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
            for (Path p : ds)
                if (Files.isRegularFile(p) && MEDIA.contains(ext(p)))
                    files.add(p);
        }
        Collections.sort(files);
        for (Path p : files)
            list.add(new Object[] {prefix + p.getFileName(), p});
        return list;
    }

    /** The seven .meta lines: ref, title, description, time, tags, length (90 kHz), size. */
    public String[] meta(Path ts) throws IOException {
        String[] lines = {"", ts.getFileName().toString(), "", "0", "", "0", String.valueOf(Files.size(ts))};
        Path meta = ts.resolveSibling(ts.getFileName() + ".meta");
        if (Files.exists(meta)) {
            List<String> read = Files.readAllLines(meta, StandardCharsets.UTF_8);
            for (int i = 0; i < Math.min(read.size(), lines.length); i++)
                lines[i] = read.get(i);
        }
        return lines;
    }

    public void writeMeta(Path ts, String[] lines) throws IOException {
        Files.write(ts.resolveSibling(ts.getFileName() + ".meta"), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    public String extended(Path ts) {
        return extended.getOrDefault(key(ts), "");
    }

    /** Deletes a recording with its companion files (.meta, .ap, .sc, .cuts, .eit, cover). */
    public boolean delete(Path ts) throws IOException {
        extended.remove(key(ts));
        for (Path p : companions(ts))
            Files.deleteIfExists(p);
        return !Files.exists(ts);
    }

    /** Renames a recording and its companions to newName (kept in its folder) and sets the title. */
    public Path rename(Path ts, String newName) throws IOException {
        String oldBase = base(ts).getFileName().toString();
        Path target = ts.resolveSibling(newName + ext(ts));
        if (Files.exists(target) || newName.contains("/"))
            return null;
        String ext = extended.remove(key(ts));
        for (Path p : companions(ts))
            if (Files.exists(p))
                Files.move(p, p.resolveSibling(newName + p.getFileName().toString().substring(oldBase.length())));
        String[] meta = meta(target);
        meta[1] = newName;
        writeMeta(target, meta);
        if (ext != null)
            extended.put(key(target), ext);
        return target;
    }

    /** Adds and removes tags of one recording (in its .meta). */
    public List<String> movieTags(Path ts, String add, String del) throws IOException {
        String[] meta = meta(ts);
        Set<String> tags = new LinkedHashSet<>(split(meta[4]));
        if (add != null && !add.isEmpty())
            tags.add(add);
        if (del != null)
            tags.remove(del);
        meta[4] = String.join(" ", tags);
        writeMeta(ts, meta);
        return new ArrayList<>(tags);
    }

    /** Adds and removes tags of /etc/enigma2/movietags; returns its tags with those of all recordings. */
    public List<String> allTags(String add, String del) throws IOException {
        Path file = box(TAG_FILE);
        Set<String> own = new LinkedHashSet<>();
        if (Files.exists(file))
            for (String l : Files.readAllLines(file, StandardCharsets.UTF_8))
                if (!l.trim().isEmpty())
                    own.add(l.trim());
        if ((add != null && !add.isEmpty() && own.add(add)) | (del != null && own.remove(del)))
            Files.write(file, own, StandardCharsets.UTF_8);
        Set<String> all = new LinkedHashSet<>(own);
        try (Stream<Path> walk = Files.walk(box(MOVIE_DIR))) {
            for (Object o : walk.filter(p -> p.toString().endsWith(".meta")).toArray()) {
                Path meta = (Path) o;
                List<String> lines = Files.readAllLines(meta, StandardCharsets.UTF_8);
                if (lines.size() > 4)
                    all.addAll(split(lines.get(4)));
            }
        }
        return new ArrayList<>(all);
    }

    /** With sref: adds or removes a tag of that recording (a new one joins the tag list too) and
     *  gives its tags; without: adds to or removes from the tag list and gives all tags. */
    public List<String> tags(String sref, String add, String del) throws IOException {
        if (sref == null)
            return allTags(add, del);
        Path movie = movieFile(sref);
        if (movie == null)
            return new ArrayList<>();
        allTags(add, null);
        return movieTags(movie, add, del);
    }

    /** Reads the cut marks of a recording as [type, pts] pairs. */
    public List<long[]> cuts(Path ts) throws IOException {
        List<long[]> list = new ArrayList<>();
        Path cuts = ts.resolveSibling(ts.getFileName() + ".cuts");
        if (Files.exists(cuts))
            try (DataInputStream in = new DataInputStream(Files.newInputStream(cuts))) {
                while (in.available() >= 12) {
                    long pts = in.readLong();
                    list.add(new long[] {in.readInt(), pts});
                }
            }
        return list;
    }

    /** Writes cut marks given as "type:pts,type:pts" (each 8 bytes pts and 4 bytes type, as enigma2 keeps them). */
    public void writeCuts(Path ts, String cuts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String pair : cuts.split(",")) {
            String[] tp = pair.trim().split(":");
            if (tp.length == 2) {
                out.writeLong(Long.parseLong(tp[1].trim()));
                out.writeInt(Integer.parseInt(tp[0].trim()));
            }
        }
        Files.write(ts.resolveSibling(ts.getFileName() + ".cuts"), bytes.toByteArray());
    }

    /** H.264 parameter sets (baseline, 320x240) and one IDR slice, each behind a start code. */
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1e, (byte) 0xda, 0x05, 0x07, (byte) 0xe4};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x38, (byte) 0x80};
    private static final byte[] IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, (byte) 0xc0};
    private static final byte[] AUD = {0, 0, 0, 1, 0x09, (byte) 0xf0};

    /**
     * A short MPEG transport stream as a receiver sends it: PAT and PMT (program 1, PMT on PID 0x1000)
     * before every 25 pictures, and one H.264 video stream on PID 0x100: a picture every frameTicks
     * (90 kHz; 3600 is 25 a second), each a PES with its PTS in one packet that carries the PCR.
     */
    public static byte[] transportStream(int frames, long frameTicks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] cc = new int[3];
        for (int f = 0; f < frames; f++) {
            if (f % 25 == 0) {
                packet(out, 0, cc, 0, -1, section(0x00, 1, new byte[] {0, 1, (byte) 0xf0, 0x00}));
                packet(out, 0x1000, cc, 1, -1, section(0x02, 1, new byte[] {(byte) 0xe1, 0x00, (byte) 0xf0, 0,
                        0x1b, (byte) 0xe1, 0x00, (byte) 0xf0, 0}));
            }
            long pts = 90000 + f * frameTicks;
            ByteArrayOutputStream pes = new ByteArrayOutputStream();
            pes.writeBytes(new byte[] {0, 0, 1, (byte) 0xe0, 0, 0, (byte) 0x80, (byte) 0x80, 5,
                    (byte) (0x21 | (pts >> 29) & 0x0e), (byte) (pts >> 22), (byte) (0x01 | (pts >> 14) & 0xfe),
                    (byte) (pts >> 7), (byte) (0x01 | (pts << 1) & 0xfe)});
            for (byte[] nal : new byte[][] {AUD, SPS, PPS, IDR})
                pes.writeBytes(nal);
            packet(out, 0x100, cc, 2, pts - 45000, pes.toByteArray());
        }
        return out.toByteArray();
    }

    /** A PSI section (PAT or PMT of table id and id) with its CRC, behind the pointer field. */
    private static byte[] section(int tableId, int id, byte[] body) {
        byte[] s = new byte[body.length + 13];
        s[1] = (byte) tableId;
        s[2] = (byte) 0xb0;
        s[3] = (byte) (body.length + 9);
        s[5] = (byte) id;
        s[6] = (byte) 0xc1;
        System.arraycopy(body, 0, s, 9, body.length);
        int crc = 0xffffffff;
        for (int i = 1; i < s.length - 4; i++) {
            crc ^= (s[i] & 0xff) << 24;
            for (int b = 0; b < 8; b++)
                crc = crc < 0 ? crc << 1 ^ 0x04c11db7 : crc << 1;
        }
        for (int i = 0; i < 4; i++)
            s[s.length - 4 + i] = (byte) (crc >>> (24 - 8 * i));
        return s;
    }

    /** One 188-byte packet starting a payload that fits into it, the rest filled by the adaptation field. */
    private static void packet(ByteArrayOutputStream out, int pid, int[] cc, int counter, long pcr, byte[] payload) {
        byte[] p = new byte[188];
        Arrays.fill(p, (byte) 0xff);
        p[0] = 0x47;
        p[1] = (byte) (0x40 | pid >> 8);
        p[2] = (byte) pid;
        p[3] = (byte) (0x30 | cc[counter]++ & 0x0f);
        p[4] = (byte) (183 - payload.length);
        p[5] = 0;
        if (pcr >= 0) {
            p[5] = 0x50;
            p[6] = (byte) (pcr >> 25);
            p[7] = (byte) (pcr >> 17);
            p[8] = (byte) (pcr >> 9);
            p[9] = (byte) (pcr >> 1);
            p[10] = (byte) (pcr << 7 | 0x7e);
            p[11] = 0;
        }
        System.arraycopy(payload, 0, p, 188 - payload.length, payload.length);
        out.writeBytes(p);
    }

    /** Draws a small image with a text (a picon, a cover, a screenshot) as png or jpg. */
    public static byte[] image(String text, int width, int height, String format, boolean osdOnly) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(osdOnly ? Color.BLACK : new Color(0x1e, 0x3a, 0x5f));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0xff, 0xb0, 0x20));
        g.fillRect(0, height - height / 6, width * (1 + Math.abs(text.hashCode()) % 4) / 4, height / 6);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, height / 8)));
        int y = height / 3;
        for (String line : text.split("\n")) {
            g.drawString(line, width / 20, y);
            y += height / 6;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg".equals(format) ? "jpg" : "png", out);
        return out.toByteArray();
    }

    public static InputStream open(Path p) throws IOException {
        return Files.newInputStream(p);
    }

    private static String key(Path p) {
        try {
            return p.toRealPath().toString();
        } catch (IOException e) {
            return p.toString();
        }
    }

    private static List<Path> companions(Path ts) {
        List<Path> list = new ArrayList<>();
        String name = ts.getFileName().toString();
        for (String suffix : new String[] {"", ".meta", ".ap", ".sc", ".cuts"})
            list.add(ts.resolveSibling(name + suffix));
        String base = base(ts).getFileName().toString();
        for (String suffix : new String[] {".eit", ".jpg", ".png"})
            list.add(ts.resolveSibling(base + suffix));
        return list;
    }

    private static Path base(Path ts) {
        String name = ts.getFileName().toString();
        return ts.resolveSibling(name.substring(0, name.length() - ext(ts).length()));
    }

    private static String ext(Path p) {
        String name = p.getFileName().toString();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot).toLowerCase() : "";
    }

    private static List<String> split(String tags) {
        List<String> list = new ArrayList<>();
        for (String t : tags.trim().split("\\s+"))
            if (!t.isEmpty())
                list.add(t);
        return list;
    }
}
