// Stand-in for the app's backend server: customers/* (codes, sign-up, sign-in, profile, city and device).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static server.Store.obj;

public final class CustomersHandler implements Resource {

    /** The file service the avatars are kept on, and the address its files are read from. */
    FilesHandler files;
    String filesUrl;

    /** The caller's favourites (Store.favorites). */
    static java.util.Set<String> favorites(Call call) throws ApiError {
        return call.store.favorites.computeIfAbsent(call.requireCustomer().id, id -> new java.util.LinkedHashSet<>());
    }

    /** Whether the caller (signed in) keeps the favourite. */
    static boolean isFavorite(Call call, int type, long id) {
        return call.customer != null
                && call.store.favorites.getOrDefault(call.customer.id, java.util.Collections.emptySet()).contains(type + ":" + id);
    }

    /** Adds the favourite, or takes it away if the caller has it; true when added. */
    static boolean toggleFavorite(Call call, int type, long id) throws ApiError {
        java.util.Set<String> mine = favorites(call);
        return mine.add(type + ":" + id) || !mine.remove(type + ":" + id);
    }

    /** The push types a customer turns on or off (on until turned off). */
    private static final String[] PUSH_TYPES = {"approvePushFlag", "reworkPushFlag", "settlePushFlag", "freezePushFlag", "paymentPushFlag"};
    private final java.util.Map<Long, java.util.Map<String, Integer>> pushFlags = new java.util.HashMap<>();

    private static final long CODE_LIFETIME = 10 * 60 * 1000L;
    private static final int CHANNEL_REGISTER = 1;
    private static final int CHANNEL_RESET_PASSWORD = 3;
    /** Segments a-g of each digit, as on a seven-segment display. */
    private static final String[] SEGMENTS = {
        "abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};
    /** The last SMS and picture codes per number ("pic:" + number), for tests that read what the log shows. */
    private static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();

    public static String lastCode(String cellphone) {
        return LAST_CODES.get(cellphone);
    }

    public static String lastPicCode(String cellphone) {
        return LAST_CODES.get("pic:" + cellphone);
    }

    @Override
    public Object handle(Call call) throws ApiError {
        switch (call.action) {
            case "sendCode":
                return sendCode(call);
            case "checkCode":
                return checkCode(call);
            case "checkCellphone":
                return checkCellphone(call);
            case "getPictureVerifyCode":
                return pictureCode(call);
            case "checkPicVerifyCode":
                if (!call.str("picCode").equalsIgnoreCase(call.store.picCodes.getOrDefault(call.str("cellphone"), "-"))) {
                    throw call.fail(20005, "图形验证码错误", "Wrong picture code");
                }
                return obj("status", 0);
            case "checkRecommendCode":
                return obj("status", 0, "customerName", referrer(call).name);
            case "register":
                return register(call);
            case "quickRegister":
                return quickRegister(call);
            case "login":
                return login(call);
            case "quickLogin":
                return quickLogin(call);
            case "loginByCode":
                return LiteHandler.loginByCode(call);
            case "logout":
                if (call.token != null) {
                    call.store.tokens.remove(call.token);
                }
                return obj("status", 0);
            case "getMyProfiles":
                return profiles(call);
            case "updateMyProfiles":
                return updateProfiles(call);
            case "getCustomerAttribute":
                return attributes(call);
            case "updateCityId":
                return updateCity(call);
            case "updateDeviceId":
                return updateDevice(call);
            case "registerDevice":
                return registerDevice(call);
            // favourites (favoriteType 1 tasks, 2 projects)
            case "toggleFavorite":
                return obj("status", 0, "favoriteFlag", toggleFavorite(call, call.integer("favoriteType", 1), call.lng("id", 0)) ? 1 : 0);
            case "getFavoriteProjects":
            case "getFavoriteTasks": {
                boolean projects = "getFavoriteProjects".equals(call.action);
                List<JsonObject> found = new java.util.ArrayList<>();
                for (String key : favorites(call)) {
                    String[] k = key.split(":");
                    JsonObject o = call.store.find(projects ? "projects" : "tasks", Long.parseLong(k[1]));
                    if (o != null && k[0].equals(projects ? "2" : "1")) {
                        found.add(projects ? ProjectsHandler.projectJson(call, o, call.store.openTasks(0), call.here())
                                : TasksHandler.taskJson(call, o, call.here()));
                    }
                }
                JsonArray list = call.page(found, 8);
                return obj(projects ? "projects" : "tasks", list, "totalNum", found.size(),
                        "returnMsg", found.isEmpty() ? call.t("暂无收藏", "No favourites yet") : "");
            }
            case "delFavorites": {
                java.util.Set<String> mine = favorites(call);
                for (long id : call.ids("ids")) {
                    mine.remove(call.integer("favoriteType", 1) + ":" + id);
                }
                return obj("status", 0);
            }
            // the caller's language (en 0, zh 1, ms 2, vi 3, km 4) and the push token of the caller's device
            case "updateLanguage": {
                String[] codes = {"en", "zh", "ms", "vi", "km"};
                int index = call.integer("language", -1);
                if (index < 0 || index >= codes.length) {
                    throw call.missing("language");
                }
                call.requireCustomer().profile.put("language", codes[index]);
                return obj("status", 0, "language", codes[index]);
            }
            case "updateTencentToken": {
                Store.Device device = call.store.devices.get(call.lng("deviceId", call.requireCustomer().deviceId));
                if (device == null) {
                    throw call.fail(ApiError.BAD_REQUEST, "设备未注册", "Unknown device");
                }
                device.pushToken = call.str("token");
                return obj("status", 0);
            }
            // push settings: the push switch of the caller's device and the caller's push types
            case "getPushFlag": {
                Store.Customer c = call.requireCustomer();
                Store.Device device = call.store.devices.get(c.deviceId);
                JsonObject flags = obj("devicePushFlag", device == null ? 0 : device.pushFlag);
                for (String type : PUSH_TYPES) {
                    flags.addProperty(type, pushFlags.getOrDefault(c.id, java.util.Collections.emptyMap()).getOrDefault(type, 1));
                }
                return flags;
            }
            case "updateDevicePushFlag": {
                Store.Customer c = call.requireCustomer();
                if (call.has("devicePushFlag")) {
                    Store.Device device = call.store.devices.get(call.lng("deviceId", 0));
                    if (device == null) {
                        throw call.fail(ApiError.BAD_REQUEST, "设备未注册", "Unknown device");
                    }
                    device.pushFlag = call.integer("devicePushFlag", 0);
                }
                for (String type : PUSH_TYPES) {
                    if (call.has(type)) {
                        pushFlags.computeIfAbsent(c.id, id -> new java.util.HashMap<>()).put(type, call.integer(type, 1));
                    }
                }
                return obj("status", 0);
            }
            case "getCustomerPersonalInfo": {
                Store.Customer c = call.requireCustomer();
                return obj("customerName", c.name, "customerImage", c.image, "cellphone", c.cellphone,
                        "countryCode", c.countryCode, "customerNameAllowUpdate", c.nameChanged ? 0 : 1,
                        "paymentName", c.profile.getOrDefault("payment.paymentName", ""),
                        "agentBindCellphone", "", "surveys", new JsonArray());
            }
            case "getCustomerSurveyInfo": {
                Store.Customer c = call.requireCustomer();
                JsonArray surveys = new JsonArray();
                for (JsonElement e : call.store.list("surveys")) {
                    JsonObject survey = e.getAsJsonObject();
                    surveys.add(obj("id", survey.get("id"), "name", call.text(survey.get("name")), "icon", "",
                            "link", survey.get("url").getAsString() + "?customerId=" + c.id));
                }
                return obj("surveys", surveys);
            }
            case "updatePhoto": // the old side menu's
            case "uploadPhoto2": {
                Store.Customer c = call.requireCustomer();
                if (!call.has("photo")) {
                    throw call.missing("photo");
                }
                c.image = filesUrl + files.keep(call.params.get("photo").getBytes(StandardCharsets.ISO_8859_1));
                return obj("status", 0, "customerImage", c.image);
            }
            case "resetPassword":
                return resetPassword(call);
            case "checkPassword":
                return obj("passwordFlag", call.requireCustomer().passwordHash != null);
            case "updateCustomerName":
                return updateName(call);
            case "updateCellphone":
                return updateCellphone(call);
            case "updateAgentCellphone": {
                JsonObject o = updateCellphone(call);
                call.customer.profile.put("agent.cellphone", call.customer.cellphone);
                return o;
            }
            case "cancelCustomer":
                return cancel(call);
            case "getPaymentInfo":
            case "getPaymentInfo2":
            case "getPaymentInfo3":
                return paymentInfo(call);
            case "updatePaymentInfo":
            case "updatePaymentInfo2":
            case "updatePaymentInfo3":
                return updatePayment(call);
            // third-party accounts and agent activation
            case "loginForThirdParty": {
                Store.Customer c = linked(call);
                if (c == null) {
                    return obj("status", 0);
                }
                JsonObject o = signedIn(call, c);
                o.addProperty("status", 1);
                return o;
            }
            case "registerForThirdParty":
                return registerForThirdParty(call);
            case "bindCustomer": {
                String name = call.str("customerName");
                Store.Customer c = call.integer("loginType", 1) == 2 ? call.store.customerByName(name)
                        : pick(call.store.customersByCellphone(name, call.countryCode()), 0);
                if (c == null || !call.store.checkPassword(c, call.str("password"))) {
                    throw call.fail(20001, "用户名或密码错误", "Wrong user name or password");
                }
                return signedIn(call, link(call, c));
            }
            case "create3rdCustomer": {
                // a partner system's user, known by its number; created on first sight
                String cellphone = cellphone(call);
                int countryCode = call.countryCode() > 0 ? call.countryCode() : call.store.data.get("defaultCountry").getAsInt();
                Store.Customer c = pick(call.store.customersByCellphone(cellphone, countryCode), call.integer("type", 0));
                if (c == null || c.type != call.integer("type", 0)) {
                    c = newCustomer(call, cellphone, countryCode, call.integer("type", 0));
                }
                return signedIn(call, c);
            }
            case "uploadFacePhoto": {
                Store.Customer c = call.requireCustomer();
                if (call.str("photo").isEmpty()) {
                    throw call.missing("photo");
                }
                c.profile.put("agent.facePhoto", "face-" + c.id + ".jpg");
                return obj("status", 0, "customerImage", c.profile.get("agent.facePhoto"));
            }
            // ---- arranging my tags (TagsActivity) ----
            case "getSystemTags2":
            case "getSystemTags": {
                List<Long> mine = call.ids("tagIds");
                JsonArray customerTags = new JsonArray();
                for (long id : mine) {
                    JsonObject tag = call.store.find("tags", id);
                    if (tag != null) {
                        customerTags.add(TagsHandler.tagJson(call, tag));
                    }
                }
                List<JsonObject> others = new java.util.ArrayList<>();
                for (JsonElement e : call.store.list("tags")) {
                    if (!mine.contains(e.getAsJsonObject().get("id").getAsLong())) {
                        others.add(TagsHandler.tagJson(call, e.getAsJsonObject()));
                    }
                }
                int count = Math.max(1, call.integer("count", 60));
                int from = (Math.max(1, call.integer("page", 1)) - 1) * count;
                JsonArray page = new JsonArray();
                others.subList(Math.min(from, others.size()), Math.min(from + count, others.size())).forEach(page::add);
                return "2".equals(call.version) ? obj("customerTags", customerTags, "systemTags", page, "totalNum", others.size())
                        : obj("tags", page, "totalNum", others.size());
            }
            case "getCoupons":
                return coupons(call);
            default:
                return null;
        }
    }

    /** The customer a platform account is linked to, kept under "3rd." + thirdPartyType. */
    private static Store.Customer linked(Call call) throws ApiError {
        if (call.str("thirdPartyId").isEmpty()) {
            throw call.missing("thirdPartyId");
        }
        for (Store.Customer c : call.store.customers.values()) {
            if (call.str("thirdPartyId").equals(c.profile.get("3rd." + call.integer("thirdPartyType", 0)))) {
                return c;
            }
        }
        return null;
    }

    private static Store.Customer link(Call call, Store.Customer c) throws ApiError {
        Store.Customer other = linked(call);
        if (other != null && other != c) {
            throw call.fail(20015, "该第三方账号已绑定其他账号", "This account is linked to another customer");
        }
        c.profile.put("3rd." + call.integer("thirdPartyType", 0), call.str("thirdPartyId"));
        return c;
    }

    /** As register, with the password optional, and the platform account linked to the new customer. */
    private static JsonObject registerForThirdParty(Call call) throws ApiError {
        Store.SmsCode sms = codeFor(call);
        if (!sms.verified && !sms.code.equals(call.str("verifyCode"))) {
            throw call.fail(20006, "验证码错误", "Wrong verification code");
        }
        String password = call.str("password");
        if (!password.isEmpty() && password.length() < 6) {
            throw call.fail(20010, "密码至少需要6位", "The password needs at least 6 characters");
        }
        if (!call.store.customersByCellphone(sms.cellphone, sms.countryCode).isEmpty()) {
            throw call.fail(20003, "该手机号已注册", "This number is already registered");
        }
        if (linked(call) != null) {
            throw call.fail(20015, "该第三方账号已绑定其他账号", "This account is linked to another customer");
        }
        call.store.smsCodes.remove(sms.token);
        Store.Customer c = newCustomer(call, sms.cellphone, sms.countryCode, 0);
        if (!password.isEmpty()) {
            call.store.setPassword(c, password);
        }
        return signedIn(call, link(call, c));
    }

    /** Agents (customer type 1) of data.json "agents", with the password they were given. */
    static void seedAgents(Store store) {
        for (JsonElement e : store.list("agents")) {
            JsonObject a = e.getAsJsonObject();
            Store.Customer c = new Store.Customer();
            c.id = store.nextId();
            c.type = 1;
            c.name = a.get("name").getAsString();
            c.countryCode = store.data.get("defaultCountry").getAsInt();
            store.setPassword(c, a.get("password").getAsString());
            store.customers.put(c.id, c);
        }
    }

    // ---- verification codes ----

    /** Keeps a random 6-digit code for the number and prints it, as no SMS can be sent here. */
    private static JsonObject sendCode(Call call) throws ApiError {
        Store store = call.store;
        // Without a number the code goes to the signed-in customer's own (payout account, old number).
        boolean own = !call.has("cellphone") && call.customer != null;
        String cellphone = own ? call.customer.cellphone : cellphone(call);
        int countryCode = own ? call.customer.countryCode
                : call.countryCode() > 0 ? call.countryCode() : store.data.get("defaultCountry").getAsInt();
        if (call.has("picCode") && !call.str("picCode").equalsIgnoreCase(store.picCodes.remove(cellphone))) {
            throw call.fail(20005, "图形验证码错误", "Wrong picture code");
        }
        int channel = call.integer("channelId", 0);
        boolean registered = !store.customersByCellphone(cellphone, countryCode).isEmpty();
        if (channel == CHANNEL_REGISTER && registered) {
            throw call.fail(20003, "该手机号已注册", "This number is already registered");
        }
        if (channel == CHANNEL_RESET_PASSWORD && !registered) {
            throw call.fail(20004, "该手机号未注册", "This number is not registered");
        }
        Store.SmsCode sms = new Store.SmsCode();
        sms.token = store.newCodeToken();
        sms.cellphone = cellphone;
        sms.countryCode = countryCode;
        sms.channelId = channel;
        sms.code = store.digits(6);
        sms.expires = System.currentTimeMillis() + CODE_LIFETIME;
        store.smsCodes.put(sms.token, sms);
        LAST_CODES.put(cellphone, sms.code);
        String number = "+" + countryCode + " " + cellphone;
        System.out.println("[wcs-stub] SMS to " + number + ": verification code " + sms.code);
        return obj("status", 0, "token", sms.token, "message", call.t("验证码已发送至 " + number, "Code sent to " + number));
    }

    /** Checks the code against the one sent under token; answers a new token that stands for the checked number. */
    private static JsonObject checkCode(Call call) throws ApiError {
        Store.SmsCode sms = codeFor(call);
        if (!sms.code.equals(call.str("verifyCode"))) {
            throw call.fail(20006, "验证码错误", "Wrong verification code");
        }
        call.store.smsCodes.remove(sms.token);
        sms.token = call.store.newCodeToken();
        sms.verified = true;
        call.store.smsCodes.put(sms.token, sms);
        return obj("status", 0, "token", sms.token);
    }

    private static Store.SmsCode codeFor(Call call) throws ApiError {
        Store.SmsCode sms = call.store.smsCodes.get(call.str("token"));
        int countryCode = call.countryCode();
        if (sms == null || !sms.cellphone.equals(call.str("cellphone"))
                || countryCode > 0 && countryCode != sms.countryCode) {
            throw call.fail(20006, "验证码错误，请重新获取", "Wrong verification code, please ask for a new one");
        }
        if (sms.expires < System.currentTimeMillis()) {
            call.store.smsCodes.remove(sms.token);
            throw call.fail(20007, "验证码已过期，请重新获取", "The code has expired, please ask for a new one");
        }
        return sms;
    }

    private static String cellphone(Call call) throws ApiError {
        String cellphone = call.str("cellphone");
        if (!cellphone.matches("[0-9]{5,15}")) {
            throw call.fail(20009, "请输入正确的手机号", "Please enter a valid phone number");
        }
        return cellphone;
    }

    /** A PNG of a random 4-digit code, kept for the number until sendCode uses it. */
    private static byte[] pictureCode(Call call) throws ApiError {
        String code = call.store.digits(4);
        call.store.picCodes.put(cellphone(call), code);
        LAST_CODES.put("pic:" + cellphone(call), code);
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(240, 240, 235));
        g.fillRect(0, 0, 100, 40);
        Random random = call.store.random;
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 200));
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < code.length(); i++) {
            int x = 10 + i * 22 + random.nextInt(4);
            int y = 7 + random.nextInt(4);
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            for (char s : SEGMENTS[code.charAt(i) - '0'].toCharArray()) {
                int[] l = segment(s, x, y, 12, 24);
                g.drawLine(l[0], l[1], l[2], l[3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    private static int[] segment(char s, int x, int y, int w, int h) {
        switch (s) {
            case 'a': return new int[]{x, y, x + w, y};
            case 'b': return new int[]{x + w, y, x + w, y + h / 2};
            case 'c': return new int[]{x + w, y + h / 2, x + w, y + h};
            case 'd': return new int[]{x, y + h, x + w, y + h};
            case 'e': return new int[]{x, y + h / 2, x, y + h};
            case 'f': return new int[]{x, y, x, y + h / 2};
            default: return new int[]{x, y + h / 2, x + w, y + h / 2};
        }
    }

    // ---- sign-up and sign-in ----

    private static JsonObject register(Call call) throws ApiError {
        Store store = call.store;
        Store.SmsCode sms = codeFor(call);
        if (!sms.verified && !sms.code.equals(call.str("verifyCode"))) {
            throw call.fail(20006, "验证码错误", "Wrong verification code");
        }
        String password = call.str("password");
        if (password.length() < 6) {
            throw call.fail(20010, "密码至少需要6位", "The password needs at least 6 characters");
        }
        if (!store.customersByCellphone(sms.cellphone, sms.countryCode).isEmpty()) {
            throw call.fail(20003, "该手机号已注册", "This number is already registered");
        }
        Store.Customer referrer = call.has("recommendCode") ? referrer(call) : null;
        store.smsCodes.remove(sms.token);
        Store.Customer c = newCustomer(call, sms.cellphone, sms.countryCode, 0);
        store.setPassword(c, password);
        c.referrerId = referrer == null ? 0 : referrer.id;
        return signedIn(call, c);
    }

    /** One-click sign-up: the number comes from the carrier's check on the phone. */
    private static JsonObject quickRegister(Call call) throws ApiError {
        String cellphone = cellphone(call);
        int countryCode = call.countryCode() > 0 ? call.countryCode() : call.store.data.get("defaultCountry").getAsInt();
        int type = call.integer("customerType", 0);
        for (Store.Customer c : call.store.customersByCellphone(cellphone, countryCode)) {
            if (c.type == type) {
                throw call.fail(20003, "该手机号已注册", "This number is already registered");
            }
        }
        return signedIn(call, newCustomer(call, cellphone, countryCode, type));
    }

    private static Store.Customer newCustomer(Call call, String cellphone, int countryCode, int type) {
        Store store = call.store;
        Store.Customer c = new Store.Customer();
        c.id = store.nextId();
        c.type = type;
        c.name = "wcs" + c.id;
        c.cellphone = cellphone;
        c.countryCode = countryCode;
        store.customers.put(c.id, c);
        JsonObject welcome = store.data.getAsJsonObject("welcomeMessage");
        Store.Message m = new Store.Message();
        m.id = store.nextId();
        m.customerId = c.id;
        m.msgType = 2;
        m.title = call.text(welcome.get("title"));
        m.content = call.text(welcome.get("content"));
        m.link = welcome.get("link").getAsString();
        m.created = System.currentTimeMillis();
        store.messages.add(m);
        return c;
    }

    private static Store.Customer referrer(Call call) throws ApiError {
        Store.Customer referrer = call.store.customers.get(call.lng("recommendCode", -1));
        if (referrer == null) {
            throw call.fail(20008, "邀请码无效", "Unknown invitation code");
        }
        return referrer;
    }

    /** loginType 1 signs in by phone number, 2 by customer name; customerType picks among accounts of one number. */
    private static JsonObject login(Call call) throws ApiError {
        String name = call.str("customerName");
        Store.Customer c = call.integer("loginType", 1) == 2 ? call.store.customerByName(name)
                : pick(call.store.customersByCellphone(name, call.countryCode()), call.integer("customerType", 0));
        if (c == null || !call.store.checkPassword(c, call.str("password"))) {
            throw call.fail(20001, "用户名或密码错误", "Wrong user name or password");
        }
        LiteHandler.checkMember(call, c);
        return signedIn(call, c);
    }

    private static JsonObject quickLogin(Call call) throws ApiError {
        List<Store.Customer> found = call.store.customersByCellphone(cellphone(call), call.countryCode());
        Store.Customer c = pick(found, call.integer("customerType", 0));
        if (c == null) {
            throw call.fail(ApiError.NOT_REGISTERED, "该手机号尚未注册", "This number is not registered");
        }
        return signedIn(call, c);
    }

    private static Store.Customer pick(List<Store.Customer> found, int type) {
        for (Store.Customer c : found) {
            if (c.type == type) {
                return c;
            }
        }
        return found.size() == 1 ? found.get(0) : null;
    }

    /** Hands out a new token and answers what LoginActivity/RegisterActivity store as the user. */
    static JsonObject signedIn(Call call, Store.Customer c) {
        if (call.lng("cityId", 0) > 0) {
            c.cityId = call.lng("cityId", 0);
        }
        if (call.lng("gpsCityId", 0) > 0) {
            c.gpsCityId = call.lng("gpsCityId", 0);
        }
        return obj("status", 0, "customerId", c.id, "customerName", c.name, "customerImage", c.image,
                "token", call.store.newToken(c), "cellphone", c.cellphone, "countryCode", c.countryCode,
                "customerType", c.type, "recommendCode", String.valueOf(c.id),
                "agentBindCellphone", c.profile.getOrDefault("agent.cellphone", ""), "isAgent", c.type == 1,
                "facePhotoFlag", c.profile.containsKey("agent.facePhoto"), "agentPhoneFlag", c.profile.containsKey("agent.cellphone") ? 1 : 0,
                "passwordChangeFlag", c.type != 1 || c.profile.containsKey("agent.passwordChanged") ? 1 : 0, "taskId", 0);
    }

    /** Accounts on a number; the app lets the user pick one when there are several. */
    private static JsonObject checkCellphone(Call call) throws ApiError {
        JsonArray accounts = new JsonArray();
        for (Store.Customer c : call.store.customersByCellphone(cellphone(call), 0)) {
            accounts.add(obj("customerId", c.id, "type", c.type, "nickname", c.name,
                    "typeDesc", c.type == 1 ? call.t("代理账号", "Agent") : call.t("个人账号", "Personal"),
                    "color", c.type == 1 ? "#ff9800" : "#2196f3"));
        }
        return obj("count", accounts.size(), "customers", accounts);
    }

    // ---- the signed-in customer ----

    private static JsonObject profiles(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        JsonArray profiles = new JsonArray();
        for (JsonElement e : call.store.list("profileFields")) {
            JsonObject field = e.getAsJsonObject();
            String key = field.get("key").getAsString();
            String value = "customerName".equals(key) ? c.name : c.profile.getOrDefault(key, "");
            if (field.has("options") && value.matches("[0-9]+") && Integer.parseInt(value) < field.getAsJsonArray("options").size()) {
                value = call.text(field.getAsJsonArray("options").get(Integer.parseInt(value)));
            }
            profiles.add(obj("seq", field.get("seq"), "name", call.text(field.get("name")),
                    "value", value, "allowUpdate", field.get("allowUpdate")));
        }
        return obj("profiles", profiles);
    }

    /** Keeps the answers sent as {"profiles": [{"seq": .., "value": ..}]}: a choice's index (answered as its option) or the text. */
    private static JsonObject updateProfiles(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        for (JsonElement e : JsonParser.parseString(call.str("profiles")).getAsJsonObject().getAsJsonArray("profiles")) {
            JsonObject answer = e.getAsJsonObject();
            for (JsonElement f : call.store.list("profileFields")) {
                JsonObject field = f.getAsJsonObject();
                if (field.get("seq").getAsInt() == answer.get("seq").getAsInt() && field.get("allowUpdate").getAsInt() == 1) {
                    c.profile.put(field.get("key").getAsString(), answer.get("value").getAsString().trim());
                }
            }
        }
        return obj("status", 0);
    }

    private static JsonObject attributes(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        JsonObject o = call.store.data.getAsJsonObject("customerAttribute").deepCopy();
        c.attributes.forEach(o::addProperty);
        o.addProperty("isAgent", c.type == 1);
        o.addProperty("facePhotoFlag", c.profile.containsKey("agent.facePhoto"));
        o.addProperty("agentPhoneFlag", c.profile.containsKey("agent.cellphone") ? 1 : 0);
        o.addProperty("passwordChangeFlag", c.type != 1 || c.profile.containsKey("agent.passwordChanged") ? 1 : 0);
        return o;
    }

    private static JsonObject updateCity(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        long cityId = call.lng("cityId", 0);
        if (cityId > 0 && call.store.find("cities", cityId) == null) {
            throw call.fail(ApiError.BAD_REQUEST, "未开通的城市", "This city is not open");
        }
        c.cityId = cityId > 0 ? cityId : c.cityId;
        c.gpsCityId = call.lng("gpsCityId", c.gpsCityId);
        c.latitude = call.dbl("latitude", c.latitude);
        c.longitude = call.dbl("longitude", c.longitude);
        return obj("status", 0, "cityId", c.cityId);
    }

    private static JsonObject updateDevice(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        Store.Device device = call.store.devices.get(call.lng("deviceId", 0));
        if (device == null) {
            throw call.fail(ApiError.BAD_REQUEST, "设备未注册", "Unknown device");
        }
        device.customerId = c.id;
        c.deviceId = device.id;
        return obj("status", 0, "deviceId", device.id, "devicePushFlag", device.pushFlag);
    }

    /** One device per deviceToken; a signed-in customer is linked to it. */
    private static JsonObject registerDevice(Call call) {
        Store store = call.store;
        String token = call.str("deviceToken");
        Store.Device device = null;
        for (Store.Device d : store.devices.values()) {
            if (!token.isEmpty() && token.equals(d.token)) {
                device = d;
            }
        }
        if (device == null) {
            device = new Store.Device();
            device.id = store.nextId();
            device.token = token;
            store.devices.put(device.id, device);
        }
        device.type = call.integer("deviceType", 2);
        device.pushFlag = call.integer("devicePushFlag", 0);
        if (call.customer != null) {
            device.customerId = call.customer.id;
            call.customer.deviceId = device.id;
        }
        return obj("status", 0, "deviceId", device.id, "devicePushFlag", device.pushFlag);
    }

    // ---- account jobs: passwords, name, phone, payout account, cancelling ----

    /** Signed in: the old password (when one is set) must match; else the checked code token stands for the number. */
    private static JsonObject resetPassword(Call call) throws ApiError {
        Store.Customer c = call.customer;
        if (c != null && !call.has("token")) {
            if (c.passwordHash != null && !call.store.checkPassword(c, call.str("oldPassword"))) {
                throw call.fail(20011, "原密码错误", "Wrong current password");
            }
        } else {
            Store.SmsCode sms = codeFor(call);
            if (!sms.verified && !sms.code.equals(call.str("verifyCode"))) {
                throw call.fail(20006, "验证码错误", "Wrong verification code");
            }
            c = pick(call.store.customersByCellphone(sms.cellphone, sms.countryCode), call.integer("customerType", 0));
            if (c == null) {
                throw call.fail(20004, "该手机号未注册", "This number is not registered");
            }
            call.store.smsCodes.remove(sms.token);
        }
        if (call.str("password").length() < 6) {
            throw call.fail(20010, "密码至少需要6位", "The password needs at least 6 characters");
        }
        call.store.setPassword(c, call.str("password"));
        c.profile.put("agent.passwordChanged", "1");
        return obj("status", 0);
    }

    private static JsonObject updateName(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        String name = call.str("customerName").trim();
        Store.Customer other = call.store.customerByName(name);
        if (name.isEmpty() || other != null && other != c) {
            throw call.fail(20012, "该用户名已被使用", "This user name is taken");
        }
        if (c.nameChanged) {
            throw call.fail(20013, "用户名只能修改一次", "The user name can be changed once only");
        }
        c.name = name;
        c.nameChanged = true;
        return obj("status", 0, "customerName", c.name, "isCanModify", false);
    }

    /** The code token sent to the new number must be checked (or come with its code); the old number's too when given. */
    private static JsonObject updateCellphone(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        Store.SmsCode sms = codeFor(call);
        if (!sms.verified && !sms.code.equals(call.str("verifyCode"))) {
            throw call.fail(20006, "验证码错误", "Wrong verification code");
        }
        if (call.has("oldToken")) {
            Store.SmsCode old = call.store.smsCodes.get(call.str("oldToken"));
            if (old == null || !old.verified || !old.cellphone.equals(c.cellphone)) {
                throw call.fail(20006, "原手机号验证码错误", "The old number was not verified");
            }
            call.store.smsCodes.remove(old.token);
        }
        for (Store.Customer other : call.store.customersByCellphone(sms.cellphone, sms.countryCode)) {
            if (other != c && other.type == c.type) {
                throw call.fail(20003, "该手机号已注册", "This number is already registered");
            }
        }
        call.store.smsCodes.remove(sms.token);
        c.cellphone = sms.cellphone;
        c.countryCode = sms.countryCode;
        return obj("status", 0, "cellphone", c.cellphone, "countryCode", c.countryCode);
    }

    private static JsonObject cancel(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        call.store.customers.remove(c.id);
        call.store.tokens.values().removeIf(id -> id == c.id);
        return obj("status", 0);
    }

    private static final String[] PAYMENT_KEYS = {"paymentId", "paymentName", "identifyNo", "bankName", "bankId", "ICNumber", "bankCode"};

    /** The payout account is kept with the customer's profile values under "payment." keys. */
    private static JsonObject paymentInfo(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        JsonObject o = obj("sendCodeFlag", c.profile.containsKey("payment.paymentId") ? 1 : 0);
        for (String key : PAYMENT_KEYS) {
            o.addProperty(key, c.profile.getOrDefault("payment." + key, ""));
        }
        return o;
    }

    /** Changing a saved account needs the code sent to the customer's number. */
    private static JsonObject updatePayment(Call call) throws ApiError {
        Store.Customer c = call.requireCustomer();
        if (call.str("paymentId").trim().isEmpty() || call.str("paymentName").trim().isEmpty()) {
            throw call.fail(20014, "请填写收款账号和姓名", "Enter the account and the name");
        }
        if (c.profile.containsKey("payment.paymentId")) {
            Store.SmsCode sms = call.store.smsCodes.get(call.str("token"));
            if (sms == null || !sms.code.equals(call.str("verifyCode"))) {
                throw call.fail(20006, "验证码错误", "Wrong verification code");
            }
            call.store.smsCodes.remove(sms.token);
        }
        for (String key : PAYMENT_KEYS) {
            if (call.has(key)) {
                c.profile.put("payment." + key, call.str(key).trim());
            }
        }
        for (JsonElement e : call.store.list("paymentBanks")) { // the Malaysia edition sends the bank's code alone
            if (e.getAsJsonObject().get("bankCode").getAsString().equals(call.str("bankCode"))) {
                c.profile.put("payment.bankName", e.getAsJsonObject().get("bankName").getAsString());
            }
        }
        return obj("status", 0);
    }

    // ---- coupons ----

    /** The coupons every customer holds (data.json): searchType 1 the valid ones, 2 the expired; paged from 1. */
    private static JsonObject coupons(Call call) throws ApiError {
        call.requireCustomer();
        boolean valid = call.integer("searchType", 1) == 1;
        List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : call.store.list("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (valid == Store.time(c.get("expired").getAsString()) > System.currentTimeMillis()) {
                found.add(obj("id", c.get("id"), "title", call.text(c.get("title")), "subject", call.text(c.get("subject")),
                        "status", valid ? 1 : 2, "beginTime", c.get("begin"), "expiredTime", c.get("expired"),
                        "rewardValue", c.get("rewardValue"), "pointValue", c.get("pointValue"), "ruleDesc", call.text(c.get("ruleDesc"))));
            }
        }
        JsonArray coupons = call.page(found, 8);
        return obj("totalNum", found.size(), "coupons", coupons);
    }
}
