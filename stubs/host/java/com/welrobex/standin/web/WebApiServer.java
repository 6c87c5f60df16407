/*
 * Stand-in for the meeting web API server, which can't be had: the endpoints that the app calls through
 * HWWebConnection under the web root that the engine's web-URL query hands out, and the update file that
 * UpdateManager reads at http://<server>:8880/android/<package>.xml. A small HTTP server (JDK
 * com.sun.net.httpserver) on 127.0.0.1, port from the system property standin.web.port (default 8880). It keeps
 * accounts, sessions, meetings, contacts, messages, organisations, votes and minutes in memory and computes each
 * reply from the requests it got, in the JSON shapes that MeetingApi parses (WebCodeBean, WebResultBean,
 * WebResultListBean and the beans in entity/). Requests are form or multipart POSTs; the session travels as the
 * form fields token and uid; passwords arrive as KeyEncoder gives them (Base64 of UTF-8) and are decoded. A phone code
 * that it "texts" is printed to System.out and kept for lastPhoneCode. It ships with one seeded account
 * (SEED_ACCOUNT / SEED_PASSWORD, phone SEED_PHONE; an account made by name, joinMode 2), with no key, licence or
 * paid state. A meeting id that it doesn't hold but the engine stand-in's meeting server does (its demo room, a room
 * opened on its console) is looked up there, as one deployment's web API knows its meeting server's rooms.
 */
package com.welrobex.standin.web;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welrobex.standin.engine.MeetingServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public final class WebApiServer {
    public static final String SEED_ACCOUNT = "demo";
    public static final String SEED_PASSWORD = "demo1234";
    public static final String SEED_PHONE = "13800000001";
    /**
     * Reply codes. 0, -2 (the app logs out), 1 (phone registered), 9 (no such user to befriend), 35 (phone not
     * registered) and 36 (account not registered) carry the app's own meanings; the others are this server's refusals.
     */
    public static final int OK = 0, LOGGED_OUT = -2, FAILED = -1, PHONE_TAKEN = 1, WRONG_PASSWORD = 2,
            WRONG_CODE = 3, NOT_ALLOWED = 4, NO_SUCH_USER = 9, PHONE_UNKNOWN = 35, ACCOUNT_UNKNOWN = 36;
    private static final String ROOT = "/app/";
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();
    private static final Object NO_SUCH = new Object();

    private static HttpServer server;
    private static int seq;
    private static Map<String, Rec> users, meetings, orgs, votes, minutes;
    private static Map<String, String> passwords, tokens, codes, sentCodes, signIns;
    private static Map<String, Map<String, String>> attendees, ballots;
    private static Map<String, byte[]> files;
    private static Map<String, List<Rec>> minuteFiles;
    private static Set<String> friendPairs, backLogs;
    private static List<Rec> requests, messages, reports;
    private static String releaseName, releaseLog;
    private static int releaseCode, releaseMin;
    private static byte[] releaseApk;

    static {
        reset();
    }

    private WebApiServer() {
    }

    // ---- the host's API

    /** Starts listening unless it already does. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.web.port", 8880)), 0);
        } catch (IOException e) {
            throw new IllegalStateException("web stand-in: " + e, e);
        }
        server.createContext("/", WebApiServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static synchronized int port() {
        return server == null ? Integer.getInteger("standin.web.port", 8880) : server.getAddress().getPort();
    }

    /** The web root, ending in "/" as HWWebConnection prefixes endpoint names with it. */
    public static String webRoot() {
        return site() + ROOT;
    }

    /** Back to the seeded state: the one account, no sessions, no meetings, no update newer than any. */
    public static synchronized void reset() {
        seq = 10000;
        users = new LinkedHashMap<>(); meetings = new LinkedHashMap<>(); orgs = new LinkedHashMap<>();
        votes = new LinkedHashMap<>(); minutes = new LinkedHashMap<>();
        passwords = new HashMap<>(); tokens = new HashMap<>(); codes = new HashMap<>(); sentCodes = new HashMap<>();
        signIns = new HashMap<>(); attendees = new HashMap<>(); ballots = new HashMap<>(); files = new HashMap<>();
        minuteFiles = new HashMap<>(); friendPairs = new HashSet<>(); backLogs = new HashSet<>();
        requests = new ArrayList<>(); messages = new ArrayList<>(); reports = new ArrayList<>();
        publishUpdate("0", 0, 0, "", null);
        addUser(SEED_ACCOUNT, "Demo", SEED_PHONE, SEED_PASSWORD);
        findUser(SEED_ACCOUNT).put("joinMode", "2"); // made by name, not by phone: may unbind its phone
    }

    /** True when the account (name or phone) exists and password is its own: the meeting server's account sign-in. */
    public static synchronized boolean checkPassword(String userName, String password) {
        Rec u = findUser(userName == null ? "" : userName);
        return u != null && password != null && password.equals(passwords.get(u.s("userId")));
    }

    /** A copy of the account (by id, name or phone: userId, userName, displayName, ...), or null. */
    public static synchronized Map<String, Object> account(String idOrName) {
        Rec u = users.get(idOrName);
        if (u == null) u = findUser(idOrName == null ? "" : idOrName);
        return u == null ? null : new Rec(u);
    }

    /** Copies of every account, in the order made. */
    public static synchronized List<Map<String, Object>> accounts() {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Rec u : users.values()) all.add(new Rec(u));
        return all;
    }

    /** Makes an account as the server's console would (no phone); its user id. */
    public static synchronized String addAccount(String userName, String displayName, String password) {
        addUser(userName, displayName, "", password);
        return findUser(userName).s("userId");
    }

    /** The ids of the meetings that this account attends. */
    public static synchronized List<String> meetingsOf(String userName) {
        List<String> ids = new ArrayList<>();
        Rec u = findUser(userName == null ? "" : userName);
        if (u != null) for (Map.Entry<String, Map<String, String>> a : attendees.entrySet()) if (a.getValue().containsKey(u.s("userId"))) ids.add(a.getKey());
        return ids;
    }

    /** Sets the account's new password when the current one is right (the IM server's own password change). */
    public static synchronized boolean changePassword(String userName, String password, String newPassword) {
        if (!checkPassword(userName, password) || newPassword == null || newPassword.isEmpty()) return false;
        passwords.put(findUser(userName).s("userId"), newPassword);
        return true;
    }

    /** The last code "texted" to the phone, or null. */
    public static synchronized String lastPhoneCode(String phone) {
        return sentCodes.get(phone);
    }

    /**
     * Publishes the release that /android/<package>.xml describes (versionName must not be blank); apk (may be null)
     * is served for its download. The seeded release, version code 0, is newer than no installed app.
     */
    public static synchronized void publishUpdate(String versionName, int versionCode, int minVersionCode, String log, byte[] apk) {
        releaseName = versionName; releaseCode = versionCode; releaseMin = minVersionCode; releaseLog = log == null ? "" : log; releaseApk = apk;
    }

    /** The reports and opinions received: each its userId, api, form fields and file0.. (the stored uploads' URLs). */
    public static synchronized List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    /** A copy of the stored meeting (confName, confPwd, chairPwd, isPublic, adminId, ...), or null. */
    public static synchronized Map<String, Object> meeting(String confId) {
        Rec m = meetings.get(confId);
        return m == null ? null : new Rec(m);
    }

    // ---- HTTP

    private static String site() {
        return "http://127.0.0.1:" + port();
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] out;
        String type = "application/json;charset=UTF-8";
        if (path.startsWith("/android/") && path.endsWith(".xml")) {
            String pkg = path.substring(9, path.length() - 4);
            out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><version>" + releaseName + "</version><version_code>"
                    + releaseCode + "</version_code><min_version>" + releaseMin + "</min_version>"
                    + (releaseLog.isEmpty() ? "" : "<tips>" + releaseLog.replace("&", "&amp;").replace("<", "&lt;") + "</tips>")
                    + "<package><item>" + pkg + ".apk</item></package></update>").getBytes(StandardCharsets.UTF_8);
            type = "text/xml;charset=UTF-8";
        } else if (path.startsWith("/android/") && releaseApk != null) {
            out = releaseApk;
            type = "application/vnd.android.package-archive";
        } else if (path.startsWith(ROOT + "upload/") && files.containsKey(path.substring(ROOT.length() + 7))) {
            out = files.get(path.substring(ROOT.length() + 7));
            type = "application/octet-stream";
        } else if (path.startsWith(ROOT)) {
            Call c = new Call(ex, body);
            String api = path.substring(ROOT.length());
            Rec reply = new Rec();
            try {
                Object result = answer(api, c);
                if (result instanceof byte[]) {
                    send(ex, 200, "text/html;charset=UTF-8", (byte[]) result);
                    return;
                }
                reply.put("error_code", "0");
                if (result != null && result != NO_SUCH) reply.put("result", result);
                if (result == NO_SUCH) {
                    System.out.println("[web stand-in] no such endpoint: " + api);
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
            } catch (Refused r) {
                reply.put("error_code", "" + r.code);
                reply.put("error_msg", r.getMessage());
                if (r.result != null) reply.put("result", r.result);
            }
            out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, type, out);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** One request: its form or multipart fields, its uploaded files, and the signed-in user once checked. */
    private static final class Call {
        final Map<String, String> p = new HashMap<>();
        final List<String[]> uploads = new ArrayList<>();
        final List<byte[]> uploadBytes = new ArrayList<>();

        Call(HttpExchange ex, byte[] body) {
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery());
            if (ct.startsWith("multipart/form-data")) {
                String boundary = ct.replaceAll(".*boundary=([^;]+).*", "$1");
                for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
                    int split = part.indexOf("\r\n\r\n");
                    if (split < 0) continue;
                    String head = part.substring(0, split);
                    String data = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                    String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                    if (head.contains("filename=\"")) {
                        uploads.add(new String[]{name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1")});
                        uploadBytes.add(data.getBytes(StandardCharsets.ISO_8859_1));
                    } else {
                        p.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    }
                }
            } else {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void form(String s) {
            for (String kv : s.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        /** The ids of a "[1,2]" list. */
        List<String> ids(String key) {
            List<String> list = new ArrayList<>();
            for (String id : s(key).replaceAll("[\\[\\]\" ]", "").split(",")) if (!id.isEmpty()) list.add(id);
            return list;
        }

        /** userPassword as KeyEncoder sends it, Base64 of its UTF-8 bytes, decoded; refused when empty or not that. */
        String password() {
            try {
                String pwd = new String(Base64.getDecoder().decode(s("userPassword")), StandardCharsets.UTF_8);
                if (!pwd.isEmpty()) return pwd;
            } catch (IllegalArgumentException e) {
                // not Base64: refused below
            }
            throw new Refused(WRONG_PASSWORD, "wrong password");
        }

        int i(String key, int dflt) {
            try {
                return Integer.parseInt(s(key));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }

    private static final class Refused extends RuntimeException {
        final int code;
        Object result;

        Refused result(Object r) {
            result = r;
            return this;
        }

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A JSON object in the shape of one of the app's beans. */
    static final class Rec extends LinkedHashMap<String, Object> {
        Rec() {
        }

        Rec(Map<String, Object> m) {
            super(m);
        }

        String s(String key) {
            Object v = get(key);
            return v == null ? "" : v.toString();
        }

        Rec with(Object... kv) {
            for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
            return this;
        }
    }

    // ---- the endpoints

    private static Object answer(String api, Call c) {
        switch (api) {
            case "selectSystemValue.do":
                return new Rec().with("systemUrl", site(), "userImgUrl", webRoot() + "upload/");
            case "userLogin.do": {
                Rec u = findUser(c.s("userName"));
                if (u == null) throw new Refused(c.s("userName").matches("\\d{11}") ? PHONE_UNKNOWN : ACCOUNT_UNKNOWN, "no such account");
                if (!c.password().equals(passwords.get(u.s("userId")))) throw new Refused(WRONG_PASSWORD, "wrong password");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u.s("userId"));
                return new Rec().with("token", token, "uid", u.s("userId"));
            }
            case "verificatPhone.do": {
                String phone = c.s("telePhone"), type = c.s("type");
                if (!phone.matches("\\d{11}")) throw new Refused(FAILED, "not a phone number");
                Rec holder = byPhone(phone);
                if (holder != null && (type.equals("1") || type.equals("4")))
                    throw new Refused(PHONE_TAKEN, "phone registered").result(new Rec().with("userPhone", phone, "displayName", holder.s("displayName")));
                if (holder == null && type.equals("2")) throw new Refused(PHONE_UNKNOWN, "phone not registered");
                String code = String.format("%04d", RANDOM.nextInt(10000));
                codes.put(phone, code);
                sentCodes.put(phone, code);
                System.out.println("[web stand-in] SMS to " + phone + ": your verification code is " + code);
                return null;
            }
            case "validatePhoneCode.do":
                checkCode(c, false);
                return null;
            case "register.do": {
                checkCode(c, false);
                if (byPhone(c.s("telePhone")) != null) throw new Refused(PHONE_TAKEN, "phone registered");
                checkCode(c, true);
                addUser(c.s("telePhone"), c.s("displayName").isEmpty() ? c.s("telePhone") : c.s("displayName"), c.s("telePhone"), c.password());
                return null;
            }
            case "retrievePassword.do": {
                Rec u = byPhone(c.s("telePhone"));
                if (u == null) throw new Refused(PHONE_UNKNOWN, "phone not registered");
                checkCode(c, true);
                passwords.put(u.s("userId"), c.password());
                return null;
            }
            case "selectMeetingByConfId.do":
                return meetings.containsKey(c.s("confId")) ? meetingView(meeting(c), null) : serverRoom(c);
            case "selectSignTrueImgToUserId.do": {
                String key = c.s("confId") + "/" + c.s("uid");
                return new Rec().with("signTrue", signIns.get(key + "/signTrue"), "face", signIns.get(key + "/face"));
            }
            case "signTrueMutlUploadFile.do": {
                if (meetings.get(c.s("confId")) == null || c.uploads.isEmpty()) throw new Refused(FAILED, "no meeting or no file");
                signIns.put(c.s("confId") + "/" + c.s("uid") + ("1".equals(c.s("type")) ? "/signTrue" : "/face"), store(c, 0).s("url"));
                return null;
            }
            case "voteResult.do":
                return voteResultPage(c.s("id"));
            default:
                return signedIn(api, c, me(c));
        }
    }

    private static Object signedIn(String api, Call c, Rec me) {
        String myId = me.s("userId");
        Rec org = orgs.get(me.s("compId"));
        boolean member = org != null && "2".equals(me.s("userStatus"));
        switch (api) {
            // own account
            case "selectUserInfo.do":
                return userView(me, me);
            case "selectUserInfoByID.do":
                return userView(user(c.s("userId")), me);
            case "validateUserPassword.do":
                if (!c.password().equals(passwords.get(myId))) throw new Refused(WRONG_PASSWORD, "wrong password");
                return null;
            case "updateUserPassword.do":
                passwords.put(myId, c.password());
                me.put("resetPasswords", "1");
                return null;
            case "bindUserPhone.do": {
                Rec holder = byPhone(c.s("telePhone"));
                if (holder != null && holder != me) throw new Refused(PHONE_TAKEN, "phone registered");
                checkCode(c, true);
                me.put("userPhone", c.s("telePhone"));
                return null;
            }
            case "unBindUserPhone.do":
                me.remove("userPhone");
                return null;
            case "editUser.do": {
                Rec u = user(c.s("userId"));
                if (u != me && !(member && "1".equals(me.s("isSuper")) && org.s("compId").equals(u.s("compId"))))
                    throw new Refused(NOT_ALLOWED, "not yours to edit");
                if (c.p.containsKey("displayName")) u.put("displayName", c.s("displayName"));
                if (c.p.containsKey("isSuper") && u != me) u.put("isSuper", c.s("isSuper"));
                return null;
            }
            case "mutlUploadFile.do": {
                String url = store(c, 0).s("url");
                if ("3".equals(c.s("type"))) me.put("logo", url);
                else if (member && "1".equals(me.s("isSuper"))) org.put("2".equals(c.s("type")) ? "headImagePath" : "businessLicense", url);
                else throw new Refused(NOT_ALLOWED, "not an administrator");
                return null;
            }
            case "opinionMutilUpload.do":
            case "reportMutilUpload.do": {
                Rec r = new Rec().with("userId", myId, "api", api, "fields", new Rec(new HashMap<>(c.p)));
                for (int i = 0; i < c.uploads.size(); i++) r.put("file" + i, store(c, i).s("url"));
                reports.add(r);
                return null;
            }

            // meetings
            case "addMeeting.do": {
                Rec m = new Rec().with("confId", "" + (80000000 + next()), "logConfID", "" + next(), "adminId", myId,
                        "serverIp", "127.0.0.1", "curUserCount", "0", "maxUserCount", "0", "createTime", now());
                setMeeting(m, c);
                if (m.s("startTime").isEmpty() && m.s("beginTime").isEmpty()) m.put("startTime", now());
                meetings.put(m.s("confId"), m);
                attendees.put(m.s("confId"), new LinkedHashMap<>(Map.of(myId, "1")));
                return meetingView(m, me);
            }
            case "editMeeting.do": {
                Rec m = meeting(c);
                mayManage(m, myId);
                setMeeting(m, c);
                return meetingView(m, me);
            }
            case "delMeeting.do": {
                Rec m = meeting(c);
                mayManage(m, myId);
                meetings.remove(m.s("confId"));
                attendees.remove(m.s("confId"));
                return null;
            }
            case "selectMeetingById.do":
                return meetingView(meeting(c), me);
            case "selectAttendMeetingUser.do":
            case "selectLogConferenceList.do": {
                List<Object> list = new ArrayList<>();
                for (Rec m : meetings.values())
                    if (attendees.get(m.s("confId")).containsKey(myId) || myId.equals(m.s("adminId")))
                        if (c.s("confId").isEmpty() || c.s("confId").equals(m.s("confId"))) list.add(meetingView(m, me));
                return api.startsWith("selectAttend") ? list : page(list, c.i("index", 0), c.i("size", list.size()));
            }
            case "selectDemoRoomList.do":
                return new ArrayList<>();
            case "selectAttendList.do": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> a : attendees.get(meeting(c).s("confId")).entrySet())
                    if (users.containsKey(a.getKey())) list.add(userView(users.get(a.getKey()), me).with("userRight", a.getValue()));
                return list;
            }
            case "distributAttendUser.do": {
                Rec m = meeting(c);
                mayManage(m, myId);
                Map<String, String> old = attendees.get(m.s("confId")), now = new LinkedHashMap<>();
                if (!"2".equals(c.s("type"))) now.putAll(old);
                for (String id : c.ids("userIds")) {
                    user(id);
                    now.put(id, old.getOrDefault(id, "2"));
                    if (!old.containsKey(id) && !id.equals(myId)) message(id, "1", m, me.s("displayName"));
                }
                attendees.put(m.s("confId"), now);
                return null;
            }
            case "editAttendMeetingUser.do": {
                Rec m = meeting(c);
                mayManage(m, myId);
                for (String id : c.ids("userIds"))
                    if (attendees.get(m.s("confId")).containsKey(id)) attendees.get(m.s("confId")).put(id, c.s("userRight"));
                return null;
            }
            case "imPushMsg.do": {
                Rec m = meeting(c);
                for (String id : attendees.get(m.s("confId")).keySet()) if (!id.equals(myId)) message(id, "2", m, me.s("displayName"));
                return null;
            }

            // contacts
            case "selectCommunicaAll.do":
            case "testUserList": {
                List<Object> list = new ArrayList<>();
                for (Rec u : users.values()) {
                    if (u == me) continue;
                    if (member && org.s("compId").equals(u.s("compId")) && "2".equals(u.s("userStatus"))) list.add(userView(u, me).with("joinChannel", "company"));
                    if (friendPairs.contains(pair(myId, u.s("userId")))) list.add(userView(u, me).with("joinChannel", "personal"));
                }
                return api.startsWith("test") ? list : page(list, (c.i("page", 1) - 1) * c.i("size", 50), c.i("size", 50));
            }
            case "selectGoodeFriend.do": {
                Rec u = "1".equals(c.s("idSearch")) ? users.get(c.s("keyword")) : findUser(c.s("keyword"));
                if (u == null) throw new Refused(c.s("keyword").matches("\\d{11}") ? PHONE_UNKNOWN : NO_SUCH_USER, "no such user");
                return userView(u, me);
            }
            case "addGoodFriend.do": {
                Rec u = user(c.s("userId"));
                if (u == me) throw new Refused(FAILED, "that is you");
                if (!"1".equals(u.s("isUserCheck"))) {
                    friendPairs.add(pair(myId, u.s("userId")));
                    return List.of(userView(u, me).with("joinChannel", "personal"));
                }
                requests.removeIf(r -> r.s("from").equals(myId) && r.s("to").equals(u.s("userId")));
                requests.add(new Rec().with("from", myId, "to", u.s("userId"), "joinChannel", "personal", "applyStatus", "1", "applyTime", now()));
                return new ArrayList<>();
            }
            case "delGoodFriend.do":
                friendPairs.remove(pair(myId, c.s("userId")));
                return null;
            case "selectNewFriends.do": {
                List<Object> list = new ArrayList<>();
                for (Rec r : requestsTo(me)) list.add(userView(users.get(r.s("from")), me).with("joinChannel", r.s("joinChannel"),
                        "applyStatus", r.s("applyStatus"), "applyTime", r.s("applyTime")));
                return page(list, (c.i("page", 1) - 1) * c.i("size", 50), c.i("size", 50));
            }
            case "checkNewFriend.do": {
                for (Rec r : requestsTo(me)) {
                    if (!r.s("from").equals(c.s("userId")) || !"1".equals(r.s("applyStatus"))) continue;
                    r.put("applyStatus", c.s("type"));
                    if ("2".equals(c.s("type")) && "personal".equals(r.s("joinChannel"))) friendPairs.add(pair(myId, r.s("from")));
                    if ("company".equals(r.s("joinChannel"))) users.get(r.s("from")).put("userStatus", "2".equals(c.s("type")) ? "2" : "3");
                    return null;
                }
                throw new Refused(FAILED, "no such request");
            }
            case "getNewUserCount.do": {
                int n = 0;
                for (Rec r : requestsTo(me)) if ("1".equals(r.s("applyStatus"))) n++;
                return new Rec().with("count", n);
            }
            case "userExamineUser.do":
                me.put("isUserCheck", c.s("type"));
                return null;
            case "selectOraganUserRight.do":
                return new Rec().with("isCreateMeeting", member ? org.s("isCreateMeeting") : "1", "isUserCheck", me.s("isUserCheck"),
                        "isJoinApprove", member ? org.s("isJoinApprove") : "0", "isSensitive", "0", "isFreeTraf", "0");

            // messages
            case "selectNewsList.do": {
                List<Object> list = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) if (messages.get(i).s("userId").equals(myId)) list.add(messages.get(i));
                return page(list, c.i("index", 0), c.i("size", 20));
            }
            case "selectNewMessage.do": {
                int n = 0;
                for (Rec m : messages) if (m.s("userId").equals(myId) && "0".equals(m.s("msgStatus"))) n++;
                return new Rec().with("count", n);
            }
            case "updateMsgStatus.do":
                for (Rec m : messages) if (m.s("userId").equals(myId) && m.s("snId").equals(c.s("snId"))) m.put("msgStatus", "1");
                return null;
            case "delNoticeList.do":
                messages.removeIf(m -> m.s("userId").equals(myId) && ("2".equals(c.s("type")) || m.s("snId").equals(c.s("snId"))));
                return null;

            // organisation
            case "addCustomer.do": {
                if (member || "1".equals(me.s("userStatus"))) throw new Refused(NOT_ALLOWED, "already in an organisation");
                if (c.s("compTrueName").isEmpty()) throw new Refused(FAILED, "no name");
                Rec o = new Rec().with("compId", "" + next(), "compTrueName", c.s("compTrueName"),
                        "authStatus", "0", "isJoinApprove", "0", "isCreateMeeting", "1");
                orgs.put(o.s("compId"), o);
                me.with("compId", o.s("compId"), "dpId", o.s("compId"), "userStatus", "2", "isSuper", "1");
                return new Rec().with("userId", myId);
            }
            case "addCustomerPresent.do":
                return null;
            case "selectCustomInfo.do":
                if (!member) throw new Refused(NOT_ALLOWED, "not in an organisation");
                return orgView(org);
            case "selectCompInfoById.do": {
                Rec o = orgs.get(c.s("compId"));
                if (o == null) throw new Refused(FAILED, "no such organisation");
                return orgView(o);
            }
            case "editCustomer.do":
                mayAdminister(me, member);
                for (String k : new String[]{"compTrueName", "address", "lianxrtel", "mail", "invoiceTitle", "taxNumber"})
                    if (c.p.containsKey(k)) org.put(k, c.s(k));
                return null;
            case "joinOrgan.do": {
                Rec o = orgs.get(c.s("compId"));
                if (o == null) throw new Refused(FAILED, "no such organisation");
                if (member) throw new Refused(NOT_ALLOWED, "already in an organisation");
                boolean approve = "1".equals(o.s("isJoinApprove"));
                me.with("compId", o.s("compId"), "dpId", o.s("compId"), "userStatus", approve ? "1" : "2", "isSuper", "0");
                if (approve) requests.add(new Rec().with("from", myId, "to", "org:" + o.s("compId"), "joinChannel", "company",
                        "applyStatus", "1", "applyTime", now()));
                return null;
            }
            case "userApplyCancel.do":
                if (!"1".equals(me.s("userStatus"))) throw new Refused(FAILED, "no application");
                requests.removeIf(r -> r.s("from").equals(myId) && "company".equals(r.s("joinChannel")));
                me.with("compId", null, "dpId", null, "userStatus", "0");
                return null;
            case "signOut.do":
                if (!member) throw new Refused(NOT_ALLOWED, "not in an organisation");
                me.with("compId", null, "dpId", null, "userStatus", "0", "isSuper", "0");
                return null;
            case "oragnExamineUser.do":
            case "meetingExamineToUser.do":
                mayAdminister(me, member);
                org.put(api.startsWith("oragn") ? "isJoinApprove" : "isCreateMeeting", c.s("type"));
                return null;
            case "selectCustomerDeptMent.do":
            case "selectDeptList.do":
                return member ? List.of(deptView(org)) : new ArrayList<>();
            case "selectParentDeptToDept.do":
                return new ArrayList<>();
            case "selectDeptToUser.do":
            case "selectNewsUser.do": {
                boolean applicants = api.equals("selectNewsUser.do");
                String compId = applicants ? me.s("compId") : c.s("compId");
                List<Object> list = new ArrayList<>();
                for (Rec u : users.values())
                    if (!compId.isEmpty() && compId.equals(u.s("compId")) && (applicants ? "1" : "2").equals(u.s("userStatus"))
                            && u.s("displayName").contains(c.s("userName"))) list.add(userView(u, me));
                return list;
            }
            case "examineUser.do":
            case "refuseUserAdd.do":
            case "delUser.do":
            case "exchangeUserDpId.do":
            case "addUserToSuper.do":
            case "removeIsSuper.do":
                mayAdminister(me, member);
                for (String id : c.ids("userIds")) {
                    Rec u = user(id);
                    if (!org.s("compId").equals(u.s("compId")) || u == me) throw new Refused(NOT_ALLOWED, "not in your organisation");
                    if (api.startsWith("examine") || api.startsWith("refuse")) {
                        u.put("userStatus", api.startsWith("examine") ? "2" : "3");
                        for (Rec r : requests) if (r.s("from").equals(id) && "1".equals(r.s("applyStatus")))
                            r.put("applyStatus", api.startsWith("examine") ? "2" : "3");
                    } else if (api.startsWith("delUser")) u.with("compId", null, "dpId", null, "userStatus", "0", "isSuper", "0");
                    else if (api.startsWith("addUser")) u.put("isSuper", "2");
                    else if (api.startsWith("remove")) u.put("isSuper", "0");
                }
                return null;
            case "selectIsSuperInfo.do":
                mayAdminister(me, member);
                return null;
            case "handOverManager.do": {
                mayAdminister(me, member);
                Rec u = user(c.s("userId"));
                if (!org.s("compId").equals(u.s("compId")) || !"2".equals(u.s("userStatus"))) throw new Refused(NOT_ALLOWED, "not in your organisation");
                u.put("isSuper", "1");
                me.put("isSuper", "0");
                return null;
            }

            // votes
            case "insertVote.do":
            case "insertVoteV2.do": {
                Rec v = GSON.fromJson(c.s("vote"), Rec.class);
                if (v == null || v.s("theme").isEmpty()) throw new Refused(FAILED, "no vote");
                v.with("id", next(), "type", num(v.get("type")), "anonymousVoting", num(v.get("anonymousVoting")), "statues", 1,
                        "creatorId", myId, "userName", me.s("displayName"), "deptName", member ? org.s("compTrueName") : "");
                for (Rec m : meetings.values()) if (m.s("logConfID").equals(v.s("confLogId"))) v.put("confName", m.s("confName"));
                Object items = v.get("item");
                if (items instanceof List) for (Object matter : (List<?>) items) {
                    ((Map<String, Object>) matter).put("id", "" + next());
                    for (String k : new String[]{"options", "customOptions"}) if (((Map<?, ?>) matter).get(k) instanceof List)
                        for (Object o : (List<?>) ((Map<?, ?>) matter).get(k)) ((Map<String, Object>) o).put("id", "" + next());
                }
                votes.put(v.s("id"), v);
                ballots.put(v.s("id"), new LinkedHashMap<>());
                return null;
            }
            case "selectVoteInfo.do": {
                List<Object> list = new ArrayList<>();
                int state = c.i("type", 4);
                for (Rec v : votes.values()) {
                    if (!c.s("logConfId").isEmpty() && !c.s("logConfId").equals(v.s("confLogId"))) continue;
                    if (!c.s("deptId").isEmpty() && !c.s("deptId").equals(v.s("deptId"))) continue;
                    if (!c.s("userId").isEmpty() && !c.s("userId").equals(v.s("creatorId")) || outside(v.s("startTime"), c)) continue;
                    if (!v.s("creatorId").equals(myId) && !(member && org.s("compId").equals(v.s("deptId"))) && !inMeetingOf(myId, v.s("confLogId"))) continue;
                    boolean voted = ballots.get(v.s("id")).containsKey(myId), over = voteOver(v);
                    if (state == 4 || state == 1 && !voted && !over || state == 2 && voted || state == 3 && !voted && over) list.add(voteView(v, myId));
                }
                return page(list, c.i("index", 0), c.i("size", 20));
            }
            case "selectVoteOne.do":
            case "selectVoteOneV2.do":
                return new Rec().with("vote", voteView(vote(c), myId), "newTime", now());
            case "insertMembers.do":
            case "insertMembersV2.do": {
                Rec v = votes.get(c.s("voteId"));
                if (v == null) throw new Refused(FAILED, "no such vote");
                if (voteOver(v) || ballots.get(v.s("id")).containsKey(myId)) throw new Refused(NOT_ALLOWED, "vote closed or already cast");
                ballots.get(v.s("id")).put(myId, c.s("item"));
                if (!c.uploads.isEmpty()) signIns.put("vote/" + v.s("id") + "/" + myId, store(c, 0).s("url"));
                return null;
            }
            case "selectVoteNumber.do": {
                int n = 0;
                for (Rec v : votes.values())
                    if (v.s("confLogId").equals(c.s("confId")) && !voteOver(v) && !ballots.get(v.s("id")).containsKey(myId)) n++;
                return new Rec().with("count", n);
            }
            case "endVote.do":
            case "deleteVote.do": {
                Rec v = vote(c);
                if (!v.s("creatorId").equals(myId)) throw new Refused(NOT_ALLOWED, "not your vote");
                if (api.startsWith("end")) v.with("statues", 2, "endTime", now());
                else votes.remove(v.s("id"));
                return null;
            }

            // minutes
            case "selectDictMinutesType.do":
                return List.of(new Rec().with("id", "1", "typeName", "Meeting"), new Rec().with("id", "2", "typeName", "Workshop"));
            case "insertMinutes.do": {
                if (c.s("theme").isEmpty()) throw new Refused(FAILED, "no theme");
                Rec l = new Rec().with("id", "" + next(), "createTime", now(), "userName", me.s("displayName"), "creatorId", myId,
                        "deptName", member && org.s("compId").equals(c.s("deptId")) ? org.s("compTrueName") : "");
                for (String k : new String[]{"deptId", "type", "theme", "confLogId", "startTime", "endTime", "confAddress", "moderator", "recorder", "backAddress", "contents"})
                    l.put(k, c.s(k));
                l.put("typeName", "2".equals(c.s("type")) ? "Workshop" : "Meeting");
                for (Rec m : meetings.values()) if (m.s("logConfID").equals(c.s("confLogId"))) l.put("confName", m.s("confName"));
                List<Rec> attached = new ArrayList<>();
                for (int i = 0; i < c.uploads.size(); i++) attached.add(store(c, i));
                minutes.put(l.s("id"), l);
                minuteFiles.put(l.s("id"), attached);
                return null;
            }
            case "selectMinutesList.do": {
                List<Object> list = new ArrayList<>();
                for (Rec l : minutes.values()) {
                    if (!l.s("creatorId").equals(myId) && !(member && org.s("compId").equals(l.s("deptId")))) continue;
                    if (!c.s("deptId").isEmpty() && !c.s("deptId").equals(l.s("deptId")) || !c.s("type").isEmpty() && !c.s("type").equals(l.s("type"))
                            || !c.s("userId").isEmpty() && !c.s("userId").equals(l.s("creatorId")) || outside(l.s("startTime"), c)) continue;
                    list.add(0, l);
                }
                return page(list, c.i("index", 0), c.i("size", 20));
            }
            case "selectMinutes.do": {
                Rec l = minutes.get(c.s("id"));
                if (l == null) throw new Refused(FAILED, "no such minutes");
                Rec d = new Rec().with("meetLog", l, "newTime", now(), "fileItems", new ArrayList<>(), "videoItems", new ArrayList<>(), "imageItems", new ArrayList<>());
                for (Rec f : minuteFiles.get(l.s("id")))
                    ((List<Object>) d.get(new String[]{"fileItems", "videoItems", "imageItems"}[(int) f.get("type") - 1])).add(f);
                return d;
            }
            case "insertBackLog.do":
                if (!minutes.containsKey(c.s("minutesId"))) throw new Refused(FAILED, "no such minutes");
                backLogs.add(c.s("minutesId") + "/" + myId);
                return null;
            default:
                return NO_SUCH;
        }
    }

    // ---- helpers

    private static int next() {
        return ++seq;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void addUser(String userName, String displayName, String phone, String password) {
        Rec u = new Rec().with("userId", "" + next(), "userName", userName, "displayName", displayName, "userPhone", phone,
                "userStatus", "0", "isSuper", "0", "isUserCheck", "0", "resetPasswords", "1", "createtime", now());
        users.put(u.s("userId"), u);
        passwords.put(u.s("userId"), password);
    }

    private static Rec findUser(String name) {
        for (Rec u : users.values()) if (u.s("userName").equals(name)) return u;
        return byPhone(name);
    }

    private static Rec byPhone(String phone) {
        for (Rec u : users.values()) if (!phone.isEmpty() && u.s("userPhone").equals(phone)) return u;
        return null;
    }

    private static Rec user(String id) {
        Rec u = users.get(id);
        if (u == null) throw new Refused(ACCOUNT_UNKNOWN, "no such user");
        return u;
    }

    /** The user whose session the call names; an unknown session is answered as logged out. */
    private static Rec me(Call c) {
        String id = tokens.get(c.s("token"));
        if (id == null || !id.equals(c.s("uid")) || !users.containsKey(id)) throw new Refused(LOGGED_OUT, "not signed in");
        return users.get(id);
    }

    private static void checkCode(Call c, boolean use) {
        String phone = c.s("telePhone");
        if (c.s("code").isEmpty() || !c.s("code").equals(codes.get(phone))) throw new Refused(WRONG_CODE, "wrong code");
        if (use) codes.remove(phone);
    }

    private static Rec userView(Rec u, Rec viewer) {
        Rec v = new Rec(u);
        v.remove("isUserCheck");
        Rec org = orgs.get(u.s("compId"));
        if (org != null) v.with("compTrueName", org.s("compTrueName"), "dpName", org.s("compTrueName"), "headImagePath", org.get("headImagePath"));
        boolean member = org != null && "2".equals(u.s("userStatus"));
        v.with("appDomain", site(), "isCreateMeeting", !member || !"0".equals(u.s("isSuper")) || "1".equals(org.s("isCreateMeeting")) ? "1" : "0");
        if (viewer != u) v.put("friendStatus", friendPairs.contains(pair(viewer.s("userId"), u.s("userId"))) ? "2" : "0");
        return v;
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private static List<Rec> requestsTo(Rec me) {
        List<Rec> list = new ArrayList<>();
        boolean admin = "2".equals(me.s("userStatus")) && "1".equals(me.s("isSuper"));
        for (Rec r : requests)
            if (users.containsKey(r.s("from")) && (r.s("to").equals(me.s("userId")) || admin && r.s("to").equals("org:" + me.s("compId")))) list.add(r);
        return list;
    }

    private static void message(String userId, String type, Rec m, String from) {
        messages.add(new Rec().with("snId", "" + next(), "userId", userId, "type", type, "noticeName", m.s("confName"),
                "noticeContent", from + ": " + m.s("confName"), "createTime", now(), "msgStatus", "0", "confID", m.s("confId"),
                "startTime", m.get("startTime"), "endTime", m.get("endTime"), "curUserCount", m.s("curUserCount"),
                "isOnOff", m.get("isOnOff"), "isReservedConf", m.get("isReservedConf"), "notEnter", "0"));
    }

    private static Rec meeting(Call c) {
        Rec m = meetings.get(c.s("confId"));
        if (m == null) throw new Refused(FAILED, "no such meeting");
        return m;
    }

    private static void setMeeting(Rec m, Call c) {
        for (String k : new String[]{"confName", "confPwd", "chairPwd", "isPublic", "isReservedConf", "isOnOff", "startTime", "endTime",
                "plan", "beginTime", "overTime", "confDesc", "signType"})
            if (c.p.containsKey(k)) m.put(k, c.s(k));
        if (m.s("confName").isEmpty()) throw new Refused(FAILED, "no meeting name");
    }

    private static void mayManage(Rec m, String userId) {
        if (!userId.equals(m.s("adminId")) && !"1".equals(attendees.get(m.s("confId")).get(userId)))
            throw new Refused(NOT_ALLOWED, "not a manager of this meeting");
    }

    private static Rec meetingView(Rec m, Rec viewer) {
        Map<String, String> a = attendees.get(m.s("confId"));
        Rec v = new Rec(m).with("attendCount", "" + a.size());
        if (viewer != null) v.put("userRight", a.getOrDefault(viewer.s("userId"), "0"));
        return v;
    }

    /** A room that the meeting server holds and no meeting here names (its demo room, one its console opened), as a meeting. */
    private static Rec serverRoom(Call c) {
        MeetingServer.Room r = MeetingServer.ownRoom(c.i("confId", 0));
        if (r == null) throw new Refused(FAILED, "no such meeting");
        return new Rec().with("confId", "" + r.id, "confName", r.name, "confPwd", r.password, "isPublic", r.open ? "1" : "0",
                "isReservedConf", "0", "curUserCount", "" + r.users.size());
    }

    private static boolean inMeetingOf(String userId, String logConfId) {
        for (Rec m : meetings.values()) if (m.s("logConfID").equals(logConfId) && attendees.get(m.s("confId")).containsKey(userId)) return true;
        return false;
    }

    /** The organisation with its member count and its administrator's name and phone (lianxr, adminTel). */
    private static Rec orgView(Rec o) {
        int n = 0;
        Rec view = new Rec(o);
        for (Rec u : users.values()) if (o.s("compId").equals(u.s("compId")) && "2".equals(u.s("userStatus"))) {
            n++;
            if ("1".equals(u.s("isSuper"))) view.with("lianxr", u.s("displayName"), "adminTel", u.s("userPhone"));
        }
        return view.with("personSum", "" + n);
    }

    private static Rec deptView(Rec o) {
        return new Rec().with("deptId", o.s("compId"), "deptName", o.s("compTrueName"), "typeId", o.s("compId"), "parentId", "0",
                "personCount", orgView(o).s("personSum"), "hasChild", false);
    }

    private static Rec vote(Call c) {
        Rec v = votes.get(c.s("id"));
        if (v == null) throw new Refused(FAILED, "no such vote");
        return v;
    }

    /** Whether the time's day is outside the filter's days startTime..endTime (yyyy-MM-dd, either may be empty). */
    private static boolean outside(String time, Call c) {
        String day = time.length() > 10 ? time.substring(0, 10) : time;
        return !c.s("startTime").isEmpty() && day.compareTo(c.s("startTime")) < 0 || !c.s("endTime").isEmpty() && day.compareTo(c.s("endTime")) > 0;
    }

    private static boolean voteOver(Rec v) {
        return "2".equals(v.s("statues")) || !v.s("endTime").isEmpty() && v.s("endTime").compareTo(now()) < 0;
    }

    /** The vote as VoteBean reads it; url (its results page) is there once this user has voted. */
    private static Rec voteView(Rec v, String userId) {
        Rec view = new Rec(v).with("statues", voteOver(v) ? 2 : 1);
        if (ballots.get(v.s("id")).containsKey(userId)) view.put("url", webRoot() + "voteResult.do?id=" + v.s("id"));
        return view;
    }

    /** A plain page of the options' counts, from the ballots cast (options sent as selected, or without a flag). */
    private static byte[] voteResultPage(String id) {
        Rec v = votes.get(id);
        if (v == null) throw new Refused(FAILED, "no such vote");
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String ballot : ballots.get(id).values())
            for (Object matter : GSON.fromJson(ballot, List.class))
                for (String k : new String[]{"options", "customOptions"})
                    if (((Map<?, ?>) matter).get(k) instanceof List) for (Object o : (List<?>) ((Map<?, ?>) matter).get(k)) {
                        Map<?, ?> opt = (Map<?, ?>) o;
                        if (!Boolean.FALSE.equals(opt.get("selected"))) counts.merge(((Map<?, ?>) matter).get("theme") + ": " + opt.get("theme"), 1, Integer::sum);
                    }
        StringBuilder sb = new StringBuilder("<html><body><h3>" + v.s("theme") + "</h3><p>" + ballots.get(id).size() + " ballots</p><ul>");
        counts.forEach((k, n) -> sb.append("<li>").append(k).append(" — ").append(n).append("</li>"));
        return sb.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Object num(Object o) {
        try {
            return o == null ? 0 : (int) Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<Object> page(List<Object> list, int from, int size) {
        from = Math.max(0, from);
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(list.size(), from + Math.max(0, size))));
    }

    /** Keeps upload i under upload/, answering a FileItem (name, url, md5, type: 1 document, 2 video, 3 picture). */
    private static Rec store(Call c, int i) {
        if (i >= c.uploads.size()) throw new Refused(FAILED, "no file");
        String name = c.uploads.get(i)[1], ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String key = next() + ext;
        files.put(key, c.uploadBytes.get(i));
        StringBuilder md5 = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(c.uploadBytes.get(i))) md5.append(String.format("%02x", b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new Rec().with("name", name, "url", webRoot() + "upload/" + key, "md5", md5.toString(),
                "type", name.matches("(?i).*\\.(jpe?g|png|gif|bmp)") ? 3 : name.matches("(?i).*\\.(mp4|3gp|avi|mov)") ? 2 : 1);
    }

    private static void mayAdminister(Rec me, boolean member) {
        if (!member || !"1".equals(me.s("isSuper"))) throw new Refused(NOT_ALLOWED, "not the organisation's administrator");
    }
}
