/*
 * Stand-in server: the home page and the library lists. Every count and list is computed from the
 * books and favorites the stand-in holds for the account (userId) and member (memberId), so a
 * book added, deleted or changed shows at once.
 */
package com.selsatec.stub;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.selsatec.stub.StandInServer.*;

final class HomeEndpoints {

    static void register(StandInServer srv) {
        // 分类统计: the member's count, the account's total and one row per category
        // (of the member, or of the whole account when memberId is empty)
        srv.on("CateStat", p -> {
            List<JsonObject> rows = new ArrayList<>();
            List<JsonObject> all = books(srv, p.get("uid"), "");
            List<JsonObject> mine = books(srv, p.get("uid"), p.get("memberId"));
            if (!empty(p.get("memberId"))) rows.add(stat("我的藏书", mine.size()));
            rows.add(stat("藏书总量", all.size()));
            Map<String, Integer> cates = new LinkedHashMap<>();
            for (JsonObject b : mine)
                if (!s(b, "category").isEmpty()) cates.merge(s(b, "category"), 1, Integer::sum);
            cates.forEach((label, n) -> rows.add(stat(label, n)));
            return root(rows);
        });
        // 读书统计: reading, read (finished or given up) and wish-list counts of a member
        srv.on("ReadStat", p -> {
            List<JsonObject> mine = books(srv, p.get("uid"), p.get("memberId"));
            return root(List.of(stat("在读", byStatus(mine, "0").size()),
                    stat("已读", byStatus(mine, "1,2").size()),
                    stat("心愿单", favorites(srv, p.get("uid"), p.get("memberId")).size())));
        });
        // 购书统计: books bought this month and this year
        srv.on("BuyStat", p -> {
            List<JsonObject> mine = books(srv, p.get("uid"), p.get("memberId"));
            return root(List.of(stat("本月入库", since(mine, "buyDate", "0").size()),
                    stat("本年入库", since(mine, "buyDate", "1").size())));
        });
        srv.on("QueryBooksByCate", p -> {
            List<JsonObject> rows = books(srv, p.get("uid"), "uid".equals(p.get("type")) ? "" : p.get("memberId"));
            String cate = p.get("category");
            if (cate.equals("藏书") || cate.equals("总藏书")) return root(rows);
            rows.removeIf(b -> !s(b, "category").equals(cate));
            return root(rows);
        });
        srv.on("QueryBooksByReadStatus", p ->
                root(byStatus(books(srv, p.get("uid"), p.get("memberId")), p.get("readStatus"))));
        // read books of a period: 0 this month, 1 this year, 2 all
        srv.on("QueryBooksByStatisticsStatus", p ->
                root(since(byStatus(books(srv, p.get("uid"), p.get("memberId")), p.get("readStatus")),
                        "readDate", p.get("period"))));
        srv.on("QueryBookBuyedList", p ->
                root(since(books(srv, p.get("uid"), p.get("memberId")), "buyDate", p.get("period"))));
        srv.on("QueryFavoriteBooks", p -> root(favorites(srv, p.get("uid"), p.get("memberId"))));
        // deletes the book (every copy of that isbn) from the account
        srv.on("DeleteBook", p -> {
            boolean found = false;
            for (JsonObject b : books(srv, p.get("uid"), ""))
                if (s(b, "isbn").equals(p.get("isbn"))) {
                    srv.delete("books", b);
                    found = true;
                }
            return result(found, found ? "删除成功" : "没有这本书");
        });
        srv.on("DeleteFavoriteBook", p -> {
            boolean found = false;
            for (JsonObject f : srv.table("favorites"))
                if (mine(f, p.get("uid"), p.get("memberId")) && isbn(f).equals(p.get("isbn"))) {
                    srv.delete("favorites", f);
                    found = true;
                }
            return result(found, found ? "已从心愿单移除" : "心愿单中没有这本书");
        });
        // library name and motto of an account: the saved user
        srv.on("UpdateUserInfo", p -> {
            JsonObject reply = new JsonObject();
            JsonObject user = new JsonObject();
            for (JsonObject u : srv.table("users"))
                if (s(u, "uid").equals(p.get("uid"))) {
                    if (p.containsKey("libname")) u.addProperty("libname", p.get("libname"));
                    if (p.containsKey("libmotto")) u.addProperty("libmotto", p.get("libmotto"));
                    user = u.deepCopy();
                }
            reply.add("user", user);
            return reply;
        });
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    /** A row of the account, and of the member unless memberId is empty. */
    private static boolean mine(JsonObject row, String uid, String memberId) {
        return s(row, "userId").equals(uid) && (empty(memberId) || s(row, "memberId").equals(memberId));
    }

    private static List<JsonObject> books(StandInServer srv, String uid, String memberId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : srv.table("books"))
            if (mine(b, uid, memberId)) rows.add(b);
        return rows;
    }

    /** The isbn of a wish-list row (sent as the FavoriteBook's bookIsbn). */
    private static String isbn(JsonObject f) {
        return s(f, "isbn").isEmpty() ? s(f, "bookIsbn") : s(f, "isbn");
    }

    /**
     * The member's wish-list books: its own copy when it holds one, else the book kept with the
     * wish, else any copy of that isbn the stand-in holds.
     */
    private static List<JsonObject> favorites(StandInServer srv, String uid, String memberId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : srv.table("favorites"))
            if (mine(f, uid, memberId)) {
                JsonObject book = f.has("book") && f.get("book").isJsonObject() ? f.getAsJsonObject("book") : f;
                if (!book.has("name"))
                    for (JsonObject b : srv.table("books"))
                        if (s(b, "isbn").equals(isbn(f))) book = b;
                for (JsonObject b : books(srv, uid, memberId))
                    if (s(b, "isbn").equals(isbn(f))) book = b;
                book = book.deepCopy();
                book.addProperty("isbn", isbn(f));
                rows.add(book);
            }
        return rows;
    }

    /** Books whose readStatus is one of the comma-separated codes. */
    private static List<JsonObject> byStatus(List<JsonObject> rows, String codes) {
        List<String> wanted = Arrays.asList(codes.split(","));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : rows)
            if (!s(b, "readStatus").isEmpty() && wanted.contains(s(b, "readStatus"))) out.add(b);
        return out;
    }

    /** Books whose date column falls in this month ("0"), this year ("1") or any time ("2"). */
    private static List<JsonObject> since(List<JsonObject> rows, String column, String period) {
        String today = LocalDate.now().toString();
        String prefix = "0".equals(period) ? today.substring(0, 7) : "1".equals(period) ? today.substring(0, 4) : "";
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : rows)
            if (!s(b, column).isEmpty() && s(b, column).startsWith(prefix)) out.add(b);
        return out;
    }

    private static JsonObject stat(String label, int value) {
        JsonObject o = new JsonObject();
        o.addProperty("label", label);
        o.addProperty("value", String.valueOf(value));
        return o;
    }
}
