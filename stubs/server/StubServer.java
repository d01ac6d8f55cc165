/*
 * Stand-in for the two servers that can't be had: the JuHe account server (the paths that
 * JuHeWebAction posts to) and the yofun channel config server (GET /yofun/config). State is kept
 * in memory; accounts and the config come from accounts.properties beside this file.
 *
 * Run from the project root: java stubs/server/StubServer.java [properties file]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    static final Properties props = new Properties();
    static final Map<String, User> usersByKey = new HashMap<>();
    static final Map<String, User> usersById = new HashMap<>();
    static final Map<String, User> usersByToken = new HashMap<>();
    static final Map<String, Integer> minutesLeft = new HashMap<>();
    static int nextId = 10001;

    static class User {
        String id, uid, packageId;
        long regTime = System.currentTimeMillis() / 1000;
    }

    public static void main(String[] args) throws IOException {
        try (FileReader in = new FileReader(args.length > 0 ? args[0] : "stubs/server/accounts.properties", StandardCharsets.UTF_8)) {
            props.load(in);
        }
        int port = Integer.parseInt(props.getProperty("port", "18631"));
        // Binds only to the loopback address, so only clients on this machine can reach it, unlike
        // the remote servers it stands in for.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("stub server on http://127.0.0.1:" + port);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String body = answer(path, p);
        System.out.println(path + " " + p + "\n  -> " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // An empty answer, given for any path not handled, is sent as a 404 with no body.
        exchange.sendResponseHeaders(body.isEmpty() ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String answer(String path, Map<String, String> p) {
        switch (path) {
            case "/yofun/config":
                return "{\"app_id\":" + q(props.getProperty("config.app_id")) + ",\"app_key\":" + q(props.getProperty("config.app_key"))
                        + ",\"pkg_sign\":[" + String.join(",", quoteAll(props.getProperty("config.pkg_sign", "").split(","))) + "]"
                        + ",\"forbidden\":{\"login\":" + props.getProperty("config.forbidden.login", "false")
                        + ",\"payment\":" + props.getProperty("config.forbidden.payment", "false") + "}}";
            case "/api/oauth/access_token": {
                Matcher m = Pattern.compile("\"channel_uid\":\"([^\"]*)\"").matcher(p.getOrDefault("channel_extends", ""));
                if (!m.find())
                    return fail("500102", "channel user missing");
                boolean isNew = !usersByKey.containsKey(p.get("package_id") + "/" + m.group(1));
                User user = user(p.get("package_id"), m.group(1));
                return ok("{\"user_id\":" + q(user.id) + ",\"cp_user_id\":" + q(user.uid) + ",\"access_token\":" + q(token(user))
                        + ",\"reg_time\":" + q(String.valueOf(user.regTime)) + ",\"is_insert\":" + isNew + "}");
            }
            case "/api/oauth/auth_info": {
                User user = usersById.get(p.get("user_id"));
                if (user == null)
                    return fail("500104", "unknown user");
                String kind = kind(user);
                if (kind.equals("unbound"))
                    return ok("{\"binded\":false}");
                boolean adult = !kind.startsWith("minor");
                return ok("{\"binded\":true,\"ageFit\":" + adult + ",\"message1\":"
                        + q(adult ? "" : "You are under 18: " + minutes(user) + " minutes of play left today.") + "}");
            }
            case "/api/oauth/user_info": {
                User user = usersByToken.get(p.get("access_token"));
                if (user == null)
                    return fail("500101", "invalid access token");
                return ok("{\"id\":" + q(user.id) + ",\"channel_id\":\"163\",\"channel_name\":\"yofun\",\"channel_uid\":" + q(user.uid)
                        + ",\"nickname\":" + q(user.uid) + ",\"username\":" + q("jh_" + user.id) + "}");
            }
            case "/api/data/allow_login": {
                User user = usersById.get(p.get("user_id"));
                if (user == null)
                    return fail("500104", "unknown user");
                boolean banned = kind(user).equals("banned");
                return ok("{\"allow_login\":" + !banned + ",\"message\":" + q(banned ? "This account is banned." : "") + "}");
            }
            case "/api/data/online_time": {
                User user = usersById.get(p.get("user_id"));
                if (user == null)
                    return fail("500104", "unknown user");
                if (!kind(user).startsWith("minor"))
                    return ok("{\"can_play\":true}");
                if (!"query".equals(p.get("type")))
                    minutesLeft.put(user.uid, Math.max(0, minutes(user) - 5));
                int left = minutes(user);
                return ok("{\"can_play\":" + (left > 0) + ",\"minutes_left\":" + left + ",\"notice_title\":\"Play time\""
                        + ",\"notice_message\":\"No play time is left today. You will be logged out.\"}");
            }
            case "/api/data/heart":
                return "{\"success\":true,\"message\":\"ok\"}";
            case "/api/oauth/inside_login": {
                User user = user(p.get("target_package_id"), p.get("channel_userid"));
                return ok("{\"user_id\":" + q(user.id) + ",\"access_token\":" + q(token(user)) + "}");
            }
            case "/api/oauth/logout":
                return "{\"success\":true,\"message\":\"logout success\"}";
            default:
                return "";
        }
    }

    static User user(String packageId, String uid) {
        return usersByKey.computeIfAbsent(packageId + "/" + uid, key -> {
            User user = new User();
            user.id = String.valueOf(nextId++);
            user.uid = uid;
            user.packageId = packageId;
            usersById.put(user.id, user);
            return user;
        });
    }

    static String token(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, user);
        return token;
    }

    /**
     * An account's kind is its account.<uid> property, and an unset one means adult; the code
     * tests for unbound, banned and a minor prefix, where minor:N starts that player with N
     * minutes.
     */
    static String kind(User user) {
        return props.getProperty("account." + user.uid, "adult");
    }

    static int minutes(User user) {
        return minutesLeft.computeIfAbsent(user.uid, uid -> Integer.parseInt(kind(user).substring("minor:".length())));
    }

    static String ok(String data) {
        return "{\"success\":true,\"data\":" + data + "}";
    }

    static String fail(String code, String message) {
        return "{\"success\":false,\"code\":" + q(code) + ",\"message\":" + q(message) + "}";
    }

    static String q(String text) {
        return "\"" + (text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    static String[] quoteAll(String[] texts) {
        for (int i = 0; i < texts.length; i++)
            texts[i] = q(texts[i].trim());
        return texts;
    }

    static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
