// Part of the API stand-in server (see ApiServer): the endpoints the index screens call.
package com.lanlatra.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.lanlatra.stub.api.ApiServer.intParam;
import static com.lanlatra.stub.api.ApiServer.page;

/**
 * Registers handlers over the app, config, activities, notifications, devices, follows and square
 * sections of server.data and over the caller's medals, changing counters and medal fields in
 * place. checkupdate compares dotted versions part by part as numbers, and a client part that is
 * missing or not all digits counts as 0; for an app version of 1.10 and a client version of 1.2,
 * the second parts give 10 - 2 = 8, so hasUpdate is true. film/square keeps one page counter
 * shared by every caller, so each non-refresh request moves that counter to the next page, whoever
 * sends it.
 */
final class IndexEndpoints {
    static void register(ApiServer server) {
        JsonObject data = server.data;
        JsonObject app = data.getAsJsonObject("app");
        server.route("checkupdate", r -> {
            boolean newer = compareVersions(app.get("version").getAsString(), String.valueOf(r.param("version"))) > 0;
            JsonObject bean = new JsonObject();
            bean.addProperty("type", app.get("type").getAsInt());
            bean.addProperty("hasUpdate", newer);
            bean.addProperty("force", newer && app.get("force").getAsBoolean());
            bean.addProperty("downloadUrl", "http://" + r.header("Host") + "/" + app.get("apk").getAsString());
            bean.addProperty("description", app.get("description").getAsString());
            return bean;
        });
        // the package itself: apkSize bytes
        server.route(app.get("apk").getAsString(), r -> {
            byte[] apk = new byte[app.get("apkSize").getAsInt()];
            for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
            return apk;
        });
        server.route("config", r -> data.getAsJsonObject("config"));
        server.route("activityList", r -> data.getAsJsonArray("activities"));
        server.route("activityReport", r -> {
            int id = intParam(r, "activityId");
            for (JsonElement e : data.getAsJsonArray("activities")) {
                JsonObject activity = e.getAsJsonObject();
                if (activity.get("id").getAsInt() != id) continue;
                JsonObject report = new JsonObject();
                report.addProperty("activityId", id);
                report.addProperty("device", r.param("device"));
                data.getAsJsonArray("activityReports").add(report);
                activity.addProperty("reportCount", activity.get("reportCount").getAsInt() + 1);
                JsonObject result = new JsonObject();
                result.addProperty("activityId", id);
                result.addProperty("reportCount", activity.get("reportCount").getAsInt());
                return result;
            }
            throw new ApiServer.ApiError(404, "no activity " + id);
        });
        server.route("notification/unread", r -> {
            int userId = server.currentUser(r).get("id").getAsInt();
            JsonObject counts = new JsonObject();
            for (String type : new String[]{"comment", "reply", "like", "follow", "system"}) {
                int n = 0;
                for (JsonElement e : data.getAsJsonArray("notifications")) {
                    JsonObject m = e.getAsJsonObject();
                    if (m.get("userId").getAsInt() == userId && type.equals(m.get("type").getAsString())
                            && !m.get("read").getAsBoolean()) n++;
                }
                counts.addProperty(type + "Count", n);
            }
            return counts;
        });
        server.route("device/invitenumandcode", r -> {
            String code = server.currentUser(r).get("inviteCode").getAsString();
            JsonObject info = new JsonObject();
            info.addProperty("inviteCode", code);
            info.addProperty("inviteNum", invited(data, code).size());
            return info;
        });
        server.route("device/invitelist", r -> page(invited(data, server.currentUser(r).get("inviteCode").getAsString()),
                intParam(r, "pageIndex"), intParam(r, "pageSize")));
        server.route("member", server::currentUser);
        server.route("memberInfo", r -> {
            JsonObject user = server.user(intParam(r, "memberId"));
            JsonArray medals = user.getAsJsonArray("medals");
            JsonObject info = new JsonObject();
            info.addProperty("medalId", 0);
            info.addProperty("medalCount", medals.size());
            for (JsonElement e : medals) {
                JsonObject medal = e.getAsJsonObject();
                if (medal.get("id").getAsInt() != user.get("medalId").getAsInt()) continue;
                info.addProperty("medalId", medal.get("id").getAsInt());
                info.addProperty("medalLevel", medal.get("level").getAsInt());
                info.addProperty("medalName", medal.get("name").getAsString());
            }
            return info;
        });
        server.route("member/page", r -> {
            int id = server.user(intParam(r, "memberId")).get("id").getAsInt();
            int fans = 0, focus = 0;
            for (JsonElement e : data.getAsJsonArray("follows")) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("to").getAsInt() == id) fans++;
                if (f.get("from").getAsInt() == id) focus++;
            }
            JsonObject page = new JsonObject();
            page.addProperty("fansCount", fans);
            page.addProperty("focusCount", focus);
            return page;
        });
        // a refresh starts again from the first page, otherwise the next page follows
        int[] squarePage = {0};
        server.route("film/square", r -> {
            squarePage[0] = intParam(r, "isRefresh") == 1 ? 1 : squarePage[0] + 1;
            return page(data.getAsJsonArray("square"), squarePage[0], intParam(r, "pageSize"));
        });
        server.route("medal/list", r -> {
            int type = intParam(r, "type");
            JsonArray list = new JsonArray();
            for (JsonElement e : server.currentUser(r).getAsJsonArray("medals")) {
                if (e.getAsJsonObject().get("type").getAsInt() == type) list.add(e);
            }
            return page(list, 1, Math.max(1, list.size()));
        });
        server.route("medal/icon/", r -> ApiServer.placeholderImage());
        // type 1 also wears the medal
        server.route("medal/update", r -> {
            JsonObject user = server.currentUser(r);
            int id = intParam(r, "medalId");
            for (JsonElement e : user.getAsJsonArray("medals")) {
                JsonObject medal = e.getAsJsonObject();
                if (medal.get("id").getAsInt() != id) continue;
                medal.addProperty("collectValue", intParam(r, "collectValue"));
                medal.addProperty("level", intParam(r, "level"));
                if (intParam(r, "type") == 1) user.addProperty("medalId", id);
                return null;
            }
            throw new ApiServer.ApiError(404, "no medal " + id);
        });
    }

    /** The devices registered with this invite code. */
    private static JsonArray invited(JsonObject data, String code) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("devices")) {
            if (code.equals(e.getAsJsonObject().get("invitCode").getAsString())) list.add(e);
        }
        return list;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}
