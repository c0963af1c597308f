/*
 * Stand-in for the school-bus server (stubs/server): the real one can't be had, so this small
 * working server answers every endpoint the app calls (shared/SERVER-API.md) from what it is
 * sent. Accounts, friendships, trips and destinations live in memory; the text words, friend
 * types, the school's waypoint, its pupils and their buses (a bus's GPS fix is plain data: the
 * tracker is a device) come from data.json beside this file.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=server.SchoolBusServer
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchoolBusServer {
    /** The path name the log-in answer hands the app for every later call. */
    public static final String WEB_NAME = "schoolbus";
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final JsonObject data;
    private final List<Map<String, String>> users = new ArrayList<>();
    /** One per request or friendship: asker, answerer, each one's nickname and type, approved. */
    private final List<Map<String, String>> friendships = new ArrayList<>();
    /** One per pupil a user follows: user, workerID, start, waypoints, type, sharer, alarms. */
    private final List<Map<String, String>> trips = new ArrayList<>();
    /** The destination waypoint of each pupil, by workerID. */
    private final Map<String, Map<String, Object>> destinations = new HashMap<>();
    private int nextUserId = 1;
    private int nextWaypointId = 9001;

    public static void main(String[] args) throws IOException {
        SchoolBusServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
        System.out.println("School-bus server stand-in on http://127.0.0.1:" + server.port());
    }

    public static SchoolBusServer start(int port) throws IOException {
        return new SchoolBusServer(port);
    }

    private SchoolBusServer(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                SchoolBusServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The alerts of the user's trip with the pupil, as the app sent them. */
    public synchronized String alarms(String userId, String workerId) {
        for (Map<String, String> trip : trips) {
            if (trip.get("user").equals(userId) && trip.get("workerID").equals(workerId)) {
                return trip.get("alarms");
            }
        }
        return null;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf("mobile/") + "mobile/".length());
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer;
        synchronized (this) {
            answer = answer(endpoint, form);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private String answer(String endpoint, Map<String, String> f) {
        switch (endpoint) {
            case "getServerDate":
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            case "getTextWord":
                return data.get("textWords").toString();
            case "changeLanguage":
                user(f.get("M_USER_ID")).put("lang", f.get("langId"));
                return "1";
            case "loginAjax":
                return login(f);
            case "logout":
                return "1";
            case "saveRegister":
                return saveRegister(f);
            case "sendMailForgotPass":
                return forgotPassword(f.get("email"), f.get("tel"));
            case "getFriendType":
                return data.get("friendTypes").toString();
            case "searchFriend":
                return searchFriend(f.get("M_USER_ID"), f.get("f_phone"));
            case "saveFriends":
                return saveFriend(f);
            case "getFriendAll":
                return GSON.toJson(friendAll(f.get("m_USER_ID")));
            case "delFriend":
                return deleteFriend(f.get("M_USER_ID"), f.get("m_user_friend"));
            case "getStudent":
                return GSON.toJson(students(f.get("m_USER_ID")));
            case "checkStudent":
                return GSON.toJson(checkStudent(f.get("workerNo"), f.get("firstName"), f.get("lastName")));
            case "getWaypoint":
                return GSON.toJson(find(data.getAsJsonArray("waypoints"), "userTeamId", f.get("userTeamId")));
            case "getWaypointDestination":
                Map<String, Object> destination = destinations.get(f.get("workerId"));
                return GSON.toJson(destination == null ? List.of() : List.of(destination));
            case "saveWaypoint":
                return saveWaypoint(f.get("workerId"), f.get("waypointID"), f.get("latlng"));
            case "saveStudent":
                return saveStudent(f.get("M_USER_ID"), f.get("json"));
            case "delStudent":
                return trips.removeIf(t -> t.get("user").equals(f.get("M_USER_ID")) && t.get("workerID").equals(f.get("workerId"))) ? "1" : "0";
            default:
                return "";
        }
    }

    // ---- accounts ----

    private Map<String, String> user(String id) {
        for (Map<String, String> u : users) {
            if (u.get("id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    private Map<String, String> userByPhone(String phone) {
        for (Map<String, String> u : users) {
            if (u.get("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private String login(Map<String, String> f) {
        Map<String, String> u = userByPhone(f.get("PHONE"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("phone", f.get("PHONE"));
        if (u == null || !u.get("password").equals(f.get("PASSWORD"))) {
            answer.put("status_LOGIN", 0);
            return GSON.toJson(answer);
        }
        // The log-in screen's language, when sent, becomes the user's.
        if (f.containsKey("LANG_ID")) {
            u.put("lang", f.get("LANG_ID"));
        }
        u.put("token", f.get("TOKEN"));
        answer.put("m_USER_ID", Integer.parseInt(u.get("id")));
        answer.put("password", u.get("password"));
        answer.put("first_NAME", u.get("first"));
        answer.put("last_NAME", u.get("last"));
        answer.put("email", u.get("email"));
        answer.put("birthday", u.get("birthday"));
        answer.put("sex", Integer.parseInt(u.get("sex")));
        answer.put("lang_ID", Integer.parseInt(u.get("lang")));
        answer.put("profile_ENCODE", u.get("profile"));
        answer.put("status_LOGIN", 1);
        answer.put("webAddress", http.getAddress().getAddress().getHostAddress());
        answer.put("webPort", String.valueOf(port()));
        answer.put("webName", WEB_NAME);
        return GSON.toJson(answer);
    }

    private String saveRegister(Map<String, String> f) {
        Map<String, String> holder = userByPhone(f.get("PHONE"));
        Map<String, String> u;
        if ("".equals(f.get("M_USER_ID"))) {
            if (holder != null) {
                return "3";
            }
            u = new HashMap<>();
            u.put("id", String.valueOf(nextUserId++));
            u.put("lang", f.get("LANG_ID"));
            u.put("profile", "");
            users.add(u);
        } else {
            u = user(f.get("M_USER_ID"));
            if (u == null) {
                return "0";
            }
            if (holder != null && holder != u) {
                return "3";
            }
        }
        u.put("phone", f.get("PHONE"));
        u.put("password", f.get("PASSWORD"));
        u.put("first", f.get("FIRST_NAME"));
        u.put("last", f.get("LAST_NAME"));
        u.put("email", f.get("EMAIL"));
        u.put("birthday", f.get("BIRTHDAY"));
        u.put("sex", f.get("SEX").isEmpty() ? "2" : f.get("SEX"));
        if (!f.get("image").isEmpty()) {
            u.put("profile", f.get("image"));
        }
        return "".equals(f.get("M_USER_ID")) ? "1" : "2";
    }

    private String forgotPassword(String email, String tel) {
        Map<String, String> byPhone = userByPhone(tel);
        Map<String, String> byEmail = null;
        for (Map<String, String> u : users) {
            if (u.get("email").equalsIgnoreCase(email)) {
                byEmail = u;
            }
        }
        if (byEmail == null && byPhone == null) {
            return "0";
        }
        if (byEmail != byPhone) {
            return "1";
        }
        System.out.println("mail to " + email + ": your password is " + byEmail.get("password"));
        return "2";
    }

    // ---- friends ----

    private Map<String, String> friendship(String a, String b) {
        for (Map<String, String> fs : friendships) {
            if (fs.get("asker").equals(a) && fs.get("answerer").equals(b)
                    || fs.get("asker").equals(b) && fs.get("answerer").equals(a)) {
                return fs;
            }
        }
        return null;
    }

    private String searchFriend(String me, String phone) {
        Map<String, String> row = new LinkedHashMap<>();
        Map<String, String> u = userByPhone(phone);
        row.put("M_USER_ID", u == null ? "" : u.get("id"));
        row.put("FIRST_NAME", u == null ? "" : u.get("first"));
        row.put("LAST_NAME", u == null ? "" : u.get("last"));
        row.put("PHONE", u == null ? "" : u.get("phone"));
        row.put("PROFILE_FRIEND", u == null ? "" : u.get("profile"));
        Map<String, String> fs = u == null ? null : friendship(me, u.get("id"));
        // "2" already friends, "1" a request waits, "0" neither.
        row.put("STATUS_FRIEND", fs == null ? "0" : "true".equals(fs.get("approved")) ? "2" : "1");
        return GSON.toJson(List.of(row));
    }

    private String saveFriend(Map<String, String> f) {
        String me = f.get("M_USER_ID");
        String other = f.get("M_USER_ID_FRIEND");
        Map<String, String> fs = friendship(me, other);
        switch (f.get("FLAG")) {
            case "0":
                if (fs != null || user(other) == null || me.equals(other)) {
                    return "0";
                }
                fs = new HashMap<>();
                fs.put("asker", me);
                fs.put("answerer", other);
                fs.put("askerNickname", f.get("FRIEND_NICKNAME"));
                fs.put("askerType", f.get("FRIEND_TYPE"));
                fs.put("approved", "false");
                friendships.add(fs);
                return "1";
            case "1":
                if (fs == null || !fs.get("answerer").equals(me) || "true".equals(fs.get("approved"))) {
                    return "0";
                }
                fs.put("answererNickname", f.get("FRIEND_NICKNAME"));
                fs.put("answererType", f.get("FRIEND_TYPE"));
                fs.put("approved", "true");
                return "1";
            case "2":
                return fs != null && fs.get("answerer").equals(me) && friendships.remove(fs) ? "1" : "0";
            default:
                return "-1";
        }
    }

    /** A row as user me sees the other side of a friendship or request. */
    private Map<String, String> friendRow(Map<String, String> fs, String me, String other, String nickname, String type) {
        Map<String, String> row = new LinkedHashMap<>();
        Map<String, String> o = user(other);
        row.put("M_USER_ID", me);
        row.put("M_USER_ID_FRIEND", other);
        row.put("FIRST_NAME", o.get("first"));
        row.put("LAST_NAME", o.get("last"));
        row.put("FRIEND_NICKNAME", nickname);
        row.put("FRIEND_TYPE", type);
        row.put("FRIEND_APPROVE", "true".equals(fs.get("approved")) ? "1" : "0");
        row.put("ACTIVE", "1");
        row.put("PHONE", o.get("phone"));
        row.put("PROFILE_FRIEND", o.get("profile"));
        return row;
    }

    private Map<String, List<Map<String, String>>> friendAll(String me) {
        List<Map<String, String>> sent = new ArrayList<>();
        List<Map<String, String>> received = new ArrayList<>();
        List<Map<String, String>> friends = new ArrayList<>();
        for (Map<String, String> fs : friendships) {
            String asker = fs.get("asker");
            String answerer = fs.get("answerer");
            if ("true".equals(fs.get("approved"))) {
                if (asker.equals(me)) {
                    friends.add(friendRow(fs, me, answerer, fs.get("askerNickname"), fs.get("askerType")));
                } else if (answerer.equals(me)) {
                    friends.add(friendRow(fs, me, asker, fs.get("answererNickname"), fs.get("answererType")));
                }
            } else if (asker.equals(me)) {
                sent.add(friendRow(fs, me, answerer, fs.get("askerNickname"), fs.get("askerType")));
            } else if (answerer.equals(me)) {
                // The asker's id and first name lead: the accept dialog sends that id back.
                Map<String, String> row = friendRow(fs, asker, asker, fs.get("askerNickname"), fs.get("askerType"));
                row.put("M_USER_ID_FRIEND", me);
                received.add(row);
            }
        }
        Map<String, List<Map<String, String>>> all = new LinkedHashMap<>();
        all.put("0", sent);
        all.put("1", received);
        all.put("2", friends);
        return all;
    }

    private String deleteFriend(String me, String other) {
        int removed = 0;
        Map<String, String> fs;
        while ((fs = friendship(me, other)) != null && "true".equals(fs.get("approved"))) {
            friendships.remove(fs);
            removed++;
        }
        return String.valueOf(removed);
    }

    // ---- pupils, buses and trips ----

    private static List<JsonObject> find(JsonArray array, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private static String text(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private List<Map<String, String>> checkStudent(String workerNo, String firstName, String lastName) {
        List<Map<String, String>> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("pupils")) {
            JsonObject p = e.getAsJsonObject();
            if (!workerNo.isEmpty() && !text(p, "workerNo").equalsIgnoreCase(workerNo)
                    || !firstName.isEmpty() && !text(p, "firstName").toLowerCase().contains(firstName.toLowerCase())
                    || !lastName.isEmpty() && !text(p, "lastName").toLowerCase().contains(lastName.toLowerCase())) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("workerID", text(p, "workerID"));
            row.put("firstName_temp", text(p, "firstName"));
            row.put("lastName_temp", text(p, "lastName"));
            row.put("userTeamID", text(p, "userTeamId"));
            Map<String, Object> destination = destinations.get(text(p, "workerID"));
            row.put("waypointID", destination == null ? null : (String) destination.get("waypointID"));
            found.add(row);
        }
        return found;
    }

    private String saveWaypoint(String workerId, String waypointId, String latlng) {
        String[] points = latlng.split("#");
        String[] centre = points[0].split(",");
        String[] edge = points[1].split(",");
        double lat1 = Double.parseDouble(centre[0]);
        double lng1 = Double.parseDouble(centre[1]);
        double radius = distance(lat1, lng1, Double.parseDouble(edge[0]), Double.parseDouble(edge[1]));
        Map<String, Object> destination = new LinkedHashMap<>();
        destination.put("waypointID", waypointId.isEmpty() ? String.valueOf(nextWaypointId++) : waypointId);
        destination.put("WaypointName", String.format("%.5f, %.5f", lat1, lng1));
        destination.put("waypointType", "2");
        destination.put("circlePoint", String.valueOf(Math.round(radius)));
        destination.put("centerWaypoint", Map.of("x", centre[0], "y", centre[1]));
        destinations.put(workerId, destination);
        return "1";
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371009 * Math.asin(Math.sqrt(a));
    }

    private String saveStudent(String me, String json) {
        if (user(me) == null) {
            return "0";
        }
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            String workerId = text(t, "M_VEHICLE_ID");
            if (find(data.getAsJsonArray("pupils"), "workerID", workerId).isEmpty()) {
                return "0";
            }
            Map<String, String> trip = new HashMap<>();
            trip.put("workerID", workerId);
            trip.put("start", text(t, "START_DATE").trim());
            trip.put("source", t.has("SOURCE_WAYPOINT_ID") ? text(t, "SOURCE_WAYPOINT_ID") : "");
            trip.put("destination", t.has("DESTINATION_WAYPOINT_ID") ? text(t, "DESTINATION_WAYPOINT_ID") : "");
            trip.put("type", text(t, "ADD_TYPE"));
            trip.put("alarms", t.get("list_alarm").toString());
            if ("4".equals(text(t, "ADD_TYPE"))) {
                // Shared with friend ADD_OWNER_USER_ID, who follows it as shared by me.
                String friend = text(t, "ADD_OWNER_USER_ID");
                if (user(friend) == null) {
                    return "0";
                }
                trip.put("user", friend);
                trip.put("sharer", me);
            } else {
                trip.put("user", me);
                trip.put("sharer", "");
            }
            trips.removeIf(old -> old.get("user").equals(trip.get("user")) && old.get("workerID").equals(workerId));
            trips.add(trip);
        }
        return "1";
    }

    private List<Map<String, String>> students(String me) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> trip : trips) {
            if (!trip.get("user").equals(me)) {
                continue;
            }
            JsonObject pupil = find(data.getAsJsonArray("pupils"), "workerID", trip.get("workerID")).get(0);
            JsonObject bus = find(data.getAsJsonArray("buses"), "vid", text(pupil, "vid")).get(0);
            Map<String, String> sharer = user(trip.get("sharer"));
            Map<String, String> row = new LinkedHashMap<>();
            row.put("workerID", trip.get("workerID"));
            row.put("m_user_id", me);
            row.put("firstName", text(pupil, "firstName"));
            row.put("lastName", text(pupil, "lastName"));
            row.put("userTeamId", text(pupil, "userTeamId"));
            for (String key : new String[]{"vid", "licenseNo", "latitude", "longitude", "speed", "angle", "textAddressName"}) {
                row.put(key, text(bus, key));
            }
            String[] start = startDate(trip.get("start"));
            row.put("start_date", start[0]);
            row.put("min_startdatetime", start[1]);
            row.put("max_startdatetime", "");
            row.put("source_waypoint_id", trip.get("source"));
            row.put("destination_waypoint_id", trip.get("destination"));
            row.put("add_type", trip.get("type"));
            row.put("add_owner_user_id", trip.get("sharer"));
            row.put("phone_friend", sharer == null ? "" : sharer.get("phone"));
            row.put("blob", sharer == null ? "" : sharer.get("profile"));
            list.add(row);
        }
        return list;
    }

    /** "yyyy-MM-dd HH:mm[:ss]" as "dd/MM/yyyy HH:mm:ss" and "dd/MM/yyyy HH:mm". */
    private static String[] startDate(String start) {
        String[] dateTime = start.split(" ");
        String[] ymd = dateTime[0].split("-");
        String time = dateTime.length > 1 ? dateTime[1] : "00:00";
        if (time.length() == 5) {
            time += ":00";
        }
        String date = ymd[2] + "/" + ymd[1] + "/" + ymd[0];
        return new String[]{date + " " + time, date + " " + time.substring(0, 5)};
    }
}
