// Part of the API stand-in server (see ApiServer): the endpoints the review screens and the video
// detail page call, on the "comments" and "videos" keys of api-data.json.
package com.lanlatra.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Registers handlers that read and change the "comments" list and "videos" array of server.data in
 * place, so edits last only as long as that data object. Each stored review holds member ids in
 * likedBy and a nested replies array; commentOut and replyOut turn them into responses, looking up
 * the author through server.user and setting likeStatus to 0 when optionalUser finds no caller.
 * The list routes order entries with sorted(), where hot means most likes first, and then page
 * them. reply() writes a commentId onto the reply it finds, and reply/delete relies on that to
 * reach the parent review. commentScore is the mean rounded to one decimal, so scores 4 and 5 give
 * round(9 * 10 / 2) / 10.0 = 4.5.
 */
final class CommentEndpoints {
    static void register(ApiServer server) {
        CommentEndpoints c = new CommentEndpoints(server);
        server.route("video/detail", r -> c.videoDetail(ApiServer.intParam(r, "vodId")));
        server.route("comment/list", r -> {
            JsonObject me = c.optionalUser(r);
            JsonArray sorted = new JsonArray();
            c.sorted(c.commentsOf(ApiServer.intParam(r, "vodId")), "2".equals(r.param("order")))
                    .forEach(o -> sorted.add(c.commentOut(o, me)));
            return ApiServer.page(sorted, ApiServer.intParam(r, "pageIndex"), ApiServer.intParam(r, "pageSize"));
        });
        server.route("comment/mine", r -> {
            JsonObject me = server.currentUser(r);
            JsonObject own = c.ownComment(ApiServer.intParam(r, "vodId"), id(me));
            return own == null ? null : c.commentOut(own, me);
        });
        server.route("comment/publish", r -> c.publish(r, server.currentUser(r)));
        server.route("comment/delete", r -> {
            JsonObject comment = c.own(c.comment(ApiServer.intParam(r, "id")), server.currentUser(r));
            c.comments().remove(comment);
            return null;
        });
        server.route("comment/like", r -> c.like(c.comment(ApiServer.intParam(r, "id")), server.currentUser(r), r));
        server.route("comment/reply", r -> {
            JsonObject me = server.currentUser(r);
            JsonObject comment = c.comment(ApiServer.intParam(r, "commentId"));
            String content = r.param("content");
            if (content == null || content.trim().isEmpty()) throw new ApiServer.ApiError(400, "回复内容不能为空");
            int replyId = ApiServer.intParam(r, "replyId");
            if (replyId != 0) c.reply(replyId);
            JsonObject reply = new JsonObject();
            reply.addProperty("id", c.nextReplyId());
            reply.addProperty("memberId", id(me));
            reply.addProperty("content", content);
            reply.addProperty("createTime", System.currentTimeMillis() / 1000);
            reply.addProperty("replyId", replyId);
            reply.add("likedBy", new JsonArray());
            comment.getAsJsonArray("replies").add(reply);
            return null;
        });
        server.route("comment/reply/like", r -> c.like(c.reply(ApiServer.intParam(r, "id")), server.currentUser(r), r));
        server.route("comment/reply/delete", r -> {
            JsonObject reply = c.own(c.reply(ApiServer.intParam(r, "id")), server.currentUser(r));
            c.comment(reply.get("commentId").getAsInt()).getAsJsonArray("replies").remove(reply);
            return null;
        });
        server.route("comment/replies", r -> {
            JsonObject me = c.optionalUser(r);
            JsonObject comment = c.comment(ApiServer.intParam(r, "commentId"));
            JsonArray out = new JsonArray();
            c.sorted(comment.getAsJsonArray("replies"), ApiServer.intParam(r, "order") == 2)
                    .forEach(o -> out.add(c.replyOut(comment, o, me)));
            return ApiServer.page(out, ApiServer.intParam(r, "pageIndex"), ApiServer.intParam(r, "pageSize"));
        });
        server.route("comment/member", r -> {
            JsonObject user = server.user(ApiServer.intParam(r, "memberId"));
            JsonObject info = new JsonObject();
            info.add("memberId", user.get("id"));
            info.add("nickname", user.get("nickname"));
            info.add("avatar", user.get("avatar"));
            return info;
        });
        server.route("comment/member/list", r -> {
            JsonObject me = c.optionalUser(r);
            int memberId = ApiServer.intParam(r, "memberId");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : c.comments()) {
                if (e.getAsJsonObject().get("memberId").getAsInt() == memberId) mine.add(e.getAsJsonObject());
            }
            JsonArray out = new JsonArray();
            for (JsonObject o : c.sorted(mine, false)) {
                JsonObject item = c.commentOut(o, me);
                JsonObject video = c.video(o.get("vodId").getAsInt());
                item.add("vodId", video.get("id"));
                item.add("vodName", video.get("vodName"));
                item.add("cover", video.get("coverUrl"));
                out.add(item);
            }
            return ApiServer.page(out, ApiServer.intParam(r, "pageIndex"), ApiServer.intParam(r, "pageSize"));
        });
    }

    private final ApiServer server;

    private CommentEndpoints(ApiServer server) {
        this.server = server;
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private JsonArray comments() {
        return server.data.getAsJsonObject("comments").getAsJsonArray("list");
    }

    private JsonObject optionalUser(ApiServer.Request r) {
        try {
            return server.currentUser(r);
        } catch (ApiServer.ApiError e) {
            return null;
        }
    }

    private JsonObject video(int vodId) throws ApiServer.ApiError {
        for (JsonElement e : server.data.getAsJsonArray("videos")) {
            if (id(e.getAsJsonObject()) == vodId) return e.getAsJsonObject();
        }
        throw new ApiServer.ApiError(404, "视频不存在");
    }

    private JsonObject videoDetail(int vodId) throws ApiServer.ApiError {
        JsonObject detail = video(vodId).deepCopy();
        List<JsonObject> list = commentsOf(vodId);
        double sum = 0;
        for (JsonObject o : list) sum += o.get("score").getAsDouble();
        detail.addProperty("commentScore", list.isEmpty() ? 0 : Math.round(sum * 10 / list.size()) / 10.0);
        return detail;
    }

    private List<JsonObject> commentsOf(int vodId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : comments()) {
            if (e.getAsJsonObject().get("vodId").getAsInt() == vodId) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** Hot: most likes first; otherwise (and among equal likes) newest first. */
    private List<JsonObject> sorted(Iterable<? extends JsonElement> items, boolean hot) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items) list.add(e.getAsJsonObject());
        Comparator<JsonObject> newest = Comparator.comparingLong((JsonObject o) -> o.get("createTime").getAsLong())
                .thenComparingInt(CommentEndpoints::id).reversed();
        list.sort(hot ? Comparator.comparingInt((JsonObject o) -> -o.getAsJsonArray("likedBy").size()).thenComparing(newest) : newest);
        return list;
    }

    private JsonObject comment(int id) throws ApiServer.ApiError {
        for (JsonElement e : comments()) {
            if (id(e.getAsJsonObject()) == id) return e.getAsJsonObject();
        }
        throw new ApiServer.ApiError(404, "影评不存在");
    }

    private JsonObject reply(int id) throws ApiServer.ApiError {
        for (JsonElement e : comments()) {
            for (JsonElement r : e.getAsJsonObject().getAsJsonArray("replies")) {
                if (id(r.getAsJsonObject()) == id) {
                    r.getAsJsonObject().add("commentId", e.getAsJsonObject().get("id"));
                    return r.getAsJsonObject();
                }
            }
        }
        throw new ApiServer.ApiError(404, "回复不存在");
    }

    private int nextReplyId() {
        int max = 0;
        for (JsonElement e : comments()) {
            for (JsonElement r : e.getAsJsonObject().getAsJsonArray("replies")) max = Math.max(max, id(r.getAsJsonObject()));
        }
        return max + 1;
    }

    private JsonObject ownComment(int vodId, int memberId) {
        for (JsonObject o : commentsOf(vodId)) {
            if (o.get("memberId").getAsInt() == memberId) return o;
        }
        return null;
    }

    private JsonObject own(JsonObject item, JsonObject me) throws ApiServer.ApiError {
        if (item.get("memberId").getAsInt() != id(me)) throw new ApiServer.ApiError(403, "只能删除自己的内容");
        return item;
    }

    /** type 1 likes, 2 cancels. */
    private Object like(JsonObject item, JsonObject me, ApiServer.Request r) throws ApiServer.ApiError {
        JsonArray likedBy = item.getAsJsonArray("likedBy");
        JsonPrimitive memberId = new JsonPrimitive(id(me));
        likedBy.remove(memberId);
        if (ApiServer.intParam(r, "type") == 1) likedBy.add(memberId);
        return null;
    }

    /** One review per member and video: publishing again edits it. */
    private Object publish(ApiServer.Request r, JsonObject me) throws ApiServer.ApiError {
        int vodId = ApiServer.intParam(r, "vodId");
        video(vodId);
        float score = Float.parseFloat(r.param("score"));
        if (score <= 0) throw new ApiServer.ApiError(400, "请先评分");
        int id = ApiServer.intParam(r, "id");
        JsonObject comment = id != 0 ? own(comment(id), me) : ownComment(vodId, id(me));
        if (comment == null) {
            int max = 0;
            for (JsonElement e : comments()) max = Math.max(max, id(e.getAsJsonObject()));
            comment = new JsonObject();
            comment.addProperty("id", max + 1);
            comment.addProperty("vodId", vodId);
            comment.addProperty("memberId", id(me));
            comment.add("likedBy", new JsonArray());
            comment.add("replies", new JsonArray());
            comments().add(comment);
        }
        comment.addProperty("score", score);
        comment.addProperty("content", r.param("content") == null ? "" : r.param("content"));
        comment.addProperty("createTime", System.currentTimeMillis() / 1000);
        return commentOut(comment, me);
    }

    private void author(JsonObject out, int memberId) throws ApiServer.ApiError {
        JsonObject user = server.user(memberId);
        out.addProperty("memberId", memberId);
        out.add("nickname", user.get("nickname"));
        out.add("avatar", user.get("avatar"));
    }

    private static void likes(JsonObject out, JsonObject item, JsonObject me) {
        JsonArray likedBy = item.getAsJsonArray("likedBy");
        out.addProperty("likeCount", likedBy.size());
        out.addProperty("likeStatus", me != null && likedBy.contains(new JsonPrimitive(id(me))) ? 1 : 0);
    }

    /** A review as the app reads it, with its first two replies as a preview. */
    private JsonObject commentOut(JsonObject o, JsonObject me) {
        try {
            JsonObject out = new JsonObject();
            out.add("id", o.get("id"));
            author(out, o.get("memberId").getAsInt());
            out.add("content", o.get("content"));
            out.add("score", o.get("score"));
            out.add("createTime", o.get("createTime"));
            likes(out, o, me);
            JsonArray replies = o.getAsJsonArray("replies");
            out.addProperty("replyCount", replies.size());
            JsonArray preview = new JsonArray();
            for (int i = 0; i < Math.min(2, replies.size()); i++) preview.add(replyOut(o, replies.get(i).getAsJsonObject(), me));
            out.add("replies", preview);
            return out;
        } catch (ApiServer.ApiError e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject replyOut(JsonObject comment, JsonObject o, JsonObject me) {
        try {
            JsonObject out = new JsonObject();
            out.add("id", o.get("id"));
            out.add("commentId", comment.get("id"));
            author(out, o.get("memberId").getAsInt());
            out.add("content", o.get("content"));
            out.add("createTime", o.get("createTime"));
            likes(out, o, me);
            int replyId = o.get("replyId").getAsInt();
            if (replyId != 0) {
                for (JsonElement r : comment.getAsJsonArray("replies")) {
                    if (id(r.getAsJsonObject()) == replyId) {
                        out.add("replyNickname", server.user(r.getAsJsonObject().get("memberId").getAsInt()).get("nickname"));
                    }
                }
            }
            return out;
        } catch (ApiServer.ApiError e) {
            throw new IllegalStateException(e);
        }
    }
}
