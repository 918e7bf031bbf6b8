/*
 * A small working replacement of the app's server, which can't be had: the JDK's HTTP server on
 * 127.0.0.1. It keeps users, devices and tokens in memory and serves GIF and MP4 files from a
 * folder. Its paths and bodies are the ones unnamed.XpressoApiClient sends (forms in, JSON out;
 * "Authorization: Bearer <auth token>"), plus the link shortener's JSON {"longUrl"} -> {"id"}.
 * The animations it holds are the folder's own GIFs: <animId>.gif, also their low-res previews.
 * Start it from a test with start(...) or from the command line with main (README).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class XpressoServer {
    /** The status the app reads as "auth token expired, renew it". */
    public static final int TOKEN_EXPIRED = 498;

    private final HttpServer http;
    private final File files;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Set<String> devices = new HashSet<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> shortLinks = new HashMap<>();
    private long tokenLifetimeMillis = 60 * 60 * 1000L;

    static class User {
        String id, secret, countryCode, appVersion, pushToken, inviteCode, firebaseToken;
    }

    static class Token {
        String userId;
        long expiresAt;
    }

    private XpressoServer(int port, File files) throws IOException {
        this.files = files;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the given port (0: a free one), serving the files of the given folder. */
    public static XpressoServer start(int port, File files) throws IOException {
        return new XpressoServer(port, files);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** How long the auth tokens issued from now on stay valid. */
    public synchronized void setTokenLifetime(long millis) {
        tokenLifetimeMillis = millis;
    }

    /** Arguments: [port, default 0: a free one] [files folder, default "."]. */
    public static void main(String[] args) throws IOException {
        XpressoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "."));
        System.out.println("Serving on " + server.getBaseUrl());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET")) {
                get(exchange, path);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/shorten")) {
                shorten(exchange, JsonParser.parseString(body).getAsJsonObject());
            } else if (path.equals("/animations")) {
                generateAnimation(exchange, JsonParser.parseString(body).getAsJsonObject());
            } else {
                post(exchange, path, parseForm(body));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(String.valueOf(e)));
        }
    }

    private void get(HttpExchange exchange, String path) throws IOException {
        if (path.startsWith("/s/") && shortLinks.containsKey(path.substring(3))) {
            exchange.getResponseHeaders().add("Location", shortLinks.get(path.substring(3)));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        if (path.equals("/gifs/lowres")) {
            lowResGifs(exchange);
            return;
        }
        File file = null;
        if (path.startsWith("/files/")) {
            file = new File(files, path.substring("/files/".length()));
        } else if (path.startsWith("/media/")) {
            file = new File(files, path.substring(1));
        }
        if (file == null || !file.isFile() || !file.getCanonicalPath().startsWith(files.getCanonicalPath() + File.separator)) {
            send(exchange, 404, error("not found"));
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", path.endsWith(".mp4") ? "video/mp4" : "image/gif");
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private void post(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
        JsonObject answer = new JsonObject();
        if (path.equals("/devices")) {
            if (!devices.add(form.get("deviceId"))) {
                send(exchange, 409, error("device already registered"));
                return;
            }
            User user = new User();
            user.id = UUID.randomUUID().toString();
            user.countryCode = form.get("countryCode");
            user.appVersion = form.get("version");
            users.put(user.id, user);
            send(exchange, 200, credentials(user, answer));
            return;
        }
        if (path.equals("/token/renew")) {
            User user = checkJwt(form.get("jwt"));
            if (user == null) {
                send(exchange, 401, error("invalid jwt"));
                return;
            }
            answer.addProperty("token", issueToken(user));
            send(exchange, 200, answer);
            return;
        }
        if (path.equals("/token/firebase")) {
            for (User user : users.values()) {
                if (user.firebaseToken != null && firebaseUid(user.firebaseToken).equals(firebaseUid(form.get("firebaseToken")))) {
                    answer.addProperty("authToken", issueToken(user));
                    send(exchange, 200, answer);
                    return;
                }
            }
            send(exchange, 401, error("unknown firebase token"));
            return;
        }
        User user = authenticate(exchange);
        if (user == null) {
            send(exchange, TOKEN_EXPIRED, error("unknown or expired auth token"));
            return;
        }
        switch (path) {
            case "/users/me/country":
                user.countryCode = form.get("countryCode");
                answer.addProperty("countryCode", user.countryCode);
                break;
            case "/users/me/version":
                user.appVersion = form.get("version");
                answer.addProperty("version", user.appVersion);
                break;
            case "/users/me/push":
                user.pushToken = form.get("pushToken");
                answer.addProperty("pushToken", user.pushToken);
                break;
            case "/users/me/invite":
                if (!user.secret.equals(form.get("userSecret"))) {
                    send(exchange, 403, error("wrong user secret"));
                    return;
                }
                if (user.inviteCode == null) {
                    user.inviteCode = Long.toString(random.nextInt(Integer.MAX_VALUE), 36).toUpperCase();
                }
                answer.addProperty("inviteCode", user.inviteCode);
                break;
            case "/users/upgrade":
                user.firebaseToken = form.get("firebaseToken");
                credentials(user, answer);
                answer.add("extraData", new JsonObject());
                break;
            case "/gifs/highres":
                String id = UUID.randomUUID().toString();
                if (!copy(form.get("animId") + ".gif", "media/" + form.get("quality") + "/" + id + ".gif")) {
                    send(exchange, 404, error("no such animation"));
                    return;
                }
                answer.addProperty("tag", form.get("quality"));
                answer.addProperty("id", id);
                break;
            default:
                send(exchange, 404, error("no such path"));
                return;
        }
        send(exchange, 200, answer);
    }

    /** Lists the animations held, each with the url of its preview, for the popup's typed text. */
    private void lowResGifs(HttpExchange exchange) throws IOException {
        JsonArray animations = new JsonArray();
        File[] held = files.listFiles((dir, name) -> name.endsWith(".gif"));
        Arrays.sort(held);
        for (File gif : held) {
            JsonObject animation = new JsonObject();
            animation.addProperty("id", gif.getName().substring(0, gif.getName().length() - 4));
            animation.addProperty("url", getBaseUrl() + "/files/" + gif.getName());
            animations.add(animation);
        }
        JsonObject answer = new JsonObject();
        answer.add("animations", animations);
        send(exchange, 200, answer);
    }

    /** Makes a new file of the payload's animation in its format, and answers where it is. */
    private void generateAnimation(HttpExchange exchange, JsonObject payload) throws IOException {
        String format = payload.has("format") ? payload.get("format").getAsString() : "gif";
        String name = "generated/" + UUID.randomUUID() + "." + format;
        if (!payload.has("animId") || !copy(payload.get("animId").getAsString() + "." + format, name)) {
            send(exchange, 404, error("no such animation"));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("baseUrl", getBaseUrl() + "/files/");
        JsonArray animUrls = new JsonArray();
        animUrls.add(name);
        answer.add("animUrls", animUrls);
        send(exchange, 200, answer);
    }

    private void shorten(HttpExchange exchange, JsonObject request) throws IOException {
        String code = Integer.toString(shortLinks.size() + 1, 36);
        shortLinks.put(code, request.get("longUrl").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("id", getBaseUrl() + "/s/" + code);
        answer.addProperty("longUrl", shortLinks.get(code));
        send(exchange, 200, answer);
    }

    private boolean copy(String from, String to) throws IOException {
        File source = new File(files, from);
        if (!source.isFile() || !source.getCanonicalPath().startsWith(files.getCanonicalPath() + File.separator)) {
            return false;
        }
        File target = new File(files, to);
        target.getParentFile().mkdirs();
        Files.copy(source.toPath(), target.toPath());
        return true;
    }

    /** Gives the user a new secret and auth token, and puts its credentials in answer. */
    private JsonObject credentials(User user, JsonObject answer) {
        user.secret = randomText(32);
        answer.addProperty("userId", user.id);
        answer.addProperty("userSecret", user.secret);
        answer.addProperty("authToken", issueToken(user));
        return answer;
    }

    /** The Firebase user an ID token names: any fresh token of the bound user is accepted (the stand-in's tokens are "uid.serial"). */
    private static String firebaseUid(String firebaseToken) {
        int serial = firebaseToken == null ? -1 : firebaseToken.lastIndexOf('.');
        return serial < 0 ? String.valueOf(firebaseToken) : firebaseToken.substring(0, serial);
    }

    private String issueToken(User user) {
        Token token = new Token();
        token.userId = user.id;
        token.expiresAt = System.currentTimeMillis() + tokenLifetimeMillis;
        String text = randomText(24);
        tokens.put(text, token);
        return text;
    }

    private User authenticate(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Token token = header == null ? null : tokens.get(header.replaceFirst("^Bearer ", ""));
        if (token == null || token.expiresAt <= System.currentTimeMillis()) {
            return null;
        }
        return users.get(token.userId);
    }

    /**
     * The user whose secret signs this JWT (HS256 over "header.claims", as MainApplication.createJwt
     * makes it) and whose "exp" (seconds) is still ahead; null otherwise.
     */
    private User checkJwt(String jwt) {
        try {
            String[] parts = jwt.split("\\.");
            Base64.Decoder decoder = Base64.getUrlDecoder();
            JsonObject header = JsonParser.parseString(new String(decoder.decode(parts[0]), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject claims = JsonParser.parseString(new String(decoder.decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            User user = users.get(claims.get("sub").getAsString());
            if (parts.length != 3 || !"HS256".equals(header.get("alg").getAsString()) || user == null
                    || claims.get("exp").getAsDouble() * 1000 <= System.currentTimeMillis()) {
                return null;
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(user.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, decoder.decode(parts[2])) ? user : null;
        } catch (Exception e) {
            return null;
        }
    }

    private String randomText(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        send(exchange, status, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
