// Stand-in for the app's web backend: an in-memory HTTP server (JDK HttpServer + org.json) that implements the API
// contract from each request. State (users, photos, likes, favourites, uploads) starts from stubs/backend/seed.json
// and lives only in memory; pictures come from stubs/backend/pictures/. Start with new StubBackend().start(), which
// returns the base URL; answers name pictures as http://backend.example/... (the app rewrites the host).
package stubbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubBackend {
    static final String PUBLIC_HOST = "http://backend.example";
    static final Path SEED = Path.of("stubs/backend/seed.json");
    static final Path PICTURES = Path.of("stubs/backend/pictures");
    static final ZoneId ZONE = ZoneId.of("Europe/Istanbul");
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // Stored records are the seed's objects. A user holds every field of the contract plus email, password and token.
    // A photo holds id, user_id, category_id, picture (a path), caption, created_at, like_count, showcase (0/1),
    // "liked_by" and "favorited_by": JSONArrays of user ids (each id at most once).
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> photos = new LinkedHashMap<>();
    private final Map<String, JSONObject> categories = new LinkedHashMap<>();
    private final JSONObject pages;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> uploadTypes = new HashMap<>();
    private int uploadCount;
    private HttpServer server;
    private ExecutorService executor;

    /** Error answer: {"code": c, "message": m, "data": null}. */
    static class ApiError extends Exception {
        final int code, status; // status: the HTTP status (200 except for unknown paths)
        ApiError(int code, String message) { this(code, message, 200); }
        ApiError(int code, String message, int status) { super(message); this.code = code; this.status = status; }
    }

    public StubBackend() {
        try {
            JSONObject seed = new JSONObject(Files.readString(SEED, StandardCharsets.UTF_8));
            for (JSONObject u : list(seed.getJSONArray("users"))) users.put(u.getString("id"), u);
            for (JSONObject c : list(seed.getJSONArray("categories"))) categories.put(c.getString("id"), c);
            for (JSONObject p : list(seed.getJSONArray("photos"))) photos.put(p.getString("id"), p);
            pages = seed.getJSONObject("pages");
            // Seed times are shifted together so the newest photo is 5 minutes old: relative texts stay stable.
            LocalDateTime newest = null;
            for (JSONObject p : photos.values()) {
                LocalDateTime t = LocalDateTime.parse(p.getString("created_at"), FMT);
                if (newest == null || t.isAfter(newest)) newest = t;
            }
            Duration shift = newest == null ? Duration.ZERO : Duration.between(newest, now().minusMinutes(5));
            for (JSONObject p : photos.values())
                p.put("created_at", LocalDateTime.parse(p.getString("created_at"), FMT).plus(shift).format(FMT));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot load " + SEED.toAbsolutePath(), e);
        }
    }

    public String start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        executor = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-backend"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    /** A copy of the stored user record (with password and token), or null. */
    public synchronized JSONObject user(String id) { return copy(users.get(id)); }

    /** A copy of the stored photo record (with liked_by / favorited_by id arrays), or null. */
    public synchronized JSONObject photo(String id) { return copy(photos.get(id)); }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if (path.startsWith("/pictures/")) { picture(ex, path.substring("/pictures/".length()), true); return; }
            if (path.startsWith("/assets/admin/img/categories/popular/")) {
                picture(ex, path.substring("/assets/admin/img/categories/popular/".length()), false);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] file = null;
            String fileType = null;
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                for (Part part : multipart(body, type)) {
                    if (part.filename != null || part.name.equals("picture")) {
                        if (part.data.length > 0) { file = part.data; fileType = part.type; }
                    } else params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                }
            } else parseForm(new String(body, StandardCharsets.UTF_8), params);
            String answer;
            int status = 200;
            try {
                synchronized (this) { answer = route(path, params, file, fileType).toString(); }
            } catch (ApiError e) {
                answer = envelopeText(e.code, e.getMessage());
                status = e.status;
            }
            send(ex, status, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) { // a bug or bad input: answer the error shape, keep the server thread alive
            send(ex, 500, "application/json; charset=utf-8", envelopeText(500, "Sunucu hatası: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject route(String path, Map<String, String> p, byte[] file, String fileType) throws ApiError, JSONException {
        String viewer = p.getOrDefault("user_id", "");
        String[] seg = path.split("/");
        switch (path) {
            case "/api/main-feeds": {
                JSONObject answer = ok(pageOf(seedOrder(p), intParam(p, "page", 1), 10, viewer));
                answer.put("date", now().format(FMT));
                return answer;
            }
            case "/api/main-feeds/all-new-photos": {
                List<JSONObject> order = seedOrder(p);
                int n = Math.max(0, Math.min(order.size(), intParam(p, "page", 0) * 10));
                return ok(photoArray(order.subList(0, n), viewer));
            }
            case "/api/categories/popular":
            case "/api/categories": {
                JSONArray out = new JSONArray();
                for (JSONObject c : categories.values())
                    if (path.equals("/api/categories") || c.optInt("popular") == 1) out.put(categoryJson(c));
                return ok(out);
            }
            case "/api/photos/showcase": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject ph : newestFirst()) if (ph.optInt("showcase") == 1) list.add(ph);
                return ok(pageOf(list, intParam(p, "page", 1), 10, viewer));
            }
            case "/api/photos/newest":
                return ok(pageOf(newestFirst(), intParam(p, "page", 1), 10, viewer));
            case "/api/photos/like": return mark(p, "liked_by", true, "Fotoğraf beğenildi");
            case "/api/photos/unlike": return mark(p, "liked_by", false, "Beğeni geri alındı");
            case "/api/photos/favorite": return mark(p, "favorited_by", true, "Favorilere eklendi");
            case "/api/photos/unfavorite": return mark(p, "favorited_by", false, "Favorilerden çıkarıldı");
            case "/api/users/search": return search(p.getOrDefault("q", ""));
            case "/api/users/nearby": return nearby(p);
            case "/api/users/login": return login(p);
            case "/api/users/signup": return signup(p);
            case "/api/users/change-password": {
                JSONObject u = auth(p);
                if (!u.getString("password").equals(p.getOrDefault("old_password", "")))
                    throw new ApiError(400, "Eski şifreniz yanlış");
                if (p.getOrDefault("new_password", "").isEmpty()) throw new ApiError(400, "Yeni şifre boş olamaz");
                u.put("password", p.get("new_password"));
                return envelope(200, "Şifreniz değiştirildi", new JSONObject());
            }
            case "/api/users/profile/update": return updateProfile(p, file, fileType);
            default:
        }
        if (seg.length == 4 && path.startsWith("/api/categories/")) {
            if (!categories.containsKey(seg[3])) throw new ApiError(404, "Kategori bulunamadı");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject ph : newestFirst()) if (ph.getString("category_id").equals(seg[3])) list.add(ph);
            return ok(pageOf(list, intParam(p, "page", 1), 10, viewer));
        }
        if (seg.length == 5 && path.startsWith("/api/users/full-profile/")) {
            JSONObject u = users.get(seg[4]);
            if (u == null) throw new ApiError(404, "Kullanıcı bulunamadı");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject ph : newestFirst()) if (ph.getString("user_id").equals(seg[4])) list.add(ph);
            JSONObject data = userJson(u);
            data.put("photos", pageOf(list, intParam(p, "page", 1), 12, viewer));
            return ok(data);
        }
        if (seg.length == 4 && path.startsWith("/api/page/")) {
            JSONObject page = pages.optJSONObject(seg[3]);
            if (page == null) throw new ApiError(404, "Sayfa bulunamadı");
            return ok(new JSONObject().put("title", page.getString("title")).put("content", page.getString("content")));
        }
        throw new ApiError(404, "İstek bulunamadı", 404);
    }

    // ---- endpoints ----

    private JSONObject mark(Map<String, String> p, String set, boolean on, String message) throws ApiError, JSONException {
        JSONObject u = auth(p);
        JSONObject ph = photos.get(p.getOrDefault("photo_id", ""));
        if (ph == null) throw new ApiError(404, "Fotoğraf bulunamadı");
        String uid = u.getString("id");
        JSONArray ids = ph.getJSONArray(set);
        int at = indexOf(ids, uid);
        boolean changed = on ? at < 0 : at >= 0;
        if (changed) {
            JSONArray next = new JSONArray();
            for (int i = 0; i < ids.length(); i++) if (i != at) next.put(ids.getString(i));
            if (on) next.put(uid);
            ph.put(set, next);
            if (set.equals("liked_by")) ph.put("like_count", Math.max(0, ph.optInt("like_count") + (on ? 1 : -1)));
        }
        return envelope(200, message, photoJson(ph, uid));
    }

    private JSONObject search(String q) throws JSONException {
        String needle = fold(q.trim());
        JSONArray out = new JSONArray();
        if (needle.isEmpty()) return ok(out);
        for (JSONObject u : users.values()) {
            if (u.optInt("is_store") != 1) continue;
            if (fold(u.optString("instagram_username")).contains(needle) || fold(u.optString("full_name")).contains(needle))
                out.put(userJson(u).put("type", "store"));
        }
        for (JSONObject c : categories.values())
            if (fold(c.getString("name")).contains(needle))
                out.put(new JSONObject().put("type", "category").put("id", c.getString("id")).put("name", c.getString("name")));
        return ok(out);
    }

    private JSONObject nearby(Map<String, String> p) throws ApiError, JSONException {
        double lat, lng;
        try {
            lat = Double.parseDouble(p.getOrDefault("lat", "").trim());
            lng = Double.parseDouble(p.getOrDefault("lng", "").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Konum bilgisi geçersiz");
        }
        List<Object[]> found = new ArrayList<>();
        for (JSONObject u : users.values()) {
            try {
                double d = haversineKm(lat, lng, Double.parseDouble(u.optString("lat")), Double.parseDouble(u.optString("lng")));
                found.add(new Object[]{d, u});
            } catch (NumberFormatException notSet) { /* no location: not listed */ }
        }
        found.sort(Comparator.comparingDouble(o -> (Double) o[0]));
        JSONArray out = new JSONArray();
        for (Object[] f : found) {
            JSONObject u = (JSONObject) f[1];
            out.put(userJson(u).put("distance", String.format(Locale.US, "%.1f", (Double) f[0]))
                    .put("location", u.optString("lat") + "," + u.optString("lng")));
        }
        return ok(out);
    }

    private JSONObject login(Map<String, String> p) throws ApiError, JSONException {
        String name = p.getOrDefault("username", "").trim(), password = p.getOrDefault("password", "");
        for (JSONObject u : users.values()) {
            boolean named = u.optString("instagram_username").equalsIgnoreCase(name)
                    || (!name.isEmpty() && u.optString("email").equalsIgnoreCase(name));
            if (named && !name.isEmpty() && u.optString("password").equals(password))
                return envelope(200, "Giriş başarılı", userJson(u).put("token", u.getString("token")));
        }
        throw new ApiError(401, "Kullanıcı adı veya şifre hatalı");
    }

    private JSONObject signup(Map<String, String> p) throws ApiError, JSONException {
        for (String f : new String[]{"full_name", "username", "email", "password"})
            if (p.getOrDefault(f, "").trim().isEmpty()) throw new ApiError(400, "Lütfen tüm alanları doldurun");
        String name = p.get("username").trim(), email = p.get("email").trim();
        if (usernameTaken(name, null)) throw new ApiError(400, "Bu kullanıcı adı zaten kullanılıyor");
        for (JSONObject u : users.values())
            if (u.optString("email").equalsIgnoreCase(email)) throw new ApiError(400, "Bu e-posta adresi zaten kayıtlı");
        int max = 0;
        for (String id : users.keySet()) max = Math.max(max, Integer.parseInt(id));
        String id = String.valueOf(max + 1);
        JSONObject u = new JSONObject().put("id", id).put("instagram_username", name).put("full_name", p.get("full_name").trim())
                .put("email", email).put("password", p.get("password")).put("token", "tok-" + id)
                .put("picture", "/pictures/avatar-default.png").put("website", "").put("instagram_bio", "").put("phone", "")
                .put("membership_type", "normal").put("is_store", 0).put("is_confirmed", 0).put("lat", "").put("lng", "");
        users.put(id, u);
        return envelope(200, "Kayıt başarılı", userJson(u).put("token", u.getString("token")));
    }

    private JSONObject updateProfile(Map<String, String> p, byte[] file, String fileType) throws ApiError, JSONException {
        JSONObject u = auth(p);
        if (p.containsKey("instagram_username")) {
            String name = p.get("instagram_username").trim();
            if (name.isEmpty()) throw new ApiError(400, "Kullanıcı adı boş olamaz");
            if (usernameTaken(name, u.getString("id"))) throw new ApiError(400, "Bu kullanıcı adı zaten kullanılıyor");
        }
        for (String f : new String[]{"full_name", "instagram_username", "instagram_bio", "website", "phone", "lat", "lng"})
            if (p.containsKey(f)) u.put(f, p.get(f).trim());
        if (file != null) {
            String name = "upload-" + (++uploadCount) + ".jpg";
            uploads.put(name, file);
            uploadTypes.put(name, fileType != null && fileType.startsWith("image/") ? fileType : "image/jpeg");
            u.put("picture", "/pictures/" + name);
        }
        return envelope(200, "Profiliniz güncellendi", new JSONObject().put("picture", abs(u.optString("picture"))));
    }

    private void picture(HttpExchange ex, String name, boolean uploadsToo) throws IOException {
        ex.getRequestBody().readAllBytes();
        byte[] bytes = null;
        String type = null;
        synchronized (this) {
            if (uploadsToo && uploads.containsKey(name)) { bytes = uploads.get(name); type = uploadTypes.get(name); }
        }
        if (bytes == null && name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")) {
            Path f = PICTURES.resolve(name);
            if (Files.isRegularFile(f)) {
                bytes = Files.readAllBytes(f);
                String lower = name.toLowerCase(Locale.ROOT);
                type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif" : "image/jpeg";
            }
        }
        if (bytes == null) send(ex, 404, "application/json; charset=utf-8", envelopeText(404, "Resim bulunamadı").getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, bytes);
    }

    // ---- helpers ----

    private JSONObject auth(Map<String, String> p) throws ApiError {
        JSONObject u = users.get(p.getOrDefault("user_id", ""));
        String token = p.getOrDefault("user_token", "");
        if (u == null || token.isEmpty() || !token.equals(u.optString("token")))
            throw new ApiError(401, "Oturumunuz geçersiz, lütfen tekrar giriş yapın");
        return u;
    }

    private boolean usernameTaken(String name, String exceptId) {
        for (JSONObject u : users.values())
            if (u.optString("instagram_username").equalsIgnoreCase(name) && !u.optString("id").equals(exceptId)) return true;
        return false;
    }

    /** All photos in seed-file order, shuffled with java.util.Random(seed); a non-numeric seed uses its hashCode. */
    private List<JSONObject> seedOrder(Map<String, String> p) {
        String s = p.getOrDefault("seed", "0").trim();
        long seed;
        try { seed = Long.parseLong(s); } catch (NumberFormatException e) { seed = s.hashCode(); }
        List<JSONObject> list = new ArrayList<>(photos.values());
        Collections.shuffle(list, new Random(seed));
        return list;
    }

    /** All photos, newest created_at first; equal times put the higher id first. */
    private List<JSONObject> newestFirst() {
        List<JSONObject> list = new ArrayList<>(photos.values());
        list.sort((a, b) -> {
            int c = b.optString("created_at").compareTo(a.optString("created_at"));
            return c != 0 ? c : Long.compare(Long.parseLong(b.optString("id")), Long.parseLong(a.optString("id")));
        });
        return list;
    }

    private JSONArray pageOf(List<JSONObject> list, int page, int size, String viewer) throws JSONException {
        int from = (Math.max(page, 1) - 1) * size;
        if (from >= list.size()) return new JSONArray();
        return photoArray(list.subList(from, Math.min(list.size(), from + size)), viewer);
    }

    private JSONArray photoArray(List<JSONObject> list, String viewer) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject ph : list) out.put(photoJson(ph, viewer));
        return out;
    }

    private JSONObject photoJson(JSONObject ph, String viewer) throws JSONException {
        return new JSONObject().put("id", ph.getString("id")).put("picture", abs(ph.optString("picture")))
                .put("caption", ph.optString("caption")).put("time", ago(ph.getString("created_at")))
                .put("like_count", ph.optInt("like_count"))
                .put("is_liked", indexOf(ph.getJSONArray("liked_by"), viewer) >= 0 ? 1 : 0)
                .put("is_favorited", indexOf(ph.getJSONArray("favorited_by"), viewer) >= 0 ? 1 : 0)
                .put("user", userJson(users.get(ph.getString("user_id"))));
    }

    private JSONObject userJson(JSONObject u) throws JSONException {
        JSONObject out = new JSONObject().put("id", u.getString("id")).put("picture", abs(u.optString("picture")));
        for (String f : new String[]{"instagram_username", "full_name", "website", "instagram_bio", "phone", "membership_type", "lat", "lng"})
            out.put(f, u.optString(f));
        return out.put("is_store", u.optInt("is_store")).put("is_confirmed", u.optInt("is_confirmed"));
    }

    private static JSONObject categoryJson(JSONObject c) throws JSONException {
        return new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")).put("icon", c.getString("icon"));
    }

    /** Turkish relative time of a stored "yyyy-MM-dd HH:mm:ss" (Europe/Istanbul) time. */
    static String ago(String createdAt) {
        long s = Math.max(0, Duration.between(LocalDateTime.parse(createdAt, FMT), now()).getSeconds());
        if (s < 60) return "az önce";
        if (s < 3600) return (s / 60) + " dakika önce";
        if (s < 86400) return (s / 3600) + " saat önce";
        if (s < 30 * 86400L) return (s / 86400) + " gün önce";
        if (s < 365 * 86400L) return (s / (30 * 86400L)) + " ay önce";
        return (s / (365 * 86400L)) + " yıl önce";
    }

    static LocalDateTime now() { return LocalDateTime.now(ZONE).withNano(0); }

    static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(a));
    }

    /** Case-insensitive folding that also treats the Turkish dotted/dotless i as plain i. */
    static String fold(String s) {
        return s.replace('İ', 'i').replace('I', 'i').replace('ı', 'i').toLowerCase(Locale.ROOT);
    }

    static String abs(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path == null ? "" : path;
        return PUBLIC_HOST + (path.startsWith("/") ? "" : "/") + path;
    }

    static int intParam(Map<String, String> p, String name, int fallback) {
        try { return Integer.parseInt(p.getOrDefault(name, "").trim()); } catch (NumberFormatException e) { return fallback; }
    }

    static int indexOf(JSONArray ids, String id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) if (ids.getString(i).equals(id)) return i;
        return -1;
    }

    static JSONObject ok(Object data) throws JSONException { return envelope(200, "Başarılı", data); }

    static JSONObject envelope(int code, String message, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("data", data);
    }

    static String envelopeText(int code, String message) {
        try { return envelope(code, message, JSONObject.NULL).toString(); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    static JSONObject copy(JSONObject o) {
        try { return o == null ? null : new JSONObject(o.toString()); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException badEscape) {
                into.put(k, v);
            }
        }
    }

    // ---- multipart/form-data ----

    static final class Part {
        String name = "", filename, type;
        byte[] data;
    }

    static List<Part> multipart(byte[] body, String contentType) {
        Matcher m = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(contentType);
        List<Part> parts = new ArrayList<>();
        if (!m.find()) return parts;
        byte[] delim = ("--" + (m.group(1) != null ? m.group(1) : m.group(2))).getBytes(StandardCharsets.ISO_8859_1);
        int pos = find(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int next = find(body, delim, start);
            if (next < 0) break;
            int headersEnd = find(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd >= 0 && headersEnd < next) {
                Part part = new Part();
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        Matcher n = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"").matcher(line.substring(20));
                        if (n.find()) part.name = n.group(1);
                        Matcher f = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"").matcher(line);
                        if (f.find()) part.filename = f.group(1);
                    } else if (lower.startsWith("content-type:")) part.type = line.substring(13).trim().toLowerCase(Locale.ROOT);
                }
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
                part.data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end));
                parts.add(part);
            }
            pos = next;
        }
        return parts;
    }

    static int find(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
