/* Stand-in for the maker's game server, its IM token server and Facebook's Graph API: one plain HTTP server on 127.0.0.1. */
package com.zalbezo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SDK's backend in memory: accounts, verification codes, phone bindings, orders, gift events
 * and flags. Its URL layout (PORT is free, chosen at start):
 * <ul>
 * <li>{@code /s1/ /s2/ /s3/} the game server's base URLs, {@code /b1/ /b2/ /b3/} the backup list;
 * a base answers a probe on itself and {@code <base>api/<name>} (name = GameConfig path field
 * without "Path");</li>
 * <li>{@code /st/geturl} the backup URL-list service, {@code /im/getToken} the IM token server,
 * {@code /graph/me/ids_for_business} the Graph API, {@code /legacy/<constant in lower case>} the
 * legacy SDK's URLs.</li>
 * </ul>
 * A first path segment (or a whole path) set down with {@link #setDown} drops the connection unanswered. Every flag
 * is named after the JSON field it fills, but "currency" (the currency answer's Code) and "events"
 * ("0": no gift events); {@link #reset} holds the defaults.
 */
public final class GameServer {

    public static final String GAME_ID = "game10001";
    public static final String CLIENT_SECRET = "CLIENT_SECRET_PLACEHOLDER";
    static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    static final String IM_KEY = "IM_SECRET_KEY_PLACEHOLDER";
    static final String FB_APP_ID = "300000000000001";
    static final String SHARE_ID = "7";
    static final Set<String> BASES = new HashSet<>(Arrays.asList("s1", "s2", "s3", "b1", "b2", "b3"));
    /** Every picture under {@code /img/} (share picture, logos): one small blue PNG. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGOQ63gKRwzEcQB1whixgoZ6PAAAAABJRU5ErkJggg==");

    private static HttpServer server;
    private static final Random random = new Random();

    private static final Map<String, String> flags = new HashMap<>();
    private static final Set<String> down = new HashSet<>();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, String> phones = new HashMap<>();
    private static final Map<String, String[]> codes = new HashMap<>();
    private static final Map<String, String> sentCodes = new HashMap<>();
    private static final Map<String, String> linked = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Set<String> checkedOrders = new HashSet<>();
    private static final List<Map<String, String>> orders = new ArrayList<>();
    private static final Set<String> claimed = new HashSet<>();
    private static final Map<String, Set<String>> invites = new HashMap<>();
    private static final List<String[]> log = new ArrayList<>();
    private static String[] update;
    private static int nextUid = 100001;

    static final class Account {
        String uid, name, password, email;
    }

    private GameServer() {
    }

    /** Starts the server once per JVM and returns its root, "http://127.0.0.1:PORT/". */
    public static synchronized String baseUrl() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", GameServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "GameServer");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, its dispatcher thread is a daemon too and lets the JVM end.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            reset();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Forgets every account, code, order and request and puts the flags back to their defaults. */
    public static synchronized void reset() {
        for (Map<?, ?> m : Arrays.asList(flags, accounts, phones, codes, sentCodes, linked, tokens, invites)) {
            m.clear();
        }
        down.clear();
        checkedOrders.clear();
        orders.clear();
        claimed.clear();
        log.clear();
        update = null;
        String[] defaults = {"Share", "0", "Invite", "0", "Like", "0", "cnpaymentflag", "0", "rateflag", "0",
                "paymentflag", "1", "fbflag", "1", "Islock", "0", "isShowFloat", "1", "isShowContact", "0",
                "isLoginBtn", "1", "currency", "1", "Local", "1", "events", "1",
                "sharepic", baseUrl() + "img/share.png", "content", "Come and play", "url", "https://play.example/game", "appurl", "com.zalbezo.doz",
                "Likelink", "https://www.facebook.com/gamepage", "Explain", "Like our page for a gift",
                "cus_service", "service01", "g_id", "g-0001", "g_label", "label-0001"};
        for (int i = 0; i < defaults.length; i += 2) {
            flags.put(defaults[i], defaults[i + 1]);
        }
    }

    /** Sets a flag, e.g. setFlag("paymentflag", "1"). */
    public static synchronized void setFlag(String name, String value) {
        flags.put(name, value);
    }

    /** Takes a first path segment ("s1", "st", "im", "graph", "legacy", ...) or a path ("legacy/second_request") down or up again. */
    public static synchronized void setDown(String prefix, boolean isDown) {
        if (isDown) {
            down.add(prefix);
        } else {
            down.remove(prefix);
        }
    }

    /** Offers the build at url (a package name or an http URL) to every other version; null takes it back. */
    public static synchronized void offerUpdate(String version, boolean forced, String desc, String url) {
        update = version == null ? null : new String[]{version, forced ? "1" : "0", desc, url};
    }

    /** The last verification code "texted" to a phone, or null. */
    public static synchronized String sentCode(String phone) {
        return sentCodes.get(phone);
    }

    /** Records an order paid on the web pay page, as that page would. */
    public static synchronized void addPaidOrder(String userid, String amount, String channel) {
        orders.add(map("userid", userid, "amount", amount, "channel", channel));
    }

    /** Every delivered or web-paid order (userid, amount, channel, ...). */
    public static synchronized List<Map<String, String>> orders() {
        return new ArrayList<>(orders);
    }

    /** The parameters of every request received for an API or legacy name (e.g. "pushHdInfo", "error_log"). */
    public static synchronized List<Map<String, String>> received(String name) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String[] entry : log) {
            if (entry[0].equals(name)) {
                list.add(parse(entry[1]));
            }
        }
        return list;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] parts = path.substring(1).split("/", 2);
        String first = parts[0];
        String rest = parts.length > 1 ? parts[1] : "";
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        if (first.equals("img")) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, PNG.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(PNG);
            }
            return;
        }
        String form = (query == null ? "" : query) + (body.isEmpty() || body.startsWith("{") ? "" : "&" + body);
        Map<String, String> p = parse(form);
        if (body.startsWith("{")) {
            Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
            while (m.find()) {
                p.put(m.group(1), m.group(2));
            }
        }
        Object answer;
        int code = 200;
        synchronized (GameServer.class) {
            if (down.contains(first) || down.contains(first + "/" + rest)) {
                ex.close();
                return;
            }
            String name = first.equals("legacy") ? rest : rest.startsWith("api/") ? rest.substring(4) : first + "/" + rest;
            log.add(new String[]{name, form});
            if (first.equals("graph") && rest.equals("me/ids_for_business")) {
                answer = graph(p);
                code = answer == null ? 400 : 200;
            } else if (BASES.contains(first) && rest.isEmpty()) {
                answer = map("Status", "1");
            } else if (first.equals("legacy") || BASES.contains(first) && rest.startsWith("api/")
                    || first.equals("st") || first.equals("im")) {
                answer = answer(name, p);
            } else {
                answer = null;
            }
        }
        if (answer == null) {
            // The error body holds only message and code, and json() sends the code as the string
            // "190"; the Graph API sends the code as a number and also gives the error's type and
            // a trace id.
            answer = code == 400 ? map("error", map("message", "Invalid OAuth access token.", "code", "190")) : "not found";
            code = code == 400 ? 400 : 404;
        }
        byte[] out = json(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Object answer(String name, Map<String, String> p) {
        switch (name) {
            case "st/geturl":
                String root = baseUrl();
                return map("status", "1", "url1", root + "b1/", "url2", root + "b2/", "url3", root + "b3/");
            case "im/getToken":
                return imToken(p);
            case "reg":
            case "regurl":
                return register(p);
            case "authorize":
            case "loginurl":
                return login(p);
            case "cover":
                return bindAccount(p);
            case "getMyPwd":
                return findPassword(p);
            case "getPhoneCode":
                return phoneCode(p);
            case "bindPhone":
                return bindPhone(p);
            case "checkBindPhone":
                if (!GAME_ID.equals(p.get("Client_id"))) {
                    return map("status", "0", "code", "102");
                }
                return phones.containsKey(p.get("uid")) ? map("status", "1", "code", "100") : map("status", "0", "code", "109");
            case "editPwd":
                return editPassword(p);
            case "getImUser":
                return imUser(p);
            case "activeInfo":
                if (!GAME_ID.equals(p.get("gameid")) || !CLIENT_SECRET.equals(p.get("gamekey"))) {
                    return map("Status", "0");
                }
                return flagged(map("Status", "1"), "Share", "Invite", "Like", "cnpaymentflag", "rateflag", "paymentflag", "fbflag");
            case "upgrade":
                return upgrade(p);
            case "pay":
                String sign = md5(p.get("gameid") + p.get("hdid") + p.get("roleid") + p.get("time") + p.get("userid") + CLIENT_SECRET);
                return sign.equalsIgnoreCase("" + p.get("sign")) ? flagged(map("Status", "1"), "Islock") : map("Status", "0");
            case "localCurrency":
            case "get_localcurrency":
                return GAME_ID.equals(p.get("gameid")) ? map("Status", "1", "Code", flags.get("currency")) : map("Status", "0");
            case "vertify_ip":
                return GAME_ID.equals(p.get("gameid")) ? flagged(map("Status", "1"), "Local") : map("Status", "0");
            case "buttonShare":
                if (!GAME_ID.equals(p.get("Client_id"))) {
                    return map("Status", "0");
                }
                return map("Status", "1", "info", flagged(new LinkedHashMap<>(), "sharepic", "content", "url", "appurl"));
            case "googleSdk":
                return clientOk(p) ? flagged(map("Status", "1"), "g_id", "g_label") : map("Status", "0");
            case "fbShare":
                return share(p);
            case "fbLike":
            case "facebook_like":
                return like(p);
            case "facebook_invite":
                return invite(p);
            case "facebook_activite_quantity":
                String error = giftError(p);
                return error != null ? map("Status", "0", "Code", error) : flagged(map("Status", "1"), "Share", "Invite", "Like");
            case "userPayData":
                return payData(p);
            case "googleLogin":
                return googleLogin(p);
            case "checkFacebook":
            case "eyou_facebook_binding_verify":
                return facebookLogin(p);
            case "storeFacebook":
            case "eyou_facebook_store":
            case "pushHdInfo":
                return map("Status", "1");
            case "error_log":
                return p.containsKey("text") && p.containsKey("time") && p.containsKey("sign")
                        ? map("Status", "1") : map("Status", "0", "Code", "301");
            case "google_order_check":
                Matcher m = Pattern.compile("\"orderId\"\\s*:\\s*\"([^\"]+)\"").matcher("" + p.get("data"));
                if (!m.find() || empty(p.get("signture"))) {
                    return map("status", "0");
                }
                checkedOrders.add(m.group(1));
                return map("status", "1");
            case "second_request":
                return deliver(p);
            default:
                return null;
        }
    }

    private static Object register(Map<String, String> p) {
        String name = p.get("Username");
        if (!clientOk(p)) {
            return fail("102");
        } else if (empty(name)) {
            return fail("101");
        } else if (empty(p.get("Password"))) {
            return fail("103");
        } else if (accounts.containsKey(name)) {
            return fail("401");
        }
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.name = name;
        a.password = p.get("Password");
        a.email = p.get("Email");
        accounts.put(name, a);
        return map("Status", "1", "Code", "100", "Uid", a.uid, "Access_token", newToken());
    }

    private static Object login(Map<String, String> p) {
        Account a = accounts.get(p.get("Username"));
        if (!clientOk(p)) {
            return fail("102");
        } else if (a == null) {
            return fail("201");
        } else if (!samePassword(a.password, p.get("Password"))) {
            return fail("202");
        }
        return map("Status", "1", "Code", "100", "Uid", a.uid, "Access_token", newToken());
    }

    private static Object bindAccount(Map<String, String> p) {
        Account a = byUid(p.get("Userid"));
        String name = p.get("Username");
        if (a == null) {
            return fail("201");
        } else if (empty(name)) {
            return fail("101");
        } else if (empty(p.get("Password"))) {
            return fail("103");
        } else if (accounts.containsKey(name)) {
            return fail("401");
        }
        accounts.remove(a.name);
        a.name = name;
        a.password = p.get("Password");
        accounts.put(name, a);
        return map("Status", "1", "Code", "100", "Uid", a.uid);
    }

    private static Object findPassword(Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        if (a == null) {
            return fail("201");
        }
        return !empty(a.email) && a.email.equalsIgnoreCase("" + p.get("email")) ? map("Status", "1", "Code", "100") : fail("105");
    }

    private static Object phoneCode(Map<String, String> p) {
        String phone = p.get("phone");
        if (!md5("" + p.get("area") + phone + p.get("uid") + SIGN_SALT).equalsIgnoreCase("" + p.get("sign"))) {
            return map("Status", "0", "Code", "102", "info", "Sign error");
        } else if (empty(phone)) {
            return map("Status", "0", "Code", "101", "info", "Phone number is empty");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        String token = newToken();
        codes.put(token, new String[]{phone, code});
        sentCodes.put(phone, code);
        return map("Status", "1", "Code", "100", "token", token);
    }

    /** True when the code was sent to the phone under that token; a matched code is used up. */
    private static boolean useCode(Map<String, String> p) {
        String[] sent = codes.get(p.get("token"));
        if (sent == null || !sent[0].equals(p.get("phone")) || !sent[1].equals(p.get("code"))) {
            return false;
        }
        codes.remove(p.get("token"));
        return true;
    }

    private static Object bindPhone(Map<String, String> p) {
        if (!GAME_ID.equals(p.get("gameid"))) {
            return map("Status", "0", "Code", "102", "info", "Unknown game");
        } else if (phones.containsKey(p.get("uid"))) {
            return map("Status", "0", "Code", "110", "info", "This account already has a phone");
        } else if (!useCode(p)) {
            return map("Status", "0", "Code", "108", "info", "Wrong verification code");
        }
        phones.put(p.get("uid"), p.get("phone"));
        return map("Status", "1", "Code", "100", "info", "Bound");
    }

    private static Object editPassword(Map<String, String> p) {
        Account a = byUid(p.get("uid"));
        String info = null;
        if (a == null) {
            info = "Account does not exist";
        } else if (!("" + p.get("phone")).equals(phones.get(a.uid))) {
            info = "This phone is not bound to the account";
        } else if (!useCode(p)) {
            info = "Wrong verification code";
        } else if (!samePassword(a.password, p.get("old_pwd"))) {
            info = "Old password is wrong";
        } else if (empty(p.get("new_pwd"))) {
            info = "New password is empty";
        }
        if (info != null) {
            return map("Status", "0", "Code", "101", "info", info);
        }
        a.password = p.get("new_pwd");
        return map("Status", "1", "Code", "100", "uid", a.uid);
    }

    private static Object imUser(Map<String, String> p) {
        String uid = p.get("uid");
        if (!GAME_ID.equals(p.get("gameid")) || empty(uid)
                || !md5(GAME_ID + p.get("time") + uid + SIGN_SALT).equalsIgnoreCase("" + p.get("sign"))) {
            return map("Status", "0", "Code", "102");
        }
        String accid = "im" + uid;
        return flagged(map("Status", "1", "Code", "100", "user_accid", accid, "token", imTokenOf(accid)), "cus_service");
    }

    private static Object imToken(Map<String, String> p) {
        String sign = md5((GAME_ID + p.get("hdinfo") + p.get("roleid") + p.get("rtime") + p.get("serverid")
                + p.get("userid") + IM_KEY).trim());
        if (!GAME_ID.equals(p.get("gameid")) || empty(p.get("userid")) || !sign.equalsIgnoreCase("" + p.get("sign"))) {
            return map("status", "0", "code", "102");
        }
        return map("status", "1", "code", "100", "token", imTokenOf("im" + p.get("userid")));
    }

    private static String imTokenOf(String accid) {
        if (!tokens.containsKey("im:" + accid)) {
            tokens.put("im:" + accid, newToken());
        }
        return tokens.get("im:" + accid);
    }

    private static Object upgrade(Map<String, String> p) {
        Map<String, Object> r = flagged(new LinkedHashMap<>(), "isShowFloat", "isShowContact", "isLoginBtn");
        if (!GAME_ID.equals(p.get("gameid")) || update == null || update[0].equals(p.get("version"))) {
            r.put("Status", "0");
            r.put("switch", "0");
            return r;
        }
        r.putAll(map("Status", "1", "switch", flags.getOrDefault("switch", "1"), "isUpdate", update[1], "uprDesc", update[2], "urlBuildid", update[3]));
        return r;
    }

    /** Gift-event requests need the game's id and secret and a uid, server id and role id. */
    private static String giftError(Map<String, String> p) {
        if (empty(p.get("Client_id"))) {
            return "401";
        } else if (empty(p.get("Client_secret"))) {
            return "402";
        } else if (!clientOk(p)) {
            return "403";
        } else if (empty(p.get("uid"))) {
            return "404";
        } else if (empty(p.get("serverid"))) {
            return "405";
        }
        return empty(p.get("roleid")) ? "406" : null;
    }

    private static Object share(Map<String, String> p) {
        String error = giftError(p);
        if (error != null) {
            return map("Status", "0", "Code", error);
        } else if (!"1".equals(flags.get("events"))) {
            return map("Status", "1");
        }
        String player = p.get("uid") + "|" + p.get("serverid") + "|" + p.get("roleid");
        if (p.containsKey("sendpack")) {
            if (!SHARE_ID.equals(p.get("shareid"))) {
                return map("Status", "0", "Code", "No such share event");
            }
            claimed.add(player);
        }
        String root = baseUrl();
        return map("Status", "2", "id", SHARE_ID, "title", "Share the game", "atitle", "Share gift",
                "comtent", flags.get("content"), "sharelink", flags.get("url"), "sharepic", root + "img/share.png",
                "sharelogo", root + "img/logo.png", "isend", claimed.contains(player) ? "1" : "0",
                "shareExplain", "Share the game on Facebook once to get the gift");
    }

    private static Object like(Map<String, String> p) {
        String error = giftError(p);
        if (error != null) {
            return map("Status", "0", "Code", error);
        }
        Map<String, Object> r = flagged(map("Status", "1".equals(flags.get("events")) ? "2" : "1"),
                "Likelink", "Explain", "Invite", "Share");
        r.put("Data", Arrays.asList(map("id", "1", "title", "Like gift", "logo", baseUrl() + "img/like.png",
                "comtent", "100 gold", "complete", flags.get("Like"))));
        return r;
    }

    private static Object invite(Map<String, String> p) {
        String error = giftError(p);
        if (error != null) {
            return map("Status", "0", "Code", error);
        } else if (!"1".equals(flags.get("events"))) {
            return map("Status", "1");
        }
        String player = p.get("uid") + "|" + p.get("serverid") + "|" + p.get("roleid");
        if (!invites.containsKey(player)) {
            invites.put(player, new HashSet<String>());
        }
        Set<String> invited = invites.get(player);
        if ("1".equals(p.get("saveinvite")) && !empty(p.get("invitefbid"))) {
            invited.addAll(Arrays.asList(p.get("invitefbid").split(",")));
        }
        List<Object> data = new ArrayList<>();
        for (int target : new int[]{1, 5, 10}) {
            data.add(map("targetnum", "" + target, "packcomtent", target * 100 + " gold",
                    "targetlogo", baseUrl() + "img/invite.png", "complete", invited.size() >= target ? "1" : "0"));
        }
        return map("Status", "2", "id", "3", "explain", "Invite friends for gifts", "maxinvitenum", "10",
                "invitenum", "" + Math.min(10, invited.size()), "invitelang", "Join me in the game!", "data", data);
    }

    private static Object payData(Map<String, String> p) {
        if (!GAME_ID.equals(p.get("gameid"))) {
            return map("Status", "0");
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, String> order : orders) {
            if (order.get("userid").equals(p.get("userid")) && order.putIfAbsent("reported", "1") == null) {
                data.add(map("amount", order.get("amount"), "channel", order.get("channel")));
            }
        }
        return map("Status", "1", "Userid", p.get("userid"), "Data", data);
    }

    private static Object googleLogin(Map<String, String> p) {
        String googleId = p.get("userid");
        if (!GAME_ID.equals(p.get("gameid")) || empty(googleId)) {
            return map("Status", "0");
        }
        boolean isNew = !linked.containsKey("g:" + googleId);
        String uid = linkedAccount("g:" + googleId, "google_" + googleId);
        return map("Status", "1", "Sdkuid", uid, "isnew", isNew ? "1" : "0");
    }

    private static Object facebookLogin(Map<String, String> p) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; p.containsKey("fb_id_" + i); i++) {
            ids.add("f:" + p.get("fb_id_" + i));
        }
        if (!clientOk(p) || ids.isEmpty()) {
            return map("Status", "0");
        }
        String uid = null;
        for (String id : ids) {
            uid = uid != null ? uid : linked.get(id);
        }
        boolean isNew = uid == null;
        uid = linkedAccount(ids.get(0), "fb_" + ids.get(0).substring(2));
        for (String id : ids) {
            linked.put(id, uid);
        }
        return map("Status", "2", "Uid", uid, "Is_new", isNew ? "1" : "0", "Access_token", newToken());
    }

    /** The uid linked to an outside id, creating its account on first use. */
    private static String linkedAccount(String key, String name) {
        if (!linked.containsKey(key)) {
            Account a = new Account();
            a.uid = String.valueOf(nextUid++);
            a.name = name;
            accounts.put(name, a);
            linked.put(key, a.uid);
        }
        return linked.get(key);
    }

    /** The Graph API's answer for a token: one Facebook id per token, in this game's app. */
    private static Object graph(Map<String, String> p) {
        String token = p.get("access_token");
        if (empty(token) || token.equals("null")) {
            return null;
        }
        // Any non-empty token other than "null" is accepted here and gets a lasting id made up on
        // the spot; the Graph API instead checks the token and rejects a bad or expired one with
        // error 190.
        if (!tokens.containsKey("fb:" + token)) {
            tokens.put("fb:" + token, String.valueOf(1000000000L + tokens.size()));
        }
        return map("data", Arrays.asList(map("id", tokens.get("fb:" + token), "app", map("id", FB_APP_ID))));
    }

    private static Object deliver(Map<String, String> p) {
        String info = "" + p.get("Orderinfo");
        String plain = info.contains("=") ? info : decrypt(info);
        Map<String, String> order = parse(plain == null ? "" : plain);
        if (order.isEmpty()) {
            return fail("402");
        }
        for (String key : new String[]{"Coorderid", "Gorid", "Lnid", "Amount"}) {
            if (empty(order.get(key))) {
                return fail("401");
            }
        }
        String gorid = order.get("Gorid");
        if (!checkedOrders.contains(gorid)) {
            return fail("407");
        }
        for (Map<String, String> o : orders) {
            if (gorid.equals(o.get("orderid"))) {
                return fail("409");
            }
        }
        orders.add(map("userid", order.get("Lnid"), "amount", order.get("Amount"), "channel", "googleplay",
                "orderid", gorid, "coorderid", order.get("Coorderid"), "roleid", order.get("Uid"),
                "serverid", order.get("ServerId"), "sku", order.get("Sku")));
        return map("Status", "1", "Code", "100");
    }

    private static boolean clientOk(Map<String, String> p) {
        return GAME_ID.equals(p.get("Client_id")) && CLIENT_SECRET.equals(p.get("Client_secret"));
    }

    /** Passwords arrive plain (registration) or encrypted with the app's AES helper (logins). */
    private static boolean samePassword(String stored, String sent) {
        return sent != null && (sent.equals(stored) || stored != null && stored.equals(decrypt(sent)));
    }

    /** The app's AES helper's decryption of a value (the server shares the app's key), or null. */
    private static String decrypt(String s) {
        try {
            Class<?> c = Class.forName("com.zalbezo.gp.utils.AESEncode", true, GameServer.class.getClassLoader());
            return (String) c.getMethod("decrypt", String.class).invoke(c.getDeclaredConstructor().newInstance(), s);
        } catch (Throwable e) {
            return null;
        }
    }

    private static Account byUid(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, Object> fail(String code) {
        return map("Status", "0", "Code", code);
    }

    private static Map<String, Object> flagged(Map<String, Object> r, String... names) {
        for (String name : names) {
            r.put(name, flags.get(name));
        }
        return r;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], (V) kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String json(Object v) {
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        } else if (v instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) v) {
                sb.append(sb.length() > 1 ? "," : "").append(json(o));
            }
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(v).toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }
}
