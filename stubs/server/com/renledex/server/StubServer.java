// Stand-in for the app's own backend server, run on this machine by tests and the start command; not part of the app.
package com.renledex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Pattern;

public class StubServer {

    private static final int PORT = 8866;
    // Known calls that need a valid token (the method is checked later, by the route).
    private static final Pattern PRIVATE = Pattern.compile("/logoff|/service/(clientid|balances?|comments|bail/app|balance/app"
            + "|bill/app/\\d+|bicycle/(order|orders|orders/unfinished|orders/detail/\\d+|orders/\\d+|order/finish/\\d+|deposit))");
    private static StubServer instance;

    private static class Station { int id, docks; String name; double lat, lng; final List<String> bikes = new ArrayList<>(); }
    private static class User { String mobile, clientId; double balance, depositPaid; boolean depositActive; final List<JSONObject> recharges = new ArrayList<>(); }
    private static class Order { int id, status, outTime; User user; String code; Station start, end; long startMs, endMs; double fee; }
    private static class Trade { String kind; User user; double amount; int type; Order order; }

    private final Random random = new Random();
    private double deposit, price;
    private int freeMinutes, priceMinutes, tradeSeq;
    private String contactsUrl;
    private JSONObject version;
    private final List<Station> stations = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>(), tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Trade> trades = new HashMap<>();
    private final List<String> comments = new ArrayList<>();

    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                StubServer server = new StubServer();
                HttpServer http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
                http.createContext("/", server::handle);
                http.start();
                instance = server;
            } catch (IOException e) {
                throw new UncheckedIOException("port " + PORT, e);
            }
        }
        return instance;
    }

    private StubServer() {
        reset();
    }

    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized String clientId(String mobile) {
        User u = users.get(mobile);
        return u == null ? null : u.clientId;
    }

    public synchronized void setLatestVersion(String version, String updateUrl, String desc, boolean isForcibly) {
        try {
            this.version = new JSONObject().put("version", version).put("update_url", updateUrl).put("desc", desc).put("isForcibly", isForcibly);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void reset() {
        try (InputStream in = Objects.requireNonNull(StubServer.class.getResourceAsStream("/server-data.json"), "server-data.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            deposit = data.getDouble("deposit");
            freeMinutes = data.getInt("freeMinutes");
            price = data.getDouble("price");
            priceMinutes = data.getInt("priceMinutes");
            contactsUrl = data.getString("contacts_url");
            version = data.getJSONObject("version");
            stations.clear();
            JSONArray array = data.getJSONArray("stations");
            for (int i = 0; i < array.length(); i++) {
                JSONObject s = array.getJSONObject(i);
                Station st = new Station();
                st.id = s.getInt("id");
                st.name = s.getString("name");
                st.lat = s.getDouble("latitude");
                st.lng = s.getDouble("longitude");
                st.docks = s.getInt("docks");
                JSONArray bikes = s.getJSONArray("bikes");
                for (int j = 0; j < bikes.length(); j++) st.bikes.add(bikes.getString(j));
                stations.add(st);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("server-data.json", e);
        }
        users.clear();
        tokens.clear();
        codes.clear();
        orders.clear();
        trades.clear();
        comments.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), parse(ex.getRequestURI().getRawQuery()),
                        parse(body), ex.getRequestHeaders().getFirst("token"));
            }
        } catch (IllegalArgumentException e) {
            reply = reply(400, "参数错误");
        } catch (Exception e) {
            e.printStackTrace();
            reply = reply(500, String.valueOf(e));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject route(String method, String path, Map<String, String> q, Map<String, String> f, String token) throws JSONException {
        User u = token == null ? null : tokens.get(token);
        if (u == null && PRIVATE.matcher(path).matches()) return reply(401, "用户未登录");
        boolean hasId = path.matches(".*/\\d{1,9}");
        int id = hasId ? Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)) : -1;
        Order o = hasId ? order(u, id) : null;
        switch (method + " " + (hasId ? path.substring(0, path.lastIndexOf('/')) + "/{id}" : path)) {
            case "GET /login/sms":
                return sendCode(q.get("mobile"));
            case "POST /login/sms":
                return login(f.get("mobile"), f.get("code"));
            case "POST /logoff":
                tokens.remove(token);
                return ok();
            case "GET /service/config":
                return ok("basicInfo", new JSONObject().put("contacts_url", contactsUrl), "version", version);
            case "POST /service/clientid":
                u.clientId = f.get("clientId");
                return ok();
            case "GET /service/bicycle/stations":
                return stations(number(q.get("latitude")), number(q.get("longitude")));
            case "GET /service/bicycle/stations/{id}":
                Station st = station(id);
                return st == null ? reply(404, "站点不存在") : ok("station", station(st, false));
            case "GET /service/bicycle/orders/unfinished":
                Order open = openOrder(u);
                return ok("unfinishedOrder", open == null ? new JSONObject() : new JSONObject().put("id", open.id).put("status", open.status));
            case "POST /service/bicycle/order":
                return rent(u, q.get("code"));
            case "GET /service/bicycle/orders/detail/{id}":
                if (o == null) return reply(404, "订单不存在");
                return o.status == 100 ? ok("orderDetail", rideDetail(o)) : reply(202, "车辆已归还");
            case "POST /service/bicycle/order/finish/{id}":
                if (o == null) return reply(404, "订单不存在");
                return o.status >= 200 ? ok() : reply(201, "车辆尚未归还，请将车辆推入站点锁好");
            case "GET /service/bicycle/orders/{id}":
                return o == null ? reply(404, "订单不存在") : ok("order", fullOrder(o), "balance", u.balance);
            case "GET /service/bicycle/orders":
                List<JSONObject> mine = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).user == u) mine.add(summary(orders.get(i)));
                return ok("orders", page(mine, q));
            case "GET /service/bicycle/deposit":
                return ok("isActive", u.depositActive, "alreadyPaid", u.depositPaid, "toPaid", u.depositActive ? 0.0 : deposit);
            case "DELETE /service/bicycle/deposit":
                if (openOrder(u) != null) return reply(201, "您有未完成的订单，暂不能退还保证金");
                u.depositActive = false;
                u.depositPaid = 0;
                return ok();
            case "POST /service/bill/app/{id}":
                return bill(u, o, integer(f.get("type"), 0));
            case "POST /service/bail/app":
                if (u.depositActive) return reply(201, "保证金已缴纳");
                return trade(u, "deposit", deposit, integer(f.get("type"), 0), null);
            case "POST /service/balance/app":
                double amount = round(number(f.get("amount")));
                if (!(amount > 0)) return reply(400, "充值金额不正确");
                return trade(u, "recharge", amount, integer(f.get("type"), 0), null);
            case "GET /service/balance":
                return ok("balance", u.balance);
            case "GET /service/balances":
                return ok("rechargeList", page(u.recharges, q));
            case "POST /service/comments":
                String content = f.get("content");
                if (content == null || content.trim().isEmpty()) return reply(400, "反馈内容不能为空", "msg", "反馈内容不能为空");
                comments.add(content);
                System.out.println("[StubServer] feedback from " + u.mobile + ": " + content + " " + f);
                return ok();
            case "POST /stub/dock":
                return dock(q.get("code"), station(integer(q.get("stationId"), -1)), q.get("minutes"));
            case "POST /stub/notify":
                return notifyTrade(q.get("trade"));
            default:
                return reply(404, "接口不存在");
        }
    }

    private JSONObject sendCode(String mobile) {
        if (mobile == null || !mobile.matches("\\d{11}")) return reply(400, "手机号码格式不正确", "msg", "请输入正确的手机号码");
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(mobile, code);
        System.out.println("[StubServer] SMS code for " + mobile + ": " + code);
        return ok();
    }

    private JSONObject login(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) return reply(400, "验证码错误", "error", "验证码错误");
        User u = users.get(mobile);
        if (u == null) {
            u = new User();
            u.mobile = mobile;
            users.put(mobile, u);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return ok("token", token);
    }

    private JSONObject stations(double lat, double lng) throws JSONException {
        List<Station> near = new ArrayList<>();
        for (Station st : stations) if (distance(lat, lng, st.lat, st.lng) <= 5000) near.add(st);
        near.sort(Comparator.comparingDouble(st -> distance(lat, lng, st.lat, st.lng)));
        JSONArray array = new JSONArray();
        for (Station st : near) array.put(station(st, array.length() == 0));
        return ok("stationLists", array);
    }

    private JSONObject station(Station st, boolean selected) throws JSONException {
        return new JSONObject().put("id", st.id).put("name", st.name).put("latitude", String.valueOf(st.lat))
                .put("longitude", String.valueOf(st.lng)).put("enHireNum", st.bikes.size())
                .put("disHireNum", st.docks - st.bikes.size()).put("selected", selected);
    }

    private JSONObject rent(User u, String code) throws JSONException {
        if (!u.depositActive) return reply(202, "您尚未缴纳保证金", "deposit", deposit);
        if (openOrder(u) != null) return reply(201, "您有未完成的订单");
        Station from = null;
        for (Station st : stations) if (st.bikes.contains(code)) from = st;
        if (from == null) return reply(300, "此二维码非有效租车二维码");
        from.bikes.remove(code);
        Order o = new Order();
        o.id = orders.size() + 1;
        o.user = u;
        o.code = code;
        o.status = 100;
        o.start = from;
        o.startMs = System.currentTimeMillis();
        orders.add(o);
        return ok("orderDetail", rideDetail(o));
    }

    // A dock reports the bike back: ride minutes from the clock unless given.
    private JSONObject dock(String code, Station st, String minutesParam) throws JSONException {
        if (st == null) return reply(404, "站点不存在");
        Order o = null;
        for (Order x : orders) if (x.status == 100 && x.code.equals(code)) o = x;
        if (o == null) return reply(300, "该车辆不在骑行中");
        if (st.bikes.size() >= st.docks) return reply(201, "站点已满");
        long now = System.currentTimeMillis();
        int minutes = minutesParam == null ? (int) ((now - o.startMs) / 60000) : integer(minutesParam, 0);
        st.bikes.add(code);
        o.end = st;
        o.endMs = minutesParam == null ? now : o.startMs + minutes * 60000L;
        o.status = 200;
        o.outTime = Math.max(0, minutes - freeMinutes);
        o.fee = price * Math.ceil(o.outTime / (double) priceMinutes);
        return ok("order", fullOrder(o));
    }

    private JSONObject bill(User u, Order o, int type) throws JSONException {
        if (o == null) return reply(404, "订单不存在");
        if (o.status != 200) return reply(201, o.status < 200 ? "车辆尚未归还" : "订单已支付");
        if (type != 102) return trade(u, "order", o.fee, type, o);
        if (u.balance < o.fee) return reply(201, "余额不足");
        u.balance = round(u.balance - o.fee);
        o.status = 300;
        return ok("balance", u.balance);
    }

    // A pending trade (100 Alipay, 101 WeChat Pay) that /stub/notify completes.
    private JSONObject trade(User u, String kind, double amount, int type, Order o) throws JSONException {
        if (type != 100 && type != 101) return reply(400, "不支持的支付方式");
        Trade t = new Trade();
        t.kind = kind;
        t.user = u;
        t.amount = amount;
        t.type = type;
        t.order = o;
        String no = (type == 100 ? "ALI" : "WX") + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++tradeSeq);
        trades.put(no, t);
        return type == 100 ? ok("outTradNo", no) : ok("wechatDto", new JSONObject().put("prepayId", no));
    }

    private JSONObject notifyTrade(String no) throws JSONException {
        Trade t = no == null ? null : trades.remove(no);
        if (t == null) return reply(404, "交易不存在");
        if (t.kind.equals("recharge")) {
            t.user.balance = round(t.user.balance + t.amount);
            t.user.recharges.add(0, new JSONObject().put("id", no).put("rechargeTime", time(System.currentTimeMillis()))
                    .put("amount", t.amount).put("type", t.type));
        } else if (t.kind.equals("deposit")) {
            t.user.depositActive = true;
            t.user.depositPaid = t.amount;
        } else {
            t.order.status = 300;
        }
        return ok();
    }

    private Order openOrder(User u) {
        for (Order o : orders) if (o.user == u && o.status < 300) return o;
        return null;
    }

    private Order order(User u, int id) {
        return id >= 1 && id <= orders.size() && orders.get(id - 1).user == u ? orders.get(id - 1) : null;
    }

    private Station station(int id) {
        for (Station st : stations) if (st.id == id) return st;
        return null;
    }

    private JSONObject rideDetail(Order o) throws JSONException {
        return new JSONObject().put("id", o.id).put("status", o.status).put("startStation", o.start.name)
                .put("startTime", time(o.startMs)).put("rideTime", (System.currentTimeMillis() - o.startMs) / 60000);
    }

    private JSONObject summary(Order o) throws JSONException {
        return new JSONObject().put("id", o.id).put("status", o.status).put("startStation", o.start.name)
                .put("endStation", o.end == null ? "" : o.end.name).put("startTime", time(o.startMs)).put("total_fee", o.fee);
    }

    private JSONObject fullOrder(Order o) throws JSONException {
        return summary(o).put("endTime", o.end == null ? "" : time(o.endMs)).put("freeTime", freeMinutes).put("outTime", o.outTime);
    }

    private static JSONArray page(List<JSONObject> items, Map<String, String> q) {
        long size = Math.max(1, integer(q.get("pageSize"), 20)), from = (Math.max(1, integer(q.get("pageNum"), 1)) - 1) * size;
        JSONArray array = new JSONArray();
        for (long i = from; i < Math.min(items.size(), from + size); i++) array.put(items.get((int) i));
        return array;
    }

    private static JSONObject ok(Object... fields) {
        return reply(200, "成功", fields);
    }

    private static JSONObject reply(int code, String message, Object... fields) {
        try {
            JSONObject o = new JSONObject().put("meta", new JSONObject().put("code", code).put("message", message));
            for (int i = 0; i < fields.length; i += 2) o.put((String) fields[i], fields[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static double number(String s) {
        if (s == null) throw new IllegalArgumentException("missing number");
        return Double.parseDouble(s.trim());
    }

    private static int integer(String s, int fallback) {
        return s == null || s.isEmpty() ? fallback : Integer.parseInt(s.trim());
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
