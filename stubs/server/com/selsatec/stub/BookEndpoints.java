/*
 * Stand-in server: the book-metadata service (Douban's /v2/book/isbn/<isbn> and /v2/book/search,
 * from the "catalogue" table), adding books to a member's library ("books"), updating a library
 * record's fields, a record's further details, and comments per ISBN ("comments").
 */
package com.selsatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.selsatec.stub.StandInServer.*;

final class BookEndpoints {

    static void register(StandInServer srv) {
        // a book by ISBN-13 or ISBN-10; an unknown one answers 404, as the service does
        srv.on("/v2/book/isbn/", p -> {
            String isbn = p.get("_path").substring("/v2/book/isbn/".length());
            for (JsonObject b : srv.table("catalogue"))
                if (s(b, "isbn13").equals(isbn) || s(b, "isbn10").equals(isbn))
                    return b;
            return 404;
        });
        // keyword search over title, author, publisher and tags; start is 0-based
        srv.on("/v2/book/search", p -> {
            String q = p.getOrDefault("q", "");
            int start = Integer.parseInt(p.getOrDefault("start", "0"));
            int count = Integer.parseInt(p.getOrDefault("count", "20"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject b : srv.table("catalogue"))
                if (!q.isEmpty() && (s(b, "title").contains(q) || s(b, "publisher").contains(q)
                        || b.get("author").toString().contains(q) || b.get("tags").toString().contains(q)))
                    found.add(b);
            JsonObject reply = new JsonObject();
            reply.addProperty("start", start);
            reply.addProperty("count", count);
            reply.addProperty("total", found.size());
            reply.add("books", root(found.subList(Math.min(start, found.size()),
                    Math.min(start + count, found.size()))).get("root"));
            return reply;
        });
        srv.on("AddBook", p -> addBook(srv, p));
        srv.on("AddBookManual", p -> addBook(srv, p));
        // sets the given fields ({"remark":..}, {"category":..}, {"book_visible":..}) on the
        // account's records of the book
        srv.on("UpdateBookLibInfoFiled", p -> {
            JsonObject fileds = JsonParser.parseString(p.getOrDefault("fileds", "{}")).getAsJsonObject();
            int n = 0;
            for (JsonObject b : srv.table("books"))
                if (s(b, "userId").equals(p.get("uid")) && s(b, "isbn").equals(p.get("isbn"))) {
                    for (Map.Entry<String, JsonElement> f : fileds.entrySet())
                        b.add(f.getKey().equals("book_visible") ? "visible" : f.getKey(), f.getValue());
                    n++;
                }
            return n > 0 ? result(true, "修改成功") : result(false, "图书馆中没有这本书");
        });
        // the member's record of the book, with the buying member's name
        srv.on("QueryBookLibInfoByIsbn", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : srv.table("books"))
                if (s(b, "userId").equals(p.get("uid")) && s(b, "memberId").equals(p.get("memberId"))
                        && s(b, "isbn").equals(p.get("isbn"))) {
                    JsonObject r = b.deepCopy();
                    for (JsonObject m : srv.table("members"))
                        if (s(m, "memberid").equals(s(b, "buyMember")))
                            r.addProperty("memberName", s(m, "name"));
                    rows.add(r);
                }
            return root(rows);
        });
        // a book's comments, newest first, one page (pageIndex from 1)
        srv.on("QueryCommentByIsbn", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : srv.table("comments"))
                if (s(c, "bookIsbn").equals(p.get("isbn")))
                    rows.add(0, c);
            int size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
            int from = (Integer.parseInt(p.getOrDefault("pageIndex", "1")) - 1) * size;
            return root(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
        });
        srv.on("AddComment", p -> {
            JsonObject c = JsonParser.parseString(p.getOrDefault("comment", "{}")).getAsJsonObject();
            if (s(c, "bookIsbn").isEmpty() || s(c, "commentContent").trim().isEmpty())
                return result(false, "评论内容不能为空");
            c.addProperty("oid", srv.nextId("comments", "oid"));
            srv.insert("comments", c);
            return result(true, "评论成功");
        });
    }

    /** Stores the book in the member's library: the book's fields and the record's, one row. */
    private static JsonObject addBook(StandInServer srv, Map<String, String> p) {
        JsonObject book = JsonParser.parseString(p.getOrDefault("book", "{}")).getAsJsonObject();
        JsonObject info = JsonParser.parseString(p.getOrDefault("bookLibInfo", "{}")).getAsJsonObject();
        String memberId = p.getOrDefault("memberId", "");
        if (s(info, "userId").isEmpty() || s(book, "isbn").isEmpty() || s(book, "name").isEmpty())
            return result(false, "图书信息不完整");
        for (JsonObject b : srv.table("books"))
            if (s(b, "userId").equals(s(info, "userId")) && s(b, "memberId").equals(memberId)
                    && s(b, "isbn").equals(s(book, "isbn")))
                return result(false, "这本书已在图书馆中");
        JsonObject row = new JsonObject();
        row.addProperty("userId", s(info, "userId"));
        row.addProperty("memberId", memberId);
        for (Map.Entry<String, JsonElement> f : book.entrySet())
            row.add(f.getKey(), f.getValue());
        for (Map.Entry<String, JsonElement> f : info.entrySet())
            if (!f.getValue().getAsString().isEmpty() || !row.has(f.getKey()))
                row.add(f.getKey(), f.getValue());
        row.addProperty("readStatus", "");
        row.addProperty("readDate", "");
        row.addProperty("visible", "1");
        srv.insert("books", row);
        return result(true, "保存成功");
    }
}
