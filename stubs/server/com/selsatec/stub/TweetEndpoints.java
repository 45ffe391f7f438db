/*
 * Stand-in server: the feed of tweets (a member's and its friends'), likes, deleting a tweet, one
 * tweet with its comments, and commenting on a tweet. Tweets are rows of the "tweets" table as
 * AddTweet stores them; comments and likes are kept in "tweetComments" and "tweetLikes", and a
 * tweet's counts are counted from them.
 */
package com.selsatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.selsatec.stub.StandInServer.*;

final class TweetEndpoints {

    static void register(StandInServer srv) {
        // type "0": the member's and its friends' tweets; "1": its own; "2": those it commented;
        // "3": those it liked. Newest first, paged by page (from 1) and size.
        srv.on("QueryFriendTweet", p -> {
            String memberId = p.get("memberId"), type = p.get("type");
            Set<String> ids = new HashSet<>();
            if ("2".equals(type) || "3".equals(type))
                for (JsonObject r : srv.table("2".equals(type) ? "tweetComments" : "tweetLikes"))
                    if (s(r, "memberId").equals(memberId)) ids.add(s(r, "tweetId"));
            Set<String> authors = new HashSet<>();
            authors.add(memberId);
            if ("0".equals(type))
                for (JsonObject f : srv.table("friends"))
                    if (s(f, "status").equals("1") && s(f, "srcMemberId").equals(memberId))
                        authors.add(s(f, "tgtMemberId"));
                    else if (s(f, "status").equals("1") && s(f, "tgtMemberId").equals(memberId))
                        authors.add(s(f, "srcMemberId"));
            List<JsonObject> tweets = new ArrayList<>();
            for (JsonObject t : srv.table("tweets"))
                if (ids.contains(s(t, "id")) || !"2".equals(type) && !"3".equals(type) && authors.contains(s(t, "memberId")))
                    tweets.add(t);
            tweets.sort((a, b) -> s(a, "tweetPubTime").equals(s(b, "tweetPubTime"))
                    ? Long.compare(Long.parseLong(s(b, "id")), Long.parseLong(s(a, "id")))
                    : s(b, "tweetPubTime").compareTo(s(a, "tweetPubTime")));
            int size = Integer.parseInt(p.get("size")), from = (Integer.parseInt(p.get("page")) - 1) * size;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : tweets.subList(Math.min(from, tweets.size()), Math.min(from + size, tweets.size())))
                rows.add(entry(srv, t));
            return root(rows);
        });
        // a like of one member on a tweet, once
        srv.on("LikeTweet", p -> {
            for (JsonObject l : srv.table("tweetLikes"))
                if (s(l, "tweetId").equals(p.get("tweetId")) && s(l, "memberId").equals(p.get("memberId")))
                    return result(false, "您已经赞过了");
            JsonObject like = fields(p, "tweetId", "userId", "memberId");
            like.addProperty("id", srv.nextId("tweetLikes", "id"));
            like.addProperty("likeTime", now());
            srv.insert("tweetLikes", like);
            return result(true, "点赞成功");
        });
        // a tweet goes with its comments and likes
        srv.on("DeleteTweet", p -> {
            JsonObject tweet = tweet(srv, p.get("tweetId"));
            if (tweet == null) return result(false, "动态不存在");
            srv.delete("tweets", tweet);
            for (String table : new String[]{"tweetComments", "tweetLikes"})
                for (JsonObject r : srv.table(table))
                    if (s(r, "tweetId").equals(p.get("tweetId"))) srv.delete(table, r);
            return result(true, "删除成功");
        });
        // one tweet as the feed shows it, with its comments (oldest first) under "comments"
        srv.on("QueryTweetById", p -> {
            JsonObject tweet = tweet(srv, p.get("tweetId"));
            if (tweet == null) return new JsonObject();
            JsonObject reply = entry(srv, tweet);
            JsonArray comments = new JsonArray();
            for (JsonObject c : srv.table("tweetComments"))
                if (s(c, "tweetId").equals(p.get("tweetId"))) comments.add(c);
            reply.add("comments", comments);
            return reply;
        });
        // a member's comment on a tweet; empty text is refused
        srv.on("AddTweetComment", p -> {
            if (tweet(srv, p.get("tweetId")) == null) return result(false, "动态不存在");
            if (p.getOrDefault("commentContent", "").trim().isEmpty()) return result(false, "评论内容不能为空");
            JsonObject comment = fields(p, "tweetId", "userId", "memberId", "commentContent");
            comment.addProperty("id", srv.nextId("tweetComments", "id"));
            JsonObject member = member(srv, p.get("memberId"));
            comment.addProperty("memberName", s(member, "name"));
            comment.addProperty("memberPhoto", s(member, "photo"));
            comment.addProperty("commentTime", now());
            srv.insert("tweetComments", comment);
            return result(true, "评论成功");
        });
    }

    private static JsonObject tweet(StandInServer srv, String id) {
        for (JsonObject t : srv.table("tweets"))
            if (s(t, "id").equals(id)) return t;
        return null;
    }

    private static JsonObject member(StandInServer srv, String memberId) {
        for (JsonObject m : srv.table("members"))
            if (s(m, "memberid").equals(memberId)) return m;
        return new JsonObject();
    }

    /** {"tweet":{...counts}, "member":{...}, "book":{...}} with every field as text */
    private static JsonObject entry(StandInServer srv, JsonObject t) {
        int comments = 0, likes = 0;
        for (JsonObject c : srv.table("tweetComments"))
            if (s(c, "tweetId").equals(s(t, "id"))) comments++;
        for (JsonObject l : srv.table("tweetLikes"))
            if (s(l, "tweetId").equals(s(t, "id"))) likes++;
        JsonObject tweet = new JsonObject();
        for (String k : new String[]{"id", "tweetType", "tweetPubTime", "tweetContent", "tweetBookIsbn", "tweetNoteId"})
            tweet.addProperty(k, s(t, k));
        tweet.addProperty("commentCount", String.valueOf(comments));
        tweet.addProperty("likeCount", String.valueOf(likes));
        JsonObject m = member(srv, s(t, "memberId")), member = new JsonObject();
        for (String k : new String[]{"memberid", "uid", "name", "libname", "photo"})
            member.addProperty(k, s(m, k));
        // the author's copy of the book, else anyone's, else the catalogue's data
        String isbn = s(t, "tweetBookIsbn");
        JsonObject copy = null;
        for (JsonObject b : srv.table("books"))
            if (s(b, "isbn").equals(isbn) && !isbn.isEmpty() && (copy == null || s(b, "memberId").equals(s(t, "memberId"))))
                copy = b;
        JsonObject book = new JsonObject();
        book.addProperty("isbn", isbn);
        for (String k : new String[]{"name", "author", "category", "imgUrl"})
            book.addProperty(k, copy == null ? "" : s(copy, k));
        for (JsonObject c : srv.table("catalogue"))
            if (copy == null && !isbn.isEmpty() && (s(c, "isbn13").equals(isbn) || s(c, "isbn10").equals(isbn))) {
                book.addProperty("name", s(c, "title"));
                book.addProperty("author", c.has("author") && c.get("author").isJsonArray() && c.getAsJsonArray("author").size() > 0
                        ? c.getAsJsonArray("author").get(0).getAsString() : "");
                book.addProperty("imgUrl", s(c, "image"));
            }
        JsonObject o = new JsonObject();
        o.add("tweet", tweet);
        o.add("member", member);
        o.add("book", book);
        return o;
    }
}
