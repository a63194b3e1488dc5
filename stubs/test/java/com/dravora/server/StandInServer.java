package com.dravora.server;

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
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the two servers the code talks to and that cannot be had here: the EZZY backend
 * ({@code AppConfig.getBaseServerHttpUrl()}: every {@code HTTP_URL_*}, {@code HTTP_BUY_*} and
 * {@code HELP_URL_*} of {@code Constant}, as {@code <base>/<action>/31/<iface>}) and the journey
 * upload of the telematics server of {@code ApiHelper} ({@code /telemetry/procOffboardTrip}). It runs
 * in the JVM of the run or test, on a free loopback port, with the JDK's com.sun.net.httpserver,
 * and answers from in-memory state seeded from standin-seed.json beside it ({@code {base}} and
 * {@code {root}} there become {@link #baseUrl()} and {@link #rootUrl()}).
 * <p>
 * Replies take the JSON shapes of the app's entity classes. Status 10000 on success; 10005 unknown
 * token; 10006 a sixth SMS code in a day; 10007 a locked member; 10008 a booking while an order is
 * open; 10009 a trip finished with no fee, or a zero-price order confirmed; 10014 a car with a weak
 * signal; 10001 any other refusal, its msg saying why. The SMS code goes to System.out. Alipay and
 * WeChat orders are created and never paid; balance payment is this server's own ledger. Times are
 * epoch seconds, trip durations seconds.
 * <p>
 * For tests: {@link #start()}, {@link #reset()} (the seed again; start one server a
 * JVM, as {@code Constant} keeps the first base URL), {@link #state()} (members, vehicles, orders of
 * every kind, coupons, messages, peccancies, ledger, invoices, feedback, uploads, requests),
 * {@link #member}, {@link #car}, {@link #order}, {@link #smsCode}, {@link #signIn}, and the knobs
 * {@link #setWeakSignal}, {@link #setBalance}, {@link #setMemberType}, {@link #advance},
 * {@link #drive}, {@link #deliver}.
 */
public class StandInServer {

    private static final String OK = "10000", NO = "10001", JSON = "application/json;charset=utf-8";
    private static final Pattern API = Pattern.compile("/ezzy/interface/(\\w+)/31/(\\w+)");
    private static final long DAY = 86400;
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /** Calls answered without a signed-in member; every other call needs a known tokenId. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("member/getInitInfo", "member/getVehiclesInMap",
            "member/getVerCode", "member/login", "information/advertisementPage", "information/findActivityList",
            "orderServer/checkFlightNo"));
    /** Order kinds by the app's order-type codes, as invoices and payments name them. */
    private static final Map<String, String> KINDS = new HashMap<>();

    static {
        KINDS.put("01008002", "now");
        KINDS.put("01008006", "go");
        KINDS.put("01008001", "vip");
    }

    private interface Handler {
        Object on(Map<String, String> p, JsonObject me);
    }

    /** A reply other than 10000, with its message and optional data. */
    private static class Answer extends RuntimeException {
        final String status;
        final Object data;

        Answer(String status, String msg, Object data) {
            super(msg);
            this.status = status;
            this.data = data;
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new Random();
    private JsonObject s;
    private long offset;
    private int seq;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        routes();
        reset();
    }

    public static StandInServer start() {
        try {
            StandInServer server = new StandInServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value for the JVM property dravora.server.url. */
    public String baseUrl() {
        return rootUrl() + "/ezzy/interface";
    }

    /** The value for the JVM property dravora.telematics.url: the journey upload is /telemetry/procOffboardTrip below it. */
    public String rootUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---------------------------------------------------------------- test API

    public synchronized void reset() {
        try {
            String seed = new String(bytes(getClass().getResourceAsStream("standin-seed.json")), UTF_8);
            s = JsonParser.parseString(seed.replace("{base}", baseUrl()).replace("{root}", rootUrl())).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        offset = 0;
        seq = 1000;
        images.clear();
        s.add("sms", new JsonObject());
        for (JsonElement m : arr("members")) {
            enrol(m.getAsJsonObject());
        }
    }

    public synchronized JsonObject state() {
        return s;
    }

    public synchronized JsonObject member(String phone) {
        return one("members", "phone", phone);
    }

    public synchronized JsonObject car(String vehicleId) {
        return one("vehicles", "vehicleId", vehicleId);
    }

    public synchronized JsonObject order(String idOrCode) {
        JsonObject x = one("orders", "id", idOrCode);
        return x != null ? x : one("orders", "code", idOrCode);
    }

    /** The last SMS code made for the phone and not yet used to sign in. */
    public synchronized String smsCode(String phone) {
        return str(s.getAsJsonObject("sms").getAsJsonObject(phone), "code");
    }

    /** Signs the phone in (a new phone becomes a new member) and returns the member with its new tokenId. */
    public synchronized JsonObject signIn(String phone) {
        JsonObject m = one("members", "phone", phone);
        if (m == null) {
            m = enrol(o("id", next(""), "phone", phone, "nickName", "EZZY" + phone.substring(Math.max(0, phone.length() - 4))));
            arr("members").add(m);
        }
        m.addProperty("tokenId", UUID.randomUUID().toString().replace("-", ""));
        return m;
    }

    public synchronized void setWeakSignal(String vehicleId, boolean weak) {
        car(vehicleId).addProperty("weakSignal", weak);
    }

    /** Sets what the member can pay with: balance, and no recharged balance. */
    public synchronized void setBalance(String phone, double balance) {
        set(member(phone), "balance", balance, "rechargeBalance", 0);
    }

    /** A member type of typeNames: LX100004 standard (with the deposit paid), LX100009 not a member, ... */
    public synchronized void setMemberType(String phone, String code) {
        JsonObject m = member(phone);
        set(m, "memberTypeCode", code, "memberTypeName", str(s.getAsJsonObject("typeNames"), code));
        if (!"LX100009".equals(code) && num(m, "deposit") == 0) {
            set(m, "deposit", num(prices(m), "depositAmount"), "depositStatus", "01034002");
        }
    }

    /** Moves the server's clock on: bookings run out, trips cost more. */
    public synchronized void advance(long seconds) {
        offset += seconds;
    }

    /** Drives the car: its odometer goes up and its range down. */
    public synchronized void drive(String vehicleId, double km) {
        JsonObject c = car(vehicleId);
        long range = Math.max(0, Math.round(num(c, "mileage") - km));
        set(c, "odometer", num(c, "odometer") + km, "mileage", String.valueOf(range),
                "ratio", String.format(Locale.US, "%.2f", range / num(s.getAsJsonObject("prices"), "fullRange")));
    }

    /** Dispatches an EZZY GO order: a free car is brought to it (status 01006004) and can be booked. */
    public synchronized void deliver(String pvOrderId) {
        JsonObject g = order(pvOrderId);
        JsonObject car = all("vehicles", c -> busy(c) == null
                && all("orders", x -> goOpen(x) && str(c, "vehicleId").equals(str(x, "vehicleId"))).isEmpty()).get(0);
        if (str(g, "latitude") != null && !str(g, "latitude").isEmpty()) {
            set(car, "latitude", str(g, "latitude"), "longitude", str(g, "longitude"));
        }
        String where = str(g, "position") != null && !str(g, "position").isEmpty() ? str(g, "position") : str(g, "airport");
        car.addProperty("vehiclePosition", where);
        set(g, "status", "01006004", "vehicleId", str(car, "vehicleId"), "vehicleNo", str(car, "vehicleNo"), "actualPosition", where,
                "latitude", str(car, "latitude"), "longitude", str(car, "longitude"), "arriveTime", String.valueOf(now()),
                "imgUrl", rootUrl() + "/img/" + str(g, "id") + "a.png", "imgUrl2", rootUrl() + "/img/" + str(g, "id") + "b.png",
                "imgUrl3", rootUrl() + "/img/" + str(g, "id") + "c.png");
    }

    // ---------------------------------------------------------------- the calls

    private void on(String key, Handler h) {
        routes.put(key, h);
    }

    private void routes() {
        // start, map and sign-in
        on("member/getInitInfo", (p, me) -> s.get("init"));
        on("information/advertisementPage", (p, me) -> s.get("advert"));
        on("information/findActivityList", (p, me) -> o("list", s.get("activities")));
        on("member/getVehiclesInMap", (p, me) -> o("vehicleList", all("vehicles", c -> busy(c) == null)));
        on("member/getVerCode", (p, me) -> {
            String phone = p.get("phoneNumber");
            check(phone != null && !phone.isEmpty(), NO, "手机号不能为空");
            JsonObject last = s.getAsJsonObject("sms").getAsJsonObject(phone);
            long day = now() / DAY;
            int count = last != null && num(last, "day") == day ? (int) num(last, "count") : 0;
            check(count < 5, "10006", "验证码每天最多5次");
            String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
            s.getAsJsonObject("sms").add(phone, o("code", code, "day", day, "count", count + 1));
            System.out.println("[StandInServer] SMS to " + phone + ": " + code);
            return o("isFirst", one("members", "phone", phone) == null);
        });
        on("member/login", (p, me) -> {
            String phone = p.get("phoneNumber"), code = p.get("verifyCode");
            JsonObject sms = phone == null ? null : s.getAsJsonObject("sms").getAsJsonObject(phone);
            check(phone != null && code != null && code.equals(str(sms, "code")), NO, "验证码错误");
            if (sms != null) {
                sms.remove("code");
            }
            JsonObject m = signIn(phone);
            return o("memberId", str(m, "id"), "tokenId", str(m, "tokenId"));
        });

        // the member
        on("member/getInfo", (p, me) -> o("memberInfo", me, "memberImgInfo", me, "headImg", o("imgUrl", str(me, "headUrl")),
                "account", o("balance", money(num(me, "balance")), "rechargeBalance", money(num(me, "rechargeBalance")),
                        "deposit", money(num(me, "deposit")), "couponsCount", String.valueOf(usable(me, null).size()),
                        "peccancyCount", String.valueOf(all("peccancies", x -> of(x, me) && "01012001".equals(str(x, "status"))).size())),
                "startDate", str(me, "startDate"), "endDate", str(me, "endDate"),
                "unReadMsgCount", all("messages", x -> of(x, me) && !is(x, "readFlag")).size()));
        on("member/getOrderInitInfo", (p, me) -> {
            JsonObject open = open(me);
            List<JsonObject> pv = new ArrayList<>();
            for (JsonObject g : all("orders", g -> of(g, me) && goOpen(g))) {
                pv.add(o("status", str(g, "status"), "pvOrderType", str(g, "type"), "pvOrderId", str(g, "id")));
            }
            return o("priceInfo", prices(me), "pvOrderInfo", pv,
                    "orderInfo", open == null ? new JsonObject() : o("status", str(open, "status"), "orderId", str(open, "id")));
        });
        on("member/uploadLl", (p, me) -> {
            JsonObject open = open(me);
            if (open != null && inUse(open)) {
                open.getAsJsonArray("orderTrack").add(p.get("longitude") + "," + p.get("latitude"));
            }
            return null;
        });
        on("member/editInfo", (p, me) -> {
            String name = String.valueOf(p.get("nickName")).trim();
            check(!name.isEmpty() && !"null".equals(name) && name.length() <= 15, NO, "昵称格式不正确");
            me.addProperty("nickName", name);
            return null;
        });
        on("member/uploadPic", (p, me) -> {
            List<String> urls = images(p.get("file"));
            check(!photos(urls).isEmpty(), NO, "请选择需要上传的图片");
            if ("01004003".equals(p.get("type"))) {
                me.addProperty("headUrl", photos(urls).get(0));
                return o("memberImg", o("imgUrl", photos(urls).get(0)));
            }
            for (int i = 0; i < urls.size() && i < 3; i++) {
                if (urls.get(i) != null) {
                    set(me, "imgUrl" + (i == 0 ? "" : i), urls.get(i), "qualified" + (i == 0 ? "" : i), false);
                }
            }
            me.addProperty("status", "01001002");
            return o("memberImg", me);
        });
        on("member/messageList", (p, me) ->
                o("messages", page(sorted(all("messages", x -> of(x, me)), "createDate"), p.get("pageNumber"))));
        on("member/readMessage", (p, me) -> {
            mineIn("messages", p.get("id"), me).addProperty("readFlag", true);
            return null;
        });
        on("member/createQuestion", (p, me) -> {
            check(p.get("type") != null && !p.get("type").isEmpty(), NO, "请选择问题类型");
            arr("feedback").add(o("memberId", str(me, "id"), "vehicleNo", p.get("vehicleNo"), "type", p.get("type"),
                    "description", p.get("description"), "images", photos(images(p.get("file"))), "createDate", now()));
            return null;
        });

        // coupons
        on("member/exchangeCoupons", (p, me) -> {
            JsonObject t = s.getAsJsonObject("codes").getAsJsonObject(String.valueOf(p.get("code")).trim().toUpperCase(Locale.US));
            check(t != null && !t.getAsJsonArray("usedBy").contains(me.get("id")), NO, "您的兑换码无效，请重新输入。");
            t.getAsJsonArray("usedBy").add(me.get("id"));
            JsonObject c = t.deepCopy();
            c.remove("usedBy");
            set(c, "memberCouponsId", next("C"), "memberId", str(me, "id"));
            arr("coupons").add(c);
            return null;
        });
        on("member/findMemberCoupons", (p, me) -> {
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject c : usable(me, mineIn("orders", p.get("orderId"), me))) {
                cards.add(card(c, 1));
            }
            return cards;
        });
        on("member/findMemberCouponsByGroup", (p, me) -> {
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            for (JsonObject c : all("coupons", c -> of(c, me) && live(c) == "1".equals(p.get("valid")))) {
                JsonObject g = groups.computeIfAbsent(str(c, "name") + str(c, "flag") + str(c, "voucheAmount"), k -> card(c, 0));
                g.addProperty("num", g.get("num").getAsInt() + 1);
            }
            return groups.values();
        });
        on("pay/couponMinus", (p, me) -> {
            JsonObject x = mineIn("orders", p.get("id"), me);
            String id = p.get("memberCouponsId") == null || p.get("memberCouponsId").isEmpty() ? null : p.get("memberCouponsId");
            check(id == null || usable(me, x).contains(one("coupons", "memberCouponsId", id)), NO, "该优惠券不可用");
            x.addProperty("memberCouponsId", id);
            return o("amount", due(price(x)), "discountAmount", num(x, "discountAmount"));
        });

        // account, deposit, payments
        on("member/accountVip", (p, me) -> {
            int months = (int) number(p, "num");
            check(months > 0 && months <= 24, NO, "购买月数不正确");
            return payable(me, "vip", null, months * num(prices(me), "vipAmount"), "VIP会员" + months + "个月");
        });
        on("account/recharge", (p, me) -> {
            double money = number(p, "money");
            check(money > 0, NO, "充值金额不正确");
            return payable(me, "recharge", null, money, "充值");
        });
        on("account/deposit", (p, me) -> {
            double due = num(prices(me), "depositAmount") - num(me, "deposit");
            check(due > 0, NO, "您押金不需补缴");
            return payable(me, "deposit", null, due, "押金");
        });
        on("account/getApplyInfo", (p, me) -> o("depositStatus", str(me, "depositStatus"), "backTime", str(me, "backTime"),
                "notEnough", num(me, "deposit") < num(prices(me), "depositAmount"),
                "depositAmount", str(prices(me), "depositAmount"), "amount", money(num(me, "deposit"))));
        on("account/applyBack", (p, me) -> {
            check("01034002".equals(str(me, "depositStatus")), NO, "您无押金可退");
            check(p.get("backReason") != null && !p.get("backReason").isEmpty(), NO, "请选择退款原因");
            set(me, "depositStatus", "01034003", "backTime", String.valueOf(now()), "backReason", p.get("backReason"));
            return null;
        });
        on("user/accountDetail", (p, me) ->
                o("details", page(sorted(all("ledger", x -> of(x, me)), "tradingTime"), p.get("pageNumber"))));
        on("pay/ali", (p, me) -> {
            JsonObject pay = charge(me, p, 1);
            // The order string has a fixed app_id and the literal sign=standin instead of an RSA
            // signature over its fields. Alipay's app payment checks that signature, so Alipay
            // itself would not complete this payment. The amount shown is the one charge worked
            // out in yuan.
            return o("payInfo", "app_id=2016000000000000&method=alipay.trade.app.pay&out_trade_no=" + str(pay, "code")
                    + "&total_amount=" + money(num(pay, "amount")) + "&trade_no=" + str(pay, "id") + "&sign=standin");
        });
        on("pay/wechat", (p, me) -> {
            JsonObject pay = charge(me, p, 100);
            // The partner id and appid are fixed, and the sign is the literal STANDIN. A WeChat
            // Pay app payment carries a prepayid from WeChat's unified order and a sign computed
            // over these fields with the merchant key. So the WeChat SDK can pass this request on,
            // but WeChat would not pay it.
            return o("appid", "wx0000000000000000", "partnerid", "1900000109", "prepayid", "wx" + str(pay, "id"),
                    "package", "Sign=WXPay", "noncestr", UUID.randomUUID().toString().substring(0, 16),
                    "timestamp", String.valueOf(now()), "sign", "STANDIN");
        });
        on("order/yueNew", (p, me) -> {
            JsonObject x = mineIn("orders", p.get("orderId"), me);
            double due = due(price(x)), have = wallet(me);
            return o("flag", have <= 0 ? 0 : have >= due ? 1 : 2, "balance", have, "actualAmount", due,
                    "resultAmount", Math.max(0, r2(due - have)));
        });
        on("pay/payYue", (p, me) -> {
            JsonObject x = mineIn("orders", p.get("orderId"), me);
            check(unpaid(x), NO, "该订单无需支付");
            double due = due(price(x));
            check(wallet(me) >= due, NO, "余额不足");
            if (due > 0) {
                ledger(me, -due, "now".equals(str(x, "kind")) ? "行程支付" : "EZZY GO支付", str(x, "code"));
            }
            paid(x);
            return o("flag", 3, "balance", wallet(me), "actualAmount", due, "resultAmount", 0);
        });
        on("pay/confirm", (p, me) -> {
            JsonObject x = mineIn("orders", p.get("orderId"), me);
            check(unpaid(x) && due(price(x)) == 0, NO, "支付失败");
            paid(x);
            throw new Answer("10009", "支付成功", null);
        });

        // EZZY NOW: book, use, finish
        on("order/create", (p, me) -> {
            JsonObject open = open(me);
            if (open != null) {
                throw new Answer("10008", "您还有未完成的订单，请支付后再预定",
                        "01003004".equals(str(open, "status")) ? o("orderInfo", o("orderId", str(open, "id"))) : null);
            }
            checkMember(me);
            check(remainCount(me) > 0, NO, "今日取消次数已达上限");
            JsonObject car = one("vehicles", "vehicleId", p.get("vehicleId"));
            check(car != null && busy(car) == null, NO, "该车辆已被预订");
            String id = next("");
            JsonObject x = o("kind", "now", "id", id, "code", "EN" + id, "orderCode", "EN" + id, "memberId", str(me, "id"),
                    "vehicleId", str(car, "vehicleId"), "vehicleNo", str(car, "vehicleNo"), "status", "01003001",
                    "appointDate", now(), "createDate", now(), "expiresAt", now() + s.getAsJsonObject("init").getAsJsonObject("params").get("ftime").getAsLong(),
                    "beDelay", false, "startPosition", str(car, "vehiclePosition"), "vehicleStartPosition", str(car, "vehiclePosition"),
                    "totalAmount", 0, "derateAmount", 0, "beShare", false, "isPreferential", false,
                    "feeDetail", new JsonArray(), "orderTrack", new JsonArray(), "vehiclePositionImgUrl", new JsonArray());
            arr("orders").add(x);
            for (JsonObject g : all("orders", g -> of(g, me) && str(car, "vehicleId").equals(str(g, "vehicleId")) && "go".equals(str(g, "kind")))) {
                g.addProperty("isUse", true);
            }
            return booking(x, me);
        });
        on("order/info", (p, me) -> booking(mine("now", p.get("orderId"), me), me));
        on("order/cancel", (p, me) -> {
            JsonObject x = mine("now", p.get("orderId"), me);
            check(booked(x), NO, "订单无法取消");
            set(x, "status", "01003005", "endDate", now());
            return null;
        });
        on("order/delay", (p, me) -> {
            JsonObject x = mine("now", p.get("orderId"), me);
            check(booked(x) && !is(x, "beDelay"), NO, "每个订单只能延时一次");
            set(x, "beDelay", true, "expiresAt", now() + s.getAsJsonObject("init").getAsJsonObject("params").get("delay").getAsLong());
            return null;
        });
        on("order/vehiclesOpenDoorUse", (p, me) -> {
            JsonObject x = mine("now", p.get("orderId"), me), car = car(str(x, "vehicleId"));
            check(booked(x), NO, "订单状态不正确");
            signal(car);
            set(car, "doorLocked", false, "engineOn", true);
            set(x, "status", "01003002", "startDate", now(), "startOdo", num(car, "odometer"));
            x.getAsJsonArray("orderTrack").add(str(car, "longitude") + "," + str(car, "latitude"));
            return null;
        });
        on("order/vehiclesCtrlCarWhile", (p, me) -> {
            JsonObject x = mine("now", p.get("orderId"), me), car = car(str(x, "vehicleId"));
            String type = String.valueOf(p.get("type"));
            check(type.matches("05000100[123]"), NO, "未知的车辆指令");
            check(inUse(x) || booked(x) && type.endsWith("1"), NO, "订单状态不正确");
            signal(car);
            if (type.endsWith("1")) {
                car.addProperty("flashes", car.has("flashes") ? car.get("flashes").getAsInt() + 1 : 1);
            } else {
                car.addProperty("doorLocked", type.endsWith("3"));
            }
            return null;
        });
        on("obd/status", (p, me) -> {
            JsonObject car = one("vehicles", "sn", p.get("sn"));
            check(car != null, NO, "车辆不存在");
            signal(car);
            return null;
        });
        on("order/retPrice", (p, me) -> {
            JsonObject x = price(mine("now", p.get("orderId"), me));
            x.addProperty("memberCouponsCount", String.valueOf(usable(me, x).size()));
            return x;
        });
        on("order/finish", (p, me) -> {
            JsonObject x = mine("now", p.get("orderId"), me), car = car(str(x, "vehicleId"));
            check(inUse(x), NO, "订单状态不正确");
            price(x);
            String[] ll = String.valueOf(p.get("userEndLl")).split(",");
            if (ll.length == 2) {
                set(car, "longitude", ll[0], "latitude", ll[1]);
                x.getAsJsonArray("orderTrack").add(p.get("userEndLl"));
            }
            if (p.get("userPosition") != null) {
                car.addProperty("vehiclePosition", p.get("userPosition"));
            }
            set(car, "doorLocked", true, "engineOn", false);
            set(x, "endDate", now(), "endPostion", str(car, "vehiclePosition"), "vehicleEndPosition", str(car, "vehiclePosition"));
            String flag = str(car, "redPacketVehicleFlag");
            double reward = "0".equals(flag) || !rewardArea(car) ? 0 : num(s.getAsJsonObject("prices").getAsJsonObject("redPacket"), flag);
            if (reward > 0) {
                ledger(me, reward, "红包奖励", str(x, "code"));
            }
            if (num(x, "totalAmount") == 0) {
                x.addProperty("status", "01003003");
                throw new Answer("10009", "结束订单成功(无费用)", null);
            }
            x.addProperty("status", "01003004");
            return o("redPacketVehicleFlag", flag, "redPacketVehicleMoney", money(reward));
        });
        claim("order/isParking", "order/parkingImage", "orders", "orderId", "parkRecord");
        on("order/share", (p, me) -> {
            JsonObject x = mine("now", p.get("orderId"), me), car = car(str(x, "vehicleId"));
            check("01003004".equals(str(x, "status")) && !is(x, "beShare"), NO, "该订单不能分享");
            List<String> urls = photos(images(p.get("file")));
            check(!urls.isEmpty(), NO, "停车位置图片不能为空");
            double derate = Math.min(num(s.getAsJsonObject("prices"), "shareReward"), num(price(x), "actualAmount"));
            set(x, "beShare", true, "addr", p.get("addr"), "derateAmount", derate, "vehiclePositionImgUrl", urls);
            set(car, "addr", p.get("addr"), "imgs", urls);
            return o("derateAmount", derate, "actualAmount", num(price(x), "actualAmount"), "addr", p.get("addr"),
                    "vehiclePositionImgUrl", urls);
        });

        // trips
        on("order/getsOfMember", (p, me) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject x : page(sorted(all("orders", x -> of(x, me) && "now".equals(str(x, "kind")) && !is(x, "deleted")),
                    "appointDate"), p.get("pageNumber"))) {
                rows.add(o("memberId", str(me, "id"), "orderInfo", price(x)));
            }
            return o("orders", rows);
        });
        on("order/detail", (p, me) -> price(mine("now", p.get("orderId"), me)));
        on("order/delete", (p, me) -> {
            JsonObject x = mine("now", p.get("id"), me);
            check(str(x, "status").matches("0100300[356]"), NO, "当前行程不能删除");
            x.addProperty("deleted", true);
            return null;
        });

        // EZZY GO
        on("orderServer/checkFlightNo", (p, me) -> {
            JsonObject f = one("flights", "flightNo", String.valueOf(p.get("flightNo")).trim().toUpperCase(Locale.US));
            String city = "MEET".equals(p.get("type")) ? "dd_city" : "qf_city", date = p.get("dateStr");
            check(f != null && str(f, city).startsWith("北京"), NO, "未查询到该航班信息");
            date = date != null && date.length() >= 10 ? date.substring(0, 10)
                    : new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date(now() * 1000));
            return o("qf_city", str(f, "qf_city"), "dd_city", str(f, "dd_city"), "qf_time", date + " " + str(f, "qf"),
                    "dd_time", date + " " + str(f, "dd"), "flag", "1");
        });
        on("orderServer/buyProvide", (p, me) -> ezzyGo(me, p, "MEET"));
        on("orderServer/buyPick", (p, me) -> ezzyGo(me, p, "PICK"));
        on("orderServer/buyGo", (p, me) -> ezzyGo(me, p, "EZZYGO"));
        on("orderServer/ezzgoOrder", (p, me) -> o("list",
                page(sorted(all("orders", g -> of(g, me) && "go".equals(str(g, "kind"))), "createDate"), p.get("pageNo"))));
        on("orderServer/provider", (p, me) -> {
            JsonObject g = price(mine("go", p.get("id"), me)).deepCopy(), car = car(str(g, "vehicleId"));
            // this answer's time fields are text, as the dispatch screen shows them
            g.addProperty("createDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                    .format(new java.util.Date((long) num(g, "createDate") * 1000)));
            return o("flag", "1", "provideVehicleOrder", g,
                    "vehicleData", car == null ? null : o("vehicleNo", str(car, "vehicleNo"), "brand", str(car, "vehicleModel")));
        });
        on("orderServer/cancelOrder", (p, me) -> {
            JsonObject g = mine("go", p.get("id"), me);
            check(goOpen(g) && !"01006004".equals(str(g, "status")), NO, "订单无法取消");
            if ("01006002".equals(str(g, "status"))) {
                ledger(me, due(g), "EZZY GO退款", str(g, "code"));
            }
            g.addProperty("status", "01006005");
            return null;
        });

        // violations
        on("peccancy/getList", (p, me) -> {
            String status = p.get("status") == null ? "" : p.get("status");
            return o("limitScore", "12", "peccancyList", page(sorted(all("peccancies",
                    x -> of(x, me) && (status.isEmpty() || status.equals(str(x, "status")))), "produceDate"), p.get("pageNumber")));
        });
        claim("peccancy/findPeccancyVoucherInfo", "peccancy/uploadImage", "peccancies", "id", "voucherInfo");
        on("peccancy/dealPeccancy", (p, me) -> {
            JsonObject x = mineIn("peccancies", p.get("peccancyId"), me);
            boolean delegate = "01014002".equals(p.get("processType"));
            check("01012001".equals(str(x, "status")), NO, "该违章已在处理中");
            check(!delegate || num(x, "peccancyScore") < 6, NO, "违章6分及以上需自行处理");
            set(x, "status", "01012002", "processType", p.get("processType"));
            if (delegate) {
                payable(me, "peccancy", str(x, "peccancyNo"), num(x, "serviceFee"), "违章代办服务费");
            }
            return null;
        });

        // invoices
        on("receipt/orderList", (p, me) -> o("list", page(invoiceable(me, "now"), p.get("pageNumber"))));
        on("receipt/ezzgoTrip", (p, me) -> o("list", page(invoiceable(me, "go"), p.get("pageNumber"))));
        on("receipt/member", (p, me) -> o("list", page(invoiceable(me, "vip"), p.get("pageNumber"))));
        on("receipt/createReceipt", (p, me) -> {
            Map<String, JsonObject> rows = new HashMap<>();
            for (JsonObject r : invoiceable(me, String.valueOf(KINDS.get(p.get("type"))))) {
                rows.put(str(r, "orderId"), r);
            }
            List<String> ids = Arrays.asList(String.valueOf(p.get("ids")).split(","));
            check(rows.keySet().containsAll(ids), NO, "请选择可开票的订单");
            JsonObject receipt;
            try {
                receipt = JsonParser.parseString(p.get("receiptStr")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Answer(NO, "开票信息有误", null);
            }
            double sum = 0;
            for (String id : ids) {
                sum += num(rows.get(id), "amount");
                one("orders", "id", id).addProperty("invoiced", true);
            }
            set(receipt, "id", next(""), "memberId", str(me, "id"), "type", p.get("type"), "ids", p.get("ids"),
                    "drawer", str(receipt, "title"), "receiptNo", next("FP"), "receiptAmount", money(sum), "content", "服务费",
                    "postage", "0", "status", "01013001", "applyDate", now(), "postDate", 0);
            arr("invoices").add(receipt);
            return null;
        });
        on("receipt/billing", (p, me) -> o("list", page(sorted(all("invoices",
                x -> of(x, me) && String.valueOf(p.get("type")).equals(str(x, "type"))), "applyDate"), p.get("pageNumber"))));
    }

    // ---------------------------------------------------------------- rules

    private JsonObject enrol(JsonObject m) {
        for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("memberDefaults").entrySet()) {
            if (!m.has(e.getKey())) {
                m.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        for (JsonElement t : arr("welcome")) {
            JsonObject msg = t.getAsJsonObject().deepCopy();
            set(msg, "id", next("MSG"), "memberId", str(m, "id"), "createDate", now(), "readFlag", false);
            arr("messages").add(msg);
        }
        return m;
    }

    private JsonObject me(Map<String, String> p) {
        String token = p.get("tokenId");
        JsonObject m = token == null || token.isEmpty() ? null : one("members", "tokenId", token);
        check(m != null, "10005", "您的登录状态已失效，请重新登录。");
        check(!is(m, "lock"), "10007", "账户已被锁定");
        return m;
    }

    private void checkMember(JsonObject me) {
        check("01001003".equals(str(me, "status")), NO, "请先完成驾照认证");
        check(vip(me) || !"LX100009".equals(str(me, "memberTypeCode")) && num(me, "deposit") > 0, NO, "请先成为会员");
    }

    private static boolean vip(JsonObject m) {
        return "LX100001".equals(str(m, "memberTypeCode"));
    }

    private JsonObject prices(JsonObject m) {
        return s.getAsJsonObject("prices").getAsJsonObject(vip(m) ? "vip" : "normal");
    }

    private double wallet(JsonObject m) {
        return r2(num(m, "balance") + num(m, "rechargeBalance"));
    }

    /** Books money on the member's balance (payments from the balance first, then the recharged part). */
    private void ledger(JsonObject m, double amount, String what, String code) {
        double balance = num(m, "balance") + amount;
        set(m, "balance", r2(Math.max(0, balance)), "rechargeBalance", r2(num(m, "rechargeBalance") + Math.min(0, balance)));
        arr("ledger").add(o("memberId", str(m, "id"), "tradingTime", now(), "accountSurplus", money(wallet(m)), "typeName", what,
                "amount", money(Math.abs(amount)), "code", code, "symbol", amount > 0 ? "+" : "-"));
    }

    private JsonObject payable(JsonObject me, String kind, String code, double amount, String name) {
        String id = next("");
        JsonObject x = o("kind", kind, "id", id, "code", code != null ? code : kind.toUpperCase(Locale.US) + id, "name", name,
                "memberId", str(me, "id"), "amount", r2(amount), "status", "unpaid", "createDate", now());
        arr("orders").add(x);
        return o("code", str(x, "code"), "amount", money(amount), "originalAmount", money(amount));
    }

    /** An Alipay or WeChat payment order for one of the member's orders (amount in yuan): made, never paid. */
    private JsonObject charge(JsonObject me, Map<String, String> p, int unit) {
        JsonObject x = one("orders", "code", p.get("code"));
        check(x != null && of(x, me), NO, "订单不存在");
        return o("id", next(""), "code", str(x, "code"), "amount", r2(number(p, "amount") / unit));
    }

    private static boolean unpaid(JsonObject x) {
        return "01003004".equals(str(x, "status")) || "01006001".equals(str(x, "status"));
    }

    private void paid(JsonObject x) {
        x.addProperty("status", "now".equals(str(x, "kind")) ? "01003003" : "01006002");
        x.addProperty("payTime", now());
        JsonObject c = one("coupons", "memberCouponsId", str(x, "memberCouponsId"));
        if (c != null) {
            c.addProperty("used", true);
        }
    }

    /** Works out an order's amounts: the running cost while in use, then its coupon and share discounts. */
    private JsonObject price(JsonObject x) {
        boolean go = "go".equals(str(x, "kind"));
        if (inUse(x)) {
            JsonObject car = car(str(x, "vehicleId")), m = one("members", "id", str(x, "memberId"));
            long secs = now() - (long) num(x, "startDate");
            double km = r2(num(car, "odometer") - num(x, "startOdo")), time = r2(secs / 60 * num(car, vip(m) ? "vipPrice" : "price"));
            long mile = Math.round(km * num(s.getAsJsonObject("prices"), "mileRate"));
            set(x, "duration", secs, "mileage", km, "durationAmount", time, "mileAmount", mile, "totalAmount", r2(time + mile),
                    "feeDetail", Arrays.asList(o("desc", "时长费", "amount", time), o("desc", "里程费", "amount", mile)));
        }
        if (!go && !"now".equals(str(x, "kind"))) {
            return x;
        }
        double total = num(x, go ? "amount" : "totalAmount");
        JsonObject c = one("coupons", "memberCouponsId", str(x, "memberCouponsId"));
        String type = str(c, "type");
        double off = c == null ? 0 : "01020002".equals(type) ? r2(total * (1 - num(c, "voucheAmount") / 10))
                : "01020003".equals(type) ? total : Math.min(total, num(c, "voucheAmount"));
        set(x, "discountAmount", off, go ? "actAmount" : "actualAmount", Math.max(0, r2(total - off - num(x, "derateAmount"))));
        return x;
    }

    private static double due(JsonObject x) {
        String kind = str(x, "kind");
        return num(x, "now".equals(kind) ? "actualAmount" : "go".equals(kind) ? "actAmount" : "amount");
    }

    private boolean live(JsonObject coupon) {
        return !is(coupon, "used") && num(coupon, "endDate") >= now();
    }

    /** The member's coupons that can be used now, on the given order when there is one. */
    private List<JsonObject> usable(JsonObject me, JsonObject order) {
        String flag = order == null ? null : "now".equals(str(order, "kind")) ? "01027001"
                : "MEET".equals(str(order, "type")) ? "01027005" : "PICK".equals(str(order, "type")) ? "01027006" : "01027004";
        double total = order == null ? 0 : num(order, "now".equals(str(order, "kind")) ? "totalAmount" : "amount");
        return all("coupons", c -> of(c, me) && live(c)
                && (order == null || str(c, "flag").equals(flag) && total >= num(c, "spentAmount")));
    }

    private JsonObject card(JsonObject coupon, int num) {
        JsonObject c = coupon.deepCopy();
        boolean live = live(coupon);
        set(c, "num", num, "usable", live ? 1 : 0, "valid", live ? 1 : 0);
        return c;
    }

    /** The member's NOW order that is booked, running or unpaid. */
    private JsonObject open(JsonObject me) {
        List<JsonObject> l = all("orders", x -> of(x, me) && "now".equals(str(x, "kind"))
                && String.valueOf(str(x, "status")).matches("0100300[124]"));
        return l.isEmpty() ? null : l.get(0);
    }

    /** The booking or trip that holds the car, if any. */
    private JsonObject busy(JsonObject car) {
        List<JsonObject> l = all("orders", x -> str(car, "vehicleId").equals(str(x, "vehicleId")) && (booked(x) || inUse(x)));
        return l.isEmpty() ? null : l.get(0);
    }

    private static boolean booked(JsonObject x) {
        return "now".equals(str(x, "kind")) && "01003001".equals(str(x, "status"));
    }

    private static boolean inUse(JsonObject x) {
        return "now".equals(str(x, "kind")) && "01003002".equals(str(x, "status"));
    }

    private static boolean goOpen(JsonObject g) {
        String st = String.valueOf(str(g, "status"));
        return "go".equals(str(g, "kind")) && (st.matches("0100600[123]") || "01006004".equals(st) && !is(g, "isUse"));
    }

    private int remainCount(JsonObject me) {
        long today = now() - (now() + 8 * 3600) % DAY;
        return (int) num(s.getAsJsonObject("prices"), "cancelsPerDay")
                - all("orders", x -> of(x, me) && "01003005".equals(str(x, "status")) && num(x, "endDate") >= today).size();
    }

    private JsonObject booking(JsonObject x, JsonObject me) {
        JsonObject car = car(str(x, "vehicleId"));
        return o("orderInfo", o("orderId", str(x, "id"), "orderCode", str(x, "code"), "status", str(x, "status"),
                        "beDelay", is(x, "beDelay"), "remainTime", Math.max(0, (long) num(x, "expiresAt") - now()),
                        "remainCount", remainCount(me)),
                // btName, sn and bid are the car's own fields; a car without a Bluetooth unit (no sn) has no btInfo
                "blueInfo", o("expireTime", str(car, "expireTime"), "btInfo", car.has("sn") ? car : null),
                "imgInfo", o("addr", str(car, "addr"), "urls", car.get("imgs")),
                "vehicleInfo", car);
    }

    private void signal(JsonObject car) {
        check(!is(car, "weakSignal"), "10014", "车辆网络信号弱，请使用蓝牙操作");
    }

    /** Whether the car stands in one of the red-packet reward areas (init.coreArea). */
    private boolean rewardArea(JsonObject car) {
        double x = num(car, "longitude"), y = num(car, "latitude");
        for (JsonElement area : s.getAsJsonObject("init").getAsJsonArray("coreArea")) {
            JsonArray pts = area.getAsJsonArray();
            boolean in = false;
            for (int i = 0, j = pts.size() - 1; i < pts.size(); j = i++) {
                String[] a = pts.get(i).getAsString().split(","), b = pts.get(j).getAsString().split(",");
                double ax = Double.parseDouble(a[0]), ay = Double.parseDouble(a[1]), bx = Double.parseDouble(b[0]), by = Double.parseDouble(b[1]);
                if ((ay > y) != (by > y) && x < (bx - ax) * (y - ay) / (by - ay) + ax) {
                    in = !in;
                }
            }
            if (in) {
                return true;
            }
        }
        return false;
    }

    private JsonObject ezzyGo(JsonObject me, Map<String, String> p, String type) {
        checkMember(me);
        check(all("orders", g -> of(g, me) && type.equals(str(g, "type")) && goOpen(g)).isEmpty(), "10008", "您还有未完成的订单");
        if ("EZZYGO".equals(type)) {
            check(p.get("position") != null && !p.get("position").isEmpty(), NO, "用车地点不能为空");
        } else {
            check(one("flights", "flightNo", String.valueOf(p.get("flightNo")).toUpperCase(Locale.US)) != null, NO, "请输入正确的航班");
        }
        String id = next("");
        JsonObject g = o("kind", "go", "id", id, "pvId", id, "code", "EG" + id, "orderCode", "EG" + id, "memberId", str(me, "id"),
                "type", type, "status", "01006001", "amount", num(prices(me), "MEET".equals(type) ? "meet" : "PICK".equals(type) ? "pick" : "go"),
                "createDate", now(), "flightNo", p.get("flightNo"), "flightInfo", p.get("flightInfo"), "airport", p.get("airport"),
                "airPosition", p.get("airport"), "expectTime", p.get("expectTime"), "position", p.get("position"),
                "latitude", p.get("latitude"), "longitude", p.get("longitude"), "remarks", p.get("advice"), "isUse", false);
        arr("orders").add(price(g));
        return o("id", id, "code", str(g, "code"), "price", money(due(g)), "memberCouponsId", null, "discountAmount", "0",
                "memberCouponsCount", String.valueOf(usable(me, g).size()));
    }

    /** The member's paid, not yet invoiced orders of a kind, as the invoice lists read them. */
    private List<JsonObject> invoiceable(JsonObject me, String kind) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : sorted(all("orders", x -> of(x, me) && kind.equals(str(x, "kind")) && !is(x, "invoiced")), "createDate")) {
            String st = String.valueOf(str(x, "status"));
            if ("now".equals(kind) ? "01003003".equals(st) && due(price(x)) > 0 : "go".equals(kind) ? st.matches("0100600[234]") : "paid".equals(st)) {
                rows.add(o("orderId", str(x, "id"), "pvOrderId", str(x, "id"), "memberOrderId", str(x, "id"), "code", str(x, "code"),
                        "amount", due(x), "startTime", x.get("startDate"), "startPosition", str(x, "startPosition"),
                        "endPosition", str(x, "endPostion"), "type", str(x, "type"), "createDate", x.get("createDate"),
                        "name", str(x, "name"), "payTime", x.get("payTime")));
            }
        }
        return rows;
    }

    /** A record of photos and remark on an entry (parking-fee claim, violation proof): one call shows it, one submits it. */
    private void claim(String view, String submit, String list, String idKey, String field) {
        on(view, (p, me) -> {
            JsonElement r = mineIn(list, p.get(idKey), me).get(field);
            return o("flag", r == null ? "0" : "1", field, r);
        });
        on(submit, (p, me) -> {
            List<String> u = photos(images(p.get("file")));
            check(!u.isEmpty(), NO, "请上传图片");
            mineIn(list, p.get(idKey), me).add(field, o("remark", p.get("remark"), "imgUrl1", u.get(0),
                    "imgUrl2", u.size() > 1 ? u.get(1) : null, "imgUrl3", u.size() > 2 ? u.get(2) : null, "createDate", now()));
            return null;
        });
    }

    /** Stores the Base64 images of an upload's "file" (comma-joined, " " for an empty slot); their URLs, null for empty slots. */
    private List<String> images(String file) {
        List<String> urls = new ArrayList<>();
        for (String part : String.valueOf(file).split(",")) {
            if (part.trim().isEmpty() || "null".equals(part)) {
                urls.add(null);
                continue;
            }
            String name = next("u") + ".jpg";
            try {
                images.put(name, Base64.getMimeDecoder().decode(part.trim()));
            } catch (IllegalArgumentException e) {
                throw new Answer(NO, "上传图片数据出错，请重新选择图片", null);
            }
            urls.add(rootUrl() + "/img/" + name);
        }
        return urls;
    }

    private static List<String> photos(List<String> urls) {
        List<String> l = new ArrayList<>(urls);
        l.removeIf(u -> u == null);
        return l;
    }

    // ---------------------------------------------------------------- telematics

    /** The journey upload (UploadPayload JSON): recorded when its shape holds, answered with errorCode 0. */
    private JsonObject upload(String body) {
        String bad;
        try {
            JsonObject u = JsonParser.parseString(body).getAsJsonObject();
            bad = missing(u, "cT", "s", "mT");
            JsonArray trips = bad == null ? u.getAsJsonArray("mT") : new JsonArray();
            bad = bad == null && trips.size() == 0 ? "no trip in mT" : bad;
            for (JsonElement t : trips) {
                bad = bad != null ? bad : missing(t.getAsJsonObject(), "tp", "saT", "lon", "lat", "spd");
            }
            if (bad == null) {
                arr("uploads").add(u);
            }
        } catch (RuntimeException e) {
            bad = "not an UploadPayload: " + e;
        }
        return bad == null ? o("errorCode", 0, "errorMsg", "success") : o("errorCode", 1001, "errorMsg", bad);
    }

    private static String missing(JsonObject o, String... keys) {
        for (String k : keys) {
            if (!o.has(k)) {
                return "missing " + k;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = bytes(ex.getRequestBody());
            Map<String, String> p = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            if (type.startsWith("multipart/")) {
                multipart(new String(body, ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), p);
            } else if (type.contains("urlencoded")) {
                form(new String(body, UTF_8), p);
            }
            JsonObject log = o("method", ex.getRequestMethod(), "path", path);
            for (Map.Entry<String, String> e : p.entrySet()) {
                log.addProperty(e.getKey(), e.getValue().length() > 80 ? e.getValue().substring(0, 80) + "…" : e.getValue());
            }
            arr("requests").add(log);
            Matcher m = API.matcher(path);
            String key = m.matches() ? m.group(1) + "/" + m.group(2) : "";
            String title = m.matches() && "information".equals(m.group(1)) ? str(s.getAsJsonObject("pages"), m.group(2)) : null;
            if (title != null) {
                send(ex, 200, "text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>EZZY " + title + "。</p></body></html>").getBytes(UTF_8));
            } else if (routes.containsKey(key)) {
                send(ex, 200, JSON, answer(key, p).toString().getBytes(UTF_8));
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", images.containsKey(path.substring(5)) ? images.get(path.substring(5)) : PNG);
            } else if (path.equals("/telemetry/procOffboardTrip")) {
                send(ex, 200, JSON, upload(new String(body, UTF_8)).toString().getBytes(UTF_8));
            } else {
                send(ex, 404, "text/plain", ("not served: " + path).getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private JsonObject answer(String key, Map<String, String> p) {
        try {
            for (JsonObject x : all("orders", x -> booked(x) && num(x, "expiresAt") < now())) {
                set(x, "status", "01003006", "endDate", now());
            }
            JsonObject me = OPEN.contains(key) ? null : me(p);
            return o("status", OK, "msg", "操作成功", "data", routes.get(key).on(p, me));
        } catch (Answer a) {
            return o("status", a.status, "msg", a.getMessage(), "data", a.data);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static void form(String query, Map<String, String> p) {
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                try {
                    p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The text fields of a multipart/form-data body (read as ISO-8859-1, each value turned back into UTF-8). */
    private static void multipart(String body, String boundary, Map<String, String> p) {
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : body.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(part);
            if (head > 0 && m.find() && m.start() < head) {
                String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                p.put(m.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
            }
        }
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            j.add((String) kv[i], json(kv[i + 1]));
        }
        return j;
    }

    private static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                a.add(json(x));
            }
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    private static void set(JsonObject x, Object... kv) {
        for (Map.Entry<String, JsonElement> e : o(kv).entrySet()) {
            x.add(e.getKey(), e.getValue());
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String k) {
        String v = str(o, k);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static boolean is(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static double number(Map<String, String> p, String k) {
        try {
            return Double.parseDouble(p.get(k));
        } catch (RuntimeException e) {
            throw new Answer(NO, "参数错误: " + k, null);
        }
    }

    private static void check(boolean ok, String status, String msg) {
        if (!ok) {
            throw new Answer(status, msg, null);
        }
    }

    private JsonArray arr(String k) {
        return s.getAsJsonArray(k);
    }

    private List<JsonObject> all(String k, Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(k)) {
            if (f.test(e.getAsJsonObject())) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    private JsonObject one(String k, String field, String value) {
        List<JsonObject> l = all(k, x -> value != null && value.equals(str(x, field)));
        return l.isEmpty() ? null : l.get(0);
    }

    private static boolean of(JsonObject x, JsonObject me) {
        return str(me, "id").equals(str(x, "memberId"));
    }

    /** The member's own entry of a list, or 10001. */
    private JsonObject mineIn(String k, String id, JsonObject me) {
        JsonObject x = one(k, "id", id);
        check(x != null && of(x, me), NO, "记录不存在");
        return x;
    }

    private JsonObject mine(String kind, String id, JsonObject me) {
        JsonObject x = mineIn("orders", id, me);
        check(kind.equals(str(x, "kind")), NO, "记录不存在");
        return x;
    }

    private static List<JsonObject> sorted(List<JsonObject> l, String field) {
        l.sort((a, b) -> Double.compare(num(b, field), num(a, field)));
        return l;
    }

    /** Page n (from 1) of ten rows. */
    private static List<JsonObject> page(List<JsonObject> l, String n) {
        int from = 10 * (n == null || !n.matches("\\d+") || n.equals("0") ? 0 : Integer.parseInt(n) - 1);
        return l.subList(Math.min(from, l.size()), Math.min(from + 10, l.size()));
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + offset;
    }

    private String next(String prefix) {
        return prefix + (++seq);
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
