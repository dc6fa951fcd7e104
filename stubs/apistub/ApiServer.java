// Stands in for the app's server, which cannot be had: a small HTTP server that answers the actions
// of /work/shared/API.md from data kept in memory, seeded from stubs/apistub/seed.json (read relative
// to the working directory, the project root), and serves the seed's images from stubs/apistub/images/.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class ApiServer implements HttpHandler {

    private static final String SEED = "stubs/apistub/seed.json";
    private static final String IMAGES = "stubs/apistub/images/";
    private static final long DAY = 86_400_000L;
    private static final DateTimeFormatter SYSTEM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    /** Actions that act for the signed-in user ("me", from auth_token) and need one. */
    private static final Set<String> NEEDS_ME = new HashSet<>(Arrays.asList("get_message_center_count",
            "add_photo_album", "update_photo_album", "save_photo", "send_buddy_request", "get_buddy_requests",
            "update_buddy_request", "get_inbox_messages", "get_sent_messages", "get_message", "send_message",
            "delete_message", "get_notifications"));

    private final String base;      // the api URL, e.g. http://127.0.0.1:8917/api/
    private final String basePath;  // its path, e.g. /api/
    private JSONObject db;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> uploadTypes = new HashMap<>();

    private ApiServer(String apiUrl) throws IOException, JSONException {
        base = apiUrl;
        basePath = URI.create(apiUrl).getPath();
        load();
    }

    /** Starts the stand-in on apiUrl's port (bound to 127.0.0.1) unless something answers there already. */
    public static synchronized void ensureStarted(String apiUrl) {
        URI uri = URI.create(apiUrl);
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", uri.getPort()), 500);
            return;
        } catch (IOException notRunning) {
            // nothing answers: start it below
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
            server.createContext("/", new ApiServer(apiUrl));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "api-stub");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits daemon status from the thread that starts the server.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the running stand-in (whichever class loader started it) back to its seed data. */
    public static void reset(String apiUrl) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(apiUrl + "_reset").openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) throw new IllegalStateException("reset failed: " + c.getResponseCode());
            c.getInputStream().readAllBytes();
            c.disconnect();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- transport

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String action = path.startsWith(basePath) ? path.substring(basePath.length()) : path;
            if (action.startsWith("images/")) {
                serveImage(ex, action.substring("images/".length()));
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, Object[]> files = new HashMap<>();
            formDecode(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
            } else {
                formDecode(new String(body, StandardCharsets.UTF_8), p);
            }
            JSONObject out;
            synchronized (this) {
                if (action.equals("_reset")) {
                    load();
                    out = ok();
                } else {
                    out = dispatch(action, p, files);
                }
            }
            send(ex, out == null ? 404 : 200, "application/json; charset=utf-8",
                    (out == null ? fail("action", "Unknown action " + action) : out).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        byte[] data;
        String type;
        synchronized (this) {
            data = uploads.get(name);
            type = uploadTypes.get(name);
        }
        Path file = Paths.get(IMAGES, name);
        if (data == null && Files.isRegularFile(file)) {
            data = Files.readAllBytes(file);
            type = name.endsWith(".png") ? "image/png" : "image/jpeg";
        }
        if (data == null) send(ex, 404, "text/plain", ("No image " + name).getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static void formDecode(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body: fields into p, file parts into files as {filename, content type, bytes}. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Object[]> files) {
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes are byte offsets
        String delim = "--" + boundary;
        int at = s.indexOf(delim);
        while (at >= 0) {
            int start = at + delim.length();
            if (s.startsWith("--", start)) break;
            int next = s.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            int headEnd = s.indexOf("\r\n\r\n", start);
            String head = s.substring(start, headEnd);
            String name = head.replaceAll("(?is).*content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            if (head.matches("(?is).*content-disposition:[^\r\n]*filename=\".*")) {
                String filename = head.replaceAll("(?is).*content-disposition:[^\r\n]*filename=\"([^\"]*)\".*", "$1");
                String type = head.matches("(?is).*content-type:.*")
                        ? head.replaceAll("(?is).*content-type:\\s*([^\r\n;]+).*", "$1").trim() : "";
                files.put(name, new Object[] {filename, type, content});
            } else {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    // ---------------------------------------------------------------- data

    private void load() throws IOException, JSONException {
        db = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        datesFromOffsets(db, System.currentTimeMillis());
        tokens.clear();
        uploads.clear();
        uploadTypes.clear();
        for (JSONObject u : list("users")) {
            if (u.has("auth_token")) tokens.put(u.getString("auth_token"), u.getInt("id"));
        }
        for (JSONObject m : list("messages")) { // read_by: list of ids in the seed, {id: time read} in memory
            JSONArray ids = m.optJSONArray("read_by");
            JSONObject read = new JSONObject();
            for (int i = 0; ids != null && i < ids.length(); i++) read.put(ids.getString(i), m.getLong("time"));
            m.put("read_by", read);
            m.put("deleted_by", new JSONArray());
        }
    }

    /** Turns every "days_ago" (days before now, negative for the future) into "time" (epoch millis). */
    private static void datesFromOffsets(Object node, long now) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            if (o.has("days_ago")) o.put("time", now - (long) (o.getDouble("days_ago") * DAY));
            for (Iterator<String> it = o.keys(); it.hasNext(); ) datesFromOffsets(o.get(it.next()), now);
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) datesFromOffsets(a.get(i), now);
        }
    }

    private List<JSONObject> list(String table) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = db.optJSONArray(table);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    private JSONObject find(String table, int id) {
        for (JSONObject o : list(table)) if (o.optInt("id") == id) return o;
        return null;
    }

    private JSONObject insert(String table, JSONObject o) throws JSONException {
        int max = 0;
        for (JSONObject x : list(table)) max = Math.max(max, x.optInt("id"));
        o.put("id", max + 1);
        db.getJSONArray(table).put(o);
        return o;
    }

    private static String date(long time) {
        return SYSTEM.format(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()));
    }

    private String img(String file) {
        return base + "images/" + file;
    }

    private static String fullName(JSONObject u) {
        return u.optString("first_name") + " " + u.optString("last_name");
    }

    /** "City, State, Country" from the codes country/state and the text city, leaving out what is empty. */
    private String location(JSONObject o) {
        List<String> parts = new ArrayList<>();
        if (!o.optString("city").isEmpty()) parts.add(o.optString("city"));
        for (String[] kind : new String[][] {{"state", "states"}, {"country", "countries"}}) {
            String code = o.optString(kind[0]);
            if (code.isEmpty()) continue;
            String name = code;
            for (JSONObject c : list(kind[1])) if (c.optString("code").equals(code)) name = c.optString("name");
            parts.add(name);
        }
        return String.join(", ", parts);
    }

    private static Set<Integer> ids(String csv) {
        Set<Integer> s = new LinkedHashSet<>();
        for (String part : csv.split(",")) if (!part.trim().isEmpty()) s.add(Integer.parseInt(part.trim()));
        return s;
    }

    private static Set<Integer> ids(JSONArray a) {
        Set<Integer> s = new LinkedHashSet<>();
        for (int i = 0; a != null && i < a.length(); i++) s.add(a.optInt(i));
        return s;
    }

    private static JSONArray array(Set<Integer> ids) {
        JSONArray a = new JSONArray();
        for (int id : ids) a.put(id);
        return a;
    }

    private static String s(Map<String, String> p, String k) {
        return p.getOrDefault(k, "").trim();
    }

    private static int i(Map<String, String> p, String k) {
        String v = s(p, k);
        return v.matches("-?\\d+") ? Integer.parseInt(v) : 0;
    }

    private boolean buddies(int a, int b) {
        for (int i = 0; i < db.optJSONArray("buddies").length(); i++) {
            JSONArray pair = db.optJSONArray("buddies").optJSONArray(i);
            if ((pair.optInt(0) == a && pair.optInt(1) == b) || (pair.optInt(0) == b && pair.optInt(1) == a)) return true;
        }
        return false;
    }

    private boolean pendingRequest(int a, int b) {
        for (JSONObject r : list("buddy_requests")) {
            boolean between = (r.optInt("from") == a && r.optInt("to") == b) || (r.optInt("from") == b && r.optInt("to") == a);
            if (between && r.optString("status").equals("pending")) return true;
        }
        return false;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject fail(String field, String message) throws JSONException {
        return result(new JSONObject().put(field, new JSONArray().put(message)));
    }

    /** success is true when errs holds no field; errors is errs either way. */
    private static JSONObject result(JSONObject errs) throws JSONException {
        return new JSONObject().put("success", errs.length() == 0).put("errors", errs);
    }

    private static void error(JSONObject errs, String field, String message) throws JSONException {
        errs.put(field, new JSONArray().put(message));
    }

    /**
     * The search filters of get_members, get_photos and get_videos (custom_search on text, species ids, date
     * window on "time", locations country_N/state_N/city_N of which one must match), then the page start/count.
     */
    private List<JSONObject> search(List<JSONObject> l, Map<String, String> p, Function<JSONObject, String> text) {
        String q = s(p, "custom_search").toLowerCase();
        Set<Integer> species = ids(s(p, "species"));
        String window = s(p, "date");
        long since = System.currentTimeMillis() - DAY * (window.equals("day") ? 1 : window.equals("week") ? 7 : 30);
        List<String[]> places = new ArrayList<>();
        for (int n = 0; p.containsKey("country_" + n); n++) {
            places.add(new String[] {s(p, "country_" + n), s(p, "state_" + n), s(p, "city_" + n)});
        }
        l.removeIf(o -> !text.apply(o).toLowerCase().contains(q));
        if (!species.isEmpty()) l.removeIf(o -> ids(o.optJSONArray("species")).stream().noneMatch(species::contains));
        if (!window.isEmpty()) l.removeIf(o -> o.optLong("time") < since);
        if (!places.isEmpty()) {
            l.removeIf(o -> places.stream().noneMatch(pl -> pl[0].equalsIgnoreCase(o.optString("country"))
                    && (pl[1].isEmpty() || pl[1].equalsIgnoreCase(o.optString("state")))
                    && (pl[2].isEmpty() || pl[2].equalsIgnoreCase(o.optString("city")))));
        }
        int start = Math.min(Math.max(i(p, "start"), 0), l.size()), count = i(p, "count");
        return l.subList(start, count > 0 ? Math.min(l.size(), start + count) : l.size());
    }

    private static void newestFirst(List<JSONObject> l) {
        l.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("time")).reversed());
    }

    private JSONObject photoJson(JSONObject o) throws JSONException {
        String url = img(o.optString("image"));
        return new JSONObject().put("id", o.getInt("id")).put("thumb_url", url).put("image_url", url)
                .put("caption", o.optString("caption")).put("location", location(o)).put("date_taken", date(o.getLong("time")));
    }

    private JSONObject videoJson(JSONObject o) throws JSONException {
        return new JSONObject().put("id", o.getInt("id")).put("thumb_url", img(o.optString("image")))
                .put("caption", o.optString("caption")).put("location", location(o))
                .put("date_taken", date(o.getLong("time"))).put("youtube_id", o.optString("youtube_id"));
    }

    private JSONObject nameOnly(int userId) throws JSONException {
        JSONObject u = find("users", userId);
        return new JSONObject().put("id", userId).put("full_name", u == null ? "" : fullName(u));
    }

    private JSONArray names(String table, JSONArray ids) throws JSONException {
        JSONArray a = new JSONArray();
        for (int id : ids(ids)) a.put(find(table, id).getString("name"));
        return a;
    }

    private JSONObject ratingOf(String type, int id) throws JSONException {
        int count = 0, sum = 0;
        for (JSONObject r : list("ratings")) {
            if (r.optString("type").equals(type) && r.optInt("item_id") == id) {
                count++;
                sum += r.optInt("rating");
            }
        }
        return ok().put("rating", count == 0 ? 0 : Math.round(10.0 * sum / count) / 10.0).put("count", count);
    }

    // ---------------------------------------------------------------- actions

    /** Answers one action; null for an unknown one. */
    private JSONObject dispatch(String action, Map<String, String> p, Map<String, Object[]> files) throws JSONException {
        int me = tokens.getOrDefault(s(p, "auth_token"), 0);
        if (NEEDS_ME.contains(action) && me == 0) return fail("auth_token", "You must be signed in");
        int userId = i(p, "user_id") > 0 ? i(p, "user_id") : me; // "that user", else me
        JSONObject user = find("users", userId);
        JSONObject out = ok();
        switch (action) {
            case "authenticate_user": {
                for (JSONObject u : list("users")) {
                    if (u.optString("username").equalsIgnoreCase(s(p, "username")) && u.optString("password").equals(p.get("password"))) {
                        String token = UUID.randomUUID().toString();
                        tokens.put(token, u.getInt("id"));
                        return out.put("id", u.getInt("id")).put("auth_token", token).put("first_name", u.optString("first_name"))
                                .put("user_type", u.optString("user_type")).put("tos_agreement", u.optInt("tos_agreement"));
                    }
                }
                return fail("username", "Invalid username or password");
            }
            case "check_authentication": {
                if (me == 0) return fail("auth_token", "Not signed in").put("is_authenticated", false);
                JSONObject u = find("users", me);
                return out.put("is_authenticated", true).put("id", me).put("first_name", u.optString("first_name"))
                        .put("user_type", u.optString("user_type")).put("tos_agreement", u.optInt("tos_agreement"));
            }
            case "create_user": {
                JSONObject errs = new JSONObject();
                String[][] required = {{"username", "Username"}, {"password", "Password"}, {"email", "Email"},
                        {"first_name", "First name"}, {"last_name", "Last name"}};
                for (String[] f : required) if (s(p, f[0]).isEmpty()) error(errs, f[0], f[1] + " is required");
                for (JSONObject u : list("users")) {
                    if (u.optString("username").equalsIgnoreCase(s(p, "username"))) error(errs, "username", "Username is already taken");
                }
                if (errs.length() == 0) {
                    JSONObject u = new JSONObject().put("user_type", "Member").put("gender", "").put("tos_agreement", 0)
                            .put("time", System.currentTimeMillis()).put("image", db.getString("default_image"))
                            .put("species", new JSONArray()).put("weapons", new JSONArray());
                    for (String[] f : required) u.put(f[0], f[0].equals("password") ? p.get("password") : s(p, f[0]));
                    insert("users", u);
                }
                return result(errs);
            }
            case "get_message_center_count": {
                int unread = 0, notes = 0, requests = 0;
                for (JSONObject m : list("messages")) {
                    if (ids(m.optJSONArray("to")).contains(me) && !ids(m.optJSONArray("deleted_by")).contains(me)
                            && !m.getJSONObject("read_by").has(String.valueOf(me))) unread++;
                }
                for (JSONObject n : list("notifications")) if (n.optInt("user_id") == me && !n.optBoolean("read")) notes++;
                for (JSONObject r : list("buddy_requests")) if (r.optInt("to") == me && r.optString("status").equals("pending")) requests++;
                return out.put("unread_count", unread).put("notification_count", notes).put("buddy_request_count", requests);
            }
            case "get_profile": {
                if (user == null) return fail("user_id", "User not found");
                int viewer = i(p, "auth_user") > 0 ? i(p, "auth_user") : me;
                boolean allow = viewer > 0 && viewer != userId && !buddies(viewer, userId) && !pendingRequest(viewer, userId);
                return out.put("user", new JSONObject().put("id", userId).put("full_name", fullName(user))
                        .put("location", location(user)).put("gender", user.optString("gender"))
                        .put("image_url", img(user.optString("image"))).put("caption", user.optString("caption"))
                        .put("phone", user.optString("phone")).put("website_url", user.optString("website_url"))
                        .put("user_type", user.optString("user_type")).put("allow_add_buddy", allow));
            }
            case "get_members": {
                List<JSONObject> l = list("users");
                int of = i(p, "user_id"), storyId = i(p, "story_id");
                String type = s(p, "user_type");
                if (of > 0) {
                    if (user == null) return fail("user_id", "User not found");
                    l.removeIf(u -> !buddies(of, u.optInt("id")));
                    out.put("user", new JSONObject().put("first_name", user.optString("first_name")));
                }
                if (storyId > 0) {
                    JSONObject story = find("stories", storyId);
                    if (story == null) return fail("story_id", "Story not found");
                    l.removeIf(u -> !ids(story.optJSONArray("buddies")).contains(u.optInt("id")));
                }
                if (!type.isEmpty()) l.removeIf(u -> !u.optString("user_type").equalsIgnoreCase(type));
                l.sort(Comparator.comparing(ApiServer::fullName));
                JSONArray members = new JSONArray();
                for (JSONObject u : search(l, p, u -> fullName(u) + " " + location(u))) {
                    members.put(new JSONObject().put("id", u.getInt("id")).put("full_name", fullName(u))
                            .put("thumb_url", img(u.optString("image"))));
                }
                return out.put("members", members);
            }
            case "get_stories": {
                List<JSONObject> l = list("stories");
                if (i(p, "user_id") > 0) {
                    if (user == null) return fail("user_id", "User not found");
                    l.removeIf(o -> o.optInt("user_id") != userId);
                }
                newestFirst(l);
                JSONArray stories = new JSONArray();
                for (JSONObject o : search(l, p, o -> o.optString("title") + " " + location(o))) {
                    stories.put(new JSONObject().put("id", o.getInt("id")).put("title", o.optString("title"))
                            .put("location", location(o)).put("image_url", img(o.optString("image"))));
                }
                return out.put("stories", stories).put("user", new JSONObject().put("full_name", user == null ? "" : fullName(user)));
            }
            case "get_story": {
                int id = i(p, "story_id");
                JSONObject o = find("stories", id);
                if (o == null) return fail("story_id", "Story not found");
                JSONObject author = find("users", o.getInt("user_id"));
                int videos = 0, photos = 0;
                for (JSONObject v : list("videos")) if (ids(v.optJSONArray("stories")).contains(id)) videos++;
                for (JSONObject ph : list("photos")) if (ids(ph.optJSONArray("stories")).contains(id)) photos++;
                return out.put("story", new JSONObject().put("id", id).put("location", location(o))
                                .put("date_added", date(o.getLong("time"))).put("title", o.optString("title")).put("content", o.optString("content")))
                        .put("user", new JSONObject().put("id", author.getInt("id")).put("thumb_url", img(author.optString("image")))
                                .put("full_name", fullName(author)))
                        .put("weapons", names("weapons", o.optJSONArray("weapons"))).put("species", names("species", o.optJSONArray("species")))
                        .put("buddy_count", ids(o.optJSONArray("buddies")).size()).put("video_count", videos).put("photo_count", photos);
            }
            case "get_photos":
            case "get_videos": {
                boolean photo = action.equals("get_photos");
                List<JSONObject> l = list(photo ? "photos" : "videos");
                int albumId = i(p, "album_id"), storyId = i(p, "story_id");
                if (albumId > 0 && find("albums", albumId) == null) return fail("album_id", "Album not found");
                if (storyId > 0 && find("stories", storyId) == null) return fail("story_id", "Story not found");
                if (i(p, "user_id") > 0 && user == null) return fail("user_id", "User not found");
                if (albumId > 0) l.removeIf(o -> o.optInt("album_id") != albumId);
                if (storyId > 0) l.removeIf(o -> !ids(o.optJSONArray("stories")).contains(storyId));
                if (i(p, "user_id") > 0) l.removeIf(o -> o.optInt("user_id") != userId);
                newestFirst(l);
                JSONArray items = new JSONArray();
                for (JSONObject o : search(l, p, o -> o.optString("caption") + " " + location(o))) items.put(photo ? photoJson(o) : videoJson(o));
                if (!photo && i(p, "user_id") > 0) out.put("user", new JSONObject().put("full_name", fullName(user)));
                return out.put(photo ? "photos" : "videos", items);
            }
            case "get_photo_albums": {
                if (user == null) return fail("user_id", "User not found");
                JSONArray albums = new JSONArray();
                for (JSONObject a : list("albums")) {
                    if (a.optInt("user_id") != userId) continue;
                    List<JSONObject> photos = list("photos");
                    photos.removeIf(o -> o.optInt("album_id") != a.optInt("id"));
                    newestFirst(photos);
                    String cover = photos.isEmpty() ? db.getString("default_image") : photos.get(0).optString("image");
                    albums.put(new JSONObject().put("id", a.getInt("id")).put("name", a.optString("name"))
                            .put("photo_count", photos.size()).put("image_url", img(cover)));
                }
                return out.put("albums", albums);
            }
            case "add_photo_album":
            case "update_photo_album": {
                JSONObject errs = new JSONObject();
                JSONObject album = action.equals("add_photo_album") ? new JSONObject().put("user_id", me) : find("albums", i(p, "album_id"));
                if (album == null || album.optInt("user_id") != me) error(errs, "album_id", "Album not found");
                if (s(p, "name").isEmpty()) error(errs, "name", "Album name is required");
                if (errs.length() == 0) {
                    album.put("name", s(p, "name"));
                    if (!album.has("id")) insert("albums", album);
                }
                return result(errs);
            }
            case "save_photo": {
                JSONObject errs = new JSONObject();
                Object[] file = files.get("photo");
                JSONObject album = find("albums", i(p, "album"));
                if (file == null) error(errs, "photo", "A photo is required");
                if (album == null || album.optInt("user_id") != me) error(errs, "album", "Choose one of your albums");
                long time = System.currentTimeMillis();
                try {
                    if (!s(p, "date").isEmpty()) time = LocalDate.parse(s(p, "date"), SHORT).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
                } catch (RuntimeException e) {
                    error(errs, "date", "Date must be MM/dd/yyyy");
                }
                if (errs.length() > 0) return result(errs);
                JSONObject photo = insert("photos", new JSONObject().put("user_id", me).put("album_id", album.getInt("id"))
                        .put("caption", s(p, "caption")).put("time", time).put("country", s(p, "country"))
                        .put("state", s(p, "state")).put("city", s(p, "city")).put("stories", array(ids(s(p, "stories"))))
                        .put("species", array(ids(s(p, "species")))).put("weapons", array(ids(s(p, "weapons")))));
                String filename = (String) file[0], type = (String) file[1];
                String name = "upload-" + photo.getInt("id") + (filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : "");
                uploads.put(name, (byte[]) file[2]);
                uploadTypes.put(name, type.startsWith("image/") ? type : name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
                photo.put("image", name);
                return result(errs);
            }
            case "get_reviews": {
                List<JSONObject> l = list("reviews");
                l.removeIf(r -> r.optInt("author_id") != userId && r.optInt("user_id") != userId);
                newestFirst(l);
                JSONArray reviews = new JSONArray();
                for (JSONObject r : l) {
                    JSONObject about = find("users", r.getInt("user_id"));
                    reviews.put(new JSONObject().put("id", r.getInt("id")).put("title", r.optString("title"))
                            .put("date", date(r.getLong("time"))).put("full_name", fullName(about))
                            .put("user_type", about.optString("user_type")).put("content", r.optString("content")));
                }
                return out.put("reviews", reviews);
            }
            case "get_species":
            case "get_weapons": {
                String table = action.substring(4);
                if (i(p, "user_id") > 0 && user == null) return fail("user_id", "User not found");
                Set<Integer> mine = i(p, "user_id") > 0 ? ids(user.optJSONArray(table)) : null;
                JSONArray items = new JSONArray();
                for (JSONObject o : list(table)) {
                    if (mine == null || mine.contains(o.optInt("id"))) items.put(new JSONObject().put("id", o.getInt("id")).put("name", o.optString("name")));
                }
                return out.put(table, items);
            }
            case "get_countries":
            case "get_states":
                return out.put(action.substring(4), db.getJSONArray(action.substring(4)));
            case "get_next_hunts":
            case "get_dream_hunts": {
                if (user == null) return fail("user_id", "User not found");
                String key = action.substring(4);
                List<JSONObject> l = new ArrayList<>();
                JSONArray a = user.optJSONArray(key);
                for (int n = 0; a != null && n < a.length(); n++) l.add(a.getJSONObject(n));
                l.sort(Comparator.comparingLong(o -> o.optLong("time")));
                JSONArray hunts = new JSONArray();
                for (JSONObject h : l) {
                    JSONObject row = new JSONObject().put("name", h.optString("name")).put("location", h.optString("location"));
                    if (h.has("time")) row.put("date", date(h.getLong("time")));
                    hunts.put(row);
                }
                return out.put(key, hunts);
            }
            case "get_wish_list":
            case "get_gear_box":
            case "get_accommodations":
            case "get_services":
                if (user == null) return fail("user_id", "User not found");
                return out.put(action.substring(4), user.optString(action.substring(4)));
            case "get_products": {
                JSONArray products = new JSONArray();
                for (JSONObject o : list("products")) {
                    if (i(p, "user_id") > 0 && o.optInt("user_id") != userId) continue;
                    products.put(new JSONObject().put("id", o.getInt("id")).put("image_url", img(o.optString("image")))
                            .put("content", o.optString("content")));
                }
                return out.put("products", products);
            }
            case "get_page_content":
                if (!s(p, "page_type").equals("terms_of_service")) return fail("page_type", "Unknown page");
                return out.put("content", db.getString("terms_of_service"));
            case "update_terms_of_service":
                if (user == null) return new JSONObject().put("success", false).put("error", "User not found");
                user.put("tos_agreement", 1);
                return out;
            case "send_buddy_request": {
                JSONObject errs = new JSONObject();
                int target = i(p, "target_id");
                if (find("users", target) == null) error(errs, "target_id", "User not found");
                else if (target == me) error(errs, "target_id", "You cannot add yourself as a buddy");
                else if (buddies(me, target)) error(errs, "target_id", "You are already buddies");
                else if (pendingRequest(me, target)) error(errs, "target_id", "A buddy request is already pending");
                if (s(p, "subject").isEmpty()) error(errs, "subject", "Subject is required");
                if (errs.length() == 0) {
                    insert("buddy_requests", new JSONObject().put("from", me).put("to", target).put("subject", s(p, "subject"))
                            .put("body", s(p, "body")).put("time", System.currentTimeMillis()).put("status", "pending"));
                }
                return result(errs);
            }
            case "get_buddy_requests": {
                JSONArray incoming = new JSONArray(), outgoing = new JSONArray();
                List<JSONObject> l = list("buddy_requests");
                newestFirst(l);
                for (JSONObject r : l) {
                    if (!r.optString("status").equals("pending") || (r.optInt("to") != me && r.optInt("from") != me)) continue;
                    boolean in = r.optInt("to") == me;
                    int other = in ? r.getInt("from") : r.getInt("to");
                    (in ? incoming : outgoing).put(new JSONObject().put("id", r.getInt("id")).put("user_id", other)
                            .put("full_name", nameOnly(other).getString("full_name")).put("date", date(r.getLong("time")))
                            .put("subject", r.optString("subject")));
                }
                return out.put("requests", incoming).put("outgoing_requests", outgoing);
            }
            case "update_buddy_request": {
                JSONObject r = find("buddy_requests", i(p, "request_id"));
                if (r == null || r.optInt("to") != me || !r.optString("status").equals("pending")) return fail("request_id", "Request not found");
                boolean accept = s(p, "accept").equals("1");
                r.put("status", accept ? "accepted" : "rejected");
                if (accept) db.getJSONArray("buddies").put(new JSONArray().put(r.getInt("from")).put(me));
                return out;
            }
            case "get_inbox_messages":
            case "get_sent_messages": {
                boolean inbox = action.equals("get_inbox_messages");
                List<JSONObject> l = list("messages");
                l.removeIf(m -> (inbox ? !ids(m.optJSONArray("to")).contains(me) : m.optInt("from") != me)
                        || ids(m.optJSONArray("deleted_by")).contains(me));
                newestFirst(l);
                JSONArray messages = new JSONArray();
                for (JSONObject m : l) {
                    JSONObject row = new JSONObject().put("id", m.getInt("id")).put("date_sent", date(m.getLong("time")))
                            .put("subject", m.optString("subject"));
                    if (inbox) {
                        JSONObject read = m.getJSONObject("read_by");
                        row.put("full_name", nameOnly(m.getInt("from")).getString("full_name"))
                                .put("date_read", read.has(String.valueOf(me)) ? date(read.getLong(String.valueOf(me))) : JSONObject.NULL);
                    } else {
                        JSONArray recipients = new JSONArray();
                        for (int to : ids(m.optJSONArray("to"))) recipients.put(nameOnly(to));
                        row.put("recipients", recipients);
                    }
                    messages.put(row);
                }
                return out.put("messages", messages);
            }
            case "get_message":
            case "delete_message": {
                JSONObject m = find("messages", i(p, "message_id"));
                boolean recipient = m != null && ids(m.optJSONArray("to")).contains(me);
                if (m == null || (!recipient && m.optInt("from") != me) || ids(m.optJSONArray("deleted_by")).contains(me)) {
                    return fail("message_id", "Message not found");
                }
                if (action.equals("delete_message")) {
                    m.getJSONArray("deleted_by").put(me);
                    return out;
                }
                if (recipient && !m.getJSONObject("read_by").has(String.valueOf(me))) {
                    m.getJSONObject("read_by").put(String.valueOf(me), System.currentTimeMillis());
                }
                JSONArray recipients = new JSONArray();
                for (int to : ids(m.optJSONArray("to"))) recipients.put(nameOnly(to));
                return out.put("sender", nameOnly(m.getInt("from"))).put("recipients", recipients)
                        .put("message", new JSONObject().put("id", m.getInt("id")).put("date_sent", date(m.getLong("time")))
                                .put("subject", m.optString("subject")).put("body", m.optString("body")));
            }
            case "send_message": {
                JSONObject errs = new JSONObject();
                Set<Integer> to = ids(s(p, "recipients"));
                if (to.isEmpty()) error(errs, "recipients", "Choose at least one recipient");
                for (int id : to) if (find("users", id) == null) error(errs, "recipients", "Unknown recipient " + id);
                if (s(p, "subject").isEmpty()) error(errs, "subject", "Subject is required");
                if (errs.length() == 0) {
                    insert("messages", new JSONObject().put("from", me).put("to", array(to)).put("subject", s(p, "subject"))
                            .put("body", p.getOrDefault("body", "")).put("time", System.currentTimeMillis())
                            .put("read_by", new JSONObject()).put("deleted_by", new JSONArray()));
                }
                return result(errs);
            }
            case "get_notifications": {
                List<JSONObject> l = list("notifications");
                l.removeIf(n -> n.optInt("user_id") != me);
                newestFirst(l);
                JSONArray notifications = new JSONArray();
                for (JSONObject n : l) {
                    notifications.put(new JSONObject().put("id", n.getInt("id")).put("date", date(n.getLong("time")))
                            .put("content", n.optString("content")));
                    n.put("read", true);
                }
                return out.put("notifications", notifications);
            }
            case "get_rating":
            case "submit_rating": {
                String type = s(p, "type");
                int id = i(p, "id");
                String table = type.equals("photo") ? "photos" : type.equals("story") ? "stories" : type.equals("video") ? "videos" : "";
                if (table.isEmpty() || find(table, id) == null) return fail("id", "No such " + (table.isEmpty() ? "item" : type));
                if (action.equals("submit_rating")) {
                    int rating = i(p, "rating");
                    if (user == null) return fail("user_id", "User not found");
                    if (rating < 1 || rating > 5) return fail("rating", "Rating must be from 1 to 5");
                    JSONObject mine = null;
                    for (JSONObject r : list("ratings")) {
                        if (r.optString("type").equals(type) && r.optInt("item_id") == id && r.optInt("user_id") == userId) mine = r;
                    }
                    if (mine == null) {
                        mine = new JSONObject().put("type", type).put("item_id", id).put("user_id", userId);
                        db.getJSONArray("ratings").put(mine);
                    }
                    mine.put("rating", rating);
                }
                return ratingOf(type, id);
            }
            default:
                return null;
        }
    }
}
