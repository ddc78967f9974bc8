// Stand-in for the app's backend server: its state, seeded from data.json and kept in memory.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Assignment states that hold one of a task's places. */
    static final int[] TAKING = {2, 3, 4, 5, 7, 8};

    static final class Customer {
        long id;
        int type;
        String name;
        String cellphone;
        int countryCode;
        String salt;
        String passwordHash;
        String image = "";
        long cityId;
        long gpsCityId;
        double latitude;
        double longitude;
        long deviceId;
        boolean nameChanged;
        double rewardBalance;
        double rewardHistoryBalance;
        int pointBalance;
        int pointHistoryBalance;
        long referrerId;
        final Map<String, String> profile = new HashMap<>();
        /** Settings the operator turns on for this customer (jpgToWebp, delWebpSourceFile), over data.json's customerAttribute. */
        final Map<String, Integer> attributes = new HashMap<>();
        /** Why and until when the account is locked (set by the operator); unlocked once the time is past. */
        String lockReason = "";
        long lockedUntil;
    }

    static final class Assignment {
        long id;
        long taskId;
        long customerId;
        int status;
        boolean assigned;
        long updated;
        /** The back office's reason for its last refusal, and how many times it refused. */
        String rejectReason = "";
        int rejectTimes;
    }

    static final class Message {
        long id;
        long customerId;
        int msgType;
        String title;
        String content;
        /** What a tap on the message opens: an app link or a web page, or "" for nothing. */
        String link = "";
        long created;
        boolean read;
    }

    static final class SmsCode {
        String token;
        String cellphone;
        int countryCode;
        int channelId;
        String code;
        long expires;
        boolean verified;
    }

    static final class Device {
        long id;
        String token;
        int type;
        int pushFlag;
        long customerId;
        String pushToken;
    }

    final JsonObject data;
    final Map<Long, Customer> customers = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final List<Assignment> assignments = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, SmsCode> smsCodes = new HashMap<>();
    final Map<String, String> picCodes = new HashMap<>();
    final Map<Long, Device> devices = new LinkedHashMap<>();
    /** Each customer's favourites as "favoriteType:id", in the order added (the old screens' to-do: the tasks, type 1). */
    final Map<Long, java.util.Set<String>> favorites = new HashMap<>();
    /** Lite edition: the enterprise each member customer belongs to. */
    final Map<Long, Long> enterprises = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    private long nextId = 10001;

    Store(JsonObject data) {
        this.data = data;
    }

    static Store load() throws IOException {
        try (InputStream in = open("data.json")) {
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    /** Finds a file of this folder: -Dwcs.stub.dir, then stubs/server under the working directory, then the class path. */
    static InputStream open(String name) throws IOException {
        String dir = System.getProperty("wcs.stub.dir");
        Path path = dir != null ? Paths.get(dir, name) : Paths.get("stubs", "server", name);
        if (Files.isRegularFile(path)) {
            return Files.newInputStream(path);
        }
        InputStream in = Store.class.getResourceAsStream("/server/" + name);
        if (in == null) {
            throw new IOException("stub server file not found: " + path.toAbsolutePath());
        }
        return in;
    }

    long nextId() {
        return nextId++;
    }

    // ---- data ----

    /** {"k1": v1, "k2": v2, ...} from strings, numbers, booleans and JSON values. */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement) {
                o.add(key, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(key, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(key, (Boolean) v);
            } else {
                o.addProperty(key, v == null ? "" : v.toString());
            }
        }
        return o;
    }

    JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    JsonObject find(String name, long id) {
        for (JsonElement e : list(name)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static List<Long> ids(JsonObject o, String name) {
        List<Long> ids = new ArrayList<>();
        if (o != null && o.has(name)) {
            for (JsonElement e : o.getAsJsonArray(name)) {
                ids.add(e.getAsLong());
            }
        }
        return ids;
    }

    /** A text of the data: either a plain string or {"zh": .., "en": ..}. */
    static String text(JsonElement e, String lang) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (!e.isJsonObject()) {
            return e.getAsString();
        }
        JsonObject o = e.getAsJsonObject();
        JsonElement t = o.has(lang) ? o.get(lang) : o.has("en") ? o.get("en") : o.get("zh");
        return t == null ? "" : t.getAsString();
    }

    int countryOfCity(long cityId) {
        JsonObject city = find("cities", cityId);
        return city == null ? data.get("defaultCountry").getAsInt() : city.get("countryCode").getAsInt();
    }

    int rewardUnitValue(int countryCode) {
        JsonObject units = data.getAsJsonObject("rewardUnits");
        JsonElement unit = units.get(String.valueOf(countryCode));
        return unit == null ? 0 : unit.getAsJsonObject().get("value").getAsInt();
    }

    static long time(String text) {
        return LocalDateTime.parse(text, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String time(long millis) {
        return TIME.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
    }

    // ---- tasks ----

    int placesTaken(long taskId) {
        int n = 0;
        for (Assignment a : assignments) {
            if (a.taskId == taskId && taking(a.status)) {
                n++;
            }
        }
        return n;
    }

    static boolean taking(int status) {
        for (int s : TAKING) {
            if (s == status) {
                return true;
            }
        }
        return false;
    }

    /** Open: within its period and with a place left. */
    boolean isOpen(JsonObject task) {
        long now = System.currentTimeMillis();
        return time(task.get("begin").getAsString()) <= now && now <= time(task.get("end").getAsString())
                && placesTaken(task.get("id").getAsLong()) < task.get("quota").getAsInt();
    }

    List<JsonObject> openTasks(long cityId) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonElement e : list("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if ((cityId <= 0 || task.get("cityId").getAsLong() == cityId) && isOpen(task)) {
                open.add(task);
            }
        }
        return open;
    }

    /** Open tasks, and those the customer holds a place on (shown with the customer's own state). */
    List<JsonObject> listedTasks(long cityId, Customer c) {
        List<JsonObject> listed = new ArrayList<>();
        for (JsonElement e : list("tasks")) {
            JsonObject task = e.getAsJsonObject();
            Assignment mine = assignmentOf(c, task.get("id").getAsLong());
            if ((cityId <= 0 || task.get("cityId").getAsLong() == cityId)
                    && (isOpen(task) || mine != null && taking(mine.status))) {
                listed.add(task);
            }
        }
        return listed;
    }

    /** The customer's latest assignment on a task, or null. */
    Assignment assignmentOf(Customer c, long taskId) {
        Assignment latest = null;
        if (c != null) {
            for (Assignment a : assignments) {
                if (a.customerId == c.id && a.taskId == taskId && (latest == null || a.updated >= latest.updated)) {
                    latest = a;
                }
            }
        }
        return latest;
    }

    /** A tag id matches a project through its own tags; a category id through the category or any of its tags. */
    boolean projectMatchesTag(JsonObject project, long tagId) {
        if (ids(project, "tags").contains(tagId) || ids(project, "categories").contains(tagId)) {
            return true;
        }
        JsonObject category = find("categories", tagId);
        if (category != null) {
            for (long tag : ids(category, "tags")) {
                if (ids(project, "tags").contains(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- customers ----

    List<Customer> customersByCellphone(String cellphone, int countryCode) {
        List<Customer> found = new ArrayList<>();
        for (Customer c : customers.values()) {
            if (c.cellphone != null && c.cellphone.equals(cellphone) && (countryCode <= 0 || c.countryCode == countryCode)) {
                found.add(c);
            }
        }
        return found;
    }

    Customer customerByName(String name) {
        for (Customer c : customers.values()) {
            if (name.equals(c.name)) {
                return c;
            }
        }
        return null;
    }

    String newToken(Customer c) {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        String token = Base64.getEncoder().encodeToString(bytes);
        tokens.put(token, c.id);
        return token;
    }

    /** A one-time token naming a verification code. */
    String newCodeToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    void setPassword(Customer c, String password) {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        c.salt = Base64.getEncoder().encodeToString(salt);
        c.passwordHash = hash(c.salt, password);
    }

    boolean checkPassword(Customer c, String password) {
        return c.passwordHash != null && c.passwordHash.equals(hash(c.salt, password));
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
