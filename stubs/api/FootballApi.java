// Stands in for the app's football API server (see "The football API" in the design notes).
// Own code written from the app's callers; JDK only. Every answer is computed from the data
// file league14.txt beside this file. Binds 127.0.0.1 only.
// Run from the project root: java stubs/api/FootballApi.java [PORT]   (default 8089)
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class FootballApi implements HttpHandler {

    static final String DATA_FILE = "league14.txt";
    static final String MOBILE = "/public/api/v1/mobile/";

    // team: the team the goal counts for (for an own goal, the scorer's opponents)
    record Goal(int player, String name, int team, String min, boolean penalty, boolean og) {
    }

    static class Game {
        int round, home, away;
        String date, minute;
        List<Goal> goals = new ArrayList<>();

        Game(String[] f) {
            round = Integer.parseInt(f[1]);
            home = Integer.parseInt(f[2]);
            away = Integer.parseInt(f[3]);
            date = f[4];
            minute = f[5];
        }

        boolean started() {
            return !minute.equalsIgnoreCase("NA") && !minute.equalsIgnoreCase("postp");
        }

        int goalsOf(int teamId) {
            int n = 0;
            for (Goal g : goals) {
                n += g.team() == teamId ? 1 : 0;
            }
            return n;
        }
    }

    // A value that is already JSON text.
    record Raw(String json) {
    }

    static String[] leagueLine;
    static int leagueId, weeks;
    static final Map<Integer, String[]> teams = new LinkedHashMap<>(); // its data line: id, name, k_h, k_a at 1..4
    static final List<Game> games = new ArrayList<>();
    static final Map<String, String> lastPosts = new ConcurrentHashMap<>();
    static final Map<String, String> favourites = new ConcurrentHashMap<>();
    static HttpServer server;
    static String base;

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
    }

    /** Starts the server once per JVM (port 0: any free port); returns "http://127.0.0.1:PORT/footballManager1". */
    public static synchronized String start(int port) {
        if (base == null) {
            try {
                load();
                System.setProperty("java.awt.headless", "true");
                server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
                server.createContext("/", new FootballApi());
                server.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/footballManager1";
        }
        return base;
    }

    /** The JSON last recorded by a POST; kind is "receivefavteamsa", "nodetails" or "clicks" (null if none). */
    public static String lastPost(String kind) {
        return lastPosts.get(kind);
    }

    // ---- data file ----

    static void load() throws IOException {
        String text;
        Path path = Path.of("stubs", "api", DATA_FILE);
        if (Files.exists(path)) {
            text = Files.readString(path, StandardCharsets.UTF_8);
        } else {
            try (InputStream in = FootballApi.class.getResourceAsStream(DATA_FILE)) {
                if (in == null) {
                    throw new IOException("data file not found: " + path.toAbsolutePath());
                }
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        Game last = null;
        for (String line : text.split("\r?\n")) {
            String[] f = line.split("\\|", -1);
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            } else if (f[0].equals("league")) {
                leagueLine = f;
                leagueId = Integer.parseInt(f[1]);
            } else if (f[0].equals("team")) {
                teams.put(Integer.parseInt(f[1]), f);
            } else if (f[0].equals("match")) {
                last = new Game(f);
                if (!teams.containsKey(last.home) || !teams.containsKey(last.away)) {
                    throw new IllegalStateException("unknown team: " + line);
                }
                games.add(last);
                weeks = Math.max(weeks, last.round);
            } else if (f[0].equals("goal")) {
                Goal g = new Goal(Integer.parseInt(f[1]), f[2], Integer.parseInt(f[3]), f[4], f[5].equals("1"), f[6].equals("1"));
                if (last == null || (g.team() != last.home && g.team() != last.away)) {
                    throw new IllegalStateException("goal for a team not in its match: " + line);
                }
                last.goals.add(g);
            } else {
                throw new IllegalStateException("unknown line: " + line);
            }
        }
    }

    // ---- tiny JSON writer and reader ----

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    // Alternating keys and values; a value is a String, a number or Raw JSON.
    static String obj(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            b.append(i > 0 ? "," : "").append(q((String) kv[i])).append(':');
            b.append(v instanceof String ? q((String) v) : v instanceof Raw ? ((Raw) v).json() : String.valueOf(v));
        }
        return b.append('}').toString();
    }

    static String arr(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    // The first string or number value of that key in a JSON text, or "" when there is none.
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[0-9.]+))").matcher(json);
        if (!m.find()) {
            return "";
        }
        String s = m.group(2) != null ? m.group(2) : m.group(1);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) { // undoes escapes: u + 4 hex digits, n, else the escaped char
            char c = s.charAt(i) == '\\' ? s.charAt(++i) : 0;
            if (c == 'u') {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                b.append(c == 'n' ? '\n' : c != 0 ? c : s.charAt(i));
            }
        }
        return b.toString();
    }

    // ---- answers computed from the data ----

    static String league() {
        String[] f = leagueLine;
        List<String> colors = new ArrayList<>();
        for (String pair : f[11].split(",")) {
            colors.add(q(pair.split(":")[0]) + ":" + q(pair.split(":")[1]));
        }
        return obj("name", f[2], "season", f[3], "pics_a", f[4], "weeks", weeks, "week", Integer.parseInt(f[5]),
                "playoff", f[6], "banner_id", f[7], "interstitial_id", f[8], "ad_time", Integer.parseInt(f[9]),
                "ad_clicks", Integer.parseInt(f[10]), "colors", new Raw("{" + String.join(",", colors) + "}"));
    }

    static String name(int team) {
        return teams.get(team)[2];
    }

    static String teamList() {
        List<String> out = new ArrayList<>();
        for (String[] t : teams.values()) {
            out.add(obj("id", Integer.parseInt(t[1]), "name", t[2], "k_h", t[3], "k_a", t[4]));
        }
        return arr(out);
    }

    static String match(Game g) {
        List<String> events = new ArrayList<>();
        for (Goal e : g.goals) {
            events.add(obj("name", e.name(), "team_id", e.team(), "min", e.min(),
                    "penalty", e.penalty() ? "1" : "0", "og", e.og() ? "1" : "0"));
        }
        return obj("league_id", leagueId, "hteam_id", g.home, "hteam_name", name(g.home),
                "ateam_id", g.away, "ateam_name", name(g.away),
                "hteam_goals", "" + g.goalsOf(g.home), "ateam_goals", "" + g.goalsOf(g.away),
                "date", g.date, "minute", g.minute, "scorers", arr(events));
    }

    // The matches, in data (round) order, selected by kind: ROUND, ALL, HOME, AWAY or PLAYER.
    static String matches(String kind, int key) {
        List<String> out = new ArrayList<>();
        for (Game g : games) {
            boolean take = kind.equals("ROUND") ? g.round == key
                    : kind.equals("HOME") ? g.home == key
                    : kind.equals("AWAY") ? g.away == key
                    : kind.equals("ALL") && (g.home == key || g.away == key);
            for (Goal e : g.goals) {
                take = take || (kind.equals("PLAYER") && e.player() == key);
            }
            if (take) {
                out.add(match(g));
            }
        }
        return arr(out);
    }

    static void addResult(Map<Integer, int[]> rows, int team, int scored, int conceded) {
        rows.putIfAbsent(team, new int[6]);
        int[] r = rows.get(team); // played, won, drawn, lost, goals for, goals against
        r[0]++;
        r[scored > conceded ? 1 : scored == conceded ? 2 : 3]++;
        r[4] += scored;
        r[5] += conceded;
    }

    // Standings from the finished ("FT") matches of rounds 1..upTo; a team without one is left out.
    static String table(int upTo) {
        final Map<Integer, int[]> rows = new LinkedHashMap<>();
        for (Game g : games) {
            if (g.round <= upTo && g.minute.equalsIgnoreCase("FT")) {
                addResult(rows, g.home, g.goalsOf(g.home), g.goalsOf(g.away));
                addResult(rows, g.away, g.goalsOf(g.away), g.goalsOf(g.home));
            }
        }
        List<Integer> ids = new ArrayList<>(rows.keySet());
        ids.sort(new Comparator<Integer>() {
            public int compare(Integer a, Integer b) { // points, goal difference, goals, name
                int[] x = rows.get(a), y = rows.get(b);
                int c = Integer.compare(3 * y[1] + y[2], 3 * x[1] + x[2]);
                c = c != 0 ? c : Integer.compare(y[4] - y[5], x[4] - x[5]);
                c = c != 0 ? c : Integer.compare(y[4], x[4]);
                return c != 0 ? c : name(a).compareTo(name(b));
            }
        });
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            int[] r = rows.get(id);
            out.add(obj("id", id, "name", name(id), "total_matches", r[0], "wins", r[1], "draws", r[2],
                    "defeats", r[3], "total_points", 3 * r[1] + r[2], "goals_for", r[4], "goals_against", r[5],
                    "diff", r[4] - r[5], "minus", r[5]));
        }
        return arr(out);
    }

    // Scorers over the started matches of rounds 1..upTo (team 0: all teams); own goals don't count.
    static String scorers(int upTo, int team) {
        final Map<Integer, Goal> players = new LinkedHashMap<>();
        final Map<Integer, int[]> counts = new LinkedHashMap<>(); // goals, penalties
        int goals = 0, penalties = 0, played = 0;
        for (Game g : games) {
            if (g.round > upTo || !g.started() || (team != 0 && g.home != team && g.away != team)) {
                continue;
            }
            played++;
            for (Goal e : g.goals) {
                if (!e.og() && (team == 0 || e.team() == team)) {
                    players.putIfAbsent(e.player(), e);
                    counts.putIfAbsent(e.player(), new int[2]);
                    counts.get(e.player())[0]++;
                    counts.get(e.player())[1] += e.penalty() ? 1 : 0;
                    goals++;
                    penalties += e.penalty() ? 1 : 0;
                }
            }
        }
        List<Integer> ids = new ArrayList<>(players.keySet());
        ids.sort(new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                int c = Integer.compare(counts.get(b)[0], counts.get(a)[0]);
                return c != 0 ? c : players.get(a).name().compareTo(players.get(b).name());
            }
        });
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            Goal e = players.get(id);
            out.add(obj("id", id, "name", e.name(), "team_id", e.team(), "tname", name(e.team()),
                    "total_goals", counts.get(id)[0], "total_penalties", counts.get(id)[1]));
        }
        out.add(obj("name", "total", "total_goals", goals, "total_penalties", penalties));
        out.add(obj("name", "matches", "total_goals", played));
        return arr(out);
    }

    static final String COLOURS = "white:f5f5f5 black:212121 red:d32f2f blue:1565c0 green:2e7d32 yellow:fbc02d "
            + "orange:ef6c00 purple:6a1b9a grey:9e9e9e navy:1a237e teal:00897b maroon:800000 gold:ffb300";

    // A 40x40 PNG of one colour: the kit's first colour word, else a colour hashed from the kit name.
    static byte[] kit(String kitName) throws IOException {
        int rgb = kitName.hashCode() & 0xffffff;
        Matcher m = Pattern.compile("\\b" + Pattern.quote(kitName.split("_")[0].toLowerCase()) + ":(\\w+)").matcher(COLOURS);
        if (m.find()) {
            rgb = Integer.parseInt(m.group(1), 16);
        }
        BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 40 * 40; i++) {
            img.setRGB(i % 40, i / 40, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- HTTP ----

    static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        System.out.println(method + " " + path + (method.equals("POST") ? " " + body.replaceAll("\\s*\\R\\s*", " ") : ""));
        int at = path.indexOf(MOBILE), code = 200;
        Object answer = null;
        try {
            if (at >= 0) {
                String[] p = path.substring(at + MOBILE.length()).split("/");
                answer = method.equals("GET") ? get(p) : method.equals("POST") ? post(p, body) : null;
            }
        } catch (RuntimeException e) { // a bad POST body is 400, anything else 500
            code = e instanceof IllegalArgumentException ? 400 : 500;
            if (code == 500) {
                e.printStackTrace();
            }
            answer = obj("error", String.valueOf(e.getMessage()));
        }
        if (answer == null) {
            code = 404;
            answer = obj("error", "not found");
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : ((String) answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // A JSON String or PNG bytes, or null for 404.
    static Object get(String[] p) throws IOException {
        String route = p[0];
        if (route.equals("picture") && p.length == 3 && p[1].equals("kit")) {
            int cut = p[2].indexOf('_');
            return cut > 0 && teams.containsKey(num(p[2].substring(0, cut))) ? kit(p[2].substring(cut + 1)) : null;
        }
        if (p.length < 2 || num(p[1]) != leagueId) {
            return null;
        }
        int a = p.length > 2 ? num(p[2]) : -1;
        boolean round = p.length == 3 && a >= 1 && a <= weeks;
        String kind = p.length == 4 ? p[3].toUpperCase() : "";
        if (route.equals("league") && p.length == 2) {
            return league();
        } else if (route.equals("teams") && p.length == 2) {
            return teamList();
        } else if (route.equals("matches") && round) {
            return matches("ROUND", a);
        } else if (route.equals("table") && round) {
            return table(a);
        } else if (route.equals("scorers") && round) {
            return scorers(a, 0);
        } else if (route.equals("scorers") && a == 38 && teams.containsKey(num(kind))) {
            return scorers(weeks, num(kind));
        } else if (route.equals("teammatches") && teams.containsKey(a) && kind.matches("ALL|HOME|AWAY")) {
            return matches(kind, a);
        } else if (route.equals("playermatches") && p.length == 3 && a > 0) {
            String found = matches("PLAYER", a);
            return found.equals("[]") ? null : found;
        }
        return null;
    }

    // Records the body and answers what was recorded, or null for 404.
    static String post(String[] p, String body) {
        String kind = p[0], path = String.join("/", p);
        boolean fav = path.equals("receivefavteamsa"), clicks = path.matches("clicks/android/\\d+/\\d+");
        if (!fav && !clicks && !path.equals("nodetails/android")) {
            return null;
        }
        if (!body.startsWith("{") || !body.endsWith("}")) {
            throw new IllegalArgumentException("body is not a JSON object");
        }
        String league = clicks ? p[3] : field(body, "league");
        if (!league.isEmpty() && num(league) != leagueId) {
            return null;
        }
        String recorded = body;
        if (fav) {
            String uuid = field(body, "uuid");
            if (uuid.isEmpty()) {
                throw new IllegalArgumentException("uuid missing");
            }
            recorded = obj("uuid", uuid, "league", "" + leagueId, "teams", field(body, "teams"),
                    "token", field(body, "token"), "target", field(body, "target"));
            favourites.put(uuid, recorded);
        } else if (clicks) {
            String rest = body.substring(1).trim();
            recorded = "{\"n\":" + num(p[2]) + ",\"league\":" + leagueId + (rest.equals("}") ? "" : ",") + rest;
        }
        lastPosts.put(kind, recorded);
        return recorded;
    }
}
