/*
 * Stand-in server: friend relations between members (status 0 waiting, 1 accepted, 2 rejected),
 * following public libraries, the pending-request count and a member's counts.
 */
package com.selsatec.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.selsatec.stub.StandInServer.*;

final class FriendEndpoints {

    static void register(StandInServer srv) {
        // the member's relations; type "0" = friend requests only (no public library on either side), newest first
        srv.on("QueryFriends", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : srv.table("friends"))
                if (involves(f, p.get("memberId")) && (!"0".equals(p.get("type"))
                        || !isPublic(srv, s(f, "srcMemberId")) && !isPublic(srv, s(f, "tgtMemberId"))))
                    rows.add("0".equals(p.get("type")) ? 0 : rows.size(), relation(srv, f));
            return root(rows);
        });
        // requests waiting for the member's answer, as QueryFriends with type "0" lists them
        srv.on("QueryMessageCount", p -> {
            JsonObject o = new JsonObject();
            o.addProperty("root", waiting(srv, p.get("memberId")));
            return o;
        });
        srv.on("QueryUserNotice", p -> {
            JsonObject n = new JsonObject();
            n.addProperty("newFansCount", String.valueOf(waiting(srv, p.get("memberId"))));
            JsonObject o = new JsonObject();
            o.add("notice", n);
            return o;
        });
        // a request to a member, or at once a follow of a public library
        srv.on("SendFriendRequest", p -> {
            JsonObject tgt = member(srv, p.get("tgtMemberId"));
            if (tgt == null || p.get("tgtMemberId").equals(p.get("memberId")))
                return result(false, "没有该成员");
            JsonObject f = find(srv, p.get("memberId"), p.get("tgtMemberId"));
            if (f != null && "1".equals(s(f, "status")))
                return result(false, "已经是好友");
            if (f != null)
                srv.delete("friends", f);
            boolean follow = "1".equals(s(tgt, "isPublic"));
            JsonObject row = new JsonObject();
            row.addProperty("srcUid", p.get("uid"));
            row.addProperty("srcMemberId", p.get("memberId"));
            row.addProperty("tgtUid", s(tgt, "uid"));
            row.addProperty("tgtMemberId", p.get("tgtMemberId"));
            row.addProperty("status", follow ? "1" : "0");
            row.addProperty("addDate", now());
            srv.insert("friends", row);
            return result(true, follow ? "关注成功" : "好友请求已发送");
        });
        srv.on("AcceptFriendRequest", p -> answer(srv, p, "1", "已添加为好友"));
        srv.on("RejectFriendRequest", p -> answer(srv, p, "2", "已拒绝"));
        srv.on("DeleteFriend", p -> {
            JsonObject f = find(srv, p.get("memberId"), p.get("tgtMemberId"));
            if (f == null)
                return result(false, "删除失败");
            srv.delete("friends", f);
            return result(true, "删除成功");
        });
        // members whose name or library name holds the keyword, with their relation to the member
        srv.on("SearchFriends", p -> {
            List<JsonObject> rows = new ArrayList<>();
            String key = p.getOrDefault("keyword", "");
            for (JsonObject m : srv.table("members"))
                if (!key.isEmpty() && (s(m, "name").contains(key) || s(m, "libname").contains(key)))
                    candidate(srv, p.get("memberId"), m, rows);
            return root(rows);
        });
        // the public libraries, with the member's relation to each
        srv.on("QueryPublic", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : srv.table("members"))
                if ("1".equals(s(m, "isPublic")))
                    candidate(srv, p.get("memberId"), m, rows);
            return root(rows);
        });
        // a member's counts
        srv.on("QueryUserInfo", p -> {
            String id = p.get("memberId");
            int friends = 0, publics = 0, read = 0, reading = 0;
            for (JsonObject f : srv.table("friends"))
                if (involves(f, id) && "1".equals(s(f, "status"))) {
                    String other = id.equals(s(f, "srcMemberId")) ? s(f, "tgtMemberId") : s(f, "srcMemberId");
                    if (isPublic(srv, other)) publics++; else friends++;
                }
            for (JsonObject b : srv.table("books"))
                if (id.equals(owner(b))) {
                    if ("0".equals(s(b, "readStatus"))) reading++;
                    if ("1".equals(s(b, "readStatus")) || "2".equals(s(b, "readStatus"))) read++;
                }
            JsonObject info = new JsonObject();
            info.addProperty("tweetCount", String.valueOf(count(srv, "tweets", id)));
            info.addProperty("tweetCommentCount", String.valueOf(count(srv, "tweetComments", id)));
            info.addProperty("tweetLikeCount", String.valueOf(count(srv, "tweetLikes", id)));
            info.addProperty("noteCount", String.valueOf(count(srv, "notes", id)));
            info.addProperty("readedCount", String.valueOf(read));
            info.addProperty("readingCount", String.valueOf(reading));
            info.addProperty("favoriteCount", String.valueOf(count(srv, "favorites", id)));
            info.addProperty("friendCount", String.valueOf(friends));
            info.addProperty("publicCount", String.valueOf(publics));
            JsonObject o = new JsonObject();
            o.add("root", info);
            return o;
        });
    }

    private static JsonObject answer(StandInServer srv, Map<String, String> p, String status, String msg) {
        for (JsonObject f : srv.table("friends"))
            if (s(f, "srcMemberId").equals(p.get("tgtMemberId")) && s(f, "tgtMemberId").equals(p.get("memberId"))
                    && "0".equals(s(f, "status"))) {
                f.addProperty("status", status);
                return result(true, msg);
            }
        return result(false, "没有该好友请求");
    }

    /** The member as the other side of a relation from memberId, status "-1" when there is none. */
    private static void candidate(StandInServer srv, String memberId, JsonObject m, List<JsonObject> rows) {
        if (s(m, "memberid").equals(memberId))
            return;
        JsonObject f = find(srv, memberId, s(m, "memberid"));
        JsonObject r = new JsonObject();
        r.add("srcMember", member(srv, memberId));
        r.add("tgtMember", m.deepCopy());
        r.addProperty("status", f == null ? "-1" : s(f, "status"));
        r.addProperty("addDate", f == null ? "" : s(f, "addDate"));
        rows.add(r);
    }

    private static JsonObject relation(StandInServer srv, JsonObject f) {
        JsonObject r = new JsonObject();
        r.add("srcMember", member(srv, s(f, "srcMemberId")));
        r.add("tgtMember", member(srv, s(f, "tgtMemberId")));
        r.addProperty("status", s(f, "status"));
        r.addProperty("addDate", s(f, "addDate"));
        return r;
    }

    private static int waiting(StandInServer srv, String memberId) {
        int n = 0;
        for (JsonObject f : srv.table("friends"))
            if (s(f, "tgtMemberId").equals(memberId) && "0".equals(s(f, "status"))
                    && !isPublic(srv, s(f, "srcMemberId")) && !isPublic(srv, memberId))
                n++;
        return n;
    }

    private static JsonObject find(StandInServer srv, String a, String b) {
        for (JsonObject f : srv.table("friends"))
            if (involves(f, a) && involves(f, b))
                return f;
        return null;
    }

    private static boolean involves(JsonObject f, String memberId) {
        return s(f, "srcMemberId").equals(memberId) || s(f, "tgtMemberId").equals(memberId);
    }

    private static JsonObject member(StandInServer srv, String memberId) {
        for (JsonObject m : srv.table("members"))
            if (s(m, "memberid").equals(memberId))
                return m.deepCopy();
        return null;
    }

    private static boolean isPublic(StandInServer srv, String memberId) {
        JsonObject m = member(srv, memberId);
        return m != null && "1".equals(s(m, "isPublic"));
    }

    private static String owner(JsonObject row) {
        return row.has("memberId") ? s(row, "memberId") : s(row, "memberid");
    }

    private static int count(StandInServer srv, String table, String memberId) {
        int n = 0;
        for (JsonObject row : srv.table(table))
            if (memberId.equals(owner(row)))
                n++;
        return n;
    }
}
