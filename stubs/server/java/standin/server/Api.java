/* Stand-in backend (replaces the app's backend service): its state and every API endpoint, each answer computed
   from the seed and from what earlier requests did. */
package standin.server;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Api {
    /** A refused request: answered with a non-zero Code (or HTTP status for the storage host) and this message. */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    interface Endpoint {
        Object call(Call c);
    }

    static final class User {
        final String id;
        final int type;
        final Set<String> bought = new HashSet<>();
        final Set<String> collected = new LinkedHashSet<>();
        String name, headId, areaId = "";
        LocalDate birthday, lastPrize;
        int coins, flowers, streak;
        boolean shared;

        User(String id, int type) {
            this.id = id;
            this.type = type;
        }
    }

    static final class Video {
        final String id;
        final Set<String> lists = new HashSet<>();
        String name, des, video, img, lenth = "", createTime = "", key;
        int fileType, price, flowers;
        User owner;
        long deadline;

        Video(String id) {
            this.id = id;
        }
    }

    static final class Head {
        final Map<String, Object> pics = new LinkedHashMap<>();
        String id;
        boolean locked;
    }

    static final class Comment {
        final Set<String> praisedBy = new HashSet<>();
        String id, content;
        Video video;
        User author;
    }

    static final class Order {
        String id;
        User user;
        int coins;
        boolean paid;
    }

    /** One request: its form, the caller once asked for, and the Code/Msg of a successful answer. */
    final class Call {
        final Map<String, String> form;
        int code = 0;
        String msg = "OK";

        Call(Map<String, String> form) {
            this.form = form;
        }

        String opt(String key) {
            String v = form.get(key);
            return v == null ? "" : v.trim();
        }

        String need(String key) {
            String v = opt(key);
            if (v.isEmpty()) {
                throw new Refusal(1, key + " is required");
            }
            return v;
        }

        int number(String key, int min) {
            String v = need(key);
            try {
                int n = Integer.parseInt(v);
                if (n >= min) {
                    return n;
                }
            } catch (NumberFormatException ignored) {
                // refused below
            }
            throw new Refusal(1, key + " must be a whole number of at least " + min);
        }

        String token() {
            String t = opt("Token");
            return t.isEmpty() ? opt("token") : t;
        }

        User user() {
            String t = token();
            if (t.isEmpty()) {
                throw new Refusal(1, "Please log in first (Token is required)");
            }
            User u = tokens.get(t);
            if (u == null) {
                throw new Refusal(1, "Your login has expired, please log in again");
            }
            return u;
        }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final long SMS_MILLIS = 10 * 60 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> areas = new LinkedHashMap<>();
    private final Map<String, Head> heads = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> seasons = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> albums = new LinkedHashMap<>();
    private final Map<String, String> albumKinds = new HashMap<>();
    private final Map<String, Video> videos = new LinkedHashMap<>();
    private final List<Map<String, Object>> activities = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> identities = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Video> upTokens = new HashMap<>();
    private final String accessKey = hex(10);
    private final byte[] secret = new byte[32];
    private final String mediaBase;
    private int userSeq = 1000;
    private int videoSeq;
    private int commentSeq;
    private int orderSeq;

    Api(List<String> seed) {
        random.nextBytes(secret);
        List<String[]> rows = new ArrayList<>();
        for (String line : seed) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] f = line.split("\t", -1);
                if (f[0].equals("set")) {
                    settings.put(f[1], f[2]);
                } else {
                    rows.add(f);
                }
            }
        }
        mediaBase = setting("mediaBase");
        for (String[] f : rows) {
            load(f);
        }
        routes();
    }

    private void load(String[] f) {
        switch (f[0]) {
            case "area":
                areas.put(f[1], f[2]);
                break;
            case "head":
                Head h = new Head();
                h.id = f[1];
                h.locked = f[2].equals("1");
                String n = "head" + h.id;
                h.pics.put("Id", h.id);
                h.pics.put("SmallPic", png(n + "_small", n, 64, 64, false));
                h.pics.put("UnLockPic", png(n, n, 120, 120, false));
                h.pics.put("LockedPic", png(n + "_locked", n, 120, 120, true));
                h.pics.put("Big_UnLockPic", png(n + "_big", n, 300, 300, false));
                h.pics.put("Big_LockedPic", png(n + "_big_locked", n, 300, 300, true));
                h.pics.put("anim_url", h.pics.get("Big_UnLockPic"));
                heads.put(h.id, h);
                break;
            case "season":
                seasons.put(f[1], Json.obj("Id", f[1], "Img", png(f[3], f[3], 320, 240, false), "Name", f[2]));
                break;
            case "album":
                albums.put(f[1], Json.obj("Id", f[1], "Img", png(f[4], f[4], 320, 240, false), "Name", f[3]));
                albumKinds.put(f[1], f[2]);
                break;
            case "clip":
                Video v = new Video(f[1]);
                v.name = f[2];
                v.fileType = Integer.parseInt(f[3]);
                v.price = Integer.parseInt(f[4]);
                v.lenth = f[5];
                v.img = png(f[6], f[6], 320, 240, false);
                v.video = v.fileType == 0 ? mp4(f[6]) : v.img;
                v.lists.addAll(Arrays.asList(f[7].split(",")));
                for (String l : v.lists) {
                    if (l.startsWith("season:") && !seasons.containsKey(l.substring(7))
                            || l.startsWith("group:") && !albums.containsKey(l.substring(6))) {
                        throw new IllegalArgumentException("Clip " + v.id + " names an unknown list " + l);
                    }
                }
                v.des = f[8];
                videos.put(v.id, v);
                videoSeq = Math.max(videoSeq, Integer.parseInt(v.id));
                break;
            case "activity":
                activities.add(Json.obj("Id", Integer.parseInt(f[1]), "Type", Integer.parseInt(f[2]), "Title", f[3],
                        "Cover", png(f[4], f[4], 480, 340, false), "HTML", f[5]));
                break;
            default:
                throw new IllegalArgumentException("Unknown seed record: " + f[0]);
        }
    }

    private String setting(String name) {
        String v = settings.get(name);
        if (v == null) {
            throw new IllegalStateException("Seed has no setting " + name);
        }
        return v;
    }

    private int intSetting(String name) {
        return Integer.parseInt(setting(name));
    }

    /** Registers a generated PNG and returns its URL. */
    private String png(String file, String colourKey, int w, int h, boolean muted) {
        media.computeIfAbsent(file + ".png", k -> Media.png(colourKey, w, h, muted));
        return mediaBase + file + ".png";
    }

    private String mp4(String file) {
        media.put(file + ".mp4", Media.mp4(file));
        return mediaBase + file + ".mp4";
    }

    // ---------------------------------------------------------------- entry points for the transport

    /** The JSON answer to an API path, or null when there is no such endpoint. */
    synchronized String handle(String path, Map<String, String> form) {
        Endpoint e = endpoints.get(path);
        if (e == null) {
            return null;
        }
        Call c = new Call(form);
        try {
            Object result = e.call(c);
            return Json.write(Json.obj("Code", c.code, "Msg", c.msg, "Result", result));
        } catch (Refusal r) {
            return Json.write(Json.obj("Code", r.code, "Msg", r.getMessage(), "Result", null));
        }
    }

    byte[] media(String name) {
        return media.get(name);
    }

    synchronized byte[] file(String key) {
        return files.get(key);
    }

    synchronized void payOrder(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("No order " + orderId);
        }
        if (!o.paid) {
            o.paid = true;
            o.user.coins += o.coins;
        }
    }

    synchronized String lastOrder(String uid) {
        String last = null;
        for (Order o : orders.values()) {
            if (o.user.id.equals(uid)) {
                last = o.id;
            }
        }
        return last;
    }

    synchronized String smsCode(String mobile) {
        String[] s = smsCodes.get(mobile);
        return s == null ? null : s[0];
    }

    synchronized void prizeTakenYesterday(String uid, int streak) {
        for (User u : tokens.values()) {
            if (u.id.equals(uid)) {
                u.streak = streak;
                u.lastPrize = LocalDate.now().minusDays(1);
                return;
            }
        }
        throw new IllegalArgumentException("No user " + uid);
    }

    /** Qiniu zone query: this server's storage host for the token's access key and bucket. */
    synchronized String zone(String ak, String bucket) {
        if (!accessKey.equals(ak) || !setting("bucket").equals(bucket)) {
            throw new Refusal(400, "no such access key or bucket");
        }
        Map<String, Object> hosts = Json.obj("main", Collections.singletonList(setting("upHost")),
                "backup", Collections.emptyList());
        return Json.write(Json.obj("ttl", 86400, "up",
                Json.obj("acc", hosts, "src", hosts, "old_acc", hosts, "old_src", hosts)));
    }

    /** Qiniu form upload: stores the bytes under the key the token was issued for. */
    synchronized String upload(String token, String key, byte[] data) {
        Video v = upTokens.get(token);
        if (v == null) {
            throw new Refusal(401, "bad token");
        }
        if (System.currentTimeMillis() / 1000 > v.deadline) {
            throw new Refusal(401, "expired token");
        }
        if (key != null && !key.equals(v.key)) {
            throw new Refusal(403, "key doesn't match with scope");
        }
        files.put(v.key, data);
        return Json.write(Json.obj("hash", etag(data), "key", v.key));
    }

    synchronized String sharePage(String videoId) {
        Video v = videos.get(videoId);
        if (v == null) {
            return null;
        }
        String media = v.fileType == 0
                ? "<video src=\"" + html(v.video) + "\" poster=\"" + html(v.img) + "\" controls></video>"
                : "<img src=\"" + html(v.video) + "\" alt=\"" + html(v.name) + "\">";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(v.name) + "</title></head><body><h1>"
                + html(v.name) + "</h1>" + media + "<p>" + html(v.des) + "</p></body></html>";
    }

    // ---------------------------------------------------------------- endpoints

    private void on(String path, Endpoint e) {
        endpoints.put(path, e);
    }

    private void routes() {
        on("/Account/LoginTemp", c -> {
            String device = c.need("code");
            User u = identities.get("device:" + device);
            if (u == null) {
                u = newUser(0);
                identities.put("device:" + device, u);
            }
            return login(u, newToken(u));
        });
        on("/Account/LoginByToken", c -> login(c.user(), c.token()));
        on("/Account/ValidateCode", c -> {
            String mobile = c.need("Mobile");
            if (!mobile.matches("\\d{5,15}")) {
                throw new Refusal(1, "Please enter a valid mobile number");
            }
            int digits = 4 + random.nextInt(3);
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < digits; i++) {
                code.append(random.nextInt(10));
            }
            smsCodes.put(mobile, new String[] {code.toString(), String.valueOf(System.currentTimeMillis())});
            System.out.println("SMS code for " + mobile + ": " + code);
            c.msg = "Code sent";
            return null;
        });
        on("/Account/LoginByCode", c -> {
            String mobile = c.need("Mobile");
            String code = c.need("ValidateCode");
            String[] sent = smsCodes.get(mobile);
            if (sent == null || System.currentTimeMillis() - Long.parseLong(sent[1]) > SMS_MILLIS
                    || !sent[0].equals(code)) {
                throw new Refusal(1, "Wrong or expired verification code");
            }
            smsCodes.remove(mobile);
            return login(account("mobile:" + mobile), null);
        });
        on("/Account/LoginByOpenId", c -> {
            String qq = c.opt("OpenId");
            String wechat = c.opt("Code");
            if (qq.isEmpty() && wechat.isEmpty()) {
                throw new Refusal(1, "OpenId (QQ) or Code (WeChat) is required");
            }
            return login(account(qq.isEmpty() ? "wechat:" + wechat : "qq:" + qq), null);
        });
        on("/Account/GetUserInfo", c -> userJson(c.user()));
        on("/Account/BabyInfo", c -> {
            User u = c.user();
            String name = c.need("NickName");
            if (name.length() > 10) {
                throw new Refusal(1, "NickName may have at most 10 characters");
            }
            String b = c.opt("BirthDay");
            LocalDate birthday = null;
            if (!b.isEmpty() && !b.equals("null")) {
                try {
                    birthday = LocalDate.parse(b);
                } catch (DateTimeParseException e) {
                    throw new Refusal(1, "BirthDay must be yyyy-MM-dd");
                }
                if (birthday.isAfter(LocalDate.now())) {
                    throw new Refusal(1, "BirthDay is in the future");
                }
            }
            String area = c.opt("AreaID");
            if (!area.isEmpty() && !areas.containsKey(area)) {
                throw new Refusal(1, "Unknown AreaID " + area);
            }
            u.name = name;
            if (birthday != null) {
                u.birthday = birthday;
            }
            if (!area.isEmpty()) {
                u.areaId = area;
            }
            c.msg = "Saved";
            return userJson(u);
        });
        on("/Account/GetHeaderPicList", c -> {
            User u = c.user();
            List<Object> out = new ArrayList<>();
            for (Head h : heads.values()) {
                Map<String, Object> m = new LinkedHashMap<>(h.pics);
                m.put("Locked", h.locked && !u.shared ? 1 : 0);
                m.put("is_now", h.id.equals(u.headId));
                out.add(m);
            }
            return out;
        });
        on("/Account/SetHeaderPic", c -> {
            User u = c.user();
            Head h = heads.get(c.need("HeaderPicId"));
            if (h == null) {
                throw new Refusal(1, "Unknown HeaderPicId");
            }
            if (h.locked && !u.shared) {
                throw new Refusal(1, "This avatar is locked: share a clip to unlock it");
            }
            u.headId = h.id;
            c.msg = "Avatar changed";
            return userJson(u);
        });
        on("/Account/SeriesLogin", c -> {
            User u = c.user();
            if (LocalDate.now().equals(u.lastPrize)) {
                c.code = 2;
                c.msg = "Today's prize is already taken";
                return u.streak;
            }
            return streakBefore(u, LocalDate.now());
        });
        on("/Account/GetPrize", c -> {
            User u = c.user();
            LocalDate today = LocalDate.now();
            if (today.equals(u.lastPrize)) {
                throw new Refusal(2, "Today's prize is already taken");
            }
            int days = streakBefore(u, today);
            int prize = (days % 7 + 1) * 5;
            u.flowers += prize;
            u.streak = days + 1;
            u.lastPrize = today;
            c.msg = "You got " + prize + " flowers";
            return prize;
        });
        on("/Area/Get", c -> {
            c.user();
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, String> a : areas.entrySet()) {
                out.add(Json.obj("ID", a.getKey(), "Name", a.getValue()));
            }
            return out;
        });
        on("/Pay/UnifiedOrder", c -> {
            User u = c.user();
            int coins = c.number("GoldenCoin", 1);
            String type = c.opt("Type");
            if (!type.isEmpty() && !type.equals("1")) {
                throw new Refusal(1, "Unknown payment Type " + type);
            }
            Order o = new Order();
            o.id = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%05d", ++orderSeq);
            o.user = u;
            o.coins = coins;
            orders.put(o.id, o);
            String yuan = new BigDecimal(setting("coinYuan")).multiply(BigDecimal.valueOf(coins))
                    .setScale(2, RoundingMode.HALF_UP).toPlainString();
            if (type.equals("1")) {
                String info = "out_trade_no=" + o.id + "&subject=" + coins + " coins&total_amount=" + yuan;
                return info + "&sign=" + sign(info);
            }
            String nonce = hex(16);
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String partner = setting("wxPartnerId");
            return Json.obj("partnerId", partner, "prepayId", o.id, "nonceStr", nonce, "timeStamp", time,
                    "package", "Sign=WXPay", "sign", sign("noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                            + partner + "&prepayid=" + o.id + "&timestamp=" + time));
        });
        on("/Video/GetVideoSeasionList", c -> {
            c.user();
            return seasons.values();
        });
        on("/Video/GetVideoListBySeasionId", c -> {
            User u = c.user();
            String id = c.need("SeasonId");
            if (!seasons.containsKey(id)) {
                throw new Refusal(1, "Unknown SeasonId " + id);
            }
            return clips(u, v -> v.lists.contains("season:" + id));
        });
        on("/Video/FlowXXMVideoList", c -> clips(c.user(), v -> v.lists.contains("xxm")));
        on("/Video/HotVideoList", c -> {
            User u = c.user();
            List<Video> hot = new ArrayList<>();
            for (Video v : videos.values()) {
                if (v.lists.contains("hot")) {
                    hot.add(v);
                }
            }
            hot.sort(Comparator.comparingInt((Video v) -> -v.flowers));
            List<Object> out = new ArrayList<>();
            for (Video v : hot) {
                out.add(dv(v, u));
            }
            return out;
        });
        on("/Video/DayRecommend", c -> {
            List<Object> day = clips(c.user(), v -> v.lists.contains("day"));
            if (!day.isEmpty()) {
                Collections.rotate(day, (int) -(LocalDate.now().toEpochDay() % day.size()));
            }
            return day;
        });
        on("/Video/GetTeacherVideoGroupList", c -> groups(c, "teacher"));
        on("/Video/FlowFriendGroupList", c -> groups(c, "friend"));
        on("/Video/GetVideoListByGroupId", c -> {
            User u = c.user();
            String id = album(c.need("GroupId"));
            return clips(u, v -> v.lists.contains("group:" + id));
        });
        on("/Video/FlowFriendVideoList", c -> {
            User u = c.user();
            if (!c.opt("GroupId").isEmpty()) {
                String id = album(c.opt("GroupId"));
                return clips(u, v -> v.lists.contains("group:" + id));
            }
            return clips(u, v -> v.lists.contains("upload") || v.lists.stream().anyMatch(l -> l.startsWith("group:")
                    && albumKinds.get(l.substring(6)).equals("friend")));
        });
        on("/Video/MyUploadVideoList", c -> {
            User u = c.user();
            List<Object> mine = clips(u, v -> v.owner == u);
            Collections.reverse(mine);
            return mine;
        });
        on("/Video/Search", c -> {
            String key = c.form.get("Key");
            if (key == null) {
                throw new Refusal(1, "Key is required");
            }
            String k = key.trim().toLowerCase();
            return clips(c.token().isEmpty() ? null : c.user(), v -> v.name.toLowerCase().contains(k));
        });
        on("/Video/GetUpToken", c -> {
            User u = c.user();
            String key = c.need("Key");
            String title = c.need("Title");
            String des = c.need("Des");
            boolean entry = c.opt("Type").equals("1");
            if (entry) {
                if (intSetting("competition") == 0) {
                    throw new Refusal(1, "The painting competition is closed");
                }
                c.need("Name");
                c.need("Phone");
            }
            Video v = new Video(String.valueOf(++videoSeq));
            v.owner = u;
            v.key = key;
            v.name = title;
            v.des = des;
            v.fileType = c.opt("FileType").equals("1") ? 1 : 0;
            v.createTime = LocalDateTime.now().format(TIME);
            v.lists.add(entry ? "competition" : "upload");
            v.video = setting("filesBase") + pathSegment(key);
            v.img = v.fileType == 1 ? v.video : png(setting("uploadThumb"), "upload", 320, 240, false);
            v.deadline = System.currentTimeMillis() / 1000 + 3600;
            String policy = base64(Json.write(Json.obj("scope", setting("bucket") + ":" + key,
                    "deadline", v.deadline)).getBytes(StandardCharsets.UTF_8));
            String token = accessKey + ":" + base64(hmac(policy)) + ":" + policy;
            upTokens.put(token, v);
            videos.put(v.id, v);
            return token;
        });
        on("/Video/CollectionVideo", c -> {
            User u = c.user();
            Video v = video(c.opt("VideoID").isEmpty() ? c.need("VideoId") : c.opt("VideoID"));
            if (u.collected.remove(v.id)) {
                c.msg = "Removed from collection";
            } else {
                u.collected.add(v.id);
                c.msg = "Collected";
            }
            return u.collected.contains(v.id) ? 1 : 0;
        });
        on("/Video/VideoCollectionList", c -> {
            User u = c.user();
            List<Object> out = new ArrayList<>();
            for (String id : u.collected) {
                out.add(0, dv(videos.get(id), u));
            }
            return out;
        });
        on("/Video/PrizeFlower", c -> {
            User u = c.user();
            Video v = video(c.need("VideoId"));
            int n = c.number("Number", 1);
            if (u.flowers < n) {
                throw new Refusal(1, "Not enough flowers: you have " + u.flowers);
            }
            u.flowers -= n;
            v.flowers += n;
            c.msg = "You gave " + n + " flowers to " + v.name;
            return v.flowers;
        });
        on("/Video/BuyVideo", c -> {
            User u = c.user();
            Set<Video> wanted = new LinkedHashSet<>();
            int cost = 0;
            for (String id : c.need("VideoId").split(",")) {
                if (!id.trim().isEmpty()) {
                    Video v = video(id.trim());
                    if (v.price > 0 && !u.bought.contains(v.id) && wanted.add(v)) {
                        cost += v.price;
                    }
                }
            }
            if (u.coins < cost) {
                throw new Refusal(1, "Not enough coins: " + cost + " needed, you have " + u.coins);
            }
            u.coins -= cost;
            for (Video v : wanted) {
                u.bought.add(v.id);
            }
            c.msg = wanted.isEmpty() ? "Already yours" : "Bought for " + cost + " coins";
            return userJson(u);
        });
        on("/Video/FirstShare", c -> {
            User u = c.user();
            c.msg = u.shared ? "Thanks for sharing" : "Thanks for sharing: all avatars unlocked";
            u.shared = true;
            return userJson(u);
        });
        on("/Comment/List", c -> {
            User u = c.user();
            Video v = video(c.need("VideoId"));
            List<Object> out = new ArrayList<>();
            for (Comment m : comments.values()) {
                if (m.video == v) {
                    out.add(Json.obj("ID", m.id, "NickName", m.author.name, "Content", m.content,
                            "Pic", heads.get(m.author.headId).pics.get("SmallPic"), "CommentList",
                            Collections.emptyList(), "praiseNum", m.praisedBy.size(),
                            "isPraise", m.praisedBy.contains(u.id)));
                }
            }
            return out;
        });
        on("/Comment/Create", c -> {
            User u = c.user();
            Video v = video(c.need("VideoId"));
            Comment m = new Comment();
            m.content = c.need("Content");
            m.id = String.valueOf(++commentSeq);
            m.video = v;
            m.author = u;
            comments.put(m.id, m);
            c.msg = "Comment posted";
            return m.id;
        });
        on("/Comment/Praise", c -> {
            User u = c.user();
            Comment m = comments.get(c.need("CommentId"));
            if (m == null) {
                throw new Refusal(1, "Unknown CommentId");
            }
            if (!m.praisedBy.remove(u.id)) {
                m.praisedBy.add(u.id);
            }
            c.msg = m.praisedBy.contains(u.id) ? "Praised" : "Praise withdrawn";
            return m.praisedBy.size();
        });
        on("/Activity/List", c -> {
            String type = c.need("Type");
            int page = c.opt("index").isEmpty() ? 0 : c.number("index", 0);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : activities) {
                if (a.get("Type").toString().equals(type)) {
                    out.add(a);
                }
            }
            return out.subList(Math.min(out.size(), page * 10), Math.min(out.size(), page * 10 + 10));
        });
        on("/PaintingCompetition/GetState", c -> Json.obj("State", intSetting("competition")));
        on("/PaintingCompetition/VideoList", c -> {
            List<Object> entries = clips(c.user(), v -> v.lists.contains("competition"));
            Collections.reverse(entries);
            return entries;
        });
    }

    // ---------------------------------------------------------------- helpers

    private User newUser(int type) {
        User u = new User(String.valueOf(++userSeq), type);
        u.name = (type == 0 ? "Guest" : "Baby") + u.id;
        for (Head h : heads.values()) {
            if (!h.locked) {
                u.headId = h.id;
                break;
            }
        }
        u.coins = intSetting("startCoins");
        u.flowers = intSetting("startFlowers");
        return u;
    }

    private User account(String identity) {
        User u = identities.get(identity);
        if (u == null) {
            u = newUser(1);
            identities.put(identity, u);
        }
        return u;
    }

    private String newToken(User u) {
        String t = hex(16);
        tokens.put(t, u);
        return t;
    }

    private Map<String, Object> login(User u, String token) {
        return Json.obj("Token", token == null ? newToken(u) : token, "BabyInfo", userJson(u), "Uid", u.id,
                "LoginType", u.type);
    }

    private Map<String, Object> userJson(User u) {
        int age = u.birthday == null ? 0 : Math.max(0, Period.between(u.birthday, LocalDate.now()).getYears());
        return Json.obj("name", u.name, "img_url", heads.get(u.headId).pics.get("SmallPic"), "age", age,
                "address", u.areaId.isEmpty() ? "" : areas.get(u.areaId),
                "birthday", u.birthday == null ? "" : u.birthday.toString(), "coin_num", u.coins,
                "flower_num", u.flowers);
    }

    private static int streakBefore(User u, LocalDate today) {
        return u.lastPrize != null && u.lastPrize.plusDays(1).equals(today) ? u.streak : 0;
    }

    private Video video(String id) {
        Video v = videos.get(id);
        if (v == null) {
            throw new Refusal(1, "Unknown video " + id);
        }
        return v;
    }

    private String album(String id) {
        if (!albums.containsKey(id)) {
            throw new Refusal(1, "Unknown GroupId " + id);
        }
        return id;
    }

    private List<Object> groups(Call c, String kind) {
        c.user();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : albums.values()) {
            if (albumKinds.get(a.get("Id")).equals(kind)) {
                out.add(a);
            }
        }
        return out;
    }

    private List<Object> clips(User u, Predicate<Video> which) {
        List<Object> out = new ArrayList<>();
        for (Video v : videos.values()) {
            if (which.test(v)) {
                out.add(dv(v, u));
            }
        }
        return out;
    }

    /** A clip as the app's DVideo reads it; State and isCollection are the caller's. */
    private Map<String, Object> dv(Video v, User u) {
        return Json.obj("Id", v.id, "Name", v.name, "Video", v.video, "Img", v.img, "Des", v.des,
                "State", u != null && u.bought.contains(v.id) ? 1 : 0, "Price", v.price,
                "CreateTime", v.createTime, "isCollection", u != null && u.collected.contains(v.id) ? 1 : 0,
                "FileType", v.fileType, "uid", v.owner == null ? "" : v.owner.id, "lenth", v.lenth);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String base64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    private byte[] hmac(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The payment signature: upper-case MD5 of the fields and the merchant key. */
    private String sign(String fields) {
        byte[] d = digest("MD5", (fields + "&key=" + base64(secret)).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte x : d) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    private static byte[] digest(String algorithm, byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            for (byte[] p : parts) {
                md.update(p);
            }
            return md.digest();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Qiniu's etag of a form upload (one block of at most 4 MB): 0x16 and the SHA-1 of the data. */
    private static String etag(byte[] data) {
        // For data over 4 MB, Qiniu's etag is 0x96 followed by the SHA-1 of the joined SHA-1s of
        // each 4 MB block. This stub instead prefixes 0x16 to the SHA-1 of the whole data at any
        // size, so a larger upload gets a hash that differs from the real service's.
        byte[] sha1 = digest("SHA-1", data);
        byte[] out = new byte[sha1.length + 1];
        out[0] = 0x16;
        System.arraycopy(sha1, 0, out, 1, sha1.length);
        return base64(out);
    }

    private static String pathSegment(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
