/*
 * Stand-in server: the rankings. Each row of the "ranks" table is one ranking of a source
 * ("0" network, "1" the libraries, "2" recommended): network and recommended rankings list
 * catalogue books by "isbns"; library rankings are counted from the books the libraries hold
 * ("by": "held" = most members holding it, "read" = most members who finished it).
 */
package com.selsatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.selsatec.stub.StandInServer.*;

final class RankEndpoints {

    static void register(StandInServer srv) {
        // the rankings to choose from (no books), all sources when rankSrc is empty
        srv.on("QueryRankTypes", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : ranks(srv, p.get("rankSrc"), p.get("rankIds")))
                rows.add(head(r));
            return root(rows);
        });
        // the chosen rankings of one source, each with its books
        srv.on("LatestRankBooks", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : ranks(srv, p.get("rankSrc"), p.get("rankIds"))) {
                JsonObject row = head(r);
                JsonArray books = new JsonArray();
                for (String isbn : isbns(srv, r)) {
                    JsonObject b = book(srv, isbn);
                    if (b == null) continue;
                    b.addProperty("batchName", s(r, "batchName"));
                    books.add(b);
                }
                row.add("rankBookList", books);
                rows.add(row);
            }
            return root(rows);
        });
    }

    /** The rankings of a source ("" = all) whose ids are in the comma list ("" = all), by orderId. */
    private static List<JsonObject> ranks(StandInServer srv, String src, String ids) {
        List<String> wanted = ids == null || ids.isEmpty() ? null : Arrays.asList(ids.replace(" ", "").split(","));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : srv.table("ranks"))
            if ((src == null || src.isEmpty() || s(r, "rankSrc").equals(src))
                    && (wanted == null || wanted.contains(s(r, "rankId"))))
                rows.add(r);
        rows.sort(Comparator.comparingInt(r -> Integer.parseInt(s(r, "orderId"))));
        return rows;
    }

    private static JsonObject head(JsonObject r) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"rankId", "rankSrc", "orderId", "rankTitle", "rankImage", "rankIntroduction"})
            o.addProperty(k, s(r, k));
        return o;
    }

    /** The ranking's books: listed, or counted over the libraries' books, most first. */
    private static List<String> isbns(StandInServer srv, JsonObject r) {
        List<String> list = new ArrayList<>();
        if (r.has("isbns")) {
            for (JsonElement e : r.getAsJsonArray("isbns")) list.add(e.getAsString());
            return list;
        }
        Map<String, Integer> count = new LinkedHashMap<>();
        for (JsonObject b : srv.table("books"))
            if (s(r, "by").equals("held") || s(b, "readStatus").equals("1") || s(b, "readStatus").equals("2"))
                count.merge(s(b, "isbn"), 1, Integer::sum);
        list.addAll(count.keySet());
        list.sort((a, b) -> count.get(b) - count.get(a));
        return list.subList(0, Math.min(10, list.size()));
    }

    /** A ranking book from the catalogue, else from a library's copy; null when neither has it. */
    private static JsonObject book(StandInServer srv, String isbn) {
        JsonObject o = new JsonObject();
        for (JsonObject c : srv.table("catalogue"))
            if (s(c, "isbn13").equals(isbn)) {
                o.addProperty("isbn", isbn);
                o.addProperty("name", s(c, "title"));
                o.addProperty("author", c.getAsJsonArray("author").size() > 0
                        ? c.getAsJsonArray("author").get(0).getAsString() : "");
                o.addProperty("imgUrl", s(c, "image"));
                o.addProperty("grade", s(c.getAsJsonObject("rating"), "average"));
                o.addProperty("pubDate", s(c, "pubdate"));
                o.addProperty("pageCount", s(c, "pages"));
                o.addProperty("content", s(c, "summary"));
                o.addProperty("introduction", s(c, "author_intro"));
                return o;
            }
        for (JsonObject b : srv.table("books"))
            if (s(b, "isbn").equals(isbn)) {
                for (String k : new String[] {"isbn", "name", "author", "imgUrl", "grade", "pubDate", "pageCount",
                        "content", "introduction"})
                    o.addProperty(k, s(b, k));
                return o;
            }
        return null;
    }
}
