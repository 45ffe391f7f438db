/*
 * Stand-in server: one book's detail for a member ("books"), its read status, the wish list
 * ("favorites"), reading notes ("notes": who wrote how many on which book, a member's notes on a
 * book, one note, add, edit, delete) and posting tweets ("tweets", rows shaped like TweetList.Tweet).
 */
package com.selsatec.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.selsatec.stub.StandInServer.*;

final class BookNoteEndpoints {

    static void register(StandInServer srv) {
        // the member's record of the book; else another library's record of it, without that
        // member's own status, remark and visibility
        srv.on("QueryBookDetail", p -> {
            JsonObject found = null;
            for (JsonObject b : srv.table("books"))
                if (s(b, "isbn").equals(p.get("isbn"))) {
                    if (s(b, "userId").equals(p.get("uid")) && s(b, "memberId").equals(p.get("memberId"))) {
                        found = b;
                        break;
                    }
                    if (found == null) {
                        found = b.deepCopy();
                        found.addProperty("readStatus", "");
                        found.addProperty("remark", "");
                        found.addProperty("visible", "");
                    }
                }
            JsonObject reply = new JsonObject();
            if (found != null) reply.add("root", found);
            return reply;
        });
        // type 0 reading, 1 finished, 2 gave up, 3 back to unread
        srv.on("UpdateStatus", p -> {
            String type = p.getOrDefault("type", "");
            if (!type.matches("[0-3]")) return result(false, "阅读状态不正确");
            JsonObject b = memberBook(srv, p.get("uid"), p.get("memberId"), p.get("isbn"));
            if (b == null) return result(false, "图书馆中没有这本书");
            b.addProperty("readStatus", type.equals("3") ? "" : type);
            b.addProperty("readDate", type.equals("1") || type.equals("2") ? now().substring(0, 10) : "");
            return result(true, "阅读状态已更新");
        });
        // the book and the wish: one row with the book's fields and the wish's
        srv.on("AddFavoriteBook", p -> {
            JsonObject book = JsonParser.parseString(p.getOrDefault("book", "{}")).getAsJsonObject();
            JsonObject fav = JsonParser.parseString(p.getOrDefault("favoriteBook", "{}")).getAsJsonObject();
            if (s(fav, "memberId").isEmpty() || s(fav, "bookIsbn").isEmpty())
                return result(false, "书本ISBN号为空");
            for (JsonObject f : srv.table("favorites"))
                if (s(f, "userId").equals(s(fav, "userId")) && s(f, "memberId").equals(s(fav, "memberId"))
                        && s(f, "bookIsbn").equals(s(fav, "bookIsbn")))
                    return result(false, "这本书已在心愿单中");
            JsonObject row = new JsonObject();
            for (Map.Entry<String, JsonElement> e : book.entrySet()) row.add(e.getKey(), e.getValue());
            for (Map.Entry<String, JsonElement> e : fav.entrySet()) row.add(e.getKey(), e.getValue());
            row.addProperty("isbn", s(fav, "bookIsbn"));
            srv.insert("favorites", row);
            return result(true, "已加入心愿单");
        });
        // a tweet as TweetList.Tweet has it, stamped with id, time, member and zero counts
        srv.on("AddTweet", p -> {
            JsonObject t = JsonParser.parseString(p.getOrDefault("tweet", "{}")).getAsJsonObject();
            JsonObject m = member(srv, s(t, "memberId"));
            if (m == null) return result(false, "成员不存在");
            t.addProperty("id", srv.nextId("tweets", "id"));
            t.addProperty("memberName", s(m, "name"));
            t.addProperty("memberFace", s(m, "photo"));
            t.addProperty("tweetPubTime", now());
            t.addProperty("commentCount", "0");
            t.addProperty("likeCount", "0");
            srv.insert("tweets", t);
            return result(true, "发表成功");
        });
        // the members who wrote notes on a book, with their counts, 20 a page (pageIndex from 1)
        srv.on("QueryBookNoteInfoByBook", p -> {
            List<JsonObject> rows = noteInfos(srv, "memberId", n -> s(n, "bookIsbn").equals(p.get("isbn")));
            int from = (Integer.parseInt(p.getOrDefault("pageIndex", "1")) - 1) * 20;
            return root(rows.subList(Math.min(from, rows.size()), Math.min(from + 20, rows.size())));
        });
        // the books a member wrote notes on, with their counts
        srv.on("QueryBookNoteInfo", p -> root(noteInfos(srv, "bookIsbn",
                n -> s(n, "userId").equals(p.get("uid")) && s(n, "memberId").equals(p.get("memberId")))));
        // a member's notes on a book, newest first (public or not: the app filters)
        srv.on("QueryBookNotes", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject n : srv.table("notes"))
                if (s(n, "userId").equals(p.get("uid")) && s(n, "memberId").equals(p.get("memberId"))
                        && s(n, "bookIsbn").equals(p.get("isbn")))
                    rows.add(0, n);
            return root(rows);
        });
        srv.on("QueryNoteById", p -> {
            JsonObject reply = new JsonObject();
            JsonObject n = note(srv, p.get("noteId"));
            if (n != null) reply.add("root", n);
            return reply;
        });
        srv.on("AddNote", p -> {
            JsonObject n = JsonParser.parseString(p.getOrDefault("note", "{}")).getAsJsonObject();
            if (s(n, "memberId").isEmpty() || s(n, "bookIsbn").isEmpty())
                return result(false, "笔记信息不完整");
            n.addProperty("noteId", srv.nextId("notes", "noteId"));
            n.addProperty("noteTime", now());
            srv.insert("notes", n);
            return result(true, "保存成功");
        });
        srv.on("UpdateNote", p -> {
            JsonObject edited = JsonParser.parseString(p.getOrDefault("note", "{}")).getAsJsonObject();
            JsonObject n = note(srv, s(edited, "noteId"));
            if (n == null) return result(false, "笔记不存在");
            for (String f : new String[] {"bookChapter", "bookPage", "content", "isPublic"})
                n.addProperty(f, s(edited, f));
            return result(true, "保存成功");
        });
        srv.on("DeleteNote", p -> {
            JsonObject n = note(srv, p.get("noteId"));
            if (n == null) return result(false, "笔记不存在");
            srv.delete("notes", n);
            return result(true, "删除成功");
        });
    }

    /** Notes grouped by key (memberId or bookIsbn): member, book and count per group. */
    private static List<JsonObject> noteInfos(StandInServer srv, String key,
            Predicate<JsonObject> which) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject n : srv.table("notes")) {
            if (!which.test(n)) continue;
            JsonObject g = groups.get(s(n, key));
            if (g == null) {
                g = new JsonObject();
                JsonObject m = member(srv, s(n, "memberId"));
                g.addProperty("uid", s(n, "userId"));
                g.addProperty("memberId", s(n, "memberId"));
                g.addProperty("memberName", m == null ? s(n, "memberName") : s(m, "name"));
                g.addProperty("memberPhoto", m == null ? "" : s(m, "photo"));
                g.addProperty("isbn", s(n, "bookIsbn"));
                g.addProperty("name", s(n, "bookName"));
                JsonObject b = book(srv, s(n, "bookIsbn"));
                g.addProperty("author", b == null ? "" : s(b, "author"));
                g.addProperty("image", b == null ? "" : s(b, "imgUrl"));
                g.addProperty("count", "0");
                groups.put(s(n, key), g);
            }
            g.addProperty("count", String.valueOf(Integer.parseInt(s(g, "count")) + 1));
        }
        return new ArrayList<>(groups.values());
    }

    private static JsonObject memberBook(StandInServer srv, String uid, String memberId, String isbn) {
        for (JsonObject b : srv.table("books"))
            if (s(b, "userId").equals(uid) && s(b, "memberId").equals(memberId) && s(b, "isbn").equals(isbn))
                return b;
        return null;
    }

    /** A library's record of the book, else the book service's entry (author and image as the app has them). */
    private static JsonObject book(StandInServer srv, String isbn) {
        for (JsonObject b : srv.table("books"))
            if (s(b, "isbn").equals(isbn)) return b;
        for (JsonObject c : srv.table("catalogue"))
            if (s(c, "isbn13").equals(isbn)) {
                JsonObject b = new JsonObject();
                b.addProperty("author", String.join(",", new Gson().fromJson(c.get("author"),
                        String[].class)));
                b.addProperty("imgUrl", s(c, "image"));
                return b;
            }
        return null;
    }

    private static JsonObject member(StandInServer srv, String memberId) {
        for (JsonObject m : srv.table("members"))
            if (s(m, "memberid").equals(memberId)) return m;
        return null;
    }

    private static JsonObject note(StandInServer srv, String noteId) {
        for (JsonObject n : srv.table("notes"))
            if (s(n, "noteId").equals(noteId)) return n;
        return null;
    }
}
