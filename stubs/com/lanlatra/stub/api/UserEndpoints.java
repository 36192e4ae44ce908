// Part of the API stand-in server (see ApiServer): the endpoints the account, message and
// personal-page screens call, on the "user" key of api-data.json and the shared users/follows.
package com.lanlatra.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import static com.lanlatra.stub.api.ApiServer.intParam;
import static com.lanlatra.stub.api.ApiServer.page;

final class UserEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] SETTINGS = {"like", "comment", "follow", "fans", "danmu"};

    static void register(ApiServer server) {
        JsonObject data = server.data;
        JsonObject user = data.getAsJsonObject("user");
        // SMS codes by "mobile|event"; a code is used up by the request it signs, a check keeps it
        JsonObject codes = user.getAsJsonObject("codes");
        server.route("sms/send", r -> {
            if (!String.valueOf(r.param("mobile")).matches("1\\d{10}")) throw new ApiServer.ApiError(400, "手机号格式错误");
            String code = String.format("%04d", RANDOM.nextInt(10000));
            // The code is only stored under "mobile|event", where sms/check and the sign-in routes
            // compare against it. Unlike a real SMS endpoint, no text message is ever sent.
            codes.addProperty(r.param("mobile") + "|" + r.param("event"), code);
            return null;
        });
        server.route("sms/check", r -> {
            checkCode(codes, r.param("mobile"), r.param("event"), r.param("captcha"));
            return null;
        });
        server.route("member/mobilelogin", r -> {
            useCode(codes, r.param("mobile"), r.param("event"), r.param("captcha"));
            return signIn(server, r.param("mobile"));
        });
        // the operator's token stands for the SIM's number
        server.route("member/onekeylogin", r -> {
            // The number is looked up in the data file's oneKeyTokens table rather than exchanged
            // with the operator's gateway, as a real one-key sign-in server does. Any token
            // missing from that table gets 401.
            JsonElement mobile = user.getAsJsonObject("oneKeyTokens").get(String.valueOf(r.param("token")));
            if (mobile == null) throw new ApiServer.ApiError(401, "token invalid");
            return signIn(server, mobile.getAsString());
        });
        server.route("member/logout", r -> {
            server.currentUser(r);
            server.setSession(0);
            return null;
        });
        server.route("device/invitetime", r -> {
            JsonObject time = new JsonObject();
            time.addProperty("second", user.get("freeAdSeconds").getAsLong());
            return time;
        });
        server.route("device/registration", r -> {
            JsonObject device = new JsonObject();
            for (String key : new String[]{"device", "deviceModel", "channel", "osVersion"}) device.addProperty(key, r.param(key));
            device.addProperty("invitCode", r.params.getOrDefault("code", ""));
            data.getAsJsonArray("devices").add(device);
            return null;
        });
        server.route("member/changemobile", r -> {
            JsonObject member = server.currentUser(r);
            if (!member.get("mobile").getAsString().equals(r.param("oldmobile"))) throw new ApiServer.ApiError(400, "原手机号不符");
            checkCode(codes, r.param("oldmobile"), r.param("event"), r.param("oldcaptcha"));
            useCode(codes, r.param("mobile"), r.param("event"), r.param("captcha"));
            codes.remove(r.param("oldmobile") + "|" + r.param("event"));
            member.addProperty("mobile", r.param("mobile"));
            return null;
        });
        // the avatar comes as the body, the other values in the query; "" birthday keeps the old one
        server.route("member/update", r -> {
            JsonObject member = server.currentUser(r);
            member.addProperty("nickname", r.param("nickname"));
            member.addProperty("gender", intParam(r, "sex"));
            if (!r.param("birthday").isEmpty()) member.addProperty("birthday", r.param("birthday"));
            member.addProperty("signature", r.param("personalSign"));
            member.addProperty("area", r.param("area"));
            member.addProperty("constellation", r.param("constellation"));
            if (r.body.length > 0) {
                String path = "avatar/" + member.get("id").getAsInt() + ".jpg";
                byte[] avatar = r.body;
                server.route(path, x -> avatar);
                member.addProperty("avatar", "http://" + r.header("Host") + "/" + path);
                member.addProperty("avatarSize", r.body.length);
            }
            return member;
        });
        server.route("area/list", r -> page(user.getAsJsonArray("areas"), 1, user.getAsJsonArray("areas").size()));
        // type 3: new fans, who follows the user and whether the user follows back; else the user's messages
        server.route("notification/center", r -> {
            int me = server.currentUser(r).get("id").getAsInt();
            JsonArray rows = new JsonArray();
            if (intParam(r, "type") != 3) {
                for (JsonElement e : user.getAsJsonArray("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    if (m.get("userId").getAsInt() != me) continue;
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"id", "time"}) row.add(key, m.get(key));
                    row.add("content", m.get("title"));
                    rows.add(row);
                }
                return page(rows, intParam(r, "pageIndex"), intParam(r, "pageSize"));
            }
            for (JsonElement e : data.getAsJsonArray("follows")) {
                int from = e.getAsJsonObject().get("from").getAsInt();
                if (e.getAsJsonObject().get("to").getAsInt() != me) continue;
                JsonObject row = new JsonObject();
                row.addProperty("id", rows.size() + 1);
                row.addProperty("memberId", from);
                row.addProperty("nickname", server.user(from).get("nickname").getAsString());
                row.addProperty("content", "关注了你");
                row.addProperty("followType", follows(data, me, from) ? 1 : 0);
                rows.add(row);
            }
            return page(rows, intParam(r, "pageIndex"), intParam(r, "pageSize"));
        });
        // type 1 follows vodId (the member), 0 unfollows
        server.route("member/follow", r -> {
            int me = server.currentUser(r).get("id").getAsInt();
            int to = server.user(intParam(r, "vodId")).get("id").getAsInt();
            JsonArray list = data.getAsJsonArray("follows");
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject f = list.get(i).getAsJsonObject();
                if (f.get("from").getAsInt() == me && f.get("to").getAsInt() == to) list.remove(i);
            }
            if (intParam(r, "type") == 1) {
                JsonObject f = new JsonObject();
                f.addProperty("from", me);
                f.addProperty("to", to);
                list.add(f);
            }
            return null;
        });
        server.route("notification/detail", r -> {
            int me = server.currentUser(r).get("id").getAsInt();
            for (JsonElement e : user.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("id").getAsInt() == intParam(r, "id") && m.get("userId").getAsInt() == me) return m;
            }
            throw new ApiServer.ApiError(404, "no message");
        });
        // a message read marks its notification (same id) read, so it stops counting as unread
        server.route("notificationmultiread", r -> {
            int me = server.currentUser(r).get("id").getAsInt();
            List<String> ids = Arrays.asList(r.param("ids").split(","));
            for (JsonElement e : data.getAsJsonArray("notifications")) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("userId").getAsInt() == me && n.has("id") && ids.contains(n.get("id").getAsString())) n.addProperty("read", true);
            }
            return null;
        });
        // 1 = off, 2 = on; a user with no stored settings has all on
        server.route("notification/setting", r -> {
            String me = server.currentUser(r).get("id").getAsString();
            JsonObject all = user.getAsJsonObject("settings");
            if (!all.has(me)) {
                JsonObject fresh = new JsonObject();
                for (String key : SETTINGS) fresh.addProperty(key, 2);
                all.add(me, fresh);
            }
            JsonObject mine = all.getAsJsonObject(me);
            if (r.method.equals("PUT")) {
                for (String key : SETTINGS) if (intParam(r, key) != 1 && intParam(r, key) != 2) throw new ApiServer.ApiError(400, "bad " + key);
                for (String key : SETTINGS) mine.addProperty(key, intParam(r, key));
                return null;
            }
            return mine;
        });
        server.route("member/interaction", r -> page(ofMember(user.getAsJsonArray("interactions"), intParam(r, "memberId")),
                intParam(r, "pageIndex"), intParam(r, "pageSize")));
        server.route("member/likevideos", r -> page(ofMember(user.getAsJsonArray("likeVideos"), intParam(r, "memberId")),
                intParam(r, "pageIndex"), intParam(r, "pageSize")));
        // a comment or reply of the user's: removed with its interaction rows
        server.route("member/interaction/remove", r -> {
            int id = intParam(r, "id");
            removeRows(user.getAsJsonArray("interactions"), server.currentUser(r).get("id").getAsInt(),
                    row -> row.get("commentId").getAsInt() == id || row.get("replyId").getAsInt() == id);
            return null;
        });
        server.route("member/records/delete", r -> {
            List<String> ids = Arrays.asList(r.param("ids").split(","));
            removeRows(user.getAsJsonArray("interactions"), server.currentUser(r).get("id").getAsInt(),
                    row -> ids.contains(row.get("id").getAsString()));
            return null;
        });
        // a like of comment/reply id (type = the row's kind) flips between liked and not
        server.route("member/interaction/praise", r -> {
            String key = server.currentUser(r).get("id").getAsString() + "|" + r.param("type") + "|" + r.param("id");
            JsonArray likes = user.getAsJsonArray("likes");
            boolean liked = likes.remove(new com.google.gson.JsonPrimitive(key));
            if (!liked) likes.add(key);
            return null;
        });
        server.route("member/interaction/reply", r -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("userId", server.currentUser(r).get("id").getAsInt());
            for (String key : new String[]{"id", "type", "parentId", "content"}) reply.addProperty(key, r.param(key));
            user.getAsJsonArray("replies").add(reply);
            return null;
        });
        server.route("member/interaction/edit", r -> {
            int me = server.currentUser(r).get("id").getAsInt();
            int id = intParam(r, "id");
            for (JsonElement e : ofMember(user.getAsJsonArray("interactions"), me)) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("commentId").getAsInt() == id || row.get("replyId").getAsInt() == id) row.addProperty("content", r.param("content"));
            }
            return null;
        });
    }

    private interface RowTest {
        boolean test(JsonObject row);
    }

    private static void removeRows(JsonArray rows, int memberId, RowTest test) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i).getAsJsonObject();
            if (row.get("memberId").getAsInt() == memberId && test.test(row)) rows.remove(i);
        }
    }

    private static JsonArray ofMember(JsonArray rows, int memberId) {
        JsonArray result = new JsonArray();
        for (JsonElement e : rows) if (e.getAsJsonObject().get("memberId").getAsInt() == memberId) result.add(e);
        return result;
    }

    private static void checkCode(JsonObject codes, String mobile, String event, String captcha) throws ApiServer.ApiError {
        JsonElement code = codes.get(mobile + "|" + event);
        if (code == null || !code.getAsString().equals(captcha)) throw new ApiServer.ApiError(400, "验证码错误");
    }

    private static void useCode(JsonObject codes, String mobile, String event, String captcha) throws ApiServer.ApiError {
        checkCode(codes, mobile, event, captcha);
        codes.remove(mobile + "|" + event);
    }

    private static JsonObject byMobile(JsonObject data, String mobile) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (mobile.equals(e.getAsJsonObject().get("mobile").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** Signs in the member with this number, registering a number that has never signed in. */
    private static JsonObject signIn(ApiServer server, String mobile) {
        JsonObject member = byMobile(server.data, mobile);
        if (member == null) member = register(server.data, mobile);
        server.setSession(member.get("id").getAsInt());
        return member;
    }

    private static JsonObject register(JsonObject data, String mobile) {
        JsonArray users = data.getAsJsonArray("users");
        int id = 0;
        for (JsonElement e : users) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        JsonObject member = new JsonObject();
        member.addProperty("id", id + 1);
        member.addProperty("token", "tk-" + (id + 1));
        member.addProperty("nickname", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
        member.addProperty("mobile", mobile);
        member.addProperty("gender", 0);
        member.addProperty("inviteCode", "U" + (id + 1));
        member.addProperty("medalId", 0);
        member.add("medals", new JsonArray());
        users.add(member);
        return member;
    }

    private static boolean follows(JsonObject data, int from, int to) {
        for (JsonElement e : data.getAsJsonArray("follows")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("from").getAsInt() == from && f.get("to").getAsInt() == to) return true;
        }
        return false;
    }
}
