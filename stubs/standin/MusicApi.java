/*
 * Stand-in for the music API server, which can't be had. It answers the app's API methods
 * (POST /api with form fields method_name, page, id, user_id, search_text, search_type, email,
 * password, rate, message) from stubs/standin/catalogue.json and serves the files of
 * stubs/standin/media under GET /media/<name>; each song's address, /media/<id>.wav, gets the one
 * sample sound. Lists come in pages of 10, page 1 first. Ratings and views live in memory while it
 * runs.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MusicApi {
    private static final int PAGE_SIZE = 10;
    private static final Path MEDIA = Paths.get("stubs/standin/media");

    private static JSONObject catalogue;
    private static String mediaUrl;
    /** "songId:userId" to the rate that user gave the song. */
    private static final Map<String, Integer> ratings = new HashMap<>();

    /** Starts the stand-in on port (0 = any free one) and returns its API URL. */
    public static String start(int port) {
        try {
            catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/catalogue.json")), UTF_8));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/api", MusicApi::api);
            server.createContext("/media/", MusicApi::media);
            server.start();
            String base = "http://localhost:" + server.getAddress().getPort();
            mediaUrl = base + "/media/";
            return base + "/api";
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("the stand-in could not start", e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    private static void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        try {
            Map<String, Object> answer = Collections.singletonMap("ONLINE_MP3", answer(form));
            send(exchange, 200, "application/json", new JSONObject(answer).toString().getBytes(UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void media(HttpExchange exchange) throws IOException {
        String name = Paths.get(exchange.getRequestURI().getPath()).getFileName().toString();
        Path file = MEDIA.resolve(name.endsWith(".wav") ? "song.wav" : name);
        if (Files.isRegularFile(file)) {
            send(exchange, 200, file.toString().endsWith(".wav") ? "audio/wav" : "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The value under ONLINE_MP3 for one request. */
    private static synchronized Object answer(Map<String, String> form) throws JSONException {
        int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
        String id = form.getOrDefault("id", ""), userId = form.getOrDefault("user_id", "");
        // The app sends the search text with its spaces already written as %20.
        String text = URLDecoder.decode(form.getOrDefault("search_text", ""), UTF_8).toLowerCase(Locale.ROOT);
        JSONObject song = find("songs", "id", id);
        switch (form.getOrDefault("method_name", "")) {
            case "app_details":
                JSONObject details = new JSONObject(catalogue.getJSONObject("app_details").toString());
                return list(details.put("app_logo", mediaUrl + details.getString("app_logo")));
            case "home":
                List<JSONObject> trending = all("songs");
                trending.sort(Comparator.comparingInt((JSONObject s) -> s.optInt("total_views")).reversed());
                return map("home_banner", all("banners").stream().map(MusicApi::banner).collect(Collectors.toList()),
                        "latest_artist", all("artists").stream().limit(4).map(MusicApi::artist).collect(Collectors.toList()),
                        "latest_album", all("albums").stream().limit(4).map(MusicApi::album).collect(Collectors.toList()),
                        "trending_songs", page(trending, 1, MusicApi::song));
            case "latest":
                List<JSONObject> latest = all("songs");
                Collections.reverse(latest);
                return page(latest, page, MusicApi::song);
            case "all_songs":
                return page(all("songs"), page, MusicApi::song);
            case "song_search":
                // An empty search matches nothing.
                List<JSONObject> songs = songs(s -> !text.isEmpty() && (has(s, "mp3_title", text)
                        || has(artistOf(s), "artist_name", text) || has(albumOf(s), "album_name", text)));
                List<JSONObject> artists = filter("artists", a -> !text.isEmpty() && has(a, "artist_name", text));
                List<JSONObject> albums = filter("albums", a -> !text.isEmpty() && has(a, "album_name", text));
                switch (form.getOrDefault("search_type", "")) {
                    case "song": return page(songs, page, MusicApi::song);
                    case "artist": return page(artists, page, MusicApi::artist);
                    case "album": return page(albums, page, MusicApi::album);
                    default: return map("songs", page(songs, 1, MusicApi::song), "artists", page(artists, 1, MusicApi::artist),
                            "albums", page(albums, 1, MusicApi::album));
                }
            case "cat_list":
                return page(all("categories"), page, c -> map("cid", c.optString("cid"),
                        "category_name", c.optString("category_name"), "category_image", mediaUrl + c.optString("image")));
            case "cat_songs":
                return page(songs(s -> s.optString("cat_id").equals(id)), page, MusicApi::song);
            case "album_songs":
                return page(songs(s -> s.optString("album_id").equals(id)), page, MusicApi::song);
            case "artist_songs":
                return page(songs(s -> artistOf(s).optString("id").equals(id)), page, MusicApi::song);
            case "artist_list":
                return page(all("artists"), page, MusicApi::artist);
            case "album_list":
                return page(all("albums"), page, MusicApi::album);
            case "artist_albums":
                return page(filter("albums", a -> a.optString("artist_id").equals(id)), page, MusicApi::album);
            case "playlist":
                return page(all("playlists"), page, p -> map("pid", p.optString("pid"),
                        "playlist_name", p.optString("playlist_name"), "playlist_image", mediaUrl + p.optString("image")));
            case "playlist_songs":
                return page(songsOf(find("playlists", "pid", id)), page, MusicApi::song);
            case "user_login":
                for (JSONObject user : all("users")) {
                    if (user.optString("email").equalsIgnoreCase(form.getOrDefault("email", ""))
                            && user.optString("password").equals(form.getOrDefault("password", ""))) {
                        return list(map("success", "1", "msg", "Welcome", "user_id", user.optString("user_id"), "name", user.optString("name")));
                    }
                }
                return list(map("success", "0", "msg", "Email or password is wrong"));
            case "user_profile":
                JSONObject user = find("users", "user_id", userId);
                if (user.length() == 0) return list();
                return list(map("success", "1", "msg", "", "user_id", userId, "name", user.optString("name"),
                        "email", user.optString("email"), "phone", user.optString("phone")));
            case "user_rate":
            case "rate_avg":
            case "song_rating":
            case "song_report":
            case "song_action":
                // These act on one song: an unknown song gives [].
                return song.length() == 0 ? list() : songAnswer(form, song);
            default:
                return list(map("success", "0", "msg", "unknown method"));
        }
    }

    private static Object songAnswer(Map<String, String> form, JSONObject song) throws JSONException {
        String id = song.optString("id"), userId = form.getOrDefault("user_id", "");
        switch (form.get("method_name")) {
            case "user_rate":
                return list(map("user_rate", String.valueOf(ratings.getOrDefault(id + ":" + userId, 0))));
            case "rate_avg":
                return list(map("success", "1", "msg", "", "rate_avg", String.valueOf(rating(song)[1])));
            case "song_rating":
                int rate = Integer.parseInt(form.getOrDefault("rate", "0"));
                if (userId.isEmpty() || rate < 1 || rate > 5) return list(map("success", "0", "msg", "Choose from 1 to 5 stars"));
                ratings.put(id + ":" + userId, rate);
                return list(map("success", "1", "msg", "Thanks for rating"));
            case "song_report":
                return list(map("success", "1", "msg", "Thanks for reporting"));
            default:
                // song_action counts a view.
                song.put("total_views", String.valueOf(song.optInt("total_views") + 1));
                return list(map("success", "1", "msg", ""));
        }
    }

    private static Map<String, Object> song(JSONObject s) {
        String image = mediaUrl + albumOf(s).optString("image");
        String[] rating = rating(s);
        return map("id", s.optString("id"), "cat_id", s.optString("cat_id"),
                "category_name", find("categories", "cid", s.optString("cat_id")).optString("category_name"),
                "mp3_artist", artistOf(s).optString("artist_name"), "mp3_title", s.optString("mp3_title"),
                "mp3_url", mediaUrl + s.optString("id") + ".wav", "mp3_description", "From " + albumOf(s).optString("album_name"),
                "mp3_duration", s.optString("mp3_duration"), "mp3_thumbnail_b", image, "mp3_thumbnail_s", image,
                "total_rate", String.valueOf(rating[0]), "rate_avg", String.valueOf(rating[1]),
                "total_views", s.optString("total_views"), "total_download", s.optString("total_download"));
    }

    private static Map<String, Object> album(JSONObject a) {
        String image = mediaUrl + a.optString("image");
        return map("aid", a.optString("aid"), "album_name", a.optString("album_name"), "album_image", image, "album_image_thumb", image);
    }

    private static Map<String, Object> artist(JSONObject a) {
        String image = mediaUrl + a.optString("image");
        return map("id", a.optString("id"), "artist_name", a.optString("artist_name"), "artist_image", image, "artist_image_thumb", image);
    }

    private static Map<String, Object> banner(JSONObject b) {
        List<JSONObject> songs = songsOf(b);
        return map("bid", b.optString("bid"), "banner_title", b.optString("banner_title"),
                "banner_sort_info", b.optString("banner_sort_info"), "banner_image", mediaUrl + b.optString("image"),
                "total_songs", String.valueOf(songs.size()), "songs_list", songs.stream().map(MusicApi::song).collect(Collectors.toList()));
    }

    /** The catalogue's count and average of rates, to one decimal, with the rates given since start. */
    private static String[] rating(JSONObject s) {
        int count = s.optInt("total_rate"), sum = count * s.optInt("rate_avg");
        for (Map.Entry<String, Integer> r : ratings.entrySet()) {
            if (r.getKey().startsWith(s.optString("id") + ":")) {
                count++;
                sum += r.getValue();
            }
        }
        return new String[] {String.valueOf(count), count == 0 ? "0" : BigDecimal.valueOf(sum)
                .divide(BigDecimal.valueOf(count), 1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()};
    }

    private static List<Object> page(List<JSONObject> items, int page, Function<JSONObject, Object> answer) {
        int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
        return items.subList(from, Math.min(items.size(), from + PAGE_SIZE)).stream().map(answer).collect(Collectors.toList());
    }

    private static List<JSONObject> all(String kind) {
        return filter(kind, o -> true);
    }

    private static List<JSONObject> filter(String kind, Predicate<JSONObject> keep) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray items = catalogue.optJSONArray(kind);
        for (int i = 0; i < items.length(); i++) {
            if (keep.test(items.optJSONObject(i))) found.add(items.optJSONObject(i));
        }
        return found;
    }

    private static List<JSONObject> songs(Predicate<JSONObject> keep) {
        return filter("songs", keep);
    }

    /** The songs a banner or playlist names, in its order. */
    private static List<JSONObject> songsOf(JSONObject holder) {
        List<JSONObject> songs = new ArrayList<>();
        JSONArray ids = holder.optJSONArray("songs");
        for (int i = 0; ids != null && i < ids.length(); i++) songs.add(find("songs", "id", ids.optString(i)));
        return songs;
    }

    /** The entry of kind whose key is value, or an empty object. */
    private static JSONObject find(String kind, String key, String value) {
        List<JSONObject> found = filter(kind, o -> o.optString(key).equals(value));
        return found.isEmpty() ? new JSONObject() : found.get(0);
    }

    private static JSONObject albumOf(JSONObject song) {
        return find("albums", "aid", song.optString("album_id"));
    }

    private static JSONObject artistOf(JSONObject song) {
        return find("artists", "id", albumOf(song).optString("artist_id"));
    }

    private static boolean has(JSONObject o, String key, String text) {
        return o.optString(key).toLowerCase(Locale.ROOT).contains(text);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(List.of(items));
    }
}
