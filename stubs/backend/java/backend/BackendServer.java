// Stands in for the app's backend server: a small in-memory HTTP server (JDK com.sun.net.httpserver)
// that starts from seed.json and answers the app's API with the envelope {"code","msg","data"}.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BackendServer {
    private static final int PAGE_SIZE = 10;
    /** A scenic area is recommended only within this distance of the user, in metres. */
    private static final double RECOMMEND_DISTANCE = 5000;

    private static final int CODE_PARAM = 100;
    private static final int CODE_LOGIN = 101;
    private static final int CODE_NOT_FOUND = 102;
    private static final int CODE_ALREADY = 103;
    private static final int CODE_FULL = 104;
    private static final int CODE_ENROLLED = 105;
    private static final int CODE_WRONG_CODE = 106;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private final JsonObject version;
    private final int tuanheId;
    private final JsonArray tabs;
    private final JsonArray ibeacons;
    private final JsonArray scenics;
    private final JsonArray spots;
    private final JsonArray routes;
    private final JsonArray operateTimes;
    private final JsonArray activities;
    private final JsonArray news;

    private final Map<String, String> smsOutbox = new HashMap<>();
    private final Map<String, JsonObject> usersByPhone = new HashMap<>();
    private final Map<String, JsonObject> usersByToken = new HashMap<>();
    private int nextUserId = 1;
    /** Each entry is {userId, type, targetId}, oldest first. */
    private final List<int[]> collects = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> enrolls = new ArrayList<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    private BackendServer(int port) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json");
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        version = seed.getAsJsonObject("version");
        tuanheId = seed.get("tuanheId").getAsInt();
        tabs = seed.getAsJsonArray("tabs");
        ibeacons = seed.getAsJsonArray("ibeacons");
        scenics = seed.getAsJsonArray("scenics");
        spots = seed.getAsJsonArray("spots");
        routes = seed.getAsJsonArray("routes");
        operateTimes = seed.getAsJsonArray("operateTimes");
        activities = seed.getAsJsonArray("activities");
        news = seed.getAsJsonArray("news");

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS gateway's outbox: the last code sent to the phone, or null. */
    public synchronized String lastCode(String phone) {
        return smsOutbox.get(phone);
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.baseUrl());
    }

    // ---------------------------------------------------------------- request handling

    private static class Request {
        final Map<String, String> params = new HashMap<>();
        final List<byte[]> files = new ArrayList<>();
        final Map<String, String> fileNames = new HashMap<>();
        final List<String> fileFields = new ArrayList<>();

        String get(String name) {
            return params.get(name);
        }

        int getInt(String name, int def) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                return def;
            }
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = readRequest(exchange);
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                InputStream in = BackendServer.class.getResourceAsStream("/backend" + path);
                if (in == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    byte[] bytes = readAll(in);
                    in.close();
                    send(exchange, 200, "image/png", bytes);
                }
            } else if (path.startsWith("/upload/")) {
                byte[] bytes = uploads.get(path.substring("/upload/".length()));
                if (bytes == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/png", bytes);
                }
            } else if (path.startsWith("/page/")) {
                String html = webPage(path, request);
                if (html == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                JsonObject reply = api(path, request);
                if (reply == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8",
                            gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Request readRequest(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, request.params);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType, request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value);
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Request request) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        int semicolon = boundary.indexOf(';');
        if (semicolon >= 0) {
            boundary = boundary.substring(0, semicolon);
        }
        boundary = boundary.replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] partEnd = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + headerEnd.length;
            int dataEnd = indexOf(body, partEnd, dataStart);
            if (dataEnd < 0) {
                break;
            }
            byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                request.files.add(data);
                request.fileFields.add(name);
                request.fileNames.put(name, fileName);
            } else if (name != null) {
                request.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = dataEnd + 2;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int start = headers.indexOf(marker);
        if (start < 0) {
            marker = ";" + key + "=\"";
            start = headers.indexOf(marker);
        }
        if (start < 0) {
            return null;
        }
        start += marker.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ---------------------------------------------------------------- the API

    private JsonObject api(String path, Request request) {
        JsonObject user = usersByToken.get(request.get("token") == null ? "" : request.get("token"));
        switch (path) {
            case "/api/tuanhe/tabs":
                return ok(tabs);
            case "/api/tuanhe/ibeacons":
                return ok(ibeacons);
            case "/api/tuanhe/detail":
                return ok(scenicDetail(tuanheId, user));
            case "/api/operate-time":
                return ok(page(list(operateTimes), request.getInt("page", 1)));
            case "/api/scenic/list":
                return ok(page(list(scenics), request.getInt("page", 1)));
            case "/api/scenic/detail": {
                JsonObject detail = scenicDetail(request.getInt("id", -1), user);
                return detail == null ? fail(CODE_NOT_FOUND, "景区不存在") : ok(detail);
            }
            case "/api/spot/detail": {
                JsonObject detail = spotDetail(request.getInt("id", -1), user);
                return detail == null ? fail(CODE_NOT_FOUND, "景点不存在") : ok(detail);
            }
            case "/api/scenic/routes":
                return ok(scenicRoutes(request.getInt("scenicId", -1)));
            case "/api/scenic/recommend":
                return recommend(request);
            case "/api/activity/list":
                return ok(page(activityList(request.get("organizer")), request.getInt("page", 1)));
            case "/api/activity/detail": {
                JsonObject detail = activityDetail(request.getInt("id", -1), user);
                return detail == null ? fail(CODE_NOT_FOUND, "活动不存在") : ok(detail);
            }
            case "/api/activity/dates":
                return activityDates(request.getInt("id", -1), user);
            case "/api/activity/enroll":
                return user == null ? needLogin() : enroll(request, user);
            case "/api/activity/my-enroll":
                return user == null ? needLogin() : ok(page(myEnrolls(user), request.getInt("page", 1)));
            case "/api/news/list":
                return ok(page(newsList(), request.getInt("page", 1)));
            case "/api/user/code":
                return sendCode(request.get("phone"));
            case "/api/user/login":
                return login(request.get("phone"), request.get("code"));
            case "/api/user/header":
                return user == null ? needLogin() : modifyHeader(request, user);
            case "/api/version":
                return ok(version);
            case "/api/collect":
                return user == null ? needLogin() : collect(request, user, true);
            case "/api/collect/cancel":
                return user == null ? needLogin() : collect(request, user, false);
            case "/api/collect/list":
                return user == null ? needLogin()
                        : ok(page(collectList(request.getInt("type", -1), user), request.getInt("page", 1)));
            case "/api/comment":
                return user == null ? needLogin() : comment(request, user);
            case "/api/comment/list":
                return ok(page(commentList(request.getInt("type", -1), request.getInt("targetId", -1)),
                        request.getInt("page", 1)));
            case "/api/feedback":
                return feedback(request, user);
            default:
                return null;
        }
    }

    private JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "success");
        reply.add("data", data == null ? JsonNull.INSTANCE : absolute(data));
        return reply;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static JsonObject needLogin() {
        return fail(CODE_LOGIN, "请先登录");
    }

    /**
     * A copy of the element in which every server-relative path (img/, upload/, page/) is made
     * absolute with this server's own base URL.
     */
    private JsonElement absolute(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolute(entry.getValue()));
            }
            return copy;
        } else if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(absolute(item));
            }
            return copy;
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString();
            if (value.startsWith("img/") || value.startsWith("upload/") || value.startsWith("page/")) {
                return new JsonPrimitive(baseUrl() + "/" + value);
            }
        }
        return element;
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject page(List<JsonObject> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) {
            items.add(all.get(i));
        }
        JsonObject pager = new JsonObject();
        pager.add("list", items);
        pager.addProperty("lastPage", to >= all.size());
        pager.addProperty("totalRow", all.size());
        return pager;
    }

    private static JsonObject find(JsonArray array, int id) {
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (object.get("id").getAsInt() == id) {
                return object;
            }
        }
        return null;
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    // ---------------------------------------------------------------- scenic areas and spots

    private JsonObject scenicDetail(int id, JsonObject user) {
        JsonObject scenic = find(scenics, id);
        if (scenic == null) {
            return null;
        }
        JsonObject detail = scenic.deepCopy();
        detail.addProperty("isCollect", isCollected(user, 1, id) ? 1 : 0);
        JsonArray spotList = new JsonArray();
        for (JsonObject spot : list(spots)) {
            if (spot.get("scenicId").getAsInt() == id) {
                JsonObject relative = new JsonObject();
                relative.add("id", spot.get("id"));
                relative.add("name", spot.get("name"));
                relative.add("pic", spot.get("pic"));
                relative.add("description", spot.get("description"));
                spotList.add(relative);
            }
        }
        detail.add("spotList", spotList);
        return detail;
    }

    private JsonObject spotDetail(int id, JsonObject user) {
        JsonObject spot = find(spots, id);
        if (spot == null) {
            return null;
        }
        JsonObject detail = spot.deepCopy();
        detail.addProperty("isCollect", isCollected(user, 2, id) ? 1 : 0);
        return detail;
    }

    private JsonArray scenicRoutes(int scenicId) {
        JsonArray result = new JsonArray();
        for (JsonObject route : list(routes)) {
            if (route.get("scenicId").getAsInt() == scenicId) {
                JsonObject bean = new JsonObject();
                bean.add("name", route.get("name"));
                bean.add("pic", route.get("pic"));
                JsonArray spotNames = new JsonArray();
                for (JsonElement spotId : route.getAsJsonArray("spotIds")) {
                    JsonObject spot = find(spots, spotId.getAsInt());
                    if (spot != null) {
                        spotNames.add(spot.get("name"));
                    }
                }
                bean.add("spotNames", spotNames);
                result.add(bean);
            }
        }
        return result;
    }

    private JsonObject recommend(Request request) {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(request.get("lat"));
            lng = Double.parseDouble(request.get("lng"));
        } catch (RuntimeException e) {
            return fail(CODE_PARAM, "位置参数错误");
        }
        JsonObject nearest = null;
        double nearestDistance = RECOMMEND_DISTANCE;
        for (JsonObject scenic : list(scenics)) {
            double distance = distance(lat, lng, scenic.get("lat").getAsDouble(), scenic.get("lng").getAsDouble());
            if (distance <= nearestDistance) {
                nearest = scenic;
                nearestDistance = distance;
            }
        }
        if (nearest == null) {
            return ok(null);
        }
        JsonObject bean = new JsonObject();
        bean.add("id", nearest.get("id"));
        bean.add("name", nearest.get("name"));
        return ok(bean);
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- activities

    private List<JsonObject> activityList(String organizer) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject activity : list(activities)) {
            if (organizer == null || organizer.isEmpty() || organizer.equals(string(activity, "organizer"))) {
                result.add(activity);
            }
        }
        return result;
    }

    private JsonObject activityDetail(int id, JsonObject user) {
        JsonObject activity = find(activities, id);
        if (activity == null) {
            return null;
        }
        JsonObject detail = activity.deepCopy();
        detail.addProperty("isCollect", isCollected(user, 3, id) ? 1 : 0);
        return detail;
    }

    /** The bookable days: from the later of today and the start date to the end date, at most 14. */
    private static List<String> bookableDates(JsonObject activity) {
        List<String> dates = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            String start = string(activity, "startDate");
            String today = today();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(start.compareTo(today) > 0 ? start : today));
            Date end = format.parse(string(activity, "endDate"));
            while (!calendar.getTime().after(end) && dates.size() < 14) {
                dates.add(format.format(calendar.getTime()));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        return dates;
    }

    private int enrolledNum(int activityId, String date) {
        int sum = 0;
        for (JsonObject enroll : enrolls) {
            if (enroll.get("activityId").getAsInt() == activityId && date.equals(string(enroll, "date"))) {
                sum += enroll.get("num").getAsInt();
            }
        }
        return sum;
    }

    private boolean isEnrolled(JsonObject user, int activityId, String date) {
        if (user == null) {
            return false;
        }
        int userId = user.get("id").getAsInt();
        for (JsonObject enroll : enrolls) {
            if (enroll.get("userId").getAsInt() == userId && enroll.get("activityId").getAsInt() == activityId
                    && (date == null || date.equals(string(enroll, "date")))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject activityDates(int id, JsonObject user) {
        JsonObject activity = find(activities, id);
        if (activity == null) {
            return fail(CODE_NOT_FOUND, "活动不存在");
        }
        JsonArray result = new JsonArray();
        for (String date : bookableDates(activity)) {
            JsonObject bean = new JsonObject();
            bean.addProperty("date", date);
            bean.addProperty("enrollNum", enrolledNum(id, date));
            bean.addProperty("isEnroll", isEnrolled(user, id, date) ? 1 : 0);
            result.add(bean);
        }
        return ok(result);
    }

    /** The date parameter is the day followed by a space and the activity's join time. */
    private JsonObject enroll(Request request, JsonObject user) {
        JsonObject activity = find(activities, request.getInt("id", -1));
        if (activity == null) {
            return fail(CODE_NOT_FOUND, "活动不存在");
        }
        int activityId = activity.get("id").getAsInt();
        String dateParam = request.get("date") == null ? "" : request.get("date").trim();
        int space = dateParam.indexOf(' ');
        String date = space < 0 ? dateParam : dateParam.substring(0, space);
        int count = request.getInt("count", 0);
        if (!bookableDates(activity).contains(date)) {
            return fail(CODE_PARAM, "该日期不可报名");
        }
        if (count <= 0) {
            return fail(CODE_PARAM, "报名人数不能为0");
        }
        if (isEnrolled(user, activityId, date)) {
            return fail(CODE_ENROLLED, "您已报名该日期");
        }
        if (enrolledNum(activityId, date) + count > activity.get("number").getAsInt()) {
            return fail(CODE_FULL, "报名人数已满");
        }
        JsonObject enroll = new JsonObject();
        enroll.add("userId", user.get("id"));
        enroll.addProperty("activityId", activityId);
        enroll.addProperty("date", date);
        enroll.addProperty("booked", dateParam);
        enroll.addProperty("num", count);
        enroll.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        enrolls.add(enroll);
        return ok(null);
    }

    private List<JsonObject> myEnrolls(JsonObject user) {
        List<JsonObject> result = new ArrayList<>();
        int userId = user.get("id").getAsInt();
        for (int i = enrolls.size() - 1; i >= 0; i--) {
            JsonObject enroll = enrolls.get(i);
            if (enroll.get("userId").getAsInt() != userId) {
                continue;
            }
            JsonObject activity = find(activities, enroll.get("activityId").getAsInt());
            JsonObject bean = new JsonObject();
            bean.add("createTime", enroll.get("createTime"));
            bean.add("pic", activity.get("pic"));
            bean.add("title", activity.get("title"));
            bean.add("startDate", activity.get("startDate"));
            bean.add("endDate", activity.get("endDate"));
            bean.add("address", activity.get("address"));
            bean.add("number", activity.get("number"));
            bean.add("joinTime", enroll.get("booked"));
            bean.add("num", enroll.get("num"));
            result.add(bean);
        }
        return result;
    }

    // ---------------------------------------------------------------- news

    private List<JsonObject> newsList() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : list(news)) {
            JsonObject bean = new JsonObject();
            bean.add("id", item.get("id"));
            bean.add("title", item.get("title"));
            bean.add("description", item.get("description"));
            bean.add("pic", item.get("pic"));
            bean.addProperty("detailUrl", "page/news?id=" + item.get("id").getAsInt());
            result.add(bean);
        }
        return result;
    }

    // ---------------------------------------------------------------- users

    private JsonObject sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail(CODE_PARAM, "手机号格式不正确");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        smsOutbox.put(phone, code);
        System.out.println("[SMS] to " + phone + ": 验证码 " + code);
        return ok(null);
    }

    private JsonObject login(String phone, String code) {
        if (phone == null || code == null || !code.equals(smsOutbox.get(phone))) {
            return fail(CODE_WRONG_CODE, "验证码错误");
        }
        smsOutbox.remove(phone);
        JsonObject user = usersByPhone.get(phone);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", nextUserId++);
            user.addProperty("phone", phone);
            user.addProperty("registerDate", today());
            usersByPhone.put(phone, user);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        user.addProperty("token", token);
        usersByToken.put(token, user);
        return ok(user);
    }

    private String storeUpload(byte[] data, String originalName) {
        String extension = ".png";
        if (originalName != null && originalName.lastIndexOf('.') >= 0) {
            extension = originalName.substring(originalName.lastIndexOf('.'));
        }
        String name = UUID.randomUUID().toString().replace("-", "") + extension;
        uploads.put(name, data);
        return "upload/" + name;
    }

    private JsonObject modifyHeader(Request request, JsonObject user) {
        int index = request.fileFields.indexOf("header");
        if (index < 0) {
            return fail(CODE_PARAM, "请选择头像图片");
        }
        String avatar = storeUpload(request.files.get(index), request.fileNames.get("header"));
        user.addProperty("avatar", avatar);
        return ok(new JsonPrimitive(avatar));
    }

    private static String maskPhone(String phone) {
        return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    // ---------------------------------------------------------------- collections

    private boolean targetExists(int type, int targetId) {
        JsonArray array = type == 1 ? scenics : type == 2 ? spots : type == 3 ? activities : null;
        return array != null && find(array, targetId) != null;
    }

    private int collectIndex(JsonObject user, int type, int targetId) {
        int userId = user.get("id").getAsInt();
        for (int i = 0; i < collects.size(); i++) {
            int[] collect = collects.get(i);
            if (collect[0] == userId && collect[1] == type && collect[2] == targetId) {
                return i;
            }
        }
        return -1;
    }

    private boolean isCollected(JsonObject user, int type, int targetId) {
        return user != null && collectIndex(user, type, targetId) >= 0;
    }

    private JsonObject collect(Request request, JsonObject user, boolean add) {
        int type = request.getInt("type", -1);
        int targetId = request.getInt("targetId", -1);
        if (!targetExists(type, targetId)) {
            return fail(CODE_NOT_FOUND, "收藏对象不存在");
        }
        int index = collectIndex(user, type, targetId);
        if (add) {
            if (index >= 0) {
                return fail(CODE_ALREADY, "已收藏");
            }
            collects.add(new int[]{user.get("id").getAsInt(), type, targetId});
        } else {
            if (index < 0) {
                return fail(CODE_ALREADY, "未收藏");
            }
            collects.remove(index);
        }
        return ok(null);
    }

    private List<JsonObject> collectList(int type, JsonObject user) {
        List<JsonObject> result = new ArrayList<>();
        int userId = user.get("id").getAsInt();
        for (int i = collects.size() - 1; i >= 0; i--) {
            int[] collect = collects.get(i);
            if (collect[0] != userId || collect[1] != type) {
                continue;
            }
            JsonObject bean = new JsonObject();
            bean.addProperty("targetId", collect[2]);
            if (type == 1) {
                JsonObject scenic = find(scenics, collect[2]);
                bean.add("name", scenic.get("name"));
                bean.add("pic", scenic.get("pic"));
                bean.add("description", scenic.get("description"));
                bean.add("address", scenic.get("address"));
            } else if (type == 2) {
                JsonObject spot = find(spots, collect[2]);
                bean.add("name", spot.get("name"));
                bean.add("pic", spot.get("pic"));
                bean.add("description", spot.get("description"));
                bean.add("scenicName", find(scenics, spot.get("scenicId").getAsInt()).get("name"));
            } else {
                JsonObject activity = find(activities, collect[2]);
                bean.add("title", activity.get("title"));
                bean.add("pic", activity.get("pic"));
                bean.add("startDate", activity.get("startDate"));
                bean.add("endDate", activity.get("endDate"));
                bean.add("address", activity.get("address"));
                bean.addProperty("isEnroll", isEnrolled(user, collect[2], null) ? 1 : 0);
            }
            result.add(bean);
        }
        return result;
    }

    // ---------------------------------------------------------------- comments and feedback

    private JsonObject comment(Request request, JsonObject user) {
        int type = request.getInt("type", -1);
        int targetId = request.getInt("targetId", -1);
        String content = request.get("content") == null ? "" : request.get("content").trim();
        if (!targetExists(type, targetId)) {
            return fail(CODE_NOT_FOUND, "评论对象不存在");
        }
        if (content.isEmpty()) {
            return fail(CODE_PARAM, "评论内容不能为空");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("type", type);
        comment.addProperty("targetId", targetId);
        comment.addProperty("userPhone", maskPhone(string(user, "phone")));
        comment.addProperty("content", content);
        comment.addProperty("createTime", today());
        comments.add(comment);
        return ok(null);
    }

    private List<JsonObject> commentList(int type, int targetId) {
        List<JsonObject> result = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject comment = comments.get(i);
            if (comment.get("type").getAsInt() == type && comment.get("targetId").getAsInt() == targetId) {
                result.add(comment);
            }
        }
        return result;
    }

    private JsonObject feedback(Request request, JsonObject user) {
        String suggest = request.get("suggest") == null ? "" : request.get("suggest").trim();
        String contact = request.get("contact") == null ? "" : request.get("contact").trim();
        if (suggest.isEmpty() || contact.isEmpty()) {
            return fail(CODE_PARAM, "请填写意见和联系方式");
        }
        JsonObject feedback = new JsonObject();
        feedback.add("userId", user == null ? JsonNull.INSTANCE : user.get("id"));
        feedback.addProperty("suggest", suggest);
        feedback.addProperty("contact", contact);
        JsonArray pics = new JsonArray();
        for (int i = 0; i < request.files.size(); i++) {
            pics.add(storeUpload(request.files.get(i), request.fileNames.get(request.fileFields.get(i))));
        }
        feedback.add("pics", pics);
        feedback.addProperty("createTime", today());
        feedbacks.add(feedback);
        System.out.println("[feedback] " + gson.toJson(feedback));
        return ok(null);
    }

    // ---------------------------------------------------------------- pages

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + escape(title) + "</title></head><body><h2>" + escape(title) + "</h2>"
                + body + "</body></html>";
    }

    private String sharePage(JsonObject item, String titleField, String textField) {
        if (item == null) {
            return null;
        }
        String pic = baseUrl() + "/" + string(item, "pic");
        return html(string(item, titleField), "<img src=\"" + pic + "\" style=\"width:100%\">"
                + "<p>" + escape(string(item, textField)) + "</p>");
    }

    private String webPage(String path, Request request) {
        int id = request.getInt("id", -1);
        switch (path) {
            case "/page/about":
                return html("关于我们", "<p>数字大兴是大兴区文化遗产导览应用，提供景区、景点、活动与资讯。</p>"
                        + "<p>当前版本号：" + version.get("versionCode").getAsInt() + "</p>");
            case "/page/invite":
                return html("推荐数字大兴", "<p>数字大兴：一起游览大兴的文化遗产。</p>");
            case "/page/share/activity":
                return sharePage(find(activities, id), "title", "address");
            case "/page/share/news":
                return sharePage(find(news, id), "title", "description");
            case "/page/share/scenic":
                return sharePage(find(scenics, id), "name", "description");
            case "/page/share/spot":
                return sharePage(find(spots, id), "name", "description");
            case "/page/news": {
                JsonObject item = find(news, id);
                return item == null ? null : html(string(item, "title"), string(item, "content"));
            }
            case "/page/panorama": {
                JsonObject spot = find(spots, id);
                return spot == null ? null : html(string(spot, "name") + " 全景",
                        "<img src=\"" + baseUrl() + "/" + string(spot, "pic") + "\" style=\"width:100%\">");
            }
            default:
                return null;
        }
    }
}
