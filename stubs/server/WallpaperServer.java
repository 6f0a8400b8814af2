/*
 * Stand-in for the app's servers: the API at http://api.example/wallpaper2/ (every call of
 * WallpaperService2) and the file hosts wallpapers.example, downloads.example and images.example.
 * One HTTP server serves all four hosts (told apart by the Host header), bound to the address that
 * api.example resolves to: a hosts file given with -Djdk.net.hosts.file points the names at this
 * machine. Users, likes,
 * reports and counters live in memory, wallpaper files in the data folder (seeded with drawn
 * samples). What RsaEncrypter sends (posts/buy, posts/ad) can't be decrypted, so those are refused.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import es.zalmedex.wallpaper.Modelos.Usuario;
import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.Modelos.likes;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Requests are routed by handle on the Host header. API paths under posts/ are split into
 * URL-decoded segments and answered as JSON by get, which picks a case from the first segment and
 * the segment count, or by post, which reads the parsed multipart form. The file hosts serve files
 * under the data folder and give 404 for any path that resolves outside it. The get and post
 * methods are synchronized on the single server object, so the in-memory lists and maps change
 * under one lock. An unknown route gives 404 with an empty JSON object, and any exception gives
 * 500 with its text.
 */
public class WallpaperServer implements HttpHandler {

    static final int PAGE_SIZE = 20, START_TOKENS = 10;
    // Index = WallpaperModelo.oficial: 0 user upload, 1 official, 2 gif, 4 video.
    static final String[] TYPES = {"wallpaper", "oficialwallpaper", "gifwallpaper", "", "videowallpaper"};
    static final String[] ROUTES = {"uploads/", "oficialuploads/", "gif-videouploads/gif/", "", "gif-videouploads/video/"};
    static final String[] WORDS = {"Aurora", "Bosque", "Ciudad", "Desierto", "Espacio", "Montaña", "Océano", "Volcán"};
    static final String AVATAR = "http://images.example/wallpaper2/wallpaper3d.png";
    // A bare ISO-BMFF "ftyp" box: a placeholder, not a playable video.
    static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static WallpaperServer instance;

    final File data;
    final HttpServer http;
    final ExecutorService pool = Executors.newCachedThreadPool();
    final Gson gson = new Gson();
    final List<WallpaperModelo> wallpapers = new ArrayList<>();
    final Map<String, Usuario> users = new HashMap<>();
    final Map<String, Set<String>> liked = new HashMap<>();   // uid -> carpetas
    final Map<String, String> reports = new HashMap<>();      // uid + "/" + carpeta -> razon

    static class Resp {
        boolean done;
        String message, key;

        Resp(boolean done, String message, String key) {
            this.done = done;
            this.message = message;
            this.key = key;
        }
    }

    /** Starts the server once, on port 80; later calls return the same one. */
    public static synchronized WallpaperServer start(File dataDir) throws IOException {
        if (instance == null)
            instance = new WallpaperServer(dataDir);
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance.pool.shutdown();
            instance = null;
        }
    }

    WallpaperServer(File dataDir) throws IOException {
        data = dataDir.getCanonicalFile();
        seed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 80), 0);
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
    }

    private void seed() throws IOException {
        users.put("oficial", new Usuario("Wallpaper 3D", "oficial@wallpapers.example", AVATAR, "0", "0", "0"));
        users.put("sample-artist", new Usuario("Sample Artist", "artist@wallpapers.example", AVATAR, "0", "0", String.valueOf(START_TOKENS)));
        File avatar = new File(data, "wallpaper2/wallpaper3d.png");
        avatar.getParentFile().mkdirs();
        if (!avatar.exists())
            ImageIO.write(draw(99, 1, 128, 128), "png", avatar);
        long now = System.currentTimeMillis();
        int[] counts = {24, 24, 4, 0, 24};
        for (int t = 0; t < TYPES.length; t++) {
            for (int i = 1; i <= counts[t]; i++) {
                String uid = t == 0 ? "sample-artist" : "oficial";
                WallpaperModelo w = new WallpaperModelo(WORDS[i % WORDS.length] + " " + i, users.get(uid).nombre,
                        String.valueOf(i * 3 % 17), String.valueOf(i * 7 % 31), i % 4 == 0 ? "3" : "0", uid, AVATAR,
                        t != 0, "0.3 MB", t < 2 ? 3 : 1, now - (t * 100L + i) * 3600000L, TYPES[t] + i, t);
                w.id = w.carpeta;
                wallpapers.add(w);
                File dir = new File(data, "wallpaper2/" + ROUTES[t] + w.carpeta);
                if (!new File(dir, "thumb.jpg").exists())
                    drawFiles(dir, t * 100 + i, t, w.nombre);
            }
        }
    }

    /** Layers 00.jpg, 01.png, 02.png and info.json (3D), or 0.gif / 0.mp4; then thumb.jpg. */
    private void drawFiles(File dir, int seed, int t, String name) throws IOException {
        dir.mkdirs();
        BufferedImage all = draw(seed, 0, 216, 384);
        if (t < 2) {
            ImageIO.write(all, "jpg", new File(dir, "00.jpg"));
            List<Map<String, String>> images = new ArrayList<>();
            for (int k = 0; k < 3; k++) {
                images.add(Map.of("img", k == 0 ? "00.jpg" : "0" + k + ".png", "move", String.format("%.2f", 0.9 - 0.3 * k).replace(",", ".")));
                if (k > 0) {
                    BufferedImage layer = draw(seed, k, 216, 384);
                    ImageIO.write(layer, "png", new File(dir, "0" + k + ".png"));
                    all.getGraphics().drawImage(layer, 0, 0, null);
                }
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("name", name);
            info.put("images", images);
            Files.write(new File(dir, "info.json").toPath(), gson.toJson(info).getBytes(UTF_8));
        } else if (t == 2) {
            ImageIO.write(all, "gif", new File(dir, "0.gif"));
        } else {
            Files.write(new File(dir, "0.mp4").toPath(), MP4);
        }
        BufferedImage thumb = new BufferedImage(180, 320, BufferedImage.TYPE_INT_RGB);
        thumb.getGraphics().drawImage(all, 0, 0, 180, 320, null);
        ImageIO.write(thumb, "jpg", new File(dir, "thumb.jpg"));
    }

    /** Layer 0 is an opaque gradient background, other layers are shapes on transparency. */
    static BufferedImage draw(int seed, int layer, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, layer == 0 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        Random r = new Random(seed * 7L + layer);
        float hue = (seed % 12) / 12f;
        if (layer == 0) {
            g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, .5f, 1f), 0, h, Color.getHSBColor(hue, .8f, .3f)));
            g.fillRect(0, 0, w, h);
        }
        for (int n = 0; n < 6; n++) {
            g.setColor(Color.getHSBColor(hue + layer * .3f + r.nextFloat() * .1f, .7f, .5f + layer * .2f));
            int s = 20 + r.nextInt(w / 3);
            g.fillOval(r.nextInt(w) - s / 2, r.nextInt(h) - s / 2, s, s);
        }
        g.dispose();
        return img;
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        try {
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = x.getRequestURI().getRawPath();
            if (host.equals("api.example") && path.startsWith("/wallpaper2/posts/")) {
                String[] p = path.substring(18).split("/");
                for (int i = 0; i < p.length; i++)
                    p[i] = URLDecoder.decode(p[i].replace("+", "%2B"), UTF_8);
                String json = "POST".equals(x.getRequestMethod()) ? post(p[0], multipart(x)) : get(p);
                send(x, json == null ? 404 : 200, (json == null ? "{}" : json).getBytes(UTF_8), "application/json");
            } else if (host.matches("(wallpapers|downloads|images)\\.example")) {
                File f = new File(data, x.getRequestURI().getPath()).getCanonicalFile();
                if (f.isFile() && f.toPath().startsWith(data.toPath()))
                    send(x, 200, Files.readAllBytes(f.toPath()), contentType(f.getName()));
                else
                    send(x, 404, "not found".getBytes(UTF_8), "text/plain");
            } else {
                send(x, 404, "unknown host".getBytes(UTF_8), "text/plain");
            }
        } catch (Exception e) {
            send(x, 500, String.valueOf(e).getBytes(UTF_8), "text/plain");
        } finally {
            x.close();
        }
    }

    private synchronized String get(String[] p) {
        switch (p[0] + "/" + p.length) {
            case "get/3":
                List<WallpaperModelo> all = select(w -> listed(p[1], w));
                int from = (Integer.parseInt(p[2]) - 1) * PAGE_SIZE;
                return gson.toJson(from < 0 || from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
            case "search/3":
                String q = p[2].toLowerCase();
                return gson.toJson(select(w -> listed(p[1], w) && (w.nombre + " " + w.autor).toLowerCase().contains(q)));
            case "getuser/2":
                Usuario u = users.get(p[1]);
                if (u == null)
                    return null;
                u.subidas = String.valueOf(select(w -> p[1].equals(w.idUsuarioQuePublico)).size());
                return gson.toJson(u);
            case "getuserwallpapers/2":
                return gson.toJson(select(w -> p[1].equals(w.idUsuarioQuePublico)));
            case "getuserfavoritos/2":
                return gson.toJson(select(w -> liked.getOrDefault(p[1], Set.of()).contains(w.carpeta)));
            case "likes/2":
                List<likes> list = new ArrayList<>();
                for (String c : liked.getOrDefault(p[1], Set.of()))
                    list.add(new likes(c, p[1]));
                return gson.toJson(list);
            case "downloadpremium/4":
                return gson.toJson(premium(users.get(p[1]), find(p[2])));
        }
        return null;
    }

    /** Spends the wallpaper's price from the user's tokens; the message is the new balance. */
    private Resp premium(Usuario u, WallpaperModelo w) {
        if (u == null || w == null)
            return new Resp(false, "unknown user or wallpaper", null);
        int cash = Integer.parseInt(u.cash), price = Integer.parseInt(w.precio);
        if (cash < price)
            return new Resp(false, "not enough tokens", null);
        u.cash = String.valueOf(cash - price);
        return new Resp(true, u.cash, null);
    }

    private synchronized String post(String op, Map<String, String[]> f) throws IOException {
        String user = text(f, "user"), carpeta = text(f, "wallpaper");
        WallpaperModelo w = find(carpeta);
        Resp r;
        switch (op) {
            case "like":
                boolean like = "like".equals(text(f, "likeordislike"));
                if (w == null || user == null || !(like ? liked.computeIfAbsent(user, k -> new LinkedHashSet<>()).add(carpeta)
                        : liked.getOrDefault(user, new LinkedHashSet<>()).remove(carpeta))) {
                    r = new Resp(false, "unchanged", null);
                } else {
                    w.likes = String.valueOf(Integer.parseInt(w.likes) + (like ? 1 : -1));
                    r = new Resp(true, w.likes, null);
                }
                break;
            case "report":
                boolean first = w != null && user != null && reports.putIfAbsent(user + "/" + carpeta, text(f, "razon")) == null;
                r = new Resp(first, first ? "reported" : "already reported", null);
                break;
            case "download":
                if (w != null) {
                    w.descargas = String.valueOf(Integer.parseInt(w.descargas) + 1);
                    Usuario u = users.get(user);
                    if (u != null)
                        u.descargas = String.valueOf(Integer.parseInt(u.descargas) + 1);
                }
                r = new Resp(w != null, w == null ? null : w.descargas, null);
                break;
            case "user":
                String uid = text(f, "uid");
                if (uid == null) {
                    r = new Resp(false, "no uid", null);
                    break;
                }
                Usuario u = users.computeIfAbsent(uid, k -> new Usuario(null, null, null, "0", "0", String.valueOf(START_TOKENS)));
                u.nombre = text(f, "nombre");
                u.email = text(f, "email");
                u.imagen = text(f, "imagen");
                r = new Resp(true, u.cash, uid);
                break;
            case "publish":
                r = publish(f);
                break;
            default: // buy, ad: RsaEncrypter output, no private key to read it
                r = new Resp(false, null, null);
        }
        return gson.toJson(r);
    }

    /**
     * Stores the file parts file0 (info.json), file1 (thumb.jpg) and file2 on (the "capas" layers)
     * as a new user wallpaper; key = folder.
     */
    private Resp publish(Map<String, String[]> f) throws IOException {
        String uid = text(f, "idUsuarioQuePublico"), capas = text(f, "capas");
        List<String[]> files = new ArrayList<>();
        for (int i = 0; capas != null && i < Integer.parseInt(capas) + 2; i++)
            if (f.containsKey("file" + i) && f.get("file" + i)[0] != null)
                files.add(f.get("file" + i));
        if (uid == null || capas == null || files.size() < Integer.parseInt(capas) + 2)
            return new Resp(false, "nothing to publish", null);
        int n = wallpapers.size();
        File dir;
        String key;
        do {
            key = "p" + ++n;
            dir = new File(data, "wallpaper2/" + ROUTES[0] + key);
        } while (dir.exists());
        dir.mkdirs();
        for (String[] v : files)
            Files.write(new File(dir, new File(v[0]).getName()).toPath(), v[1].getBytes(ISO_8859_1));
        WallpaperModelo w = new WallpaperModelo(text(f, "nombre"), text(f, "autor"), "0", "0", "0", uid, text(f, "imagenDelAutor"),
                false, text(f, "tamanoMB"), Integer.parseInt(text(f, "capas")), Long.parseLong(text(f, "fechasubida")), key, 0);
        w.id = key;
        wallpapers.add(w);
        return new Resp(true, "published", key);
    }

    private static int type(String tipo) {
        return tipo.isEmpty() ? -1 : Arrays.asList(TYPES).indexOf(tipo);
    }

    /** The app reads the videowallpaper list as its GIF-and-video list (both under gif-videouploads/). */
    private static boolean listed(String tipo, WallpaperModelo w) {
        return w.oficial == type(tipo) || type(tipo) == 4 && w.oficial == 2;
    }

    private WallpaperModelo find(String carpeta) {
        for (WallpaperModelo w : wallpapers)
            if (w.carpeta.equals(carpeta))
                return w;
        return null;
    }

    /** Matching wallpapers, newest first. */
    private List<WallpaperModelo> select(Predicate<WallpaperModelo> p) {
        List<WallpaperModelo> list = new ArrayList<>();
        for (WallpaperModelo w : wallpapers)
            if (p.test(w))
                list.add(w);
        list.sort((a, b) -> Long.compare(b.fechasubida, a.fechasubida));
        return list;
    }

    private static String text(Map<String, String[]> f, String name) {
        return f.containsKey(name) ? new String(f.get(name)[1].getBytes(ISO_8859_1), UTF_8) : null;
    }

    /** name -> {filename or null, body as ISO-8859-1 text (byte for byte)}. */
    private static Map<String, String[]> multipart(HttpExchange x) throws IOException {
        Map<String, String[]> parts = new HashMap<>();
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(x.getRequestBody().readAllBytes(), ISO_8859_1);
        if (!ct.contains("boundary="))
            return parts;
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        for (String p : body.split(Pattern.quote(boundary))) {
            int h = p.indexOf("\r\n\r\n");
            Matcher n = NAME.matcher(p), fn = FILENAME.matcher(p);
            if (h > 0 && n.find() && n.start() < h && p.endsWith("\r\n"))
                parts.put(n.group(1), new String[]{fn.find() && fn.start() < h ? fn.group(1) : null, p.substring(h + 4, p.length() - 2)});
        }
        return parts;
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "jpg": return "image/jpeg";
            case "png": case "gif": return "image/" + ext;
            case "mp4": return "video/mp4";
            case "json": return "application/json";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange x, int code, byte[] b, String type) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
    }
}
