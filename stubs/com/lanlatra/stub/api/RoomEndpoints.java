// Part of the API stand-in server (see ApiServer): the watch-together room endpoints. Like the real
// backend, they keep the room entries vodId, memberList and memberCount in the IM stand-in
// (io.rong.imlib.ImServer) and issue the IM tokens.
package com.lanlatra.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.rong.imlib.ImServer;

/**
 * Room records live in the "rooms" section of server.data, and room ids come from nextId but are
 * stored as strings, which find compares as text. Every stored room is published to ImServer once
 * at registration, and create, join and a non-master quit publish the room again. publish skips
 * member ids that server.user rejects, so memberCount counts only users it can resolve.
 * room/private changes type and password without publishing again.
 */
final class RoomEndpoints {
    /** Data: "rooms": {"maxNumber", "nextId", "list": [{roomId, masterId, vodId, type (1 public, 2 private), password, members: [ids]}]}. */
    static void register(ApiServer server) {
        JsonObject rooms = server.data.getAsJsonObject("rooms");
        for (JsonElement e : rooms.getAsJsonArray("list")) publish(server, e.getAsJsonObject());
        server.route("room/token", r -> {
            JsonObject token = new JsonObject();
            token.addProperty("token", ImServer.issueToken(server.currentUser(r).get("id").getAsString()));
            return token;
        });
        server.route("room/create", r -> {
            JsonObject room = new JsonObject();
            int id = rooms.get("nextId").getAsInt();
            rooms.addProperty("nextId", id + 1);
            room.addProperty("roomId", String.valueOf(id));
            room.addProperty("masterId", server.currentUser(r).get("id").getAsInt());
            room.addProperty("vodId", ApiServer.intParam(r, "vodId"));
            room.addProperty("type", 1);
            room.addProperty("password", "");
            room.add("members", new JsonArray());
            room.getAsJsonArray("members").add(room.get("masterId"));
            rooms.getAsJsonArray("list").add(room);
            publish(server, room);
            return info(rooms, room);
        });
        server.route("room/join", r -> {
            JsonObject user = server.currentUser(r);
            JsonObject room = find(rooms, r.param("roomId"));
            JsonArray members = room.getAsJsonArray("members");
            if (!members.contains(user.get("id"))) {
                if (room.get("type").getAsInt() == 2 && !room.get("password").getAsString().equals(r.param("password"))) {
                    throw new ApiServer.ApiError(1002, "房间密码错误");
                }
                if (members.size() >= rooms.get("maxNumber").getAsInt()) throw new ApiServer.ApiError(1002, "房间人数已满");
                members.add(user.get("id"));
                publish(server, room);
            }
            JsonObject invite = info(rooms, room);
            invite.addProperty("token", ImServer.issueToken(user.get("id").getAsString()));
            return invite;
        });
        server.route("room/quit", r -> {
            JsonObject user = server.currentUser(r);
            JsonObject room = find(rooms, r.param("roomId"));
            if (room.get("masterId").equals(user.get("id"))) {
                // the master leaving dismisses the room
                rooms.getAsJsonArray("list").remove(room);
                ImServer.destroy(room.get("roomId").getAsString());
            } else {
                room.getAsJsonArray("members").remove(user.get("id"));
                publish(server, room);
            }
            return null;
        });
        server.route("room/private", r -> {
            JsonObject room = find(rooms, r.param("roomId"));
            if (!room.get("masterId").equals(server.currentUser(r).get("id"))) throw new ApiServer.ApiError(403, "只有房主可以设置");
            int type = ApiServer.intParam(r, "type");
            String password = type == 2 ? r.param("password") : "";
            if (type == 2 && (password == null || password.length() != 4)) throw new ApiServer.ApiError(400, "请输入4位密码");
            room.addProperty("type", type);
            room.addProperty("password", password);
            return null;
        });
    }

    private static JsonObject find(JsonObject rooms, String roomId) throws ApiServer.ApiError {
        for (JsonElement e : rooms.getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("roomId").getAsString().equals(roomId)) return e.getAsJsonObject();
        }
        throw new ApiServer.ApiError(1001, "房间不存在或已解散");
    }

    /** The room as room/create and room/join answer it. */
    private static JsonObject info(JsonObject rooms, JsonObject room) {
        JsonObject info = new JsonObject();
        info.add("roomId", room.get("roomId"));
        info.add("masterId", room.get("masterId"));
        info.add("maxNumber", rooms.get("maxNumber"));
        info.addProperty("shareText", "快来放映厅和我一起看剧吧，房间号：" + room.get("roomId").getAsString());
        info.add("password", room.get("password"));
        return info;
    }

    /** Writes the room's entries to its IM room, as the backend does on every change. */
    private static void publish(ApiServer server, JsonObject room) {
        String roomId = room.get("roomId").getAsString();
        ImServer.room(roomId);
        JsonArray list = new JsonArray();
        for (JsonElement id : room.getAsJsonArray("members")) {
            JsonObject member = new JsonObject();
            JsonObject user;
            try {
                user = server.user(id.getAsInt());
            } catch (ApiServer.ApiError e) {
                continue;
            }
            member.add("userId", id);
            member.add("nickname", user.get("nickname"));
            member.add("avatar", user.get("avatar"));
            list.add(member);
        }
        ImServer.setEntry(roomId, "vodId", room.get("vodId").getAsString());
        ImServer.setEntry(roomId, "memberList", list.toString());
        ImServer.setEntry(roomId, "memberCount", String.valueOf(list.size()));
    }
}
