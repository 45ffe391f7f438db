/*
 * Stand-in server: book search in the member's own library and in friends' libraries.
 */
package com.selsatec.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.selsatec.stub.StandInServer.*;

final class SearchEndpoints {

    static void register(StandInServer srv) {
        // the member's own books whose name, author or isbn holds the keyword
        srv.on("SearchBooks", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : srv.table("books"))
                if (s(b, "userId").equals(p.get("uid")) && s(b, "memberId").equals(p.get("memberId"))
                        && matches(b, p.get("keyword")))
                    rows.add(b);
            return root(rows);
        });
        // the visible books of the member's friends that match the keyword, with their owner's name
        srv.on("SearchFriendBookLibInfos", p -> {
            List<String> friends = new ArrayList<>();
            for (JsonObject f : srv.table("friends")) {
                if (!s(f, "status").equals("1")) continue;
                if (s(f, "srcUid").equals(p.get("uid")) && s(f, "srcMemberId").equals(p.get("memberId")))
                    friends.add(s(f, "tgtMemberId"));
                if (s(f, "tgtUid").equals(p.get("uid")) && s(f, "tgtMemberId").equals(p.get("memberId")))
                    friends.add(s(f, "srcMemberId"));
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : srv.table("books"))
                if (friends.contains(s(b, "memberId")) && s(b, "visible").equals("1") && matches(b, p.get("keyword"))) {
                    JsonObject info = b.deepCopy();
                    for (JsonObject m : srv.table("members"))
                        if (s(m, "memberid").equals(s(b, "memberId")))
                            info.addProperty("memberName", s(m, "name"));
                    rows.add(info);
                }
            return root(rows);
        });
    }

    private static boolean matches(JsonObject book, String keyword) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase();
        return !k.isEmpty() && (s(book, "name").toLowerCase().contains(k)
                || s(book, "author").toLowerCase().contains(k) || s(book, "isbn").equals(k));
    }
}
