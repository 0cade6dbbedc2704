// Stand-in for the app's backend API server: serves every path the app calls, with replies computed
// from stubs/backend/seed.json; keeps what the app posts (accounts, subscriptions, actions) in memory
// and prints each posted body to stdout.
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Backend {
    private static final int PAGE = 12, OFFER_PAGE = 1;
    private static final List<String> AREAS = List.of("town", "region", "province", "country");
    private static final List<JSONObject> users = new ArrayList<>(), actions = new ArrayList<>();
    private static final Set<String> subs = new HashSet<>(); // email + "\n" + business_id
    private static String url;
    private static JSONObject seed;
    private static byte[] png;

    /** While set, every call fails with status 500, as a server that is down would. */
    public static volatile boolean down;

    private Backend() {}

    /** Starts the server once per JVM (later calls return the same URL); loads stubs/backend/seed.json (path relative to the working directory, which is the project root). Returns "http://127.0.0.1:<port>". */
    public static synchronized String start() {
        if (url != null) return url;
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), UTF_8));
            png = Files.readAllBytes(Paths.get("stubs/backend/placeholder.png"));
            users.addAll(rows(seed.optJSONArray("users")));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            // The server's dispatcher thread inherits daemon status from the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException("backend failed to start", e);
        }
        return url;
    }

    /** Every business-action and app-action body posted so far, in order (JSONObject each). */
    public static synchronized List<JSONObject> actions() {
        return new ArrayList<>(actions);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath(), type = "application/json; charset=utf-8";
        int code = 200;
        byte[] out;
        try {
            if (down) {
                code = 500;
                out = status("down").toString().getBytes(UTF_8);
            } else if (!path.startsWith("/api/")) {
                out = png;
                type = "image/png";
            } else {
                String text = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
                JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                if (!text.isEmpty()) System.out.println("backend: " + path.substring(5) + " " + body);
                JSONObject reply = route(path.substring(5).split("/", -1), query(ex.getRequestURI().getRawQuery()), body);
                if (reply == null) {
                    code = 404;
                    reply = status("not found");
                }
                out = reply.toString().getBytes(UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = "{\"status\":\"error\"}".getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static synchronized JSONObject route(String[] p, Map<String, String> q, JSONObject body) throws Exception {
        for (int i = 0; i < p.length; i++) p[i] = dec(p[i].replace("+", "%2B"));
        boolean two = p[0].equals("business") || p[0].equals("offers");
        String head = two && p.length > 1 ? p[0] + "/" + p[1] : p[0];
        int n = p.length - (two ? 2 : 1);
        String a = n > 0 ? p[p.length - n] : "", b = n > 1 ? p[p.length - n + 1] : "";
        switch (head + "#" + n) {
            case "business/categories#0": {
                List<JSONObject> l = rows(seed.optJSONArray("categories"));
                l.sort(Comparator.comparing(c -> c.optString("category"), String.CASE_INSENSITIVE_ORDER));
                return obj("business_categories", new JSONArray(l));
            }
            case "business/list#2":
                return businesses(a, q, x -> x.optString("category_id").equals(b));
            case "business/search#1": {
                String s = body.optString("queryString").toLowerCase(Locale.ROOT);
                return businesses(a, q, x -> (x.optString("name") + "\n" + x.optString("description") + "\n"
                        + find("categories", "id", x.optString("category_id"), new JSONObject()).optString("category"))
                        .toLowerCase(Locale.ROOT).contains(s));
            }
            case "business/details#1": {
                JSONObject x = find("businesses", "id", a, null);
                if (x == null) return null;
                return obj("business", pick(x, "id", "name", "address", "tel_1", "tel_2", "fax", "email", "website",
                        "latitude", "longitude", "description", "trading_hours", "premium_listing", "logo", "logo_hi_res")
                        .put("town", townOf(x).optString("name"))
                        .put("business_catalogues_count", String.valueOf(where("catalogues", "business_id", a).size())));
            }
            case "business/catalogues#1": {
                JSONArray r = new JSONArray();
                for (JSONObject c : where("catalogues", "business_id", a)) r.put(pick(c, "name", "url"));
                return obj("catalogues", r);
            }
            case "business/offers#1":
                return obj("offers", offers(o -> o.optString("business_id").equals(a), start(q), OFFER_PAGE));
            case "business/offer#1": {
                JSONObject o = find("offers", "id", a, null);
                return o == null ? null : obj("offer", offer(o));
            }
            case "offers/latest#1": {
                JSONObject ref = town(a);
                return obj("offers", offers(o -> inArea(find("businesses", "id", o.optString("business_id"), null), ref, "country"), 0, Integer.MAX_VALUE));
            }
            case "notifications#1": {
                JSONArray r = new JSONArray();
                for (JSONObject x : notes(a)) r.put(pick(x, "id", "business_id", "subject", "message", "date"));
                return obj("notifications", r);
            }
            case "notifications-new-count#2": {
                int c = 0;
                for (JSONObject x : notes(a)) if (num(x.optString("id")) > num(b)) c++;
                return obj("count", String.valueOf(c));
            }
            case "notification-subscription-status#2":
                return status(String.valueOf(subs.contains(a + "\n" + b)));
            case "notification-subscribe#2":
                subs.add(a + "\n" + b);
                return status("subscribed");
            case "notification-un-subscribe#2":
                subs.remove(a + "\n" + b);
                return status("unsubscribed");
            case "business-action#0":
            case "app-action#0":
                actions.add(body);
                return status("ok");
            case "login#0": {
                JSONObject u = user(body.optString("email"));
                if (u == null) return status("incorrect email");
                return u.optString("password").equals(body.optString("password")) ? loggedIn(u) : status("incorrect password");
            }
            case "create-account#0": {
                if (user(body.optString("email")) != null) return status("user exists");
                JSONObject u = new JSONObject().put("name", body.optString("name"))
                        .put("email", body.optString("email")).put("password", body.optString("password"));
                users.add(u);
                return loggedIn(u);
            }
            case "update-account#0": {
                JSONObject u = user(body.optString("old_email")), other = user(body.optString("new_email"));
                if (u == null) return status("wrong user");
                if (other != null && other != u) return status("user exists");
                String from = u.optString("email") + "\n", to = body.optString("new_email") + "\n";
                for (String s : new ArrayList<>(subs)) {
                    if (s.startsWith(from) && subs.remove(s)) subs.add(to + s.substring(from.length()));
                }
                u.put("email", body.optString("new_email")).put("name", body.optString("name", u.optString("name")));
                return status("updated");
            }
            case "forgot-password#0": {
                if (user(body.optString("email")) == null) return status("invalid user");
                System.out.println("backend: would mail a password reset link to " + body.optString("email"));
                return status("sent");
            }
            default:
                return null;
        }
    }

    private static JSONObject businesses(String townId, Map<String, String> q, Predicate<JSONObject> keep) throws Exception {
        JSONObject ref = town(townId);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : rows(seed.optJSONArray("businesses"))) {
            if (keep.test(x) && inArea(x, ref, q.get("constraint"))) l.add(x);
        }
        l.sort(Comparator.comparing((JSONObject x) -> x.optString("is_highlighted")).reversed()
                .thenComparing(x -> x.optString("name"), String.CASE_INSENSITIVE_ORDER));
        JSONArray r = new JSONArray();
        for (JSONObject x : page(l, start(q), PAGE)) {
            r.put(pick(x, "id", "name", "logo", "is_highlighted", "description").put("town", townOf(x).optString("name")));
        }
        return obj("businesses", r);
    }

    private static JSONArray offers(Predicate<JSONObject> keep, int start, int max) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : rows(seed.optJSONArray("offers"))) if (keep.test(o)) l.add(o);
        l.sort(Comparator.comparingLong((JSONObject o) -> num(o.optString("id"))).reversed());
        JSONArray r = new JSONArray();
        for (JSONObject o : page(l, start, max)) r.put(offer(o));
        return r;
    }

    private static JSONObject offer(JSONObject o) throws Exception {
        JSONObject b = find("businesses", "id", o.optString("business_id"), null);
        JSONArray images = new JSONArray();
        for (JSONObject i : rows(o.optJSONArray("images"))) images.put(i); // as stored: a field missing there stays missing
        return pick(o, "id", "business_id", "subject", "message", "start_date", "expiry_date")
                .put("business", b == null ? JSONObject.NULL : pick(b, "id", "name")).put("offer_images", images);
    }

    private static List<JSONObject> notes(String email) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : rows(seed.optJSONArray("notifications"))) {
            String b = x.optString("business_id");
            if (b.isEmpty() || subs.contains(email + "\n" + b)) l.add(x);
        }
        l.sort(Comparator.comparingLong((JSONObject x) -> num(x.optString("id"))).reversed());
        return l;
    }

    private static JSONObject loggedIn(JSONObject u) throws Exception {
        List<JSONObject> n = notes(u.optString("email"));
        return status("success").put("user", pick(u, "name", "email"))
                .put("lastNotification", obj("id", n.isEmpty() ? "0" : n.get(0).optString("id")));
    }

    private static JSONObject town(String id) {
        return find("towns", "id", id, find("towns", "id", seed.optString("default_town_id"), new JSONObject()));
    }

    private static JSONObject townOf(JSONObject business) {
        return find("towns", "id", business.optString("town_id"), new JSONObject());
    }

    private static boolean inArea(JSONObject business, JSONObject ref, String constraint) {
        String f = constraint != null && AREAS.contains(constraint) ? constraint : "country";
        if (f.equals("town")) f = "id";
        return business != null && townOf(business).optString(f).equals(ref.optString(f));
    }

    private static JSONObject user(String email) {
        for (JSONObject u : users) if (u.optString("email").equals(email)) return u;
        return null;
    }

    private static List<JSONObject> where(String table, String field, String value) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : rows(seed.optJSONArray(table))) if (x.optString(field).equals(value)) l.add(x);
        return l;
    }

    private static JSONObject find(String table, String field, String value, JSONObject otherwise) {
        List<JSONObject> l = where(table, field, value);
        return l.isEmpty() ? otherwise : l.get(0);
    }

    private static List<JSONObject> rows(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws Exception {
        JSONObject r = new JSONObject();
        for (String k : keys) r.put(k, from.has(k) ? from.opt(k) : JSONObject.NULL);
        return r;
    }

    private static JSONObject obj(String key, Object value) throws Exception {
        return new JSONObject().put(key, value);
    }

    private static JSONObject status(String s) throws Exception {
        return obj("status", s);
    }

    private static <T> List<T> page(List<T> l, int start, int max) {
        int s = Math.min(start, l.size());
        return l.subList(s, (int) Math.min((long) s + max, l.size()));
    }

    private static int start(Map<String, String> q) {
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0, num(q.get("start"))));
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return m;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
