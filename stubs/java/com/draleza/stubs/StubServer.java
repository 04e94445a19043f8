/*
 * StubServer stands in for the two servers BaseNetworkService names and that can't be had here:
 * the feed service (https://feed-service.example/api: /feed/, /fights/, /fightsummaries/,
 * /fight/, /article/, /schedule/, /tvshow/) and the config service
 * (https://config-service.example/api: /fn_config_android_v1.json). It also serves the media
 * (/media/: placeholder PNGs, the podcast MP3) and the promotion pages (/promo/) that their
 * answers point to. Its data is in stubs/data/, read by path from the working directory (the
 * project root). Every answer is computed from that data and the request, with dates relative to
 * the time of the request. ../shared/notes/api.md describes each endpoint.
 *
 * It runs in the test JVM: start() binds 127.0.0.1 on a free port, once per JVM, and points the
 * system properties draleza.feed.url and draleza.config.url at itself, which BaseNetworkService
 * reads when it loads.
 */
package com.draleza.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final String DATA = "stubs/data/";
    private static final long HOUR = 3600, DAY = 24 * HOUR;
    /** An event is live from its start for this long. */
    private static final long EVENT_LENGTH = 5 * HOUR;
    /** The one date form DateUtil.convertDate parses: yyyy-MM-ddTHH:mm:ss+hhmm. */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static StubServer sInstance;

    private final String mBase;
    private final JsonObject mConfig = read("config.json").getAsJsonObject();
    private final JsonArray mPosts = read("posts.json").getAsJsonArray();
    private final JsonArray mEvents = read("events.json").getAsJsonArray();
    private final JsonObject mTv = read("tv_grid.json").getAsJsonObject();
    private final Map<Integer, JsonObject> mFighters = new HashMap<>();
    private final Map<String, JsonObject> mStyles = new HashMap<>();

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized StubServer start() {
        if (sInstance == null) {
            try {
                sInstance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
            System.setProperty("draleza.feed.url", sInstance.url("/api"));
            System.setProperty("draleza.config.url", sInstance.url("/config"));
        }
        return sInstance;
    }

    /** The absolute URL of a path on this server, e.g. url("/media/podcast.mp3"). */
    public String url(String path) {
        return mBase + path;
    }

    private StubServer() throws IOException {
        for (JsonElement f : read("fighters.json").getAsJsonArray()) {
            mFighters.put(f.getAsJsonObject().get("id").getAsInt(), f.getAsJsonObject());
        }
        for (JsonElement s : mConfig.getAsJsonArray("fightStyles")) {
            mStyles.put(str(s.getAsJsonObject(), "name").toLowerCase(), s.getAsJsonObject());
        }
        for (JsonElement e : mEvents) {
            if (!mStyles.containsKey(str(e.getAsJsonObject(), "style").toLowerCase())) {
                throw new IllegalStateException("event style not in config: " + e);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        mBase = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/") || path.startsWith("/promo/")) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            long now = System.currentTimeMillis() / 1000;
            JsonObject out;
            switch (path.replaceAll("/+$", "")) {
                case "/config/fn_config_android_v1.json": out = config(); break;
                case "/api/feed": out = feed(q, now); break;
                case "/api/fights": out = fights(q, now); break;
                case "/api/fightsummaries": out = monthSummary(q, now); break;
                case "/api/fight": out = fight(q, now); break;
                case "/api/article": out = articles(q, now); break;
                case "/api/schedule": out = schedule(q, now); break;
                case "/api/tvshow": out = tvShow(q, now); break;
                default: throw new Fail(404, "no such path: " + path);
            }
            if (!path.startsWith("/config/")) {
                JsonObject echo = new JsonObject();
                for (Map.Entry<String, String> e : q.entrySet()) echo.addProperty(e.getKey(), e.getValue());
                out.add("query", echo);
            }
            send(ex, 200, out);
        } catch (Fail f) {
            send(ex, f.code, error(f.getMessage()));
        } catch (NumberFormatException e) {
            send(ex, 400, error(e.toString()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, error(e.toString()));
        }
    }

    // ---- config ----

    private JsonObject config() {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : mConfig.entrySet()) out.add(e.getKey(), e.getValue());
        JsonArray styles = new JsonArray();
        for (JsonElement s : mConfig.getAsJsonArray("fightStyles")) {
            styles.add(pick(s.getAsJsonObject(), "name", "colorHexValue"));
        }
        out.add("fightStyles", styles);
        return out;
    }

    // ---- posts ----

    private JsonObject feed(Map<String, String> q, long now) {
        Set<String> types = terms(q.get("type"));
        Set<Integer> cats = categories(terms(q.get("style")));
        List<String> keywords = keywords(q.get("keywords"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : postsNewestFirst()) {
            if (!types.isEmpty() && !types.contains(str(p, "type"))) continue;
            if (cats != null && !anyCategoryIn(p, cats)) continue;
            if (!keywords.isEmpty() && !mentions(postText(p), keywords)) continue;
            hits.add(p);
        }
        int count = count(q);
        JsonArray posts = new JsonArray();
        for (JsonObject p : hits.subList(0, Math.min(count, hits.size()))) posts.add(post(p, now, false));
        return envelope(posts.size(), hits.size(), "posts", posts);
    }

    private JsonObject articles(Map<String, String> q, long now) {
        JsonArray posts = new JsonArray();
        for (String id : terms(q.get("ids"))) {
            for (JsonElement p : mPosts) {
                if (str(p.getAsJsonObject(), "id").equals(id)) posts.add(post(p.getAsJsonObject(), now, true));
            }
        }
        if (posts.size() == 0) throw new Fail(404, "no post with ids " + q.get("ids"));
        return envelope(posts.size(), posts.size(), "posts", posts);
    }

    private List<JsonObject> postsNewestFirst() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement p : mPosts) list.add(p.getAsJsonObject());
        list.sort((a, b) -> a.get("age_minutes").getAsInt() != b.get("age_minutes").getAsInt()
                ? a.get("age_minutes").getAsInt() - b.get("age_minutes").getAsInt()
                : b.get("id").getAsInt() - a.get("id").getAsInt());
        return list;
    }

    /** A post as the app reads it; published is age_minutes before the minute of the request. */
    private JsonObject post(JsonObject p, long now, boolean withBody) {
        JsonObject out = pick(p, "id", "type", "title", "author", "abstract", "podcast_url", "video_url",
                "categories", "images");
        if (withBody) out.add("body", p.get("body"));
        long published = now / 60 * 60 - p.get("age_minutes").getAsLong() * 60;
        out.addProperty("published", date(published));
        out.addProperty("published_timestamp", published);
        out.addProperty("published_timestamp_gmt", published);
        if (!out.has("author")) out.addProperty("author", "");
        if (!out.has("images")) out.add("images", new JsonArray());
        return out;
    }

    private static String postText(JsonObject p) {
        return str(p, "title") + " " + str(p, "abstract") + " " + str(p, "author") + " "
                + str(p, "body").replaceAll("<[^>]*>", " ");
    }

    private static boolean anyCategoryIn(JsonObject p, Set<Integer> cats) {
        for (JsonElement c : p.getAsJsonArray("categories")) if (cats.contains(c.getAsInt())) return true;
        return false;
    }

    /**
     * The categories whose slug or lower-cased title is one of the terms, with their descendants;
     * null (no condition) when no term names a category.
     */
    private Set<Integer> categories(Set<String> terms) {
        Set<Integer> ids = new LinkedHashSet<>();
        JsonArray all = mConfig.getAsJsonArray("categories");
        for (String term : terms) {
            int before = ids.size();
            for (JsonElement c : all) {
                JsonObject cat = c.getAsJsonObject();
                if (term.equals(str(cat, "slug")) || term.equals(str(cat, "title").toLowerCase())) {
                    ids.add(cat.get("id").getAsInt());
                }
            }
            if (ids.size() == before) System.err.println("StubServer: style names no category: " + term);
        }
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonElement c : all) {
                JsonObject cat = c.getAsJsonObject();
                if (ids.contains(cat.get("parent").getAsInt())) grew |= ids.add(cat.get("id").getAsInt());
            }
        }
        return ids.isEmpty() ? null : ids;
    }

    // ---- fight events ----

    private JsonObject fights(Map<String, String> q, long now) {
        long from = num(q, "date", now);
        boolean past = "-1".equals(q.get("dir"));
        String style = q.containsKey("fight_style") ? q.get("fight_style").trim().toLowerCase() : "";
        List<String> keywords = keywords(q.get("keywords"));
        int count = count(q);
        int page = (int) Math.max(1, num(q, "page", 1));
        List<JsonObject> window = new ArrayList<>();
        for (JsonObject e : eventsByDate(now)) {
            long at = eventDate(e, now);
            JsonObject fs = mStyles.get(str(e, "style").toLowerCase());
            if (past ? at > from : at < from && !isLive(e, now)) continue;
            if (!style.isEmpty() && !style.equals(str(fs, "name").toLowerCase()) && !style.equals(str(fs, "slug"))) continue;
            if (!keywords.isEmpty() && !mentions(eventText(e), keywords)
                    && !(keywords.contains("live") && isLive(e, now))) continue;
            window.add(e);
        }
        if (past) Collections.reverse(window);
        JsonArray featured = new JsonArray(), results = new JsonArray();
        if ("1".equals(q.get("featured")) && page == 1) {
            for (JsonObject e : window) {
                if (e.has("featured") && e.get("featured").getAsBoolean() && featured.size() < count) {
                    featured.add(event(e, now));
                }
            }
        }
        int first = Math.min(window.size(), (page - 1) * count);
        for (JsonObject e : window.subList(first, Math.min(window.size(), first + count))) results.add(event(e, now));
        JsonObject listing = new JsonObject();
        listing.add("featured", featured);
        listing.add("results", results);
        JsonArray fights = new JsonArray();
        fights.add(listing);
        return envelope(results.size(), window.size(), "fights", fights);
    }

    private JsonObject monthSummary(Map<String, String> q, long now) {
        long month = num(q, "_m", 0), year = num(q, "_y", 0);
        if (month < 1 || month > 12 || year < 1000 || year > 9999) throw new Fail(400, "bad _m or _y");
        LocalDate first = LocalDate.of((int) year, (int) month, 1);
        long from = first.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        long to = first.plusMonths(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        JsonArray fights = new JsonArray();
        for (JsonObject e : eventsByDate(now)) {
            long at = eventDate(e, now);
            if (at >= from && at < to) {
                JsonObject s = pick(e, "id");
                s.addProperty("event_date", date(at));
                s.add("fight_style", fightStyles(e));
                fights.add(s);
            }
        }
        return envelope(fights.size(), fights.size(), "fights", fights);
    }

    private JsonObject fight(Map<String, String> q, long now) {
        for (JsonElement el : mEvents) {
            JsonObject e = el.getAsJsonObject();
            if (!str(e, "id").equals(q.get("id"))) continue;
            JsonObject info = event(e, now);
            boolean over = now >= eventDate(e, now) + EVENT_LENGTH;
            List<String> names = new ArrayList<>(Collections.singletonList(str(e, "title").toLowerCase()));
            JsonArray cards = new JsonArray();
            for (JsonElement c : e.getAsJsonArray("cards")) {
                JsonArray matches = new JsonArray();
                for (JsonElement m : c.getAsJsonObject().getAsJsonArray("matches")) {
                    JsonObject match = m.getAsJsonObject();
                    JsonObject out = pick(match, "id", "referee", "weight_class", "n_of_rounds", "submission", "belt");
                    for (String key : new String[] {"referee", "weight_class", "submission", "belt"}) {
                        if (!out.has(key)) out.addProperty(key, "");
                    }
                    // Results show only once the event is over.
                    out.addProperty("winner_id", over && match.has("winner_id") ? match.get("winner_id").getAsInt() : 0);
                    out.addProperty("winner_type", over ? str(match, "winner_type") : "");
                    out.addProperty("time", over ? str(match, "time") : "");
                    JsonArray fighters = new JsonArray();
                    for (JsonElement id : match.getAsJsonArray("fighters")) {
                        JsonObject f = mFighters.get(id.getAsInt());
                        names.add(str(f, "name").toLowerCase());
                        fighters.add(fighter(f));
                    }
                    out.add("fighters", fighters);
                    matches.add(out);
                }
                JsonObject card = pick(c.getAsJsonObject(), "title");
                card.add("matches", matches);
                cards.add(card);
            }
            info.add("cards", cards);
            JsonArray related = new JsonArray();
            for (JsonObject p : postsNewestFirst()) {
                if (related.size() < 10 && mentions(postText(p), names)) related.add(post(p, now, false));
            }
            info.add("related_posts", related);
            JsonArray fights = new JsonArray();
            fights.add(info);
            return envelope(1, null, "fights", fights);
        }
        throw new Fail(404, "no fight with id " + q.get("id"));
    }

    private List<JsonObject> eventsByDate(long now) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : mEvents) list.add(e.getAsJsonObject());
        list.sort((a, b) -> Long.compare(eventDate(a, now), eventDate(b, now)));
        return list;
    }

    /** An event starts starts_in_hours after the hour of the request. */
    private static long eventDate(JsonObject e, long now) {
        return now / HOUR * HOUR + e.get("starts_in_hours").getAsLong() * HOUR;
    }

    private static boolean isLive(JsonObject e, long now) {
        long at = eventDate(e, now);
        return at <= now && now < at + EVENT_LENGTH;
    }

    private JsonObject event(JsonObject e, long now) {
        JsonObject out = pick(e, "id", "title", "location", "venue", "broadcaster", "images");
        out.addProperty("type", "event");
        out.addProperty("event_date", date(eventDate(e, now)));
        out.addProperty("live", isLive(e, now));
        out.add("fight_style", fightStyles(e));
        return out;
    }

    private JsonArray fightStyles(JsonObject e) {
        JsonArray styles = new JsonArray();
        styles.add(pick(mStyles.get(str(e, "style").toLowerCase()), "term_id", "name", "slug"));
        return styles;
    }

    private String eventText(JsonObject e) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[] {"title", "location", "venue", "broadcaster", "style"}) {
            text.append(str(e, key)).append(' ');
        }
        for (JsonElement c : e.getAsJsonArray("cards")) {
            for (JsonElement m : c.getAsJsonObject().getAsJsonArray("matches")) {
                for (JsonElement id : m.getAsJsonObject().getAsJsonArray("fighters")) {
                    JsonObject f = mFighters.get(id.getAsInt());
                    text.append(str(f, "name")).append(' ').append(str(f, "nickname")).append(' ');
                }
            }
        }
        return text.toString();
    }

    private static JsonObject fighter(JsonObject f) {
        JsonObject out = pick(f, "id", "name", "nickname", "wins", "losses", "draws", "images");
        for (String key : new String[] {"height_fi", "height_cm", "weight_lb", "weight_kg"}) {
            out.addProperty(key, str(f, key));
        }
        if (!out.has("images")) out.add("images", new JsonArray());
        return out;
    }

    // ---- TV ----

    /** The region's airings in [start, end); like the show details, listings reach two weeks ahead. */
    private JsonObject schedule(Map<String, String> q, long now) {
        String region = q.containsKey("region") ? q.get("region") : "na";
        JsonObject grid = mTv.getAsJsonObject("regions").getAsJsonObject(region);
        if (grid == null) throw new Fail(400, "unknown region " + region);
        long start = Long.parseLong(q.get("start")), end = Long.parseLong(q.get("end"));
        if (end <= start || end - start > 31 * DAY) throw new Fail(400, "bad start/end");
        JsonArray shows = new JsonArray();
        for (long[] a : airings(grid, start, end)) {
            if (a[0] >= now + 14 * DAY) continue;
            JsonObject show = new JsonObject();
            show.addProperty("id", a[2]);
            show.addProperty("title", str(tvShow(a[2]), "title"));
            show.addProperty("start", date(a[0]));
            show.addProperty("end", date(a[1]));
            shows.add(show);
        }
        JsonObject schedule = pick(grid, "location");
        schedule.add("shows", shows);
        JsonArray list = new JsonArray();
        list.add(schedule);
        return envelope(shows.size(), null, "schedule", list);
    }

    private JsonObject tvShow(Map<String, String> q, long now) {
        JsonObject show = tvShow(Long.parseLong(q.get("id")));
        if (show == null) throw new Fail(404, "no show with id " + q.get("id"));
        Set<Long> starts = new TreeSet<>();
        for (Map.Entry<String, JsonElement> region : mTv.getAsJsonObject("regions").entrySet()) {
            for (long[] a : airings(region.getValue().getAsJsonObject(), now, now + 14 * DAY)) {
                if (a[2] == show.get("id").getAsLong() && a[0] >= now) starts.add(a[0]);
            }
        }
        JsonArray dates = new JsonArray();
        for (long s : starts) dates.add(new JsonPrimitive(date(s)));
        JsonObject out = pick(show, "id", "title", "description", "airing_description", "image_url");
        out.add("next_air_dates", dates);
        JsonArray list = new JsonArray();
        list.add(out);
        return envelope(1, null, "tv_show", list);
    }

    private JsonObject tvShow(long id) {
        for (JsonElement s : mTv.getAsJsonArray("shows")) {
            if (s.getAsJsonObject().get("id").getAsLong() == id) return s.getAsJsonObject();
        }
        return null;
    }

    /**
     * The airings {start, end, show id} (epoch seconds) that overlap [from, to), made from the
     * region's weekly grid: slots are set in the region's local days, a slot is cut at the next
     * one's start, and the gaps go to the filler show, so the airings are contiguous and cover
     * the local days around [from, to).
     */
    private List<long[]> airings(JsonObject grid, long from, long to) {
        long offset = grid.get("utc_offset_minutes").getAsLong() * 60;
        long filler = grid.get("filler").getAsLong();
        long firstDay = Math.floorDiv(from + offset, DAY) - 1, lastDay = Math.floorDiv(to + offset, DAY) + 1;
        List<long[]> slots = new ArrayList<>();
        for (long day = firstDay; day <= lastDay; day++) {
            JsonPrimitive weekday = new JsonPrimitive(LocalDate.ofEpochDay(day).getDayOfWeek().name().substring(0, 3));
            for (JsonElement el : grid.getAsJsonArray("slots")) {
                JsonObject slot = el.getAsJsonObject();
                if (slot.has("days") && !slot.getAsJsonArray("days").contains(weekday)) continue;
                String[] hm = str(slot, "at").split(":");
                long start = day * DAY + Long.parseLong(hm[0]) * HOUR + Long.parseLong(hm[1]) * 60;
                slots.add(new long[] {start, start + slot.get("minutes").getAsLong() * 60, slot.get("show").getAsLong()});
            }
        }
        slots.sort((a, b) -> Long.compare(a[0], b[0]));
        List<long[]> all = new ArrayList<>();
        long cursor = firstDay * DAY;
        for (int i = 0; i < slots.size(); i++) {
            long[] s = slots.get(i);
            long end = i + 1 < slots.size() ? Math.min(s[1], slots.get(i + 1)[0]) : s[1];
            if (s[0] > cursor) all.add(new long[] {cursor, s[0], filler});
            if (end > s[0]) {
                all.add(new long[] {s[0], end, s[2]});
                cursor = end;
            }
        }
        if (cursor < (lastDay + 1) * DAY) all.add(new long[] {cursor, (lastDay + 1) * DAY, filler});
        List<long[]> out = new ArrayList<>();
        for (long[] a : all) {
            a[0] -= offset;
            a[1] -= offset;
            if (a[1] > from && a[0] < to) out.add(a);
        }
        return out;
    }

    // ---- media and pages ----

    private void serveFile(HttpExchange ex, String path) throws IOException {
        File file = new File(DATA + path.substring(1));
        if (path.contains("..") || !file.isFile()) {
            send(ex, 404, error("no such file: " + path));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp3") ? "audio/mpeg"
                : "text/html; charset=utf-8";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0, to = bytes.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] r = range.substring(6).trim().split("-", -1);
            if (r[0].isEmpty()) {
                from = Math.max(0, bytes.length - Integer.parseInt(r[1]));
            } else {
                from = Integer.parseInt(r[0]);
                if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        write(ex, code, Arrays.copyOfRange(bytes, from, to + 1));
    }

    // ---- helpers ----

    /** The answer's envelope; count_total is left out when total is null. */
    private static JsonObject envelope(int count, Integer total, String key, JsonArray list) {
        JsonObject out = new JsonObject();
        out.addProperty("status", "ok");
        out.addProperty("count", count);
        if (total != null) out.addProperty("count_total", total);
        out.add(key, list);
        return out;
    }

    private static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("status", "error");
        out.addProperty("error", message);
        return out;
    }

    private void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(ex, code, GSON.toJson(body).replace("{base}", mBase).getBytes(StandardCharsets.UTF_8));
    }

    private static void write(HttpExchange ex, int code, byte[] bytes) throws IOException {
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
        ex.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    /** The query parameters, form-decoded, in request order. */
    private static Map<String, String> params(String raw) throws UnsupportedEncodingException {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return out;
    }

    /** A comma list, trimmed, lower-cased, without empty pieces. */
    private static Set<String> terms(String list) {
        Set<String> out = new LinkedHashSet<>();
        if (list == null) return out;
        for (String t : list.split(",")) if (!t.trim().isEmpty()) out.add(t.trim().toLowerCase());
        return out;
    }

    /** The quoted keywords ("a b","c"), or a bare comma list, trimmed, lower-cased. */
    private static List<String> keywords(String list) {
        List<String> out = new ArrayList<>();
        if (list == null) return out;
        Matcher m = QUOTED.matcher(list);
        while (m.find()) if (!m.group(1).trim().isEmpty()) out.add(m.group(1).trim().toLowerCase());
        if (!list.contains("\"")) out.addAll(terms(list));
        return out;
    }

    private static boolean mentions(String text, List<String> keywords) {
        String lower = text.toLowerCase();
        for (String k : keywords) if (lower.contains(k)) return true;
        return false;
    }

    private static long num(Map<String, String> q, String key, long fallback) {
        String v = q.get(key);
        return v == null || v.trim().isEmpty() ? fallback : Long.parseLong(v.trim());
    }

    /** The count parameter: 30 when missing or not positive, at most 100. */
    private static int count(Map<String, String> q) {
        long count = num(q, "count", 30);
        return (int) (count <= 0 ? 30 : Math.min(100, count));
    }

    private static String date(long epochSeconds) {
        return Instant.ofEpochSecond(epochSeconds).atOffset(ZoneOffset.UTC).format(DATE);
    }

    /** A copy of the given keys that o holds. */
    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) if (o.has(k) && !o.get(k).isJsonNull()) out.add(k, o.get(k));
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonElement read(String name) {
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(DATA + name).toPath()), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in);
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + DATA + name + " (run from the project root)", e);
        }
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
